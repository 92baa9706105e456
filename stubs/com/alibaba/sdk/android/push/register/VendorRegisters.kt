/* Stand-in for the Aliyun push SDK's vendor channels (see ../CloudPushService.kt). */
package com.alibaba.sdk.android.push.register

import android.content.Context
import com.alibaba.sdk.android.push.vendorChannelAbsent

/**
 * Each only logs; the SDK's registers that vendor's push.
 */
object MiPushRegister {
    fun register(context: Context, appId: String, appKey: String) = vendorChannelAbsent("xiaomi")
}

object OppoRegister {
    fun register(context: Context, appKey: String, appSecret: String) = vendorChannelAbsent("oppo")
}

object VivoRegister {
    fun register(context: Context) = vendorChannelAbsent("vivo")
}

object MeizuRegister {
    fun register(context: Context, appId: String, appKey: String) = vendorChannelAbsent("meizu")
}
