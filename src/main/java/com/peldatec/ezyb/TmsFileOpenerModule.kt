/*
 * Lets JS open a local file in another app. A missing file is rejected with code 500. Otherwise
 * the path becomes a content URI from the FileProvider whose authority is the package name plus
 * .fileprovider, and an ACTION_VIEW activity is started for it. The promise resolves with null
 * when a viewer launches, or is rejected when no app handles the MIME type.
 */
package com.peldatec.ezyb

import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.core.content.FileProvider
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.io.File

/**
 * 用其他应用打开已下载的文件(运单、回单等): 经 FileProvider 给出 content URI 并授予读权限。
 */
class TmsFileOpenerModule(private val ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {

    override fun getName() = "TmsFileOpener"

    @ReactMethod
    fun open(filePath: String, mimeType: String, promise: Promise) {
        val file = File(filePath)
        if (!file.exists()) {
            promise.reject("500", "文件不存在！")
            return
        }
        val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, mimeType)
            // NEW_TASK is needed because the start comes from the module's context, not from an
            // activity; the read grant lets the chosen viewer read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            ctx.startActivity(intent)
            promise.resolve(null)
        } catch (e: ActivityNotFoundException) {
            promise.reject("500", "没有可以打开该文件的应用！")
        }
    }
}
