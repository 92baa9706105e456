/*
 * Stand-in for React Native's bridge types (see com/facebook/react/ReactHost.kt). The context of one
 * JS instance: modules by name, made once; lifecycle listeners; events emitted to JS, kept in
 * [ReactApplicationContext.emittedEvents] for the JS side to read.
 */
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.facebook.react.BaseReactPackage
import com.facebook.react.ReactPackage
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.util.concurrent.CopyOnWriteArrayList

class ReactApplicationContext(base: Context, private val packages: List<ReactPackage>) : ContextWrapper(base) {
    var currentActivity: Activity? = null
    internal var active = false
    internal val lifecycleListeners = CopyOnWriteArrayList<LifecycleEventListener>()
    private val modules = HashMap<String, NativeModule>()

    /** The modules of packages that make them all at once, made when first needed. */
    private val legacyModules by lazy {
        packages.filter { it !is BaseReactPackage }.flatMap { it.createNativeModules(this) }
    }

    /** Each event emitted to JS, in order: its name and payload. */
    val emittedEvents = CopyOnWriteArrayList<Pair<String, Any?>>()
    private val emitter = DeviceEventManagerModule.RCTDeviceEventEmitter { name, data -> emittedEvents.add(name to data) }

    fun hasActiveReactInstance() = active

    fun hasActiveCatalystInstance() = active

    fun addLifecycleEventListener(listener: LifecycleEventListener) {
        lifecycleListeners.add(listener)
    }

    /**
     * React Native hands back a JS proxy for any JavaScriptModule interface, but here the emitter
     * is the only object, so any other interface makes Class.cast throw ClassCastException.
     */
    fun <T> getJSModule(jsInterface: Class<T>): T = jsInterface.cast(emitter)

    /** What JS reaches when it calls a module: the one of that name, made on first use. */
    @Synchronized
    fun getNativeModule(name: String): NativeModule? = modules.getOrPut(name) {
        packages.filterIsInstance<BaseReactPackage>().firstNotNullOfOrNull { it.getModule(name, this) }
            ?: legacyModules.firstOrNull { it.getName() == name }
            ?: return null
    }
}

interface NativeModule {
    fun getName(): String
}

/**
 * The constructor argument is dropped here, so there is no getReactApplicationContext as there is
 * in React Native.
 */
abstract class ReactContextBaseJavaModule(reactContext: ReactApplicationContext) : NativeModule {
    open fun invalidate() {}
}

interface LifecycleEventListener {
    fun onHostResume()
    fun onHostPause()
    fun onHostDestroy()
}

@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod

interface Promise {
    fun resolve(value: Any?)
    fun reject(code: String, message: String?)
}

/** A JS object built on the native side. */
class WritableMap {
    private val values = LinkedHashMap<String, Any?>()

    fun putString(key: String, value: String?) {
        values[key] = value
    }

    fun getString(key: String): String? = values[key] as String?

    fun hasKey(key: String) = key in values

    override fun toString() = values.toString()
}

/**
 * In React Native, WritableMap is an interface and createMap gives a native-backed map; here it is
 * a plain class that holds only strings, in insertion order.
 */
object Arguments {
    @JvmStatic
    fun createMap() = WritableMap()
}
