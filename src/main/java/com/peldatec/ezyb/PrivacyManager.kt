/*
 * Persists a privacy-agreement flag in private SharedPreferences. isAgreed reads false until
 * setAgreed writes true, and apply updates memory at once, so a following isAgreed call already
 * sees true.
 */
package com.peldatec.ezyb

import android.content.Context
import kotlin.jvm.JvmStatic

object PrivacyManager {
    private const val PREFS_NAME = "TmsPrefs"
    private const val KEY_PRIVACY_AGREED = "privacy_agreed"

    @JvmStatic
    fun isAgreed(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getBoolean(KEY_PRIVACY_AGREED, false)
    }

    @JvmStatic
    fun setAgreed(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putBoolean(KEY_PRIVACY_AGREED, true).apply()
    }
}
