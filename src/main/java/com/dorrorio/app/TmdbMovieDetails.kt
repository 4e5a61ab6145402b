/*
 * Holds one TMDB title's details from a detail request and picks the trailer to play from its
 * attached videos.
 */
package com.dorrorio.app

import com.google.gson.annotations.SerializedName

/**
 * Details of one movie or TV show, as movie/{id} or tv/{id} with append_to_response=videos
 * returns them.
 */
data class TmdbMovieDetails(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("overview") val overview: String?,
    @SerializedName("poster_path") val posterPath: String?,
    @SerializedName("backdrop_path") val backdropPath: String?,
    @SerializedName("release_date") val releaseDate: String?,
    @SerializedName("first_air_date") val firstAirDate: String?,
    @SerializedName("vote_average") val voteAverage: Double?,
    @SerializedName("videos") val videos: TmdbVideosResponse?
) {
    /** YouTube key of the first trailer, else of the first teaser; null when there is neither. */
    fun getTrailerKey(): String? {
        // Only YouTube entries count; missing videos or results give an empty list, so the answer
        // is null, not an exception. A trailer anywhere in the list beats a teaser listed before
        // it.
        val youtube = videos?.results.orEmpty().filter { it.site == "YouTube" }
        return (youtube.firstOrNull { it.type == "Trailer" } ?: youtube.firstOrNull { it.type == "Teaser" })?.key
    }
}
