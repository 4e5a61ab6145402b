/*
 * Describes one VOD category from JSON, with required id and name strings and an optional numeric
 * parent_id, mapped for both Gson and Moshi.
 */
package com.dorrorio.app

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VodCategory(
    @SerializedName("category_id") @Json(name = "category_id") val categoryId: String,
    @SerializedName("category_name") @Json(name = "category_name") val categoryName: String,
    @SerializedName("parent_id") @Json(name = "parent_id") val parentId: Int?
)
