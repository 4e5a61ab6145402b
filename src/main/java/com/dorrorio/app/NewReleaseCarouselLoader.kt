/*
 * Picks up to 15 series for the 3D carousel. It prefers series whose genre, category id or name
 * contains "new", and otherwise takes a rotated slice of the full list. Each pick becomes a
 * carousel item with a year and a 10-point rating. The items go to the carousel on the main
 * thread, with a click listener built over the same selected shows. Any exception instead shows
 * the new-release container, filled through loadGenreRow.
 */
package com.dorrorio.app

import android.util.Log
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun TvShowsActivity.loadNewReleaseCarouselItems(
        seriesList: List<SeriesStream>
    ) {
        try {
            val tvNewReleaseKeywords = listOf("new")

            // Matching is a case-insensitive substring search, so a name such as "Renewal" also
            // matches.
            val newReleaseShows = seriesList.filter { show ->
                val genre = show.genre?.lowercase()
                val categoryId = show.categoryId?.lowercase()
                val name = show.name.lowercase()

                tvNewReleaseKeywords.any { keyword ->
                    (genre?.contains(keyword) == true) ||
                    (categoryId?.contains(keyword) == true) ||
                    name.contains(keyword)
                }
            }

            val selectedShows = if (newReleaseShows.isNotEmpty()) {
                newReleaseShows.take(15)
            } else {
                // Fixed rotation offset so the fallback selection is stable
                val seed = 108960
                // With 7 series, 108960 mod 7 is 5, so the rotated list starts at index 5. An
                // empty seriesList makes mod throw, which lands in the catch block.
                val offset = seed.mod(seriesList.size).coerceAtLeast(0)
                (seriesList.drop(offset) + seriesList.take(offset)).take(15)
            }

            val carouselItems = ArrayList<Carousel3DView.CarouselItem>(selectedShows.size)
            for (show in selectedShows) {
                // "2021-03-04" gives "2021". An empty but non-null releaseDate yields "" without
                // trying releaseDateAlt.
                val year = show.releaseDate?.take(4) ?: show.releaseDateAlt?.take(4) ?: ""
                // A 5-based rating is doubled, so 4.5 becomes 9.0. Otherwise the text rating is
                // parsed, with 0.0 if it is missing or unparsable.
                val rating = (show.rating5based?.times(2)) ?: show.rating?.toDoubleOrNull() ?: 0.0
                
                carouselItems.add(
                    Carousel3DView.CarouselItem(
                        id = show.seriesId,
                        title = show.name,
                        posterPath = show.cover,
                        backdropPath = show.cover,
                        rating = rating,
                        year = year,
                        mediaType = "tv"
                    )
                )
            }

            withContext(Dispatchers.Main) {
                if (carouselItems.isNotEmpty()) {
                    carousel3DView?.setItems(carouselItems)
                    carousel3DView?.setOnItemClickListener(NewReleaseItemClickListener(selectedShows, this@loadNewReleaseCarouselItems))
                    carouselSection?.visibility = View.VISIBLE
                    Log.v("TvShowsActivity", "3D Carousel populated with ${carouselItems.size} TV show items")
                }
            }
        } catch (e: Exception) {
            Log.d("TvShowsActivity", "Error loading New Release carousel: ${e.message}")
            withContext(Dispatchers.Main) {
                newReleaseContainer.visibility = View.VISIBLE
                loadGenreRow(seriesList, newReleaseRecyclerView, newReleaseProgress, "new")
            }
        }
    }
