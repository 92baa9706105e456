/*
 * Base for Robolectric tests that run the whole app. start sets up MainActivity and records its
 * controller so that closeActivities can close it after the test. It then idles the main looper so
 * that posted work, React startup included, finishes before the test goes on. The other helpers
 * reach the host's current React context, fetch native modules by name and read ShadowLog messages
 * by tag. TestPromise lets a test block until native code settles a promise.
 */
package com.peldatec.ezyb

import android.content.Intent
import android.os.Looper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Android has started MainApplication; [start] opens MainActivity, and JS reaches modules by name. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val app: MainApplication get() = RuntimeEnvironment.getApplication() as MainApplication
    private val opened = mutableListOf<ActivityController<MainActivity>>()

    /** Opens MainActivity with [intent] and lets the JS instance become active. */
    protected fun start(intent: Intent? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { opened += it; idle() }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The !! throws while no React context exists, so call start first.
     */
    protected val reactContext: ReactApplicationContext get() = app.reactHost.currentReactContext!!

    @Suppress("UNCHECKED_CAST")
    protected fun <T> module(name: String): T = reactContext.getNativeModule(name) as T

    protected fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /** Each test ends its instance, so a later one never finds a running one. */
    @After
    fun closeActivities() = opened.forEach { it.close() }
}

/** The JS side of a promise: what it settled with. */
class TestPromise : Promise {
    private val settled = CountDownLatch(1)
    var value: Any? = null
    var rejected: String? = null

    override fun resolve(value: Any?) {
        this.value = value
        settled.countDown()
    }

    override fun reject(code: String, message: String?) {
        rejected = "$code $message"
        settled.countDown()
    }

    /**
     * Waits up to five seconds for resolve or reject and otherwise fails with
     * IllegalStateException; it returns the promise so calls can chain.
     */
    fun await() = apply { check(settled.await(5, TimeUnit.SECONDS)) { "promise never settled" } }
}
