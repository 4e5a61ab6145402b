/*
 * Lists the kinds of favorite item, each serialized by Gson under its own constant name.
 */
package com.dorrorio.app

import com.google.gson.annotations.SerializedName

/**
 * Favorite type enum.
 */
enum class FavoriteType {
    @SerializedName("LIVE_CHANNEL")
    LIVE_CHANNEL,

    @SerializedName("MOVIE")
    MOVIE,

    @SerializedName("TV_SHOW")
    TV_SHOW
}
