/*
 * Wraps the episodes JSON object, whose season-string keys each hold that season's episode list.
 */
package com.dorrorio.app

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EpisodesData(
    @Json(name = "episodes")
    @SerializedName("episodes")
    val episodesBySeason: Map<String, List<Episode>>?
)
