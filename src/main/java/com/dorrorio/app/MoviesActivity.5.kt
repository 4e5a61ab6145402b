package com.dorrorio.app

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds one container, progress bar and list per genre row, plus a 3D carousel for trending.
 * renderGenreRow routes each result to its views by title.
 */
class MoviesActivity : AppCompatActivity() {

    // 3D Carousel
    var carousel3DView: Carousel3DView? = null

    // Trending
    lateinit var trendingMoviesContainer: LinearLayout
    /**
     * Trending has no RecyclerView of its own. Its movies go to carousel3DView.
     */
    lateinit var trendingMoviesProgress: ProgressBar

    // New Releases
    lateinit var newReleaseContainer: LinearLayout
    /**
     * These views are lateinit and must be assigned before renderGenreRow runs for their title.
     * Otherwise the access throws and is caught there.
     */
    lateinit var newReleaseRecyclerView: RecyclerView
    lateinit var newReleaseProgress: ProgressBar

    // Action
    lateinit var actionMoviesContainer: LinearLayout
    lateinit var actionMoviesRecyclerView: RecyclerView
    lateinit var actionMoviesProgress: ProgressBar

    // Adventure
    lateinit var adventureMoviesContainer: LinearLayout
    lateinit var adventureMoviesRecyclerView: RecyclerView
    lateinit var adventureMoviesProgress: ProgressBar

    // Drama
    lateinit var dramaMoviesContainer: LinearLayout
    lateinit var dramaMoviesRecyclerView: RecyclerView
    lateinit var dramaMoviesProgress: ProgressBar

    // Comedy
    lateinit var comedyMoviesContainer: LinearLayout
    lateinit var comedyMoviesRecyclerView: RecyclerView
    lateinit var comedyMoviesProgress: ProgressBar

    // Thriller
    lateinit var thrillerMoviesContainer: LinearLayout
    lateinit var thrillerMoviesRecyclerView: RecyclerView
    lateinit var thrillerMoviesProgress: ProgressBar

    // Romance
    lateinit var romanceMoviesContainer: LinearLayout
    lateinit var romanceMoviesRecyclerView: RecyclerView
    lateinit var romanceMoviesProgress: ProgressBar

    // Horror
    lateinit var horrorMoviesContainer: LinearLayout
    lateinit var horrorMoviesRecyclerView: RecyclerView
    lateinit var horrorMoviesProgress: ProgressBar

    // Documentary
    lateinit var documentaryMoviesContainer: LinearLayout
    lateinit var documentaryMoviesRecyclerView: RecyclerView
    lateinit var documentaryMoviesProgress: ProgressBar

    // Sci-Fi
    lateinit var scifiMoviesContainer: LinearLayout
    lateinit var scifiMoviesRecyclerView: RecyclerView
    lateinit var scifiMoviesProgress: ProgressBar

    // History
    lateinit var historyMoviesContainer: LinearLayout
    lateinit var historyMoviesRecyclerView: RecyclerView
    lateinit var historyMoviesProgress: ProgressBar

    // War
    lateinit var warMoviesContainer: LinearLayout
    lateinit var warMoviesRecyclerView: RecyclerView
    lateinit var warMoviesProgress: ProgressBar

    // Crime
    lateinit var crimeMoviesContainer: LinearLayout
    lateinit var crimeMoviesRecyclerView: RecyclerView
    lateinit var crimeMoviesProgress: ProgressBar

    // Western
    lateinit var westernMoviesContainer: LinearLayout
    lateinit var westernMoviesRecyclerView: RecyclerView
    lateinit var westernMoviesProgress: ProgressBar

    // Animation
    lateinit var animationMoviesContainer: LinearLayout
    lateinit var animationMoviesRecyclerView: RecyclerView
    lateinit var animationMoviesProgress: ProgressBar

    // Mystery
    lateinit var mysteryMoviesContainer: LinearLayout
    lateinit var mysteryMoviesRecyclerView: RecyclerView
    lateinit var mysteryMoviesProgress: ProgressBar

    // Fantasy
    lateinit var fantasyMoviesContainer: LinearLayout
    lateinit var fantasyMoviesRecyclerView: RecyclerView
    lateinit var fantasyMoviesProgress: ProgressBar

    // Family
    lateinit var familyMoviesContainer: LinearLayout
    lateinit var familyMoviesRecyclerView: RecyclerView
    lateinit var familyMoviesProgress: ProgressBar

    // Network Movies
    lateinit var disneyMoviesContainer: LinearLayout
    lateinit var disneyMoviesRecyclerView: RecyclerView
    lateinit var disneyMoviesProgress: ProgressBar
    
    // 4K Movies
    lateinit var fourKMoviesContainer: LinearLayout
    lateinit var fourKMoviesRecyclerView: RecyclerView
    lateinit var fourKMoviesProgress: ProgressBar

    // Hides the row's progress bar and, when there are movies, shows the row with up to 30 of them
    fun renderGenreRow(title: String, movies: List<TmdbMovie>) {
        try {
            // The title must match one of these strings exactly. Any other title gives null, so
            // nothing is rendered and no progress bar is hidden.
            val recycler: RecyclerView? = when (title) {
                "New Release" -> { newReleaseProgress.visibility = View.GONE; if (movies.isEmpty()) return; newReleaseContainer.visibility = View.VISIBLE; newReleaseRecyclerView }
                "Action" -> { actionMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; actionMoviesContainer.visibility = View.VISIBLE; actionMoviesRecyclerView }
                "Adventure" -> { adventureMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; adventureMoviesContainer.visibility = View.VISIBLE; adventureMoviesRecyclerView }
                "Drama" -> { dramaMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; dramaMoviesContainer.visibility = View.VISIBLE; dramaMoviesRecyclerView }
                "Comedy" -> { comedyMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; comedyMoviesContainer.visibility = View.VISIBLE; comedyMoviesRecyclerView }
                "Thriller" -> { thrillerMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; thrillerMoviesContainer.visibility = View.VISIBLE; thrillerMoviesRecyclerView }
                "Romance" -> { romanceMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; romanceMoviesContainer.visibility = View.VISIBLE; romanceMoviesRecyclerView }
                "Horror" -> { horrorMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; horrorMoviesContainer.visibility = View.VISIBLE; horrorMoviesRecyclerView }
                "Documentary" -> { documentaryMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; documentaryMoviesContainer.visibility = View.VISIBLE; documentaryMoviesRecyclerView }
                "Sci-Fi" -> { scifiMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; scifiMoviesContainer.visibility = View.VISIBLE; scifiMoviesRecyclerView }
                "History" -> { historyMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; historyMoviesContainer.visibility = View.VISIBLE; historyMoviesRecyclerView }
                "War" -> { warMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; warMoviesContainer.visibility = View.VISIBLE; warMoviesRecyclerView }
                "Crime" -> { crimeMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; crimeMoviesContainer.visibility = View.VISIBLE; crimeMoviesRecyclerView }
                "Western" -> { westernMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; westernMoviesContainer.visibility = View.VISIBLE; westernMoviesRecyclerView }
                "Animation" -> { animationMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; animationMoviesContainer.visibility = View.VISIBLE; animationMoviesRecyclerView }
                "Mystery" -> { mysteryMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; mysteryMoviesContainer.visibility = View.VISIBLE; mysteryMoviesRecyclerView }
                "Fantasy" -> { fantasyMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; fantasyMoviesContainer.visibility = View.VISIBLE; fantasyMoviesRecyclerView }
                "Family" -> { familyMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; familyMoviesContainer.visibility = View.VISIBLE; familyMoviesRecyclerView }
                "Disney" -> { disneyMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; disneyMoviesContainer.visibility = View.VISIBLE; disneyMoviesRecyclerView }
                "4K Ultra HD" -> { fourKMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; fourKMoviesContainer.visibility = View.VISIBLE; fourKMoviesRecyclerView }
                "Trending Movies" -> {
                     // Handle Trending specially
                     trendingMoviesProgress.visibility = View.GONE
                     // With no trending movies, only the progress bar changes. The carousel and
                     // container keep whatever visibility they already had.
                     if (movies.isEmpty()) return
                     // Trending is shown in the 3D carousel, not in its row, so its container is
                     // hidden even when there are movies.
                     trendingMoviesContainer.visibility = View.GONE
                     
                     // Convert to 3D carousel items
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
                     
                     // If carousel3DView is null, the built items are discarded and nothing
                     // becomes visible. The method still returns here.
                     carousel3DView?.apply {
                         setItems(carouselItems)
                         setOnItemClickListener(object : Carousel3DView.OnItemClickListener {
                             override fun onItemClick(item: Carousel3DView.CarouselItem, position: Int) {
                                 // Carousel items are the first 15 movies in their original order,
                                 // so a carousel position is also an index into movies. getOrNull
                                 // skips a position that has no matching movie instead of
                                 // throwing.
                                 movies.getOrNull(position)?.let { movie ->
                                     showMovieDetails(movie)
                                 }
                             }
                             // Selection changes are ignored. Only a click opens movie details.
                             override fun onItemSelected(item: Carousel3DView.CarouselItem, position: Int) {}
                         })
                         visibility = View.VISIBLE
                     }
                     // Returning here keeps the trending movies from also reaching the adapter
                     // step below.
                     return
                }
                else -> null
            }
            
            // recycler is null only for an unmatched title, because the empty and trending cases
            // return earlier.
            if (recycler != null) {
                // Each call installs a new adapter, so a repeated call for the same title replaces
                // the row's previous list rather than adding to it.
                val adapter = TmdbMovieAdapter { movie ->
                    showMovieDetails(movie)
                }
                // The list is capped at 30. For example, 45 movies show the first 30, and 10
                // movies show all 10.
                adapter.submitList(movies.take(30))
                recycler.adapter = adapter
            }
        } catch (e: Exception) {
            // Any exception is logged and swallowed, including one from reading a lateinit view
            // before it is assigned. Only the message is logged, not the stack trace, and the row
            // may stay partly updated, for example with its progress hidden but its container not
            // shown.
            Log.e("MoviesActivity", "Error rendering genre row $title: ${e.message}")
        }
    }

}
