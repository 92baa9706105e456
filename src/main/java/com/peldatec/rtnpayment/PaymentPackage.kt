/*
 * Registers the RTNPayment TurboModule: getModule creates a PaymentModule for that exact name and
 * returns null for any other. The provider lists it as a lazily built, non-C++ TurboModule that
 * may not replace an existing module.
 */
package com.peldatec.rtnpayment

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class PaymentPackage : BaseReactPackage() {
    override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? {
        return if (name == PaymentModule.NAME) {
            // A new instance is built per call; pendingWxPromise sits in the companion and is
            // shared by all instances.
            PaymentModule(reactContext)
        } else {
            null
        }
    }

    override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
        mapOf(
            PaymentModule.NAME to ReactModuleInfo(
                name = PaymentModule.NAME,
                className = PaymentModule.NAME,
                canOverrideExistingModule = false,
                needsEagerInit = false,
                isCxxModule = false,
                isTurboModule = true // TurboModule
            )
        )
    }
}
