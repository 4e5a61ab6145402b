/*
 * Fetches shows for any genreId passed in; the "History" label stays fixed whatever id arrives.
 */
package com.dorrorio.app

class HistoryGenreRow(private val activity: MoviesActivity) {

    public final suspend fun historyGenreRow(genreId: Int): Pair<String, List<com.dorrorio.app.models.Show>> {
        return "History" to activity.tmdbApiClient.getMoviesByGenre(genreId)
    }
}
