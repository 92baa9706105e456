/*
 * Hands out one random UUID per app install, created on first call and kept in the private
 * TmsPrefs file under KEY_UUID.
 */
package com.peldatec.rtndeviceinfo

import android.content.Context
import java.util.UUID

object DeviceIdManager {
    
    private const val PREFS_NAME = "TmsPrefs"
    private const val KEY_UUID = "peldatec_carrier_app"
    
    /**
     * 获取当前 APP 在当前设备上的唯一标识符
     * 保证：1. 生命周期内不变 2. 同设备不同 APP 不互相影响
     */
    fun getAppUniqueId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        var uuid = prefs.getString(KEY_UUID, null)
        
        if (uuid == null) {
            uuid = UUID.randomUUID().toString()
            // apply() saves in the background, and later reads already see the new value.
            prefs.edit().putString(KEY_UUID, uuid).apply()
        }
        
        return uuid
    }
}
