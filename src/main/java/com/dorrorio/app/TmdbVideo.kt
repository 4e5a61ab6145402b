/*
 * Gson model of one TMDB video entry; name and official may be absent from the JSON, so both are
 * nullable.
 */
package com.dorrorio.app

import com.google.gson.annotations.SerializedName

data class TmdbVideo(
    @SerializedName("id") val id: String,
    @SerializedName("key") val key: String,
    @SerializedName("name") val name: String?,
    @SerializedName("site") val site: String,
    @SerializedName("type") val type: String,
    @SerializedName("official") val official: Boolean?
)
