/*
 * Drives the DeviceInfo module and MainActivity's permission prompts in a started app. The tests
 * check that consent is stored and registers push only once. They check that the exported
 * constants describe the device and app, with a DEVICE_UID that stays the same across module
 * instances. They also cover battery level and toasts, the order-voice player, and the permission
 * tip overlay that stays up until the system returns its answer.
 */
package com.peldatec.ezyb

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.peldatec.rtndeviceinfo.DeviceInfoModule
import com.peldatec.rtndeviceinfo.DeviceInfoPackage
import com.peldatec.rtndeviceinfo.getAndroidId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

class DeviceInfoTest : AppTest() {
    /**
     * The module is looked up again on each use, so it belongs to the current React context.
     */
    private val deviceInfo get() = module<DeviceInfoModule>(DeviceInfoModule.NAME)

    @Test
    fun privacyConsentIsStoredAndStartsPushOnce() {
        start()

        // The second call shows that repeated consent does not register push again: exactly one
        // success line is logged.
        deviceInfo.setPrivacyAgreed()
        deviceInfo.setPrivacyAgreed()

        assertTrue(PrivacyManager.isAgreed(app))
        assertEquals(1, logs(MainApplication.TAG).count { it.startsWith("aliyun push register success") })
    }

    @Test
    fun constantsDescribeDeviceAndApp() {
        start()
        // The CID is written before the constants are read, and DEVICE_CID must echo it.
        app.getSharedPreferences("TmsPrefs", Context.MODE_PRIVATE).edit().putString("device_cid", "cid-9").commit()

        val constants = deviceInfo.getConstants()
        // A second module made by the package must report the same DEVICE_UID, so the ID does not
        // change per instance.
        val again = DeviceInfoPackage().getModule(DeviceInfoModule.NAME, reactContext) as DeviceInfoModule

        assertEquals(Build.MODEL, constants["DEVICE_MODEL"])
        assertEquals(Build.MANUFACTURER, constants["DEVICE_MANUFACTURER"])
        assertEquals("ANDROID", constants["DEVICE_OS"])
        assertEquals("cid-9", constants["DEVICE_CID"])
        assertEquals("ezyb", constants["APP_NAME"])
        assertEquals("1.0", constants["APP_VERSION"])
        assertNotNull(constants["DEVICE_UID"])
        assertEquals(constants["DEVICE_UID"], again.getConstants()["DEVICE_UID"])
    }

    @Test
    fun batteryAlertAndAndroidId() {
        start()
        // The shadow battery reports 57 for capacity, and getBatteryLevel must resolve with that
        // number.
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57)
        val battery = TestPromise()

        deviceInfo.getBatteryLevel(battery)
        // The duration arrives as a double, as JS numbers do; LENGTH_LONG must come out as the
        // toast's duration.
        deviceInfo.showAlert("已保存", Toast.LENGTH_LONG.toDouble())
        // Runs work posted to the main looper, so the toast exists before it is checked.
        idle()

        assertEquals(57, battery.await().value)
        assertEquals("已保存", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
        // This value must give null, while an ordinary ID such as a1b2c3 comes back unchanged.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        assertNull(getAndroidId(app.contentResolver))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        assertEquals("a1b2c3", getAndroidId(app.contentResolver))
    }

    @Test
    fun orderVoicePlaysCutsOffAndCanBeSilenced() {
        start()
        // The raw resource's URI is registered with the shadow player as 2000 ms long with no
        // preparation delay, so playback can start.
        val resId = app.resources.getIdentifier("voice_order_reminding2", "raw", app.packageName)
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource("android.resource://${app.packageName}/$resId"),
            ShadowMediaPlayer.MediaInfo(2000, 0),
        )
        val players = mutableListOf<MediaPlayer>()
        // Records every player created, one for each voice that actually plays.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }

        deviceInfo.playOrderVoice("voice_order_reminding2")
        // A second play ends the first player (state END) and starts a new one that is playing.
        deviceInfo.playOrderVoice("voice_order_reminding2")
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players[0]).state)
        assertTrue(players[1].isPlaying)
        // An unknown name only logs, and once voices are disabled a play makes no player, so the
        // count stays at two.
        deviceInfo.playOrderVoice("no_such_voice")
        deviceInfo.setOrderVoiceEnabled(false)
        deviceInfo.playOrderVoice("voice_order_reminding2")

        assertEquals(2, players.size)
        assertTrue(logs("OrderVoicePlayer").contains("raw resource 'no_such_voice' not found"))
    }

    @Test
    fun permissionRequestShowsItsPurposeUntilTheResult() {
        // The tip overlay must appear when permissions are requested and be removed once the
        // result arrives.
        val main = start().get()
        var heard = 0
        val tip = { main.findViewById<View>(R.id.permission_tip_title) }
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        /** The user answers the system dialog; Android hands the result back to the activity. */
        fun answer(vararg permissions: String) {
            // The results array is all zeros, which is PERMISSION_GRANTED for each named
            // permission.
            val result = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(permissions.size))
            // The request was started for a result; feeding its own intent back makes Android call
            // onRequestPermissionsResult.
            shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
        }

        // The listener counts calls and returns true, so the activity drops it after one result.
        main.requestPermissions(arrayOf(Manifest.permission.CAMERA), 9) { _, _, _ -> heard++; true }
        assertEquals("相机权限使用说明", text(R.id.permission_tip_title))
        assertEquals(9, shadowOf(main).lastRequestedPermission.requestCode)
        answer(Manifest.permission.CAMERA)
        // findViewById gives null, so the tip was removed from the layout rather than hidden.
        assertNull(tip())
        assertEquals(1, heard)

        // Three permissions give the general title and one line per group: fine and coarse
        // location share the location line, so two lines are expected.
        val several = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO)
        // A null listener is allowed; the result then reaches no listener.
        main.requestPermissions(several, 9, null)
        assertEquals("权限使用说明", text(R.id.permission_tip_title))
        assertEquals(listOf("位置", "麦克风"), text(R.id.permission_tip_desc).lines().map { it.substringBefore("：") })
        answer(*several)

        // A permission without a known purpose shows no tip at all.
        main.requestPermissions(arrayOf("android.permission.READ_CONTACTS"), 9, null)
        assertNull(tip())
    }

    @Test
    fun agreedStartAsksForNotificationsWithItsTip() {
        // With consent stored before start, MainActivity asks for POST_NOTIFICATIONS at once and
        // shows its tip, unlike the unconsented start in StartTest.
        PrivacyManager.setAgreed(app)
        val main = start().get()

        assertEquals("通知权限使用说明", main.findViewById<TextView>(R.id.permission_tip_title).text)
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
    }
}
