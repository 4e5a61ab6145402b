/*
 * Opens movie details for a clicked carousel item by matching its id against this row's movies.
 * Play behaves like a click, and add-to-list does nothing.
 */
package com.dorrorio.app

class GenreRowItemClickListener(
    private val movies: List<TmdbMovie>,
    private val activity: MoviesActivity
) : Carousel3DView.OnItemClickListener {

    override fun onItemClick(item: Carousel3DView.CarouselItem) {
        // Items with no matching id are ignored.
        val movie = movies.find { it.id == item.id }
        if (movie != null) activity.showMovieDetails(movie)
    }

    override fun onItemPlay(item: Carousel3DView.CarouselItem) {
        onItemClick(item)
    }

    override fun onItemAddToList(item: Carousel3DView.CarouselItem) {}
}
