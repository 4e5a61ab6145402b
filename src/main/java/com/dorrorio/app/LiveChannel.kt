/*
 * Holds one live channel as read from JSON, with keys mapped for both Moshi and Gson; the three
 * assignment fields carry no JSON key, so they use their property names and fall back to empty
 * strings when absent.
 */
package com.dorrorio.app

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only streamId and name must be non-null; every other JSON-sourced field may be null.
 */
@JsonClass(generateAdapter = true)
data class LiveChannel(
    @Json(name = "stream_id") @SerializedName("stream_id") val streamId: Int,
    @Json(name = "name") @SerializedName("name") val name: String,
    @Json(name = "stream_icon") @SerializedName("stream_icon") val streamIcon: String?,
    @Json(name = "category_id") @SerializedName("category_id") val categoryId: String?,
    // Tracks which server assignment provided this channel
    val assignmentServerUrl: String = "",
    val assignmentUsername: String = "",
    val assignmentPassword: String = "",
    @Json(name = "epg_channel_id") @SerializedName("epg_channel_id") val epgChannelId: String?,
    @Json(name = "added") @SerializedName("added") val added: String?,
    @Json(name = "custom_sid") @SerializedName("custom_sid") val customSid: String?,
    @Json(name = "tv_archive") @SerializedName("tv_archive") val tvArchive: Int?,
    @Json(name = "direct_source") @SerializedName("direct_source") val directSource: String?,
    @Json(name = "tv_archive_duration") @SerializedName("tv_archive_duration") val tvArchiveDuration: Int?
)
