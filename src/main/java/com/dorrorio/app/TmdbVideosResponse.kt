/*
 * Gson wrapper for the results array of TMDB video entries.
 */
package com.dorrorio.app

import com.google.gson.annotations.SerializedName

data class TmdbVideosResponse(
    @SerializedName("results") val results: List<TmdbVideo>
)
