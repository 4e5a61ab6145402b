/*
 * Models one title's descriptive text fields plus a list of backdrop paths. Every value is
 * nullable, so a JSON key that is missing or null simply loads as null.
 */
package com.dorrorio.app

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The Gson and Moshi annotations give each property the same key, so both libraries map
 * "release_date" to releaseDate. Moshi pairs this class with VodInfoDataJsonAdapter.
 */
@JsonClass(generateAdapter = true)
data class VodInfoData(
    @SerializedName("name")
    @Json(name = "name")
    val name: String?,

    @SerializedName("description")
    @Json(name = "description")
    val description: String?,

    @SerializedName("plot")
    @Json(name = "plot")
    val plot: String?,

    @SerializedName("rating")
    @Json(name = "rating")
    val rating: String?,

    @SerializedName("duration")
    @Json(name = "duration")
    val duration: String?,

    @SerializedName("director")
    @Json(name = "director")
    val director: String?,

    @SerializedName("cast")
    @Json(name = "cast")
    val cast: String?,

    @SerializedName("genre")
    @Json(name = "genre")
    val genre: String?,

    @SerializedName("release_date")
    @Json(name = "release_date")
    val releaseDate: String?,

    @SerializedName("backdrop_path")
    @Json(name = "backdrop_path")
    val backdropPath: List<String?>?
)
