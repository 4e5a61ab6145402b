/*
 * Builds the season list for a series detail screen and selects the first season. Seasons come
 * from the result's season list sorted by number, or, when that is empty, are derived from the
 * numeric keys of its episode map. With neither, a toast is shown instead, and focus always ends
 * on the close button.
 */
package com.dorrorio.app

import android.util.Log

fun HomeActivity.showSeriesSeasons(result: ApiResult<SeriesInfo>) {
    val seasonsFromApi = result.data?.seasons?.sortedBy { it.seasonNumber } ?: emptyList()
    Log.d("HomeActivity", "Setting up ${seasonsFromApi.size} seasons")

    // Attaches the adapter first, then selects the lowest-numbered season; an empty list leaves
    // nothing selected.
    fun setupSeriesSeasonsRV(seasonList: List<Season>) {
        seasonsRecyclerView?.adapter = SeasonAdapter(seasonList) { season ->
            selectSeason(season.seasonNumber)
        }

        if (seasonList.isNotEmpty()) {
            selectSeason(seasonList.first().seasonNumber)
        }
    }

    if (seasonsFromApi.isNotEmpty()) {
        setupSeriesSeasonsRV(seasonsFromApi)
    } else {
        // Fall back to the season keys of the episode map
        val seasonKeys = result.data?.episodes?.keys ?: emptySet()

        if (seasonKeys.isNotEmpty()) {
            // Non-numeric keys are dropped; key "3" with 10 episodes yields season 3 titled
            // "Season 3" with count 10.
            val seasonsFromEpisodes = seasonKeys
                .mapNotNull { key ->
                    key.toIntOrNull()?.let { seasonNum ->
                        val episodeCount = result.data?.episodes?.get(key)?.size ?: 0
                        Season(seasonNum, "Season $seasonNum", episodeCount, null, null)
                    }
                }
                .sortedBy { it.seasonNumber }

            Log.d("HomeActivity", "Derived ${seasonsFromEpisodes.size} seasons from episodes")
            setupSeriesSeasonsRV(seasonsFromEpisodes)
        } else {
            showToast("No seasons found for this series")
        }
    }

    // Runs in every branch, including when no seasons were found.
    btnCloseSeriesDetail?.requestFocus()
}
