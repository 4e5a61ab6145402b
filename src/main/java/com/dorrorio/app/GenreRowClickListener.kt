/*
 * Maps carousel item events back to movies by id and forwards them to the activity. Play behaves
 * exactly like a click, while add-to-list only shows a toast.
 */
package com.dorrorio.app

import android.widget.Toast

/**
 * GenreRowClickListener.kt
 * Click handler for genre carousels.
 */

internal class GenreRowClickListener(
    private val movies: List<TmdbMovie>,
    private val activity: MoviesActivity
) : Carousel3DView.OnItemClickListener {
    override fun onItemClick(item: Carousel3DView.CarouselItem) {
        // The lookup matches on id only, and if no movie in the list has that id, the click does
        // nothing.
        val movie = movies.find { it.id == item.id }
        movie?.let { activity.showMovieDetails(it) }
    }

    override fun onItemPlay(item: Carousel3DView.CarouselItem) { onItemClick(item) }
    override fun onItemAddToList(item: Carousel3DView.CarouselItem) {
        Toast.makeText(activity, "Added: ${item.title}", Toast.LENGTH_SHORT).show()
    }
}
