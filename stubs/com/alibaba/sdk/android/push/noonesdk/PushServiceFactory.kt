/* Stand-in for the Aliyun push SDK (see com/alibaba/sdk/android/push/CloudPushService.kt). */
package com.alibaba.sdk.android.push.noonesdk

import android.app.Application
import android.content.Context
import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback
import java.util.UUID

class PushInitConfig private constructor() {
    class Builder {
        /**
         * These setters drop their values, whereas the SDK's config carries them into init.
         */
        fun application(application: Application) = this

        fun appKey(appKey: String) = this

        fun appSecret(appSecret: String) = this

        fun build() = PushInitConfig()
    }
}

object PushServiceFactory {
    @Volatile
    private var config: PushInitConfig? = null

    @JvmStatic
    fun init(config: PushInitConfig) {
        this.config = config
    }

    @JvmStatic
    fun getCloudPushService(): CloudPushService = LocalPushService

    private object LocalPushService : CloudPushService {
        @Volatile
        override var deviceId: String? = null
        @Volatile
        private var account: String? = null

        override fun register(context: Context, callback: CommonCallback) {
            if (config == null) return callback.onFailed("NOT_INITIALIZED", "PushServiceFactory.init was not called")
            // Random local ID kept per process; the SDK receives one from Aliyun's push service.
            if (deviceId == null) deviceId = UUID.randomUUID().toString().replace("-", "")
            callback.onSuccess(deviceId)
        }

        override fun bindAccount(account: String, callback: CommonCallback) {
            if (deviceId == null) return callback.onFailed("NOT_REGISTERED", "device is not registered")
            this.account = account
            callback.onSuccess(account)
        }

        override fun unbindAccount(callback: CommonCallback) {
            if (deviceId == null) return callback.onFailed("NOT_REGISTERED", "device is not registered")
            account = null
            callback.onSuccess(null)
        }
    }
}
