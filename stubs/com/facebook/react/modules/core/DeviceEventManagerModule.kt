/* Stand-in for React Native's core modules (see com/facebook/react/ReactHost.kt). */
package com.facebook.react.modules.core

/**
 * Empty here apart from the emitter interface; no native module behind it.
 */
class DeviceEventManagerModule {
    fun interface RCTDeviceEventEmitter {
        fun emit(eventName: String, data: Any?)
    }
}

fun interface PermissionListener {
    /** True when the listener is done and can be dropped. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean
}
