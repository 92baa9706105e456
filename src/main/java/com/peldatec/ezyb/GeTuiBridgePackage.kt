/*
 * Registers GeTuiBridgeModule with React Native. That module registers its receiver in its
 * constructor, so broadcasts are relayed only after createNativeModules has run.
 */
package com.peldatec.ezyb

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * 个推桥接包。仅提供 NativeModule,不含 ViewManager。
 */
class GeTuiBridgePackage : ReactPackage {
    override fun createNativeModules(ctx: ReactApplicationContext): List<NativeModule> =
        listOf(GeTuiBridgeModule(ctx))

    override fun createViewManagers(ctx: ReactApplicationContext): List<ViewManager<*, *>> =
        emptyList()
}
