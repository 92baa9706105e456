/*
 * Bridges Alibaba Cloud push to React Native. JS calls bindAccount or unbindAccount on the cloud
 * push service, and the callbacks only log the outcome. The static dispatchPushEvent emits an
 * AliPushEvent to JS when a live React instance exists; otherwise it parks the payload in
 * pendingPush, which JS pulls later with consumePendingPush. The companion's reactContext is set
 * by each module construction, so dispatch can only emit after a module has been created.
 */
package com.peldatec.ezyb

import android.util.Log
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * 阿里云推送的 RN 桥接: bindAccount/unbindAccount + 推送事件投递。
 * 推送事件经 [dispatchPushEvent] 以 `AliPushEvent` 发往 JS。
 */
class AliPushBridgeModule(private val ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {

    override fun getName() = NAME

    @ReactMethod
    fun bindAccount(account: String) {
        val service = PushServiceFactory.getCloudPushService()
        // The result arrives asynchronously through the callback and nothing is returned to JS, so
        // the JS caller cannot tell success from failure.
        service.bindAccount(
            account,
            object : CommonCallback {
                override fun onSuccess(response: String?) {
                    Log.i(TAG, "bindAccount success: $account")
                }
                override fun onFailed(errorCode: String?, errorMessage: String?) {
                    Log.e(TAG, "bindAccount failed: $errorCode $errorMessage")
                }
            },
        )
    }

    @ReactMethod
    fun unbindAccount() {
        val service = PushServiceFactory.getCloudPushService()
        service.unbindAccount(
            object : CommonCallback {
                override fun onSuccess(response: String?) {
                    Log.i(TAG, "unbindAccount success")
                }
                override fun onFailed(errorCode: String?, errorMessage: String?) {
                    Log.e(TAG, "unbindAccount failed: $errorCode $errorMessage")
                }
            },
        )
    }

    /**
     * 由 JS 主动拉取: 返回并清空 RN 未就绪时暂存的最近一条推送事件（无则 null）。
     */
    @ReactMethod
    fun consumePendingPush(promise: Promise) {
        // Reading and then clearing hands the parked event out once, so a second call with no new
        // dispatch in between resolves null.
        val pending = pendingPush
        pendingPush = null
        // With nothing parked, the promise resolves with null rather than an empty map.
        promise.resolve(pending?.toWritableMap())
    }

    // NativeEventEmitter 要求的事件订阅接口，这里无需处理。
    @ReactMethod
    fun addListener(eventName: String) {}

    @ReactMethod
    fun removeListeners(count: Int) {}

    companion object {
        const val NAME = "AliPushBridge"
        const val EVENT_NAME = "AliPushEvent"
        const val TAG = "AliPushBridge"

        /**
         * Written by the init block and marked Volatile so that the write is visible to whichever
         * thread later calls dispatchPushEvent.
         */
        @Volatile
        private var reactContext: ReactApplicationContext? = null

        // RN 未就绪时暂存最近一条推送事件，待 consumePendingPush 拉取。
        @Volatile
        private var pendingPush: Map<String, String?>? = null

        @JvmStatic
        fun dispatchPushEvent(event: String, route: String?, title: String?, body: String?) {
            val payload = mapOf(
                "event" to event,
                "route" to route,
                "title" to title,
                "body" to body,
            )
            val ctx = reactContext
            if (ctx == null || !ctx.hasActiveReactInstance()) {
                Log.i(TAG, "RN 未就绪，暂存推送事件待 consumePendingPush: $event route=$route")
                // Only one event is kept, so a second dispatch before consumePendingPush
                // overwrites the first.
                pendingPush = payload
                return
            }
            ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(EVENT_NAME, payload.toWritableMap())
        }

        /**
         * Every value goes in as a string, and a null value stays as a null entry rather than a
         * missing key; for example, route = null yields {route: null}.
         */
        private fun Map<String, String?>.toWritableMap(): WritableMap {
            val map = Arguments.createMap()
            for ((k, v) in this) map.putString(k, v)
            return map
        }
    }

    /**
     * Runs on every construction, so dispatchPushEvent uses the context of the most recently
     * created module.
     */
    init {
        reactContext = ctx
    }
}
