package com.peldatec.ezyb

import com.facebook.react.bridge.WritableMap
import com.peldatec.ezyb.wxapi.WXPayEntryActivity
import com.peldatec.rtnpayment.PaymentModule
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mockito.ArgumentCaptor
import org.mockito.ArgumentMatchers.any
import org.mockito.ArgumentMatchers.anyString
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockStatic
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.robolectric.Robolectric

class PaymentTest : AppTest() {
    private val payment get() = module<PaymentModule>(PaymentModule.NAME)

    /**
     * The promise is returned unsettled-safe, since WeChat payments settle only after an answer
     * arrives.
     */
    private fun pay(type: String?, link: String?) = TestPromise().also { payment.startPaying(type, link, it) }

    /**
     * The resolved map's code, result and message are compared as one list.
     */
    private fun TestPromise.answer() = (await().value as WritableMap).let {
        listOf(it.getString("code"), it.getString("result"), it.getString("message"))
    }

    /** WeChat is installed: [WXAPIFactory] hands out [api], which answers each WXPayEntryActivity with [errCode]. */
    private fun withWeChat(sent: Boolean = true, test: (api: IWXAPI, answer: (errCode: Int) -> Unit) -> Unit) {
        val api = mock(IWXAPI::class.java)
        `when`(api.isWXAppInstalled).thenReturn(true)
        // A sent value of false stands for a WeChat that cannot be opened.
        `when`(api.sendReq(any())).thenReturn(sent)
        // The handleIntent answer reads errCode when it runs, so each answer call sets it before
        // creating the entry activity.
        var errCode = 0
        `when`(api.handleIntent(any(), any())).thenAnswer {
            (it.arguments[1] as IWXAPIEventHandler).onResp(PayResp().also { resp -> resp.errCode = errCode })
            true
        }
        // The static mock lives only inside use, so every createWXAPI call the module makes must
        // happen within test.
        mockStatic(WXAPIFactory::class.java).use { factory ->
            factory.`when`<IWXAPI> { WXAPIFactory.createWXAPI(any(), anyString()) }.thenReturn(api)
            test(api) { code ->
                errCode = code
                // Creating the entry activity runs handleIntent, onResp and resolveWxPay, and
                // isFinishing proves it reached finish.
                val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get()
                assertTrue(entry.isFinishing)
            }
        }
    }

    /**
     * Verifies a single sendReq call and returns the PayReq passed to it.
     */
    private fun IWXAPI.sentReq(): PayReq =
        ArgumentCaptor.forClass(PayReq::class.java).also { verify(this).sendReq(it.capture()) }.value

    @Test
    fun alipayResolvesTheCashiersAnswer() {
        start()

        // Code 6001 and the message come straight from the stub cashier's resultStatus and memo.
        assertEquals(listOf("6001", "", "用户中途取消"), pay("alipay", "app_id=2021&biz_content=x").answer())
    }

    @Test
    fun wxpayIsRefusedWithoutWeChat() {
        start()

        // Without the mock, no WeChat is installed under Robolectric, so the request is refused
        // before any PayReq is sent.
        assertEquals("500 未安装微信，请先安装微信后再支付！", pay("wxpay", "{}").await().rejected)
    }

    @Test
    fun wxpaySendsThePayReqAndSettlesWithWeChatsAnswer() = withWeChat { api, answer ->
        start()
        // Snake-case keys fill the PayReq, and packageValue becomes Sign=WXPay because no package
        // key is given.
        val promise = pay("wxpay", """{"appid":"wx1","partnerid":"p1","prepayid":"pp1","noncestr":"n1","timestamp":"t1","sign":"s1"}""")

        val req = api.sentReq()
        assertEquals(listOf("wx1", "p1", "pp1", "Sign=WXPay", "n1", "t1", "s1"),
            listOf(req.appId, req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign))
        // Error code 0 from WeChat settles the pending promise as a success with code 0.
        answer(0)
        assertEquals(listOf("0", "", "支付成功"), promise.answer())
    }

    @Test
    fun wxpayTakesCamelCaseKeysAndANewPaymentCancelsTheLast() = withWeChat { api, answer ->
        start()
        // Camel-case keys are accepted too. appid is absent, so WX_APP_ID fills it in, and package
        // overrides the default.
        val first = pay("wxpay", """{"partnerId":"p2","prepayId":"pp2","package":"Sign=X","nonceStr":"n2","timeStamp":"t2"}""")

        val req = api.sentReq()
        assertEquals(listOf(PaymentModule.WX_APP_ID, "p2", "pp2", "Sign=X", "n2", "t2"),
            listOf(req.appId, req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp))
        // Starting a second payment resolves the first with -2 at once, before WeChat has
        // answered.
        val second = pay("wxpay", """{"prepayId":"pp3"}""")
        assertEquals(listOf("-2", "", "已取消支付"), first.answer())
        // WeChat's -2 now settles only the second payment.
        answer(-2)
        assertEquals(listOf("-2", "", "已取消支付"), second.answer())
    }

    @Test
    fun wxpayIsRefusedWhenWeChatCannotBeOpened() = withWeChat(sent = false) { _, answer ->
        start()
        val promise = pay("wxpay", """{"prepayId":"pp4"}""")

        // A failed sendReq rejects at once, and the later WeChat answer must not resolve it too,
        // so value stays null.
        assertEquals("500 唤起微信失败！", promise.await().rejected)
        answer(0)
        assertNull(promise.value)
    }

    @Test
    fun badParametersAreRefused() {
        start()

        // Empty or null links, unknown types and unparseable WeChat JSON each reject with code 500
        // and their own message.
        assertEquals("500 支付参数错误！", pay("alipay", "").await().rejected)
        assertEquals("500 支付参数错误！", pay("wxpay", null).await().rejected)
        assertEquals("500 不支持的支付方式！", pay("unionpay", "x").await().rejected)
        assertEquals("500 微信支付参数错误！", pay("wxpay", "{not json").await().rejected)
    }
}
