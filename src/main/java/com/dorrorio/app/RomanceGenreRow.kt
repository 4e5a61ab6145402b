/*
 * Fetches shows for the given genreId; the "Romance" label does not depend on that id.
 */
package com.dorrorio.app

class RomanceGenreRow(private val activity: MoviesActivity) {

    public final suspend fun romanceGenreRow(genreId: Int): Pair<String, List<com.dorrorio.app.models.Show>> {
        return "Romance" to activity.tmdbApiClient.getMoviesByGenre(genreId)
    }
}
