/*
 * Builds hero banner entries by looking up each given series through tmdbApiClient, then hands
 * them to the activity on the main thread. heroBannerItems is assigned before the pager, dots and
 * auto-scroll setup calls run in that same main-thread block.
 */
package com.dorrorio.app

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun TvShowsActivity.loadHeroBannerItems(heroSeries: List<SeriesStream>) {
        val heroItems = mutableListOf<HeroBannerItem>()

        for (show in heroSeries) {
            // Lookups run one after another, and a show with a null response is dropped, so the
            // result can be shorter than heroSeries.
            val tmdbResponse = tmdbApiClient.searchTvShowSingle(show.name)

            if (tmdbResponse != null) {
                heroItems.add(HeroBannerItem(
                    id = show.seriesId,
                    title = show.name,
                    description = tmdbResponse.overview ?: "",
                    backdropPath = tmdbResponse.backdropPath,
                    posterPath = tmdbResponse.posterPath,
                    voteAverage = tmdbResponse.voteAverage ?: 0.0,
                    mediaType = "tv",
                    releaseDate = tmdbResponse.firstAirDate ?: ""
                ))
            }
        }

        withContext(Dispatchers.Main) {
            heroBannerItems = heroItems
            // The spinner is hidden even when no items were found.
            heroProgress.visibility = View.GONE
            
            if (heroItems.isNotEmpty()) {
                setupHeroViewPager()
                setupHeroDots()
                startHeroAutoScroll()
            }
        }
    }
