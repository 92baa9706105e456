/*
 * Hands React Native the app's two native packages, as a new list holding new package instances on
 * every read of packages.
 */
package com.facebook.react

import android.app.Application
import com.peldatec.rtndeviceinfo.DeviceInfoPackage
import com.peldatec.rtnpayment.PaymentPackage

/**
 * 自动链接的包列表: 本应用的两个本地 RN 库。
 */
class PackageList(private val application: Application) {
    val packages: ArrayList<ReactPackage>
        get() = arrayListOf(DeviceInfoPackage(), PaymentPackage())
}
