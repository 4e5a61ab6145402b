/*
 * Handles carousel taps by looking up the tapped item's series by id and asking the activity to
 * show its detail.
 */
package com.dorrorio.app

import android.widget.Toast

class NewReleaseItemClickListener(
    private val series: List<SeriesStream>,
    private val activity: TvShowsActivity
) : Carousel3DView.OnItemClickListener {

    /**
     * Play behaves exactly like a click.
     */
    override fun onItemPlay(item: Carousel3DView.CarouselItem) {
        onItemClick(item)
    }

    override fun onItemClick(item: Carousel3DView.CarouselItem) {
        // If no series has a matching id, the tap does nothing.
        val seriesStream = series.find { it.seriesId == item.id }
        if (seriesStream != null) activity.showSeriesDetail(seriesStream)
    }

    override fun onItemAddToList(item: Carousel3DView.CarouselItem) {
        // Only a toast is shown; no list is changed here.
        Toast.makeText(activity, "Added: ${item.title}", Toast.LENGTH_SHORT).show()
    }
}
