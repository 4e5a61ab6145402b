package com.dorrorio.app

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

class RowPerformanceScrollListener : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
        when (newState) {
            // While moving, image requests for this context pause and the list renders through a
            // hardware layer.
            RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> {
                rv.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                Glide.with(rv.context).pauseRequests()
            }
            // Idle undoes both.
            RecyclerView.SCROLL_STATE_IDLE -> {
                rv.setLayerType(View.LAYER_TYPE_NONE, null)
                Glide.with(rv.context).resumeRequests()
            }
        }
    }
}
