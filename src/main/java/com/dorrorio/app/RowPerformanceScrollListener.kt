package com.dorrorio.app

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * Keeps the home-screen rows smooth while scrolling:
 *
 * - While a row is scrolling, the RecyclerView renders into a hardware layer
 *   (LAYER_TYPE_HARDWARE); the layer is dropped again once scrolling stops.
 * - Glide requests are paused while the row is dragged or settling, then
 *   resumed once it is idle.
 */
class RowPerformanceScrollListener : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
        when (newState) {
            // Settling counts as scrolling, so loads stay paused through a fling.
            RecyclerView.SCROLL_STATE_DRAGGING,
            RecyclerView.SCROLL_STATE_SETTLING -> {
                rv.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                // Pauses every request of the RequestManager for rv.context, not only this row.
                Glide.with(rv.context).pauseRequests()
            }
            // Only idle undoes the layer and the pause.
            RecyclerView.SCROLL_STATE_IDLE -> {
                rv.setLayerType(View.LAYER_TYPE_NONE, null)
                Glide.with(rv.context).resumeRequests()
            }
        }
    }
}
