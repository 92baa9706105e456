/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app), a billing service: every order comes back
 * unpaid, as when the user leaves the cashier without paying.
 */
package com.alipay.sdk.app

import android.app.Activity

/**
 * payV2 ignores its order here; Alipay's own opens the cashier for it.
 */
class PayTask(private val activity: Activity?) {
    /** Blocks like the real cashier; answers with Alipay's keys resultStatus, result and memo. */
    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> =
        mapOf("resultStatus" to "6001", "result" to "", "memo" to "用户中途取消")
}

/** The stand-in has one cashier: the environment changes nothing. */
object EnvUtils {
    enum class EnvEnum { SANDBOX }

    @JvmStatic
    fun setEnv(env: EnvEnum) {}
}
