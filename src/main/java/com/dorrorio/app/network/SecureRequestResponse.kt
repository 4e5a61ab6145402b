/*
 * Holds the decoded body of a secure-request reply. Every field is nullable, so a reply that omits
 * any key still decodes, and callers must check each value before using it.
 */
package com.dorrorio.app.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The generated adapter maps each snake_case JSON key to the camelCase property named in its Json
 * annotation.
 */
@JsonClass(generateAdapter = true)
data class SecureRequestResponse(
    @Json(name = "success")          val success: Boolean?,
    @Json(name = "trust_level")      val trustLevel: String?,
    @Json(name = "server_time")      val serverTime: String?,
    @Json(name = "token")            val token: String?,
    @Json(name = "expires_in")       val expiresIn: Int?,
    @Json(name = "device_id")        val deviceId: String?,
    @Json(name = "message")          val message: String?,
    @Json(name = "trust_score")      val trustScore: Int?,
    @Json(name = "last_seen")        val lastSeen: String?,
    @Json(name = "request_frequency") val requestFrequency: Int?,
    @Json(name = "reason")           val reason: String?
)
