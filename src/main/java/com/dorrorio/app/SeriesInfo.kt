/*
 * Holds the details of one series: its seasons, an info block, and episode lists grouped in a map
 * with string keys. Each part may be null when absent.
 */
package com.dorrorio.app

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SeriesInfo(
    @SerializedName("seasons")
    @Json(name = "seasons")
    val seasons: List<Season>?,
    
    @SerializedName("info")
    @Json(name = "info")
    val info: SeriesInfoData?,
    
    @SerializedName("episodes")
    @Json(name = "episodes")
    val episodes: Map<String, List<Episode>>?,
    
    @SerializedName("episodesData")
    @Json(name = "episodesData")
    val episodesData: EpisodesData?
)
