package com.torbedex.app.tool

import android.app.Activity
import android.view.View

object AppTool {
    private const val IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_FULLSCREEN or
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

    // Hides the status and navigation bars (they come back on a swipe) or shows them again.
    @Suppress("DEPRECATION")
    fun setImmersive(activity: Activity, on: Boolean) {
        activity.window.decorView.systemUiVisibility = if (on) IMMERSIVE_FLAGS else View.SYSTEM_UI_FLAG_VISIBLE
    }
}
