/*
 * Applies loaded categories and channels to the multiview activity once loading ends. It clears
 * the loading flag and builds the category list with a leading "all" entry labelled Favorites. It
 * then installs the channel lists.
 */
package com.dorrorio.app

import android.widget.Toast

// Channel data result handler
internal class MultiviewChannelDataResultHandler(
    private val activity: MultiviewActivity,
    private val categoriesResult: ApiResult<List<LiveCategory>>,
    private val channelsResult: ApiResult<List<LiveChannel>>
) {
    fun invoke() {
        activity.dataLoading = false
        
        if (categoriesResult.success) {
            categoriesResult.data?.let { categories ->
                activity.categories = categories
                
                // The "all" id makes MultiviewCategorySelectedCallback show the full channel list
                // instead of loading one category.
                val favoritesCategory = LiveCategory("all", "Favorites", null)
                val allCategories = listOf(favoritesCategory) + activity.categories
                
                activity.categoryAdapter = activity.MultiviewCategoryAdapter(allCategories, MultiviewCategorySelectedCallback(activity))
                activity.categoriesRecyclerView.adapter = activity.categoryAdapter
            }
        }
        
        // Categories are applied on their own. A failed or null channel result only shows a toast
        // and leaves the earlier channel lists in place.
        if (channelsResult.success && channelsResult.data != null) {
            activity.allChannels = channelsResult.data
            activity.filteredChannels = activity.allChannels
            activity.updateChannelAdapter()
        } else {
            Toast.makeText(activity, "No channels found", Toast.LENGTH_SHORT).show()
        }
    }
}
