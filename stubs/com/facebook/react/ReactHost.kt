/*
 * Stand-in for React Native (com.facebook.react), whose runtime is native code that no JVM here
 * loads. It plays the host's part only: it keeps the package list, runs one JS instance per
 * ReactActivity and hands modules out by name. No JavaScript runs.
 */
package com.facebook.react

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfoProvider
import com.facebook.react.uimanager.ViewManager

interface ReactPackage {
    fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
    fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>>
}

/** A package whose modules are made one at a time, when JS first asks for them by name. */
abstract class BaseReactPackage : ReactPackage {
    abstract fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule?

    abstract fun getReactModuleInfoProvider(): ReactModuleInfoProvider

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        getReactModuleInfoProvider().getReactModuleInfos().keys.mapNotNull { getModule(it, reactContext) }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        emptyList()
}

interface ReactApplication {
    val reactHost: ReactHost
}

/**
 * React Native's ReactHost is an interface; here it is a concrete class that makes one
 * ReactApplicationContext and keeps reusing it until onHostDestroy clears it.
 */
class ReactHost(private val context: Context, private val packages: List<ReactPackage>) {
    /** The running instance's context; null before the first ReactActivity and after it ends. */
    var currentReactContext: ReactApplicationContext? = null
        private set

    /** Starts the JS instance; like the real bundle, it becomes active on a later main-looper turn. */
    fun onHostCreate(activity: Activity, mainComponentName: String?) {
        val ctx = currentReactContext ?: ReactApplicationContext(context, packages)
        currentReactContext = ctx
        ctx.currentActivity = activity
        Log.i(TAG, "Running \"$mainComponentName\"")
        Handler(Looper.getMainLooper()).post { if (currentReactContext === ctx) ctx.active = true }
    }

    fun onHostResume() = currentReactContext?.lifecycleListeners?.forEach { it.onHostResume() }

    fun onHostPause() = currentReactContext?.lifecycleListeners?.forEach { it.onHostPause() }

    /** Ends the instance: listeners hear of it, then the context is no longer active. */
    fun onHostDestroy() {
        val ctx = currentReactContext ?: return
        ctx.lifecycleListeners.forEach { it.onHostDestroy() }
        ctx.active = false
        ctx.currentActivity = null
        currentReactContext = null
    }

    private companion object {
        const val TAG = "ReactHost"
    }
}

open class ReactActivityDelegate(private val activity: Activity, private val mainComponentName: String?) {
    private val host get() = (activity.application as ReactApplication).reactHost

    fun onCreate(savedInstanceState: Bundle?) = host.onHostCreate(activity, mainComponentName)

    fun onResume() = host.onHostResume()

    fun onPause() = host.onHostPause()

    fun onDestroy() = host.onHostDestroy()
}

object ReactNativeApplicationEntryPoint {
    /** The real one loads the native libraries; there are none here. */
    fun loadReactNative(context: Context) {
        Log.i("ReactNative", "loadReactNative: ${context.packageName} (stand-in, no native code)")
    }
}
