/*
 * Clears the trailer web view by loading an empty HTML document, unless the activity is finishing
 * or destroyed.
 */
package com.dorrorio.app

import android.util.Log

private class HeroBannerAction22(private val activity: HomeActivity) : () -> Unit {
        override fun invoke() {
            if (!activity.isFinishing && !activity.isDestroyed) {
                try {
                    // A failure here is logged and swallowed, so the caller never sees it.
                    activity.trailerWebView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null)
                } catch (t: Throwable) { Log.e("App", "Operation failed", t) }
            }
        }
}
