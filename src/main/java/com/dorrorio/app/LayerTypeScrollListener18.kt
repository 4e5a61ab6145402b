/*
 * Gives a RecyclerView a hardware layer while it is dragging or settling, and removes the layer
 * once scrolling goes idle.
 */
package com.dorrorio.app

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LayerTypeScrollListener18 : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
        rv.setLayerType(if (newState != RecyclerView.SCROLL_STATE_IDLE) View.LAYER_TYPE_HARDWARE else View.LAYER_TYPE_NONE, null)
    }
}
