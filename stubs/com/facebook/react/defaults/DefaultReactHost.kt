/* Stand-in for React Native's defaults (see com/facebook/react/ReactHost.kt). */
package com.facebook.react.defaults

import android.app.Activity
import android.content.Context
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage

object DefaultReactHost {
    fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>) = ReactHost(context, packageList)
}

object DefaultNewArchitectureEntryPoint {
    /**
     * This is fixed at true here, whereas React Native sets it through load().
     */
    val fabricEnabled = true
}

/** Fabric draws nothing here: the flag is taken and not used. */
open class DefaultReactActivityDelegate(activity: Activity, mainComponentName: String, fabricEnabled: Boolean) :
    ReactActivityDelegate(activity, mainComponentName)
