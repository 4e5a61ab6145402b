/*
 * Pairs the nullable info and movie_data JSON objects, each keyed identically for Gson and Moshi.
 */
package com.dorrorio.app

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VodInfo(
    @SerializedName("info") @Json(name = "info") val info: VodInfoData?,
    @SerializedName("movie_data") @Json(name = "movie_data") val movieData: VodMovieData?
)
