/*
 * Builds MainActivity from a launcher intent and adds the route extra only when the property is
 * set and not blank. It drains the main looper so startup work finishes, and use closes the
 * activity when the block ends.
 */
package com.peldatec.ezyb

import android.content.Intent
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start, not a test (no surefire pattern matches it): Android starts MainApplication, then
 * MainActivity from the launcher, with -Droute=... put in the launch intent as a notification click
 * would. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        System.getProperty("route")?.takeIf { it.isNotBlank() }?.let { launch.putExtra("route", it) }
        Robolectric.buildActivity(MainActivity::class.java, launch).setup().use {
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
