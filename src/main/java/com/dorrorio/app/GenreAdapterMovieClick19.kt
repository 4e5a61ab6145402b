/*
 * Callable that hands each movie it receives to the activity's showMovieDetails.
 */
package com.dorrorio.app

internal class GenreAdapterMovieClick19(private val activity: MoviesActivity) : (TmdbMovie) -> Unit {
    override fun invoke(it: TmdbMovie) { activity.showMovieDetails(it) }
}
