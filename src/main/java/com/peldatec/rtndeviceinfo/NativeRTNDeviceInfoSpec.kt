/*
 * Declares the native half of the RTNDeviceInfo module for a subclass to fill in: exported
 * constants plus three void methods that JS can call.
 */
package com.peldatec.rtndeviceinfo

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.turbomodule.core.interfaces.TurboModule

/**
 * RTNDeviceInfo 的 codegen 规格: JS 可调用的方法与导出常量。
 */
abstract class NativeRTNDeviceInfoSpec(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), TurboModule {

    protected abstract fun getTypedExportedConstants(): Map<String, Any?>

    /**
     * Each call asks the subclass again, since nothing is cached here.
     */
    fun getConstants(): Map<String, Any?> = getTypedExportedConstants()

    @ReactMethod
    abstract fun setPrivacyAgreed()

    @ReactMethod
    abstract fun playOrderVoice(sound: String)

    @ReactMethod
    abstract fun setOrderVoiceEnabled(enabled: Boolean)
}
