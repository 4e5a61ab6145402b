package com.dorrorio.app

import com.google.gson.annotations.SerializedName

/** TMDB's paged list answer (trending, popular, discover, search). */
data class TmdbSearchResponse(
    @SerializedName("page") val page: Int?,
    @SerializedName("results") val results: List<TmdbMovie>?
)
