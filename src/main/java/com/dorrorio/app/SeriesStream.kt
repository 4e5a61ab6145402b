/*
 * Holds one series entry and maps each property to its JSON key for both Moshi and Gson. The
 * camel-case releaseDate key and the release_date key land in separate properties and are never
 * merged. The three assignment properties carry no key annotation, so they are matched by their
 * Kotlin names. Every property has a default, which a constructor call uses when it omits that
 * property.
 */
package com.dorrorio.app

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi resolves this class to SeriesStreamJsonAdapter by name instead of reading it through
 * reflection.
 */
@JsonClass(generateAdapter = true)
data class SeriesStream(
    @Json(name = "series_id") @SerializedName("series_id") val seriesId: Int = 0,
    @Json(name = "name") @SerializedName("name") val name: String = "",
    @Json(name = "cover") @SerializedName("cover") val cover: String? = null,
    @Json(name = "plot") @SerializedName("plot") val plot: String? = null,
    @Json(name = "cast") @SerializedName("cast") val cast: String? = null,
    @Json(name = "director") @SerializedName("director") val director: String? = null,
    @Json(name = "genre") @SerializedName("genre") val genre: String? = null,
    val assignmentServerUrl: String = "",
    val assignmentUsername: String = "",
    val assignmentPassword: String = "",
    @Json(name = "releaseDate") @SerializedName("releaseDate") val releaseDate: String? = null,
    @Json(name = "release_date") @SerializedName("release_date") val releaseDateAlt: String? = null,
    @Json(name = "last_modified") @SerializedName("last_modified") val lastModified: String? = null,
    @Json(name = "rating") @SerializedName("rating") val rating: String? = null,
    @Json(name = "rating_5based") @SerializedName("rating_5based") val rating5based: Double? = null,
    @Json(name = "category_id") @SerializedName("category_id") val categoryId: String? = null
)
