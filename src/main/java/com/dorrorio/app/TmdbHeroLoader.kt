/*
 * Fetches weekly trending TMDB titles and builds the hero banner and 3D carousel from them on the
 * main thread. It falls back to a placeholder banner when the list is empty or the fetch fails.
 */
package com.dorrorio.app

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeActivity.loadTmdbHeroBanner() {
    val movies: List<TmdbMovie> = try {
        tmdbApiClient.fetchTmdbList("trending/all/week", TrendingAllRequest(tmdbApiClient))
    } catch (e: Exception) {
        Log.e("HomeActivity", "Error loading TMDB hero banner", e)
        emptyList()
    }

    withContext(Dispatchers.Main) {
        if (movies.isEmpty()) {
            setupPlaceholderHeroBanner()
            return@withContext
        }

        // Keeps only titles with a backdrop, in random order, capped at 30.
        val trendingMovies = movies.filter { it.backdropPath != null }.shuffled().take(30)
        val items = tmdbApiClient.getHeroBannerItems(trendingMovies)

        heroBannerItems = items.toMutableList()
        // Resetting this flag before setupHeroBanner marks the new items' first image as not yet
        // loaded.
        heroFirstImageLoaded = false

        setupHeroBanner()
        preloadHeroImages()
        setup3DCarousel(trendingMovies)
    }
}
