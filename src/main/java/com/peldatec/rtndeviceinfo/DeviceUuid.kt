/*
 * Two helpers read device identifiers, returning null rather than throwing: the settings
 * ANDROID_ID, and the MediaDrm device unique ID as hex.
 */
package com.peldatec.rtndeviceinfo

import android.content.ContentResolver
import android.media.MediaDrm
import android.provider.Settings
import java.util.UUID

fun getAndroidId(contentResolver: ContentResolver): String? {
    return try {
        val id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // One specific value is treated like no ID and mapped to null.
        if (id == "9774d56d682e549c") null else id
    } catch (e: Exception) {
        null
    }
}

fun getDrmId(): String? {
    val WIDEVINE_UUID = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)
    return try {
        val mediaDrm = MediaDrm(WIDEVINE_UUID)
        val drmId = try {
            mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
        } finally {
            // Released even when reading the property throws.
            mediaDrm.release()
        }
        drmId.joinToString("") { "%02x".format(it) }
    } catch (e: Exception) {
        null
    }
}
