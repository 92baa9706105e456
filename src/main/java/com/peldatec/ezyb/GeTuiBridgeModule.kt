/*
 * Relays GeTui push broadcasts to React Native. A dynamically registered receiver maps three
 * app-defined actions: the client-id broadcast becomes a plain string event, and arrival and click
 * broadcasts become maps built from their extras. The receiver is registered at construction and
 * unregistered on host destroy or module invalidation. It is registered again on host resume
 * whenever the registered flag shows it is off. Emits are dropped while no React instance is
 * active, so nothing is queued.
 */
package com.peldatec.ezyb

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * 个推的 RN 桥接: 监听应用内广播(cid 注册 / 通知到达 / 通知点击)并向 RN emit
 * `GTClientIDDidRegister` / `GTNotificationReceived` / `GTNotificationClicked`。
 * 由 [GeTuiBridgePackage] 注册。
 */
class GeTuiBridgeModule(private val ctx: ReactApplicationContext) :
    ReactContextBaseJavaModule(ctx), LifecycleEventListener {

    /**
     * Runs for broadcasts that match the filter; a null intent or an action outside the three
     * constants does nothing.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context?, intent: Intent?) {
            intent ?: return
            when (intent.action) {
                ACTION_CID -> {
                    // A CID broadcast without a clientId extra emits nothing; otherwise JS
                    // receives the bare string, not a map.
                    val cid = intent.getStringExtra(EXTRA_CLIENT_ID) ?: return
                    emit(EVENT_CID, cid)
                }
                ACTION_NOTIFICATION -> emit(EVENT_NOTIFICATION, buildPayload(intent))
                ACTION_CLICK -> emit(EVENT_CLICK, buildPayload(intent))
            }
        }
    }

    /** Whether [receiver] is registered now; onHostResume registers it again after onHostDestroy. */
    private var registered = false

    /**
     * Registration starts at construction rather than waiting for onHostResume, and the flag then
     * stops onHostResume from registering a second time.
     */
    init {
        ctx.addLifecycleEventListener(this)
        registerReceiver()
    }

    override fun getName() = "GeTuiBridge"

    private fun registerReceiver() {
        val filter = IntentFilter().apply {
            addAction(ACTION_CID)
            addAction(ACTION_NOTIFICATION)
            addAction(ACTION_CLICK)
        }
        // RECEIVER_NOT_EXPORTED exists from API 33; it stops other apps from delivering to this
        // receiver. Older versions take no flag, so ContextCompat guards the receiver with the
        // app's own signature permission instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ContextCompat.registerReceiver(ctx, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
        // Set only after registration returned without throwing, so onHostResume tries again if
        // registration failed.
        registered = true
    }

    /**
     * Only extras that are present become keys; for example, an intent carrying only title and
     * taskId yields {title, taskId}, with no null entries.
     */
    private fun buildPayload(intent: Intent): WritableMap = Arguments.createMap().apply {
        intent.getStringExtra(EXTRA_TITLE)?.let { putString("title", it) }
        intent.getStringExtra(EXTRA_CONTENT)?.let { putString("content", it) }
        intent.getStringExtra(EXTRA_PAYLOAD)?.let { putString("payload", it) }
        intent.getStringExtra(EXTRA_TASK_ID)?.let { putString("taskId", it) }
        intent.getStringExtra(EXTRA_MESSAGE_ID)?.let { putString("messageId", it) }
        intent.getStringExtra(EXTRA_CLIENT_ID)?.let { putString("clientId", it) }
    }

    private fun emit(eventName: String, data: Any?) {
        // Events that arrive while React is not ready are dropped here rather than stored.
        if (!ctx.hasActiveCatalystInstance()) return
        ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, data)
    }

    override fun onHostResume() {
        if (!registered) registerReceiver()
    }
    override fun onHostPause() {}
    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. The catch
     * absorbs this when invalidate also runs, and registered is left unchanged on failure.
     */
    override fun onHostDestroy() {
        try {
            ctx.unregisterReceiver(receiver)
            registered = false
        } catch (e: Exception) {
            // 已注销时忽略
        }
    }

    /**
     * NativeEventEmitter on the JS side requires this method, but subscriptions need no native
     * bookkeeping.
     */
    @ReactMethod
    fun addListener(eventName: String) {}

    @ReactMethod
    fun removeListeners(count: Double) {}

    /**
     * Repeats the onHostDestroy teardown for when the module is invalidated. The try covers the
     * case where both have run.
     */
    override fun invalidate() {
        super.invalidate()
        try {
            ctx.unregisterReceiver(receiver)
            registered = false
        } catch (e: Exception) {
            // 已注销时忽略
        }
    }

    /**
     * The action strings must match those used by whatever sends the broadcasts, and each extra
     * key is also the key used in the JS payload map.
     */
    companion object {
        private const val EVENT_CID = "GTClientIDDidRegister"
        private const val EVENT_NOTIFICATION = "GTNotificationReceived"
        private const val EVENT_CLICK = "GTNotificationClicked"
        const val ACTION_CID = "com.peldatec.ezyb.GT_CID"
        const val ACTION_NOTIFICATION = "com.peldatec.ezyb.GT_NOTIFICATION"
        const val ACTION_CLICK = "com.peldatec.ezyb.GT_CLICK"
        const val EXTRA_CLIENT_ID = "clientId"
        const val EXTRA_TITLE = "title"
        const val EXTRA_CONTENT = "content"
        const val EXTRA_PAYLOAD = "payload"
        const val EXTRA_TASK_ID = "taskId"
        const val EXTRA_MESSAGE_ID = "messageId"
    }
}
