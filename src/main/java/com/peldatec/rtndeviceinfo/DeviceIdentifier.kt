package com.peldatec.rtndeviceinfo

import android.content.Context

/**
 * 统一的设备标识。
 * 目前固定用 [DeviceIdManager] 生成并持久化的 UUID。
 */
object DeviceIdentifier {
    /**
     * Returns the per-app UUID from DeviceIdManager, not a hardware identifier.
     */
    fun getBestEffortDeviceId(context: Context): String {
        return DeviceIdManager.getAppUniqueId(context)
    }
}
