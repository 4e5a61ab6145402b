package com.dorrorio.app

/**
 * An IPTV movie item enriched with TMDB metadata (poster, overview, rating, etc.).
 */
data class IptvMovieWithTmdb(
    val streamId: Int,
    val streamName: String,
    val streamIcon: String?,
    val containerExtension: String?,
    val tmdbId: Int?,
    val title: String,
    val posterPath: String?,
    val backdropPath: String?,
    val overview: String?,
    val voteAverage: Double?,
    val releaseDate: String?,
    val genreIds: List<Int>?,
    val iptvRating: String?,
    val iptvRating5based: Double?
) {
    /** Poster URL: TMDB hat Priorität, IPTV-Icon als Fallback */
    val posterUrl: String?
        get() = when {
            // A non-blank TMDB path wins, and blank strings count as absent for both sources.
            !posterPath.isNullOrBlank() -> TmdbApiClient.getPosterUrl(posterPath)
            !streamIcon.isNullOrBlank() -> streamIcon
            else -> null
        }

    val backdropUrl: String?
        get() = if (!backdropPath.isNullOrBlank()) TmdbApiClient.getBackdropUrl(backdropPath) else null

    val displayRating: String?
        get() = when {
            // A TMDB average of 0 is treated as unrated and falls through. For example, 7.46
            // formats as "7.5", using the default locale's decimal separator.
            voteAverage != null && voteAverage > 0 -> String.format("%.1f", voteAverage)
            !iptvRating.isNullOrBlank() -> iptvRating
            // A rating of 4.0 is shown as "4.0/5".
            iptvRating5based != null && iptvRating5based > 0 -> "${iptvRating5based}/5"
            else -> null
        }

    /** Die ersten 4 Zeichen des Datums ("2023-05-06" → "2023"), null wenn kürzer */
    val year: String?
        get() = releaseDate?.takeIf { it.length >= 4 }?.substring(0, 4)
}
