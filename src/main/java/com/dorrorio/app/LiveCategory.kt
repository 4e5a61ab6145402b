/*
 * Holds one live category read from JSON; the snake_case key names are declared for both Moshi and
 * Gson, and only parentId is nullable.
 */
package com.dorrorio.app

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveCategory(
    @Json(name = "category_id") @SerializedName("category_id") val categoryId: String,
    @Json(name = "category_name") @SerializedName("category_name") val categoryName: String,
    @Json(name = "parent_id") @SerializedName("parent_id") val parentId: Int?
)
