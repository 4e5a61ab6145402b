/*
 * Holds one banner entry's display fields and image paths, as passed to LiveTvBannerAdapter.
 */
package com.dorrorio.app

data class LiveTvBannerItem(
    val id: Int,
    val title: String,
    val description: String,
    val backdropPath: String,
    val posterPath: String?,
    val contentType: String,
    val mediaType: String,
    val voteAverage: Double,
    val releaseDate: String
)
