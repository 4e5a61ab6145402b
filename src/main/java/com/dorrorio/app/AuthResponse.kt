/*
 * Holds the two nullable parts of an auth reply, mapped from the user_info and server_info keys
 * for both Gson and Moshi.
 */
package com.dorrorio.app

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AuthResponse(
    @SerializedName("user_info")    @Json(name = "user_info")    val userInfo: UserInfo?,
    @SerializedName("server_info")  @Json(name = "server_info")  val serverInfo: ServerInfo?,
)
