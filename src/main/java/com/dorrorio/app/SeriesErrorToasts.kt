/*
 * Shows series load failures as toasts, preferring the result's own error text.
 */
package com.dorrorio.app

fun HomeActivity.showSeriesError(result: ApiResult<SeriesInfo>) {
    showToast("Error: ${result.error ?: "Failed to load series info"}")
}

fun HomeActivity.showSeriesLoadError() {
    showToast("Error loading series info")
}
