/*
 * Holds one series category read from JSON, mapping snake_case keys to properties for both Gson
 * and Moshi; only parentId may be null.
 */
package com.dorrorio.app

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SeriesCategory(
    @SerializedName("category_id")
    @Json(name = "category_id")
    val categoryId: String,
    
    @SerializedName("category_name")
    @Json(name = "category_name")
    val categoryName: String,
    
    @SerializedName("parent_id")
    @Json(name = "parent_id")
    val parentId: Int?
)
