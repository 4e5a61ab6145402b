/*
 * Holds one season record parsed from JSON, with the same snake_case field names declared for both
 * Moshi, which generates an adapter, and Gson; only seasonNumber is non-nullable.
 */
package com.dorrorio.app

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Season(
    @Json(name = "season_number") @SerializedName("season_number") val seasonNumber: Int,
    @Json(name = "name") @SerializedName("name") val name: String?,
    @Json(name = "episode_count") @SerializedName("episode_count") val episodeCount: Int?,
    @Json(name = "cover") @SerializedName("cover") val cover: String?,
    @Json(name = "air_date") @SerializedName("air_date") val airDate: String?
)
