/*
 * Wraps a nullable list of Episode under the JSON key episodes, for Gson and Moshi.
 */
package com.dorrorio.app

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SeasonEpisodes(
    @SerializedName("episodes")
    @Json(name = "episodes")
    val episodes: List<Episode>?
)
