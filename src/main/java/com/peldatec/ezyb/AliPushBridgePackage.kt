/*
 * Registers AliPushBridgeModule with React Native. Each createNativeModules call builds a new
 * module, which also replaces the static context that dispatchPushEvent emits through.
 */
package com.peldatec.ezyb

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * 阿里云推送桥接包。仅提供 NativeModule,不含 ViewManager。
 */
class AliPushBridgePackage : ReactPackage {
    override fun createNativeModules(ctx: ReactApplicationContext): List<NativeModule> =
        listOf(AliPushBridgeModule(ctx))

    override fun createViewManagers(ctx: ReactApplicationContext): List<ViewManager<*, *>> =
        emptyList()
}
