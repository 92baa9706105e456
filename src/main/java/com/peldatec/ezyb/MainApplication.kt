/*
 * Builds the React Native host with hand-added bridge packages and starts Alibaba Cloud push only
 * once the user has agreed to the privacy terms. onCreate loads React Native and starts push when
 * PrivacyManager already records agreement. Otherwise, setAgreed from PrivacyAware records the
 * agreement and starts push at that point. initAliPushSDK is @Synchronized and guarded by a flag,
 * so channel creation, SDK init and vendor-channel registration run at most once per process.
 */
package com.peldatec.ezyb

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.HonorRegister
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.register.MeizuRegister
import com.alibaba.sdk.android.push.register.MiPushRegister
import com.alibaba.sdk.android.push.register.OppoRegister
import com.alibaba.sdk.android.push.register.VivoRegister
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.peldatec.rtndeviceinfo.PrivacyAware

class MainApplication : Application(), ReactApplication, PrivacyAware {

  /**
   * Read and written inside the synchronized initAliPushSDK.
   */
  @Volatile
  private var aliPushInited = false

  /**
   * The host is created on first access, not when the application object is constructed.
   */
  override val reactHost: ReactHost by lazy {
    getDefaultReactHost(
      context = applicationContext,
      packageList = PackageList(this).packages.apply {
        // Packages that cannot be autolinked yet are added manually here
        add(TmsFileOpenerPackage())
        add(AliPushBridgePackage())
        add(GeTuiBridgePackage())
      },
    )
  }

  override fun setAgreed() {
    PrivacyManager.setAgreed(this)
    // Agreement is saved before push starts, so the next cold start takes the onCreate path
    // instead.
    initAliPushSDK()        // 阿里云推送初始化
  }

  @Synchronized
  fun initAliPushSDK() {
    if (aliPushInited) return
    // The flag is set before any SDK call, so when onCreate and setAgreed both reach this method,
    // the second call returns at once.
    aliPushInited = true
    // Android 8+ 需先建好通知渠道
    createPushNotificationChannel()
    // 初始化阿里云推送
    PushServiceFactory.init(
      PushInitConfig.Builder()
        .application(this)
        .appKey("YOUR_ALIYUN_APP_KEY")
        .appSecret("YOUR_ALIYUN_APP_SECRET")
        .build()
    )
    val pushService = PushServiceFactory.getCloudPushService()
    // Both callbacks only log. The device id is read from the service when registration succeeds.
    pushService.register(applicationContext, object : CommonCallback {
      override fun onSuccess(response: String?) {
        Log.i(TAG, "aliyun push register success, deviceId=${pushService.deviceId}")
      }

      override fun onFailed(errorCode: String?, errorMessage: String?) {
        Log.e(TAG, "aliyun push register failed: $errorCode $errorMessage")
      }
    })

    // 初始化厂商通道(huawei/xiaomi/oppo/vivo/honor/meizu)
    HuaWeiRegister.register(this) // 传入Application Context
    MiPushRegister.register(applicationContext, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY") // 初始化小米辅助推送
    OppoRegister.register(applicationContext, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET") // 初始化OPPO辅助推送
    VivoRegister.register(applicationContext)    // 初始化vivo辅助推送
    HonorRegister.register(this) // 传入Application Context
    MeizuRegister.register(applicationContext, "", "")            // 初始化魅族辅助推送
  }

  // 创建推送通知渠道
  private fun createPushNotificationChannel() {
      // Notification channels exist only from API 26 (O), so older versions skip this.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
      val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      val channel = NotificationChannel(
          PUSH_CHANNEL_ID,
          PUSH_CHANNEL_NAME,
          NotificationManager.IMPORTANCE_HIGH
      ).apply {
          description = "接收订单等业务通知"
      }
      manager.createNotificationChannel(channel)
      Log.i(TAG, "notification channel created: $PUSH_CHANNEL_ID")
  }

  override fun onCreate() {
    super.onCreate()
    // React Native is loaded before push, whether or not agreement exists yet.
    loadReactNative(this)

    if (PrivacyManager.isAgreed(this)) {
      initAliPushSDK()
    }
    Log.i(TAG, "isProduction:${isProduction()}")
  }

  fun isProduction(): Boolean {
    return true
  }

    companion object {
        const val TAG = "MainApplication"

        // 推送通知渠道 id
        const val PUSH_CHANNEL_ID = "152837"
        const val PUSH_CHANNEL_NAME = "订单通知"
    }
}
