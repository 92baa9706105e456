/*
 * Registers the RTNDeviceInfo TurboModule with React Native: getModule builds a DeviceInfoModule
 * only for that exact name. The info provider describes it as a lazily created, non-C++
 * TurboModule that cannot override another module.
 */
package com.peldatec.rtndeviceinfo

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class DeviceInfoPackage : BaseReactPackage() {
    override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? {
        return if (name == DeviceInfoModule.NAME) {
            DeviceInfoModule(reactContext)
        } else {
            // Any other name yields null; this package provides no other module.
            null
        }
    }

    override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
        mapOf(
            DeviceInfoModule.NAME to ReactModuleInfo(
                name = DeviceInfoModule.NAME,
                className = DeviceInfoModule.NAME,
                canOverrideExistingModule = false,
                needsEagerInit = false,
                isCxxModule = false,
                isTurboModule = true // TurboModule
            )
        )
    }
}
