/*
 * Holds optional episode details, every field nullable, with each mapped to the same snake_case
 * JSON key for both Moshi and Gson.
 */
package com.dorrorio.app

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EpisodeInfo(
    @Json(name = "plot")
    @SerializedName("plot")
    val plot: String?,

    @Json(name = "duration_secs")
    @SerializedName("duration_secs")
    val durationSecs: Int?,

    @Json(name = "duration")
    @SerializedName("duration")
    val duration: String?,

    @Json(name = "movie_image")
    @SerializedName("movie_image")
    val movieImage: String?,

    @Json(name = "backdrop_path")
    @SerializedName("backdrop_path")
    val backdropPath: List<String>?
)
