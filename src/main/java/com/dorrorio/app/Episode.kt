/*
 * Models one series episode for Gson and Moshi. Its id can arrive as any JSON type, and
 * getEpisodeIdAsInt turns it into an Int when it can.
 */
package com.dorrorio.app

import android.util.Log
import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Episode(
    @SerializedName("id") @Json(name = "id") val id: Any?, 
    @SerializedName("episode_num") @Json(name = "episode_num") val episodeNum: Int?,
    @SerializedName("title") @Json(name = "title") val title: String?,
    @SerializedName("container_extension") @Json(name = "container_extension") val containerExtension: String?,
    @SerializedName("info") @Json(name = "info") val info: EpisodeInfo?,
    @SerializedName("season") @Json(name = "season") val season: Int?,
    @SerializedName("rating") @Json(name = "rating") val rating: String?
) {
    // Method to safely get episode ID as integer
    fun getEpisodeIdAsInt(): Int? {
        // A Double such as 3.9 is cut down to 3. The string "12" gives 12, while "abc" gives null.
        // Other Number types are converted with toInt.
        return when (id) {
            is Int -> id
            is String -> id.toIntOrNull()
            is Double -> id.toInt()
            is Number -> id.toInt()
            is Long -> id.toInt()
            else -> {
                // A null id also lands here: it is logged and null is returned. Any other type
                // falls back to parsing its text form.
                Log.d("Episode", "Unknown id type: ${id?.javaClass?.simpleName}, value: $id")
                id?.toString()?.toIntOrNull()
            }
        }
    }
}
