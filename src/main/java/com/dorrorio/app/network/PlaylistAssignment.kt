/*
 * Holds one playlist assignment as it is read from or written to JSON. Every property is nullable,
 * so a key that is missing or null leaves its property null instead of failing the read. Each
 * @Json name maps a snake_case key to the camelCase property beside it.
 */
package com.dorrorio.app.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter = true, Moshi loads the class named PlaylistAssignmentJsonAdapter in this
 * package to read and write this type, rather than using reflection.
 */
@JsonClass(generateAdapter = true)
data class PlaylistAssignment(
    @Json(name = "assignment_id")   val assignmentId: Int?,
    @Json(name = "playlist_id")     val playlistId: Int?,
    @Json(name = "playlist_name")   val playlistName: String?,
    @Json(name = "source_type")     val sourceType: String?,
    @Json(name = "status")          val status: String?,
    @Json(name = "hide_from_user")  val hideFromUser: Boolean?,
    @Json(name = "total_live")      val totalLive: Int?,
    @Json(name = "total_vod")       val totalVod: Int?,
    @Json(name = "total_series")    val totalSeries: Int?,
    @Json(name = "total_epg")       val totalEpg: Int?,
    @Json(name = "xtream_host")     val xtreamHost: String?,
    @Json(name = "xtream_username") val xtreamUsername: String?,
    @Json(name = "xtream_password") val xtreamPassword: String?,
    @Json(name = "m3u_url")         val m3uUrl: String?,
    @Json(name = "xtream_signed_url")           val xtreamSignedUrl: String?,
    @Json(name = "xtream_stream_base_signed")   val xtreamStreamBaseSigned: String?,
    @Json(name = "xtream_vod_signed_url")       val xtreamVodSignedUrl: String?,
    @Json(name = "xtream_vod_base_signed")      val xtreamVodBaseSigned: String?,
    @Json(name = "m3u_signed_url")              val m3uSignedUrl: String?,
)
