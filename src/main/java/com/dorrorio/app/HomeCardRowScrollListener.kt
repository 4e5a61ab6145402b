package com.dorrorio.app

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * Uses a hardware layer and pauses Glide loads while the row scrolls; on idle keeps the
 * hardware layer only while the mini player is active, and resumes Glide loads.
 */
internal class HomeCardRowScrollListener(
    private val activity: HomeActivity,
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> {
                rv.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                // This pauses every request for the context, not just this row's.
                Glide.with(rv.context).pauseRequests()
            }
            RecyclerView.SCROLL_STATE_IDLE -> {
                // At idle the hardware layer stays only while the mini player is active.
                val layer = if (activity.isMiniPlayerActiveForRowPerf())
                    View.LAYER_TYPE_HARDWARE else View.LAYER_TYPE_NONE
                rv.setLayerType(layer, null)
                // Requests paused while scrolling start again here.
                Glide.with(rv.context).resumeRequests()
            }
        }
    }
}
