/*
 * Hides the progress bar, shows a toast and closes the activity.
 */
package com.dorrorio.app

import android.view.View

internal fun LiveTvActivity.showMissingCredentials() {
    progressBar.visibility = View.GONE
    showToast("No server credentials found")
    finish()
}
