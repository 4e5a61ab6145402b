/*
 * Applies fetched live categories and channels to the screen and hides the progress bar. Each
 * non-empty list replaces both its live list and its cache and records the shared fetch time, then
 * the matching adapter or filter is refreshed.
 */
package com.dorrorio.app

import android.view.View

internal fun LiveTvActivity.applyLoadedData(categories: List<LiveCategory>, fetchTime: Long, channels: List<LiveChannel>) {
    progressBar.visibility = View.GONE

    if (categories.isNotEmpty()) {
        this.categories = categories
        categoriesCache = categories
        lastCategoriesFetch = fetchTime
        setupCategoriesAdapter()
    }

    if (channels.isNotEmpty()) {
        allChannels = channels
        channelsCache = channels
        lastChannelsFetch = fetchTime
        filterChannels(null)
        handleChannelIntent(intent)
        restoreLastWatchedChannel()
    } else {
        // Categories without channels means the provider returned none; when both are empty, the
        // load is treated as failed.
        val message = if (categories.isNotEmpty()) "No channels available from your provider"
        else "Failed to load channels — tap to retry"
        emptyStateText.text = message
        emptyStateText.visibility = View.VISIBLE
    }
}
