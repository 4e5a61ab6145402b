/*
 * Holds one decoded JSON object with a nullable property for each wire key named in its @Json
 * annotations, so any key the JSON omits or sends as null stays null here.
 */
package com.dorrorio.app.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetStreamResponse(
  @Json(name = "success") val success: Boolean?,
  @Json(name = "message") val message: String?,
  @Json(name = "device_id") val deviceId: String?,
  @Json(name = "status") val status: String?,
  @Json(name = "license_type") val licenseType: String?,
  @Json(name = "trust_level") val trustLevel: String?,
  @Json(name = "trust_score") val trustScore: Int?,
  @Json(name = "last_seen") val lastSeen: String?,
  @Json(name = "request_frequency") val requestFrequency: Int?,
  @Json(name = "server_time") val serverTime: String?,
  @Json(name = "playlist_assignments") val playlistAssignments: List<PlaylistAssignment>?,
  @Json(name = "features") val features: Any?,
  @Json(name = "xtream_signed_url") val xtreamSignedUrl: String?,
  @Json(name = "xtream_stream_base_signed") val xtreamStreamBaseSigned: String?,
  @Json(name = "xtream_vod_signed_url") val xtreamVodSignedUrl: String?,
  @Json(name = "xtream_vod_base_signed") val xtreamVodBaseSigned: String?,
  @Json(name = "m3u_signed_url") val m3uSignedUrl: String?,
)
