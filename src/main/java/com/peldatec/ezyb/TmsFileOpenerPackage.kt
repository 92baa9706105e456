/*
 * Registers TmsFileOpenerModule with React Native, building a new module for each context it is
 * given and contributing no views.
 */
package com.peldatec.ezyb

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * 文件打开桥接包。仅提供 NativeModule,不含 ViewManager。
 */
class TmsFileOpenerPackage : ReactPackage {
    override fun createNativeModules(ctx: ReactApplicationContext): List<NativeModule> =
        listOf(TmsFileOpenerModule(ctx))

    override fun createViewManagers(ctx: ReactApplicationContext): List<ViewManager<*, *>> =
        emptyList()
}
