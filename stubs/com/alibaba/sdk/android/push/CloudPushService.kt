/*
 * Stand-in for the Aliyun push SDK (com.alibaba.sdk.android.push), a push service that is not
 * served here. It keeps this device's registration and bound account locally; no message arrives.
 */
package com.alibaba.sdk.android.push

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import org.json.JSONObject

interface CommonCallback {
    fun onSuccess(response: String?)
    fun onFailed(errorCode: String?, errorMessage: String?)
}

interface CloudPushService {
    /** Given on registration; null before. */
    val deviceId: String?
    fun register(context: android.content.Context, callback: CommonCallback)
    fun bindAccount(account: String, callback: CommonCallback)
    fun unbindAccount(callback: CommonCallback)
}

/** Opened from a vendor channel's notification: hands its title, summary and extraMap on. */
abstract class AndroidPopupActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extMap = HashMap<String, String>()
        intent.getStringExtra("extraMap")?.let { extra ->
            try {
                val json = JSONObject(extra)
                json.keys().forEach { extMap[it] = json.optString(it) }
            } catch (e: Exception) {
                Log.w("AndroidPopupActivity", "bad extraMap: $extra", e)
            }
        }
        onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"), extMap)
    }

    abstract fun onSysNoticeOpened(title: String?, summary: String?, extMap: Map<String, String>?)
}

/** Vendor channels need the vendor's own push service on the phone; none is here. */
internal fun vendorChannelAbsent(vendor: String) {
    Log.i("AliyunPush", "$vendor channel: no vendor push service here")
}

object HonorRegister {
    /**
     * Only logs in this stub, whereas the Aliyun SDK's HonorRegister registers the Honor push
     * channel.
     */
    fun register(application: Application) = vendorChannelAbsent("honor")
}
