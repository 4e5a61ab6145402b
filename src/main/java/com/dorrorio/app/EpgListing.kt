/*
 * Holds one programme-guide entry as nine nullable strings. Each string is tied to the same JSON
 * key under both Gson and Moshi, so either library maps it the same way.
 */
package com.dorrorio.app

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi resolves this to the EpgListingJsonAdapter class. The timestamps stay strings and are not
 * parsed here.
 */
@JsonClass(generateAdapter = true)
data class EpgListing(
    @SerializedName("id") @Json(name = "id") val id: String?,
    @SerializedName("start") @Json(name = "start") val start: String?,
    @SerializedName("end") @Json(name = "end") val end: String?,
    @SerializedName("title") @Json(name = "title") val title: String?,
    @SerializedName("description") @Json(name = "description") val description: String?,
    @SerializedName("lang") @Json(name = "lang") val lang: String?,
    @SerializedName("channel") @Json(name = "channel") val channel: String?,
    @SerializedName("start_timestamp") @Json(name = "start_timestamp") val startTimestamp: String?,
    @SerializedName("stop_timestamp") @Json(name = "stop_timestamp") val stopTimestamp: String?
)
