/*
 * Fetches shows by genreId through the activity's client, returned under the fixed title
 * "Mystery".
 */
package com.dorrorio.app

class MysteryGenreRow(private val activity: MoviesActivity) {

    public final suspend fun mysteryGenreRow(genreId: Int): Pair<String, List<com.dorrorio.app.models.Show>> {
        return "Mystery" to activity.tmdbApiClient.getMoviesByGenre(genreId)
    }
}
