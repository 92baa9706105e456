/*
 * WeChat opens this activity with a payment result. onCreate passes the intent to a WeChat API
 * built with PaymentModule.WX_APP_ID, which calls back onResp. onResp hands the error code and
 * text to PaymentModule.resolveWxPay and then closes the activity.
 */
package com.peldatec.ezyb.wxapi

import android.app.Activity
import android.os.Bundle
import com.peldatec.rtnpayment.PaymentModule
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付完成后由微信打开: 把结果交给 [PaymentModule.resolveWxPay],随即结束。
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Not WeChat's intent: nothing to hand on.
        if (!WXAPIFactory.createWXAPI(this, PaymentModule.WX_APP_ID).handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp) {
        PaymentModule.resolveWxPay(resp.errCode, resp.errStr)
        finish()
    }
}
