package com.dorrorio.app.util

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView scroll listener that switches to a hardware layer while scrolling
 */
object RecyclerViewOptimizer {

    /**
     * Optimize RecyclerView for smooth scrolling
     */
    class OptimizeRecyclerViewScrollListener : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
            // The hardware layer is on only while DRAGGING or SETTLING and is removed at IDLE, so
            // it holds GPU memory only during motion.
            when (newState) {
                RecyclerView.SCROLL_STATE_DRAGGING,
                RecyclerView.SCROLL_STATE_SETTLING -> {
                    // Use a hardware layer during scroll
                    rv.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                }
                RecyclerView.SCROLL_STATE_IDLE -> {
                    // Drop the layer when idle
                    rv.setLayerType(View.LAYER_TYPE_NONE, null)
                }
            }
        }
    }
}
