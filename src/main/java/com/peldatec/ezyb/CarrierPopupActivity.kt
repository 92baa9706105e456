/*
 * When an Alibaba Cloud popup notification is tapped, launches MainActivity, passing on the extMap
 * route as an extra, and then finishes itself.
 */
package com.peldatec.ezyb

import android.content.Intent
import com.alibaba.sdk.android.push.AndroidPopupActivity

/**
 * 阿里云推送辅助弹窗通知被点击后打开的 Activity。
 * 把 extMap 中的 `route`(非空白时)作为 extra 带给 MainActivity,然后自身结束。
 */
class CarrierPopupActivity : AndroidPopupActivity() {
    override fun onSysNoticeOpened(title: String?, summary: String?, extMap: Map<String, String>?) {
        val route = extMap?.get(EXTRA_ROUTE)
        val open = Intent(this, MainActivity::class.java).apply {
            // With SINGLE_TOP, a MainActivity already on top receives the intent instead of a new
            // copy being created.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // A null, empty or whitespace-only route is dropped, so MainActivity sees no route
            // extra at all.
            if (!route.isNullOrBlank()) {
                putExtra(EXTRA_ROUTE, route)
            }
        }
        startActivity(open)
        finish()
    }

    companion object {
        const val EXTRA_ROUTE = "route"
    }
}
