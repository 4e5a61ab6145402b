/*
 * Holds one account record decoded from JSON, with the snake_case keys exposed as camelCase
 * properties. Every property is nullable, so a missing or null key leaves that property null
 * rather than failing.
 */
package com.dorrorio.app

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Each property names its key twice, once for Gson and once for Moshi, so both libraries read the
 * same JSON. Counts and dates are kept as strings, not numbers.
 */
@JsonClass(generateAdapter = true)
data class UserInfo(
    @SerializedName("username") @Json(name = "username") val username: String?,
    @SerializedName("password") @Json(name = "password") val password: String?,
    @SerializedName("status") @Json(name = "status") val status: String?,
    @SerializedName("exp_date") @Json(name = "exp_date") val expDate: String?,
    @SerializedName("is_trial") @Json(name = "is_trial") val isTrial: String?,
    @SerializedName("active_cons") @Json(name = "active_cons") val activeConnections: String?,
    @SerializedName("created_at") @Json(name = "created_at") val createdAt: String?,
    @SerializedName("max_connections") @Json(name = "max_connections") val maxConnections: String?,
    @SerializedName("allowed_output_formats") @Json(name = "allowed_output_formats") val allowedOutputFormats: List<String>?,
    @SerializedName("message") @Json(name = "message") val message: String?,
    @SerializedName("auth") @Json(name = "auth") val auth: Any?
)
