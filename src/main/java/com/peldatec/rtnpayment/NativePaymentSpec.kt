/*
 * Declares the single JS-callable payment method the native payment module implements: a payment
 * type, a link and a promise, all of which may be null.
 */
package com.peldatec.rtnpayment

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.turbomodule.core.interfaces.TurboModule

/**
 * RTNPayment 的 codegen 规格: JS 可调用的方法。
 */
abstract class NativePaymentSpec(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), TurboModule {

    @ReactMethod
    abstract fun startPaying(type: String?, link: String?, promise: Promise?)
}
