package com.dorrorio.app.security

import android.app.Activity
import android.view.WindowManager

/** Keeps a screen out of screenshots, screen recordings and the recent-apps preview. */
object AntiScreenshotHelper {

    fun protect(activity: Activity) {
        activity.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
    }
}
