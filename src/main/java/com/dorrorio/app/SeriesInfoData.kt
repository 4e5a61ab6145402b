/*
 * Holds a series' descriptive fields as nullable strings, each bound to the same JSON key for both
 * Moshi and Gson, and asks Moshi's code generator for an adapter.
 */
package com.dorrorio.app

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Both releaseDate and release_date are kept as separate properties, so input using either
 * spelling fills one of them; nothing here merges them.
 */
@JsonClass(generateAdapter = true)
data class SeriesInfoData(
    @Json(name = "name") @SerializedName("name") val name: String?,
    @Json(name = "cover") @SerializedName("cover") val cover: String?,
    @Json(name = "plot") @SerializedName("plot") val plot: String?,
    @Json(name = "cast") @SerializedName("cast") val cast: String?,
    @Json(name = "director") @SerializedName("director") val director: String?,
    @Json(name = "genre") @SerializedName("genre") val genre: String?,
    @Json(name = "rating") @SerializedName("rating") val rating: String?,
    @Json(name = "releaseDate") @SerializedName("releaseDate") val releaseDate: String?,
    @Json(name = "release_date") @SerializedName("release_date") val releaseDateAlt: String?
)
