/*
 * Holds one stream entry's fields as decoded from JSON, with each snake_case key named for both
 * Gson and Moshi so either library reads the same JSON shape; VodStreamJsonAdapter does the Moshi
 * conversion.
 */
package com.dorrorio.app

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The three assignment fields carry no key annotation, so Moshi matches them by property name and
 * leaves them as empty strings when absent, while the other nullable fields become null when
 * missing.
 */
@JsonClass(generateAdapter = true)
data class VodStream(
    @field:SerializedName("stream_id")   @Json(name = "stream_id")   val streamId: Int,
    @field:SerializedName("name")        @Json(name = "name")        val name: String,
    @field:SerializedName("stream_icon") @Json(name = "stream_icon") val streamIcon: String?,

    val assignmentServerUrl: String = "",
    val assignmentUsername:  String = "",
    val assignmentPassword:  String = "",

    @field:SerializedName("rating")              @Json(name = "rating")           val rating: String?,
    @field:SerializedName("rating_5based")       @Json(name = "rating_5based")    val rating5based: Double?,
    @field:SerializedName("added")               @Json(name = "added")            val added: String?,
    @field:SerializedName("category_id")         @Json(name = "category_id")      val categoryId: String?,
    @field:SerializedName("container_extension") @Json(name = "container_extension") val containerExtension: String?,
    @field:SerializedName("custom_sid")          @Json(name = "custom_sid")       val customSid: String?,
    @field:SerializedName("direct_source")       @Json(name = "direct_source")    val directSource: String?,
)
