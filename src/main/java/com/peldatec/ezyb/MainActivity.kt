/*
 * Hosts the React Native root component and routes two native concerns into it. On creation and on
 * each new intent it reads a push route from the intent and hands it to AliPushBridgeModule as a
 * click event. The route comes from the "route" extra, or else from the JSON extraMap extra.
 * Before a runtime permission request it lays a tip overlay over android.R.id.content, then
 * removes it when the result arrives. The tip appears for requests made through the three-argument
 * requestPermissions and for the startup notification request. The permissionTipView field is the
 * shared state: showing fills it only when it is empty, and hiding clears it.
 */
package com.peldatec.ezyb

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.facebook.react.modules.core.PermissionListener
import org.json.JSONObject

class MainActivity : ReactActivity() {

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "carrier"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(this, mainComponentName, fabricEnabled)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that the views the superclass creates pick it
        // up.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        requestNotificationPermissionIfNeeded()
        // Covers a cold start from a notification tap, where the route arrives on the launching
        // intent.
        dispatchPushRouteFromIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent calls return this one rather than the
        // intent that first launched the activity.
        setIntent(intent)
        dispatchPushRouteFromIntent(intent)
    }

    /**
     * 点击通知栏推送后，route 在 intent 的 route 或 extraMap 里，冷启动或切后台唤醒都会到这里。
     * 这里把 route 取出来转给 JS（AliPushBridgeModule）。
     */
    private fun dispatchPushRouteFromIntent(intent: Intent?) {
        if (intent == null) return
        // A non-blank "route" extra wins, and extraMap is only read when it is missing or blank.
        // For example, with no route extra and extraMap {"route":"/orders"}, the route becomes
        // "/orders".
        var route = intent.getStringExtra("route")
        if (route.isNullOrBlank()) {
            val extra = intent.getStringExtra(KEY_ALIYUN_EXTRA_MAP)
            if (!extra.isNullOrBlank()) {
                route = try {
                    val json = JSONObject(extra)
                    // takeIf turns a missing or blank route into null, so it is treated the same
                    // as no route at all.
                    json.optString("route").takeIf { it.isNotBlank() }
                } catch (e: Exception) {
                    // Malformed JSON is logged and yields null, so no event is sent and the
                    // activity carries on.
                    Log.w("AliPushBridge", "解析 extraMap 失败: $extra", e)
                    null
                }
            }
        }
        if (!route.isNullOrBlank()) {
            AliPushBridgeModule.dispatchPushEvent("click", route, null, null)
        }
    }

    /**
     * 已同意隐私政策且尚未授权时，申请通知权限
     */
    private fun requestNotificationPermissionIfNeeded() {
        // POST_NOTIFICATIONS is only a runtime permission from API 33 (Tiramisu), so older devices
        // skip the request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        // Nothing is requested until PrivacyManager records that the user agreed.
        if (!PrivacyManager.isAgreed(this)) return
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            == PackageManager.PERMISSION_GRANTED) return
        val notifPermission = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
        // ActivityCompat.requestPermissions uses the two-argument Activity method, not the
        // three-argument override below, so the tip has to be shown here by hand.
        showPermissionTipFor(notifPermission)
        ActivityCompat.requestPermissions(this, notifPermission, REQ_POST_NOTIFICATIONS)
    }

    /**
     * 申请运行时权限前，先在界面顶部展示一个浮层，告知用户本次要用哪些权限、做什么用。
     * React Native 运行在 Activity 之上，这里直接往
     * android.R.id.content 添加一个原生 View 叠加层，权限弹窗关闭（onRequestPermissionsResult）
     * 后自动移除。
     */
    override fun requestPermissions(
        permissions: Array<String>,
        requestCode: Int,
        listener: PermissionListener?
    ) {
        // The overlay is shown before the request is passed on, so it sits behind the system
        // dialog that follows.
        showPermissionTipFor(permissions)
        super.requestPermissions(permissions, requestCode, listener)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The tip is hidden for every result, whatever the request code. hidePermissionTip does
        // nothing when no tip is showing.
        hidePermissionTip()
    }

    // 本次请求的权限 -> 给用户看的友好名称 + 申请原因
    private data class PermissionPurpose(val label: String, val desc: String)

    private fun showPermissionTipFor(permissions: Array<out String>) {
        /**
         * Permissions without an entry are dropped. distinct then merges equal data-class values:
         * FINE and COARSE location map to the same label and text, so asking for both leaves one
         * entry and gives the single-permission title.
         */
        val details = permissions
            .mapNotNull { PERMISSION_PURPOSES[it] }
            .distinct()
        /**
         * If none of the requested permissions has a description, no overlay is shown.
         */
        if (details.isEmpty()) return

        val title: String
        val desc: String
        if (details.size == 1) {
            title = "${details[0].label}权限使用说明"
            desc = details[0].desc
        } else {
            // 同时申请多个权限：用一个汇总标题，说明里逐条列出每个权限做什么
            title = "权限使用说明"
            // For example, CAMERA plus RECORD_AUDIO gives two lines, each "label：desc".
            desc = details.joinToString("\n") { "${it.label}：${it.desc}" }
        }
        showPermissionTip(title, desc)
    }

    private fun showPermissionTip(title: String, desc: String) {
        runOnUiThread {
            // Only one overlay exists at a time, so a second request while one is showing keeps
            // the first text.
            if (permissionTipView != null) return@runOnUiThread
            val root = findViewById<ViewGroup>(android.R.id.content) ?: return@runOnUiThread

            val inflater = LayoutInflater.from(this)
            // Passing root supplies layout parameters without attaching the view, because it is
            // added below with its own margins.
            val view = inflater.inflate(R.layout.view_permission_tip, root, false)
            view.findViewById<TextView>(R.id.permission_tip_title).text = title
            view.findViewById<TextView>(R.id.permission_tip_desc).text = desc

            // 距离顶部一点间距（留出一点空间，不贴着屏幕边缘），
            // 距左 / 右两侧各 12dp 留出空隙；额外加上状态栏高度，避免被刘海 / 状态栏挡住
            val density = resources.displayMetrics.density
            val sideMargin = (12 * density).toInt()
            val extraTopMargin = (12 * density).toInt()
            // getIdentifier returns 0 when the system dimen is not found, and then 24dp is used
            // instead.
            val statusBarId = resources.getIdentifier("status_bar_height", "dimen", "android")
            val statusBarHeight =
                if (statusBarId > 0) resources.getDimensionPixelSize(statusBarId)
                else (24 * density).toInt()

            // At density 3.0 both side margins are 36px. With the 24dp fallback, the top margin is
            // 72 + 36 = 108px.
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(sideMargin, statusBarHeight + extraTopMargin, sideMargin, 0)
            }
            // Added as the last child of the content root, so it draws over the React view.
            root.addView(view, params)
            permissionTipView = view
        }
    }

    private fun hidePermissionTip() {
        runOnUiThread {
            val view = permissionTipView ?: return@runOnUiThread
            (view.parent as? ViewGroup)?.removeView(view)
            permissionTipView = null
        }
    }

    // 当前展示的权限提示浮层，权限回调后移除
    private var permissionTipView: View? = null

    companion object {
        private const val KEY_ALIYUN_EXTRA_MAP = "extraMap"
        /**
         * Only tags the notification request. onRequestPermissionsResult does not check the code.
         */
        private const val REQ_POST_NOTIFICATIONS = 1001

        // 运行时权限 -> 对用户说的用途。未列出的权限不会出现在提示里。
        private val PERMISSION_PURPOSES: Map<String, PermissionPurpose> = mapOf(
            "android.permission.CAMERA" to PermissionPurpose(
                "相机",
                "用来拍照、拍视频再上传。比如：在意见反馈里传图片，拍回单和货物异常的照片，拍车辆和证件，实名认证时刷脸。"
            ),
            "android.permission.RECORD_AUDIO" to PermissionPurpose(
                "麦克风",
                "实名认证刷脸时，用来录一小段您的声音，确认是本人在操作。"
            ),
            "android.permission.READ_EXTERNAL_STORAGE" to PermissionPurpose(
                "照片和视频",
                "用来从手机相册里选照片、视频上传。比如：在意见反馈里传图片，上传回单和货物异常的照片。"
            ),
            "android.permission.WRITE_EXTERNAL_STORAGE" to PermissionPurpose(
                "存储",
                "用来把您下载的运单、回单等文件保存到手机里，方便您用其他应用打开查看。"
            ),
            "android.permission.ACCESS_FINE_LOCATION" to PermissionPurpose(
                "位置",
                "用来在填地址、查网点时定位您当前的位置，省得手动输入。"
            ),
            "android.permission.ACCESS_COARSE_LOCATION" to PermissionPurpose(
                "位置",
                "用来在填地址、查网点时定位您当前的位置，省得手动输入。"
            ),
            "android.permission.POST_NOTIFICATIONS" to PermissionPurpose(
                "通知",
                "用来给您发提醒。比如：有新运单派给您，运单状态有变化，审核结果出来了。"
            ),
        )
    }
}
