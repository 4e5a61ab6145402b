/*
 * Fetches shows for the supplied genreId through the activity's client, labelled "Thriller"
 * whatever id arrives.
 */
package com.dorrorio.app

class ThrillerGenreRow(private val activity: MoviesActivity) {

    public final suspend fun thrillerGenreRow(genreId: Int): Pair<String, List<com.dorrorio.app.models.Show>> {
        return "Thriller" to activity.tmdbApiClient.getMoviesByGenre(genreId)
    }
}
