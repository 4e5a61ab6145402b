/*
 * Fills one row of the movies screen once that row's movie list is ready, picking the row by its
 * display label. The label selects a matching set of views on MoviesActivity. The row's progress
 * indicator is always hidden. Only a non-empty list makes the row's container visible and attaches
 * a new TmdbMovieAdapter holding at most 30 movies. The "Trending Movies" label instead sends at
 * most 15 movies to the 3D carousel and reveals the carousel section. Because it changes view
 * visibility and adapters, invokeSuspend must run on the Android main thread.
 */
package com.dorrorio.app

import android.view.View

/**
 * Holds the row label, the activity whose views it updates, and the loaded movies; it keeps no
 * other state, so each call rebuilds the row only from these three values.
 */
internal class LoadGenreRowContinuation(
    val genre: String,
    val activity: MoviesActivity,
    val movies: List<TmdbMovie>
) {
    /**
     * Labels are matched exactly and case-sensitively. A label with no branch changes nothing, so
     * that row's progress indicator keeps showing. An empty list hides the progress indicator but
     * leaves the container at whatever visibility it already had.
     */
    fun invokeSuspend() {
        when (genre) {
            "Trending Movies" -> {
                // Hidden before the empty check, so the loading indicator stops whether or not any
                // movies came back.
                activity.trendingMoviesProgress.visibility = View.GONE
                
                // For this label the plain container is hidden, and the movies are shown through
                // the carousel section instead.
                if (movies.isNotEmpty()) {
                    // Carousel items come from the first 15 movies in order: 40 movies give 15
                    // items, 8 give 8. A missing vote average becomes 0.0. The year is the first
                    // four characters of displayDate, so "2023-05-12" gives "2023" and a shorter
                    // string is kept whole. carousel3DView and carouselSection are nullable, so
                    // when either is null its steps are skipped without error. The click listener
                    // gets the full movies list, whose first 15 entries line up by position with
                    // the carousel items.
                    activity.trendingMoviesContainer.visibility = View.GONE
                    
                    // Convert TMDB movies to 3D carousel items
                    val carouselItems = movies.take(15).map { movie ->
                        Carousel3DView.CarouselItem(
                            id = movie.id,
                            title = movie.displayName,
                            posterPath = movie.posterPath,
                            backdropPath = movie.backdropPath,
                            rating = movie.voteAverage ?: 0.0,
                            year = movie.displayDate.take(4),
                            mediaType = "movie"
                        )
                    }
                    
                    // Set the items in 3D carousel
                    activity.carousel3DView?.setItems(carouselItems)
                    
                    // Set up click listener
                    activity.carousel3DView?.setOnItemClickListener(GenreRowClickListener(movies, activity))
                    
                    // Show the carousel section
                    activity.carouselSection?.visibility = View.VISIBLE
                }
            }
            "New Release" -> {
                // This branch and every later one follow the same steps and differ only in view
                // names and the click-handler class passed to the adapter.
                activity.newReleaseProgress.visibility = View.GONE
                
                // Lists longer than 30 are cut to their first 30: 45 movies show 30, while 12
                // movies show all 12.
                if (movies.isNotEmpty()) {
                    activity.newReleaseContainer.visibility = View.VISIBLE
                    
                    // A new adapter is built on every call, so a second call for the same label
                    // replaces the row's earlier adapter and list instead of adding to it.
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick1(activity))
                    adapter.submitList(movies.take(30))
                    activity.newReleaseRecyclerView.adapter = adapter
                }
            }
            "Family" -> {
                // Each label gets its own numbered click-handler class, created with the activity,
                // counting up in branch order from 1 for "New Release" to 20 for "Western".
                activity.familyMoviesProgress.visibility = View.GONE
                
                if (movies.isNotEmpty()) {
                    activity.familyMoviesContainer.visibility = View.VISIBLE
                    
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick2(activity))
                    adapter.submitList(movies.take(30))
                    activity.familyMoviesRecyclerView.adapter = adapter
                }
            }

            "Disney" -> {
                // Disney is matched as a plain label like the genres around it and uses the
                // disney-prefixed views.
                activity.disneyMoviesProgress.visibility = View.GONE

                if (movies.isNotEmpty()) {
                    activity.disneyMoviesContainer.visibility = View.VISIBLE

                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick3(activity))
                    adapter.submitList(movies.take(30))
                    activity.disneyMoviesRecyclerView.adapter = adapter
                }
            }
            "Comedy" -> {
                activity.comedyMoviesProgress.visibility = View.GONE

                // If the comedy list is empty, the container is not touched, so it keeps its
                // earlier visibility.
                if (movies.isNotEmpty()) {
                    activity.comedyMoviesContainer.visibility = View.VISIBLE

                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick4(activity))
                    adapter.submitList(movies.take(30))
                    activity.comedyMoviesRecyclerView.adapter = adapter
                }
            }
            "Action" -> {
                activity.actionMoviesProgress.visibility = View.GONE

                if (movies.isNotEmpty()) {
                    activity.actionMoviesContainer.visibility = View.VISIBLE

                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick5(activity))
                    adapter.submitList(movies.take(30))
                    activity.actionMoviesRecyclerView.adapter = adapter
                }
            }
            "Thriller" -> {
                activity.thrillerMoviesProgress.visibility = View.GONE
                // From this branch on the blank lines are dropped, but the steps and the 30-movie
                // cap are the same.
                if (movies.isNotEmpty()) {
                    activity.thrillerMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick6(activity))
                    adapter.submitList(movies.take(30))
                    activity.thrillerMoviesRecyclerView.adapter = adapter
                }
            }
            "Adventure" -> {
                activity.adventureMoviesProgress.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    activity.adventureMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick7(activity))
                    adapter.submitList(movies.take(30))
                    activity.adventureMoviesRecyclerView.adapter = adapter
                }
            }
            "Drama" -> {
                activity.dramaMoviesProgress.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    activity.dramaMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick8(activity))
                    adapter.submitList(movies.take(30))
                    activity.dramaMoviesRecyclerView.adapter = adapter
                }
            }
            "Crime" -> {
                activity.crimeMoviesProgress.visibility = View.GONE
                // Only a non-empty list shows the crime container; the progress indicator above
                // was already hidden either way.
                if (movies.isNotEmpty()) {
                    activity.crimeMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick9(activity))
                    adapter.submitList(movies.take(30))
                    activity.crimeMoviesRecyclerView.adapter = adapter
                }
            }
            "Mystery" -> {
                activity.mysteryMoviesProgress.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    activity.mysteryMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick10(activity))
                    adapter.submitList(movies.take(30))
                    activity.mysteryMoviesRecyclerView.adapter = adapter
                }
            }
            "Horror" -> {
                activity.horrorMoviesProgress.visibility = View.GONE
                // The horror row gets its own adapter instance; adapters are never shared between
                // rows.
                if (movies.isNotEmpty()) {
                    activity.horrorMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick11(activity))
                    adapter.submitList(movies.take(30))
                    activity.horrorMoviesRecyclerView.adapter = adapter
                }
            }
            "Romance" -> {
                activity.romanceMoviesProgress.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    activity.romanceMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick12(activity))
                    adapter.submitList(movies.take(30))
                    activity.romanceMoviesRecyclerView.adapter = adapter
                }
            }
            "Sci-Fi" -> {
                // The label must be exactly "Sci-Fi" with the hyphen, while its views use the
                // scifi prefix; a spelling such as "SciFi" reaches no branch.
                activity.scifiMoviesProgress.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    activity.scifiMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick13(activity))
                    adapter.submitList(movies.take(30))
                    activity.scifiMoviesRecyclerView.adapter = adapter
                }
            }
            "Animation" -> {
                activity.animationMoviesProgress.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    activity.animationMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick14(activity))
                    adapter.submitList(movies.take(30))
                    activity.animationMoviesRecyclerView.adapter = adapter
                }
            }
            "Documentary" -> {
                activity.documentaryMoviesProgress.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    activity.documentaryMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick15(activity))
                    adapter.submitList(movies.take(30))
                    activity.documentaryMoviesRecyclerView.adapter = adapter
                }
            }
            "Fantasy" -> {
                activity.fantasyMoviesProgress.visibility = View.GONE
                // The same 30-movie cap applies here as in every non-carousel row.
                if (movies.isNotEmpty()) {
                    activity.fantasyMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick16(activity))
                    adapter.submitList(movies.take(30))
                    activity.fantasyMoviesRecyclerView.adapter = adapter
                }
            }
            "4K Ultra HD" -> {
                // The "4K Ultra HD" label maps to the fourK-prefixed views and
                // GenreAdapterMovieClick17.
                activity.fourKMoviesProgress.visibility = View.GONE
                // An empty 4K list hides the progress indicator and leaves the fourK container as
                // it was.
                if (movies.isNotEmpty()) {
                    activity.fourKMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick17(activity))
                    adapter.submitList(movies.take(30))
                    activity.fourKMoviesRecyclerView.adapter = adapter
                }
            }
            "History" -> {
                activity.historyMoviesProgress.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    // The history container becomes visible before its RecyclerView gets the
                    // adapter, matching the order used in every other row.
                    activity.historyMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick18(activity))
                    adapter.submitList(movies.take(30))
                    activity.historyMoviesRecyclerView.adapter = adapter
                }
            }
            "War" -> {
                activity.warMoviesProgress.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    activity.warMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick19(activity))
                    adapter.submitList(movies.take(30))
                    activity.warMoviesRecyclerView.adapter = adapter
                }
            }
            "Western" -> {
                // Western is the last branch; any label not listed above falls past it and the
                // call ends with no view changed.
                activity.westernMoviesProgress.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    activity.westernMoviesContainer.visibility = View.VISIBLE
                    // GenreAdapterMovieClick20 is the highest-numbered handler, matching this
                    // branch's last place in the order.
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick20(activity))
                    adapter.submitList(movies.take(30))
                    activity.westernMoviesRecyclerView.adapter = adapter
                }
            }
        }
    }

}
