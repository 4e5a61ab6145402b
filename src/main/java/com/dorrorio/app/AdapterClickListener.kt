/*
 * Routes a RecyclerView row click to the right handler, chosen by the integer kind given at
 * construction. Kinds 0 to 3 pass the adapter, item, position and clicked view to static handlers
 * on the season and live TV adapters. Kind 4, kind 5 and any other value handle the click here:
 * they move the adapter's selectedPosition, redraw the old and new rows, then call the adapter's
 * callback. The adapter and item are cast to the types each kind expects, so a mismatched pairing
 * throws ClassCastException on click.
 */
package com.dorrorio.app

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Generalized click listener for adapter items
 */
class AdapterClickListener(
    val adapter: RecyclerView.Adapter<*>,
    val position: Int,
    val item: Any,
    val kind: Int
) : View.OnClickListener {
    /**
     * Takes item before position and delegates to the primary constructor, so call sites can pass
     * either order with the same result.
     */
    constructor(adapter: RecyclerView.Adapter<*>, item: Any, position: Int, kind: Int) : this(adapter, position, item, kind)

    override fun onClick(v: View) {
        when (kind) {
            0 -> SeasonAdapter.onSeasonClicked(adapter as SeasonAdapter, (item as Season), position, v)
            1 -> LiveTvActivity.ChannelAdapter.onChannelClick(adapter as LiveTvActivity.ChannelAdapter, (item as LiveChannel), position, v)
            2 -> LiveTvActivity.OverlayCategoryAdapter.onCategoryClicked(adapter as LiveTvActivity.OverlayCategoryAdapter, (item as LiveCategory), position, v)
            3 -> LiveTvActivity.OverlayChannelAdapter.onChannelClicked(adapter as LiveTvActivity.OverlayChannelAdapter, (item as LiveChannel), position, v)
            4 -> {
                val categoryAdapter = adapter as MultiviewActivity.MultiviewCategoryAdapter
                val category = item as LiveCategory
                // Move the selection highlight to the clicked row
                val previous = categoryAdapter.selectedPosition
                categoryAdapter.selectedPosition = position
                // Rebinding the previous row clears its highlight. If the same row is clicked
                // again, previous equals position and that row is simply notified twice.
                categoryAdapter.notifyItemChanged(previous)
                categoryAdapter.notifyItemChanged(position)
                // The callback runs only after both redraws have been requested, so it sees the
                // new selectedPosition.
                categoryAdapter.onCategoryClick.invoke(category)
            }
            5 -> {
                val channelAdapter = adapter as MultiviewActivity.MultiviewChannelAdapter
                val channel = item as LiveChannel
                val previous = channelAdapter.selectedPosition
                channelAdapter.selectedPosition = position
                channelAdapter.notifyItemChanged(previous)
                channelAdapter.notifyItemChanged(position)
                channelAdapter.onClick.invoke(channel)
            }
            else -> {
                // Every kind other than 0 to 5 lands here, so any unknown kind is treated as a
                // multiview M3U channel click.
                val channelAdapter = adapter as MultiviewActivity.MultiviewM3UChannelAdapter
                val channel = item as M3UChannel
                val previous = channelAdapter.selectedPosition
                channelAdapter.selectedPosition = position
                channelAdapter.notifyItemChanged(previous)
                channelAdapter.notifyItemChanged(position)
                channelAdapter.onClick.invoke(channel)
            }
        }
    }
}
