/*
 * Holds a stream id, a name and a container extension, all nullable, under matching Gson and Moshi
 * key names.
 */
package com.dorrorio.app

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VodMovieData(
    @SerializedName("stream_id")
    @Json(name = "stream_id")
    val streamId: Int?,

    @SerializedName("name")
    @Json(name = "name")
    val name: String?,

    @SerializedName("container_extension")
    @Json(name = "container_extension")
    val containerExtension: String?
)
