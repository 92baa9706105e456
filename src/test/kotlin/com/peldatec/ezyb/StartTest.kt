/*
 * Checks startup with and without privacy consent, and the file opener from start to finish.
 * Without consent there is no notification channel, no push registration and no permission
 * request, while the React instance is still active with this activity as current. With consent,
 * running MainApplication.onCreate again creates the order channel and registers push.
 */
package com.peldatec.ezyb

import android.app.NotificationManager
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class StartTest : AppTest() {
    /**
     * Looks up the channel MainApplication creates after consent; null means none was made.
     */
    private val channel get() = app.getSystemService(NotificationManager::class.java).getNotificationChannel("152837")

    @Test
    fun startsWithoutPushUntilAgreed() {
        val activity = start().get()

        assertNull(channel)
        assertTrue(logs(MainApplication.TAG).none { it.startsWith("aliyun push register") })
        assertTrue(reactContext.hasActiveReactInstance())
        assertSame(activity, reactContext.currentActivity)
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun agreedStartCreatesChannelAndRegistersPush() {
        PrivacyManager.setAgreed(app)
        // Run again by hand, because Robolectric ran it before consent was stored.
        app.onCreate()

        assertEquals("订单通知", channel.name)
        assertTrue(logs(MainApplication.TAG).any { it.startsWith("aliyun push register success, deviceId=") })
    }

    /** One test: FileProvider keeps its roots for the process, and each test has a new data dir. */
    @Test
    fun fileOpenerOpensAnExistingFileAndRefusesOthers() {
        start()
        val opener = module<TmsFileOpenerModule>("TmsFileOpener")
        val file = File(app.filesDir, "waybill.pdf").apply { writeText("%PDF") }
        val promise = TestPromise()

        opener.open(file.path, "application/pdf", promise)

        assertNull(promise.await().rejected)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // A file in filesDir maps under the files path of the package's fileprovider authority.
        assertEquals("content://com.peldatec.ezyb.fileprovider/files/waybill.pdf", opened.data.toString())
        assertEquals("application/pdf", opened.type)
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK, opened.flags)

        val missing = TestPromise()
        opener.open(File(app.filesDir, "gone.pdf").path, "application/pdf", missing)
        assertEquals("500 文件不存在！", missing.await().rejected)

        // From here on, startActivity throws ActivityNotFoundException for intents that no
        // activity resolves, which creates the no-viewer case.
        shadowOf(app).checkActivities(true)
        val unopened = TestPromise()
        opener.open(file.path, "application/x-unknown", unopened)
        assertEquals("500 没有可以打开该文件的应用！", unopened.await().rejected)
        // The failed start recorded no activity.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
