/*
 * Bridges React Native payment requests to Alipay and WeChat Pay. startPaying checks the link and
 * routes by type. The Alipay path runs the blocking payV2 call on a new thread and resolves with
 * its status, result and memo. The WeChat path sends a PayReq and parks the promise in the
 * companion's pendingWxPromise, which resolveWxPay later settles with WeChat's result code. Only
 * one WeChat promise is held at a time: a new request resolves the previous one as cancelled.
 */
package com.peldatec.rtnpayment

import android.util.Log
import com.alipay.sdk.app.EnvUtils
import com.alipay.sdk.app.PayTask
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject

@ReactModule(name = PaymentModule.NAME)
class PaymentModule(private val reactContext: ReactApplicationContext) :
    NativePaymentSpec(reactContext) {

    override fun getName(): String = NAME

    companion object {
        const val NAME = "RTNPayment"

        // 参数中未带 appId 时使用的默认微信 AppID
        const val WX_APP_ID = "YOUR_WX_APP_ID"

        // 等待微信支付回调的 promise
        @Volatile
        private var pendingWxPromise: Promise? = null

        /**
         * 微信支付结果回调，结束挂起的 promise。
         * @param errCode 微信返回的错误码：0=成功，-2=取消
         * @param errStr 错误描述
         */
        @JvmStatic
        fun resolveWxPay(errCode: Int, errStr: String?) {
            // Returns early when no payment is waiting, so a duplicate or late callback does
            // nothing.
            val promise = pendingWxPromise ?: return
            pendingWxPromise = null
            // For example, code -1 with a null errStr gives the failed-payment message; the code
            // is always sent as a string.
            val message = when (errCode) {
                0 -> "支付成功"
                -2 -> "已取消支付"
                else -> if (errStr.isNullOrEmpty()) "支付失败" else errStr
            }
            val wxResult = Arguments.createMap().apply {
                putString("code", errCode.toString())
                putString("result", "")
                putString("message", message)
            }
            promise.resolve(wxResult)
        }
    }

    fun pullUpAliPayment(info: String, promise: Promise?) {
        Log.d("RTNPayment", "isProduction:$isProduction")
        // payV2 blocks until the user finishes, so it runs off the calling thread.
        Thread(Runnable {
            if (!isProduction) {
                EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
            }
            val alipay = PayTask(reactContext.currentActivity)
            val result: Map<String, String> = alipay.payV2(info, true)
            Log.d("RTNPayment", result.toString())
            val map = Arguments.createMap().apply {
                putString("code", result["resultStatus"] as String)
                putString("result", result["result"] as String)
                putString("message", result["memo"] as String)
            }
            promise?.resolve(map)
        }).start()
    }

    fun pullUpWxPayment(info: String, promise: Promise?) {
        Log.d("RTNPayment", "pullUpWxPayment::$info");
        val json = try {
            JSONObject(info)
        } catch (e: Exception) {
            Log.e("RTNPayment", "微信支付参数解析失败", e)
            // Malformed JSON rejects without touching pendingWxPromise.
            promise?.reject("500", "微信支付参数错误！")
            return
        }
        // Either spelling of each key is accepted; with neither, WX_APP_ID is used.
        val appId = pickField(json, "appId", "appid").ifEmpty { WX_APP_ID }
        val api = WXAPIFactory.createWXAPI(reactContext, appId)
        if (!api.isWXAppInstalled) {
            promise?.reject("500", "未安装微信，请先安装微信后再支付！")
            return
        }
        api.registerApp(appId)
        // 之前未结束的支付按取消处理
        pendingWxPromise?.let {
            val cancelled = Arguments.createMap().apply {
                putString("code", "-2")
                putString("result", "")
                putString("message", "已取消支付")
            }
            it.resolve(cancelled)
        }
        pendingWxPromise = promise

        val req = PayReq().apply {
            this.appId = appId
            this.partnerId = pickField(json, "partnerId", "partnerid")
            this.prepayId = pickField(json, "prepayId", "prepayid")
            // Defaults to Sign=WXPay when neither key is present.
            this.packageValue = pickField(json, "package", "packageValue").ifEmpty { "Sign=WXPay" }
            this.nonceStr = pickField(json, "nonceStr", "noncestr")
            this.timeStamp = pickField(json, "timeStamp", "timestamp")
            this.sign = json.optString("sign")
        }
        // On send failure, the parked promise is cleared before rejecting, so a later resolveWxPay
        // cannot settle it a second time.
        if (!api.sendReq(req)) {
            pendingWxPromise = null
            promise?.reject("500", "唤起微信失败！")
        }
    }

    // 按顺序取第一个非空的字段值
    private fun pickField(json: JSONObject, vararg keys: String): String {
        // For example, with keys ("appId", "appid") and only appid set, the value of appid is
        // returned.
        for (k in keys) {
            val v = json.optString(k, "")
            if (v.isNotEmpty()) return v
        }
        return ""
    }

    override fun startPaying(type: String?, link: String?, promise: Promise?) {
        Log.d("RTNPayment", "startPaying::$type;$link")
        // A null or empty link is rejected before the type is checked.
        if (null != link && "" != link) {
            if ("alipay" == type) {
                pullUpAliPayment(link, promise);
            } else if ("wxpay" == type) {
                pullUpWxPayment(link, promise);
            } else {
                promise?.reject("500", "不支持的支付方式！");
            }
        } else {
            promise?.reject("500", "支付参数错误！");
        }
    }

    val isProduction: Boolean
        get() {
            return true;
        }
}
