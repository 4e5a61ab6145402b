/*
 * Holds one hero slide: ids, text, image paths, rating and media type, plus optional trailer,
 * call-to-action label, service logo and accent colour.
 */
package com.dorrorio.app

data class HeroBannerItem(
    val id: Int,
    val title: String,
    val description: String,
    val backdropPath: String?,
    val posterPath: String?,
    val voteAverage: Double,
    val mediaType: String,
    val releaseDate: String,
    val trailerKey: String? = null,
    val tmdbId: Int = id, // defaults to id
    val ctaLabel: String = "Watch Now",
    val serviceLogo: String? = null,
    val accentColor: Int = 0x00000000
)
