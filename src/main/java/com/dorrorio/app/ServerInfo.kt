/*
 * Holds server details parsed from JSON, with every field nullable so that absent keys become
 * null. Gson (@SerializedName) and Moshi (@Json) map the same snake_case keys, and @JsonClass
 * tells Moshi to use a generated adapter rather than reflection.
 */
package com.dorrorio.app

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerInfo(
    @SerializedName("url") @Json(name = "url") val url: String?,
    @SerializedName("port") @Json(name = "port") val port: String?,
    @SerializedName("https_port") @Json(name = "https_port") val httpsPort: String?,
    @SerializedName("server_protocol") @Json(name = "server_protocol") val serverProtocol: String?,
    @SerializedName("rtmp_port") @Json(name = "rtmp_port") val rtmpPort: String?,
    @SerializedName("timezone") @Json(name = "timezone") val timezone: String?,
    @SerializedName("timestamp_now") @Json(name = "timestamp_now") val timestampNow: Long?,
    @SerializedName("time_now") @Json(name = "time_now") val timeNow: String?
)
