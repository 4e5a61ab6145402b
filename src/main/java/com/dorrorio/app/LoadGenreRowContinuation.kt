package com.dorrorio.app

import android.view.View

/**
 * Binds one loaded genre row of movies onto the views of MoviesActivity. The genre label picks
 * which progress indicator, container and list (or, for trending, the 3D carousel) receive the
 * movies. A label that matches no branch changes nothing.
 */
internal class LoadGenreRowContinuation(
    val genre: String,
    val activity: MoviesActivity,
    val movies: List<TmdbMovie>
) {
    /**
     * Every branch follows the same order. It hides the progress indicator first, then shows the
     * row and attaches the data only if the list has movies. With an empty list the spinner is
     * hidden but the container's visibility is left as it was.
     */
    fun invokeSuspend() {
        // Matching is exact and case-sensitive, so callers must pass these labels character for
        // character ("Sci-Fi", "4K Ultra HD").
        when (genre) {
            "Trending Movies" -> {
                // The indicator is hidden before the emptiness check so an empty result still
                // clears the spinner.
                val trendingMoviesProgress = activity.trendingMoviesProgress
                trendingMoviesProgress.visibility = View.GONE
                
                // Empty results skip the carousel entirely, so carouselSection keeps its previous
                // visibility.
                if (movies.isNotEmpty()) {
                    val trendingMoviesContainer = activity.trendingMoviesContainer
                    // The trending row is shown through the 3D carousel, so its plain container is
                    // hidden here. Every other genre makes its container VISIBLE instead.
                    trendingMoviesContainer.visibility = View.GONE
                    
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
                // Same pattern as trending, but for a list row. The indicator is hidden regardless
                // of the result.
                val newReleaseProgress = activity.newReleaseProgress
                newReleaseProgress.visibility = View.GONE
                
                if (movies.isNotEmpty()) {
                    val newReleaseContainer = activity.newReleaseContainer
                    // Unlike the trending branch, the regular row container is made VISIBLE.
                    newReleaseContainer.visibility = View.VISIBLE
                    
                    // A new adapter is built on every call, so a repeated call replaces the row's
                    // previous adapter and its contents.
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick1(activity))
                    // Each list row is capped at the first 30 movies. The click handler is given
                    // only the activity, not this list.
                    adapter.submitList(movies.take(30))
                    val recyclerView = activity.newReleaseRecyclerView
                    // The list is submitted before the adapter is attached to the RecyclerView.
                    recyclerView.adapter = adapter
                }
            }
            "Family" -> {
                val familyMoviesProgress = activity.familyMoviesProgress
                familyMoviesProgress.visibility = View.GONE
                
                if (movies.isNotEmpty()) {
                    val familyMoviesContainer = activity.familyMoviesContainer
                    familyMoviesContainer.visibility = View.VISIBLE
                    
                    // Same steps as "New Release", with this genre's click handler and views.
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick2(activity))
                    adapter.submitList(movies.take(30))
                    val recyclerView = activity.familyMoviesRecyclerView
                    recyclerView.adapter = adapter
                }
            }

            "Disney" -> {
                val disneyMoviesProgress = activity.disneyMoviesProgress
                disneyMoviesProgress.visibility = View.GONE

                if (movies.isNotEmpty()) {
                    val disneyMoviesContainer = activity.disneyMoviesContainer
                    disneyMoviesContainer.visibility = View.VISIBLE

                    // Same steps as "New Release", with this genre's click handler and views.
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick3(activity))
                    adapter.submitList(movies.take(30))
                    val recyclerView = activity.disneyMoviesRecyclerView
                    recyclerView.adapter = adapter
                }
            }
            "Comedy" -> {
                val comedyMoviesProgress = activity.comedyMoviesProgress
                comedyMoviesProgress.visibility = View.GONE

                if (movies.isNotEmpty()) {
                    val comedyMoviesContainer = activity.comedyMoviesContainer
                    comedyMoviesContainer.visibility = View.VISIBLE

                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick4(activity))
                    adapter.submitList(movies.take(30))
                    val recyclerView = activity.comedyMoviesRecyclerView
                    recyclerView.adapter = adapter
                }
            }
            "Action" -> {
                val actionMoviesProgress = activity.actionMoviesProgress
                actionMoviesProgress.visibility = View.GONE

                if (movies.isNotEmpty()) {
                    val actionMoviesContainer = activity.actionMoviesContainer
                    actionMoviesContainer.visibility = View.VISIBLE

                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick5(activity))
                    adapter.submitList(movies.take(30))
                    val recyclerView = activity.actionMoviesRecyclerView
                    recyclerView.adapter = adapter
                }
            }
            "Thriller" -> {
                val thrillerMoviesProgress = activity.thrillerMoviesProgress
                thrillerMoviesProgress.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    val thrillerMoviesContainer = activity.thrillerMoviesContainer
                    thrillerMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick6(activity))
                    adapter.submitList(movies.take(30))
                    val recyclerView = activity.thrillerMoviesRecyclerView
                    recyclerView.adapter = adapter
                }
            }
            "Adventure" -> {
                val adventureMoviesProgress = activity.adventureMoviesProgress
                adventureMoviesProgress.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    val adventureMoviesContainer = activity.adventureMoviesContainer
                    adventureMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick7(activity))
                    adapter.submitList(movies.take(30))
                    val recyclerView = activity.adventureMoviesRecyclerView
                    recyclerView.adapter = adapter
                }
            }
            "Drama" -> {
                val dramaMoviesProgress = activity.dramaMoviesProgress
                dramaMoviesProgress.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    val dramaMoviesContainer = activity.dramaMoviesContainer
                    dramaMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick8(activity))
                    adapter.submitList(movies.take(30))
                    val recyclerView = activity.dramaMoviesRecyclerView
                    recyclerView.adapter = adapter
                }
            }
            "Crime" -> {
                val crimeMoviesProgress = activity.crimeMoviesProgress
                crimeMoviesProgress.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    val crimeMoviesContainer = activity.crimeMoviesContainer
                    crimeMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick9(activity))
                    adapter.submitList(movies.take(30))
                    val recyclerView = activity.crimeMoviesRecyclerView
                    recyclerView.adapter = adapter
                }
            }
            "Mystery" -> {
                val mysteryMoviesProgress = activity.mysteryMoviesProgress
                mysteryMoviesProgress.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    val mysteryMoviesContainer = activity.mysteryMoviesContainer
                    mysteryMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick10(activity))
                    adapter.submitList(movies.take(30))
                    val recyclerView = activity.mysteryMoviesRecyclerView
                    recyclerView.adapter = adapter
                }
            }
            "Horror" -> {
                val horrorMoviesProgress = activity.horrorMoviesProgress
                horrorMoviesProgress.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    val horrorMoviesContainer = activity.horrorMoviesContainer
                    horrorMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick11(activity))
                    adapter.submitList(movies.take(30))
                    val recyclerView = activity.horrorMoviesRecyclerView
                    recyclerView.adapter = adapter
                }
            }
            "Romance" -> {
                val romanceMoviesProgress = activity.romanceMoviesProgress
                romanceMoviesProgress.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    val romanceMoviesContainer = activity.romanceMoviesContainer
                    romanceMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick12(activity))
                    adapter.submitList(movies.take(30))
                    val recyclerView = activity.romanceMoviesRecyclerView
                    recyclerView.adapter = adapter
                }
            }
            "Sci-Fi" -> {
                val scifiMoviesProgress = activity.scifiMoviesProgress
                scifiMoviesProgress.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    val scifiMoviesContainer = activity.scifiMoviesContainer
                    scifiMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick13(activity))
                    adapter.submitList(movies.take(30))
                    val recyclerView = activity.scifiMoviesRecyclerView
                    recyclerView.adapter = adapter
                }
            }
            "Animation" -> {
                val animationMoviesProgress = activity.animationMoviesProgress
                animationMoviesProgress.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    val animationMoviesContainer = activity.animationMoviesContainer
                    animationMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick14(activity))
                    adapter.submitList(movies.take(30))
                    val recyclerView = activity.animationMoviesRecyclerView
                    recyclerView.adapter = adapter
                }
            }
            "Documentary" -> {
                val documentaryMoviesProgress = activity.documentaryMoviesProgress
                documentaryMoviesProgress.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    val documentaryMoviesContainer = activity.documentaryMoviesContainer
                    documentaryMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick15(activity))
                    adapter.submitList(movies.take(30))
                    val recyclerView = activity.documentaryMoviesRecyclerView
                    recyclerView.adapter = adapter
                }
            }
            "Fantasy" -> {
                val fantasyMoviesProgress = activity.fantasyMoviesProgress
                fantasyMoviesProgress.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    val fantasyMoviesContainer = activity.fantasyMoviesContainer
                    fantasyMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick16(activity))
                    adapter.submitList(movies.take(30))
                    val recyclerView = activity.fantasyMoviesRecyclerView
                    recyclerView.adapter = adapter
                }
            }
            "4K Ultra HD" -> {
                // The "4K Ultra HD" label maps to the fourK-prefixed views and
                // GenreAdapterMovieClick17.
                val fourKMoviesProgress = activity.fourKMoviesProgress
                fourKMoviesProgress.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    val fourKMoviesContainer = activity.fourKMoviesContainer
                    fourKMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick17(activity))
                    // Same 30-movie cap as the other list rows.
                    adapter.submitList(movies.take(30))
                    val recyclerView = activity.fourKMoviesRecyclerView
                    recyclerView.adapter = adapter
                }
            }
            "History" -> {
                val historyMoviesProgress = activity.historyMoviesProgress
                historyMoviesProgress.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    val historyMoviesContainer = activity.historyMoviesContainer
                    historyMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick18(activity))
                    adapter.submitList(movies.take(30))
                    val recyclerView = activity.historyMoviesRecyclerView
                    recyclerView.adapter = adapter
                }
            }
            "War" -> {
                val warMoviesProgress = activity.warMoviesProgress
                warMoviesProgress.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    val warMoviesContainer = activity.warMoviesContainer
                    warMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick19(activity))
                    adapter.submitList(movies.take(30))
                    val recyclerView = activity.warMoviesRecyclerView
                    recyclerView.adapter = adapter
                }
            }
            "Western" -> {
                val westernMoviesProgress = activity.westernMoviesProgress
                westernMoviesProgress.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    val westernMoviesContainer = activity.westernMoviesContainer
                    westernMoviesContainer.visibility = View.VISIBLE
                    val adapter = TmdbMovieAdapter(GenreAdapterMovieClick20(activity))
                    adapter.submitList(movies.take(30))
                    val recyclerView = activity.westernMoviesRecyclerView
                    recyclerView.adapter = adapter
                }
            }
        }
    }

}
