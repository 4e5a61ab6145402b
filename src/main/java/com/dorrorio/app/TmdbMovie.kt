package com.dorrorio.app

import com.google.gson.annotations.SerializedName

/**
 * One TMDB list or search result: a movie (title, release_date) or a TV show (name,
 * first_air_date). Any key missing from the JSON is null.
 */
data class TmdbMovie(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("overview") val overview: String?,
    @SerializedName("poster_path") val posterPath: String?,
    @SerializedName("backdrop_path") val backdropPath: String?,
    @SerializedName("release_date") val releaseDate: String?,
    @SerializedName("first_air_date") val firstAirDate: String?,
    @SerializedName("vote_average") val voteAverage: Double?,
    @SerializedName("genre_ids") val genreIds: List<Int>?,
    @SerializedName("media_type") val mediaType: String?
) {
    /** Movie title, else show name. */
    val displayName: String get() = title ?: name ?: ""

    /** Release date, else first air date ("YYYY-MM-DD"). */
    val displayDate: String get() = releaseDate ?: firstAirDate ?: ""
}
