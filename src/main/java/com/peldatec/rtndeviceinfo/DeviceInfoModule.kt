/*
 * Serves React Native with device and app details, a per-install ID, the battery level, toasts and
 * order-sound controls. Most calls hand off to DeviceIdentifier, OrderVoicePlayer or the
 * application's PrivacyAware. getTypedExportedConstants gathers Build fields, package info and a
 * stored device_cid from the TmsPrefs file that those helpers also use.
 */
package com.peldatec.rtndeviceinfo

import android.content.Context
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = DeviceInfoModule.NAME)
class DeviceInfoModule(private val reactContext: ReactApplicationContext) :
    NativeRTNDeviceInfoSpec(reactContext) {
        private val PREFS_NAME = "TmsPrefs"

    companion object {
        const val NAME = "RTNDeviceInfo"
    }

    override fun getName(): String = NAME

    fun getUUID(): String {
        return DeviceIdentifier.getBestEffortDeviceId(reactContext)
    }

    fun getBatteryLevel(promise: Promise?) {
        // Resolves with the current charge percentage; nothing is sent if promise is null.
        val battery = reactContext.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        promise?.resolve(battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY))
    }

    /**
     * duration is Toast's length: 0 short, 1 long.
     */
    fun showAlert(message: String, duration: Double) {
        // Posted to the main looper because Toast needs a Looper thread, whichever thread calls
        // in.
        Handler(Looper.getMainLooper()).post {
            // toInt truncates, so 1.0 gives 1 (long).
            Toast.makeText(reactContext, message, duration.toInt()).show()
        }
    }

    /**
     * If the application does not implement PrivacyAware, the cast gives null and nothing happens.
     */
    override fun setPrivacyAgreed() {
        (reactContext.applicationContext as? PrivacyAware)?.setAgreed()
    }

    override fun playOrderVoice(sound: String) {
        OrderVoicePlayer.play(reactContext, sound)
    }

    override fun setOrderVoiceEnabled(enabled: Boolean) {
        OrderVoicePlayer.setEnabled(reactContext, enabled)
    }

    override fun getTypedExportedConstants(): Map<String, Any?> {
        val prefs = reactContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        var appName = ""
        var appVersion = ""
        try {
            val pm = reactContext.packageManager
            appVersion = pm.getPackageInfo(reactContext.packageName, 0).versionName ?: ""
            appName = pm.getApplicationLabel(reactContext.applicationInfo).toString()
        } catch (e: Exception) {
            Log.e("DeviceInfoModule", "read app info failed", e)
        }
        // DEVICE_CID falls back to an empty string when device_cid was never stored.
        return mapOf(
            "DEVICE_NAME" to Build.DEVICE,
            "DEVICE_MODEL" to Build.MODEL,
            "DEVICE_BRAND" to Build.BRAND,
            "DEVICE_MANUFACTURER" to Build.MANUFACTURER,
            "DEVICE_OS" to "ANDROID",
            "DEVICE_UID" to getUUID(),
            "DEVICE_CID" to prefs.getString("device_cid", ""),
            "DEVICE_TOKEN" to "",
            "APP_NAME" to appName,
            "APP_VERSION" to appVersion
        )
    }
}
