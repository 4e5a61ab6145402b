package com.dorrorio.app

import com.google.gson.annotations.SerializedName

/**
 * Represents a single favorite item.
 */
data class FavoriteItem(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("type") val type: FavoriteType,
    @SerializedName("imageUrl") val imageUrl: String? = null,
    @SerializedName("categoryId") val categoryId: String? = null,
    @SerializedName("addedTimestamp") val addedTimestamp: Long = System.currentTimeMillis()
)
