/*
 * Plays short raw-resource sounds one at a time, gated by a persisted on/off flag in TmsPrefs.
 * play checks the flag, stops and frees any sound still playing, then starts a new MediaPlayer and
 * records it in currentPlayer. The completion and error listeners clear that field only if it
 * still points at their own player, so a newer sound is not forgotten.
 */
package com.peldatec.rtndeviceinfo

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.Log

/**
 * 原生插播音乐：播放 raw 资源,插队打断前一个。
 */
object OrderVoicePlayer {
  private const val TAG = "OrderVoicePlayer"
  private const val PREFS_NAME = "TmsPrefs"
  private const val KEY_ENABLED = "order_voice_enabled"

  // 音效 raw 资源名
  const val SOUND_ORDER_REMINDING = "voice_order_reminding2"

  @Volatile private var currentPlayer: MediaPlayer? = null

  private fun stopAndRelease() {
    // Clearing the field before stopping means a later listener for this player sees a mismatch
    // and leaves the field alone.
    val mp = currentPlayer ?: return
    currentPlayer = null
    try {
      if (mp.isPlaying) mp.stop()
    } catch (_: Throwable) {
    }
    try {
      mp.release()
    } catch (_: Throwable) {
    }
  }

  /** 插播音频开关；默认开启(不写偏好时视为开) */
  fun isEnabled(context: Context): Boolean =
    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, true)

  fun setEnabled(context: Context, enabled: Boolean) {
    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
      .edit().putBoolean(KEY_ENABLED, enabled).apply()
  }

  /**
   * @param context 上下文，内部使用其 applicationContext
   * @param soundName res/raw 下的资源名(不含扩展名)
   */
  fun play(context: Context, soundName: String) {
    if (!isEnabled(context)) return
    stopAndRelease() // 插队：打断前一个(不累积、不重叠)

    val appCtx = context.applicationContext
    // getIdentifier returns 0 when no raw resource has that name.
    val resId = appCtx.resources.getIdentifier(soundName, "raw", appCtx.packageName)
    if (resId == 0) {
      Log.e(TAG, "raw resource '$soundName' not found")
      return
    }

    val mp = MediaPlayer.create(appCtx, resId)
    if (mp == null) {
      Log.e(TAG, "MediaPlayer.create returned null")
      return
    }
    mp.setAudioAttributes(
      AudioAttributes.Builder()
        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT) // 走 STREAM_NOTIFICATION，不跟随媒体音量
        .build()
    )
    mp.isLooping = false
    currentPlayer = mp

    mp.setOnCompletionListener { p ->
      if (currentPlayer === p) currentPlayer = null
      try { p.release() } catch (_: Throwable) {}
    }
    mp.setOnErrorListener { p, _, _ ->
      if (currentPlayer === p) currentPlayer = null
      try { p.release() } catch (_: Throwable) {}
      // Returning true marks the error handled, so no completion callback follows.
      true
    }
    mp.start()
  }
}
