/*
 * Hides the progress bar and shows the exception message as the empty-state text.
 */
package com.dorrorio.app

import android.view.View

internal fun LiveTvActivity.showLoadError(error: Exception) {
    progressBar.visibility = View.GONE
    emptyStateText.text = "Error: ${error.message}"
    emptyStateText.visibility = View.VISIBLE
}
