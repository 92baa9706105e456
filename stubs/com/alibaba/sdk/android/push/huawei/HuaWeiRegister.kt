/* Stand-in for the Aliyun push SDK's Huawei channel (see ../CloudPushService.kt). */
package com.alibaba.sdk.android.push.huawei

import android.app.Application
import com.alibaba.sdk.android.push.vendorChannelAbsent

object HuaWeiRegister {
    /**
     * Logs only; the SDK's version registers Huawei's channel.
     */
    fun register(application: Application) = vendorChannelAbsent("huawei")
}
