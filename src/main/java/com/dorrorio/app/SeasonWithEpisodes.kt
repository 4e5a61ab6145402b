/*
 * Groups a season number with its episodes; hasEpisodes defaults to episodes being non-empty.
 */
package com.dorrorio.app

data class SeasonWithEpisodes(
    val seasonNumber: Int,
    val episodes: List<Episode>,
    val seasonName: String? = null,
    val hasEpisodes: Boolean = episodes.isNotEmpty()
)
