/*
 * Reacts to a category pick on the multiview screen: it records the pick on the activity, retitles
 * the channel list and refills the channels.
 */
package com.dorrorio.app

import android.widget.TextView

// Category selection handler
internal class MultiviewCategorySelectedCallback(private val activity: MultiviewActivity) : (LiveCategory) -> Unit {
    override fun invoke(category: LiveCategory) {
        activity.selectedCategoryId = if (category.categoryId == "all") "all" else category.categoryId
        activity.channelSelectionTitle.text = "Group: ${category.categoryName}"
        // The "all" entry reuses the cached full list with no fetch. Any other id goes through
        // loadChannelsForCategory.
        if (category.categoryId == "all") {
            activity.filteredChannels = activity.allChannels
            activity.updateChannelAdapter()
        } else {
            activity.loadChannelsForCategory(category.categoryId)
        }
    }
}
