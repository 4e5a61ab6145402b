package com.dorrorio.app

import android.animation.ValueAnimator
import android.content.SharedPreferences
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dorrorio.app.player.LiveMiniPlayerOverlayController
import com.dorrorio.app.player.MiniPlayerOverlayController
import com.dorrorio.app.util.LifecycleAwareHandler

/**
 * Movies screen: a hero banner that advances on a timer, plus one row per genre. Each row has its
 * own RecyclerView, ProgressBar and container.
 */
class MoviesActivity : AppCompatActivity() {
    
    private lateinit var apiClient: XtreamApiClient
    private lateinit var prefs: SharedPreferences
    private lateinit var miniPlayerController: MiniPlayerOverlayController
    private lateinit var liveMiniPlayerController: LiveMiniPlayerOverlayController
    private lateinit var exitConfirmHelper: ExitConfirmHelper
    internal lateinit var tmdbApiClient: TmdbApiClient

    private lateinit var headerLogo: ImageView

    // Navigation
    private lateinit var navHome: LinearLayout
    private lateinit var navLiveTv: LinearLayout
    private lateinit var navMovies: LinearLayout
    private lateinit var navTvShows: LinearLayout
    private lateinit var navCatchup: LinearLayout
    private lateinit var navFavorites: LinearLayout
    private lateinit var navMultiview: LinearLayout
    private lateinit var navSearch: LinearLayout
    private lateinit var navSettings: LinearLayout
    private lateinit var navUpdate: LinearLayout

    // Search
    private lateinit var searchModal: FrameLayout
    private lateinit var searchInput: EditText
    private lateinit var searchResultsRecyclerView: RecyclerView
    
    // Hero Banner
    private lateinit var heroBannerContainer: FrameLayout
    private lateinit var heroViewPager: ViewPager2
    private lateinit var heroDotsContainer: LinearLayout
    private lateinit var heroProgress: ProgressBar
    private lateinit var heroTitle: TextView
    private lateinit var heroYear: TextView
    private lateinit var heroRating: TextView
    private lateinit var heroContentType: TextView
    private lateinit var heroDuration: TextView
    private lateinit var heroDescription: TextView
    private lateinit var heroGradientOverlay: View
    private lateinit var heroContentOverlay: LinearLayout
    private lateinit var heroMetaContainer: LinearLayout
    private lateinit var heroCollapsedContent: LinearLayout
    private lateinit var heroCollapsedTitle: TextView
    private lateinit var heroCollapsedMeta: TextView
    private lateinit var btnPlay: Button
    private lateinit var btnMoreInfo: Button
    
    // Hero Banner Animation - Shrink/Expand on Scroll
    private lateinit var mainScrollView: ScrollView
    /**
     * Starts false, so the hero banner is not treated as expanded until something sets this.
     */
    private var isHeroExpanded: Boolean = false
    /**
     * Position of the slide the auto-scroll last moved to. It should stay below
     * heroBannerItems.size and is only advanced by heroRunnable here.
     */
    private var currentHeroIndex: Int = 0

    /**
     * Internal rather than private, so other code in the same module can reach these views and
     * clients.
     */
    internal lateinit var carousel3DView: Carousel3DView
    internal lateinit var carouselSection: View

    companion object {
        private const val TAG = "MoviesActivity"
    }

    // The hero banner collapses to this height in dp while scrolling.
    private val heroCollapsedHeightDp = 126
    
    // Fully expanded hero banner height in dp.
    private val heroExpandedHeightDp = 400
    
    // Animator for smooth hero height transitions
    private var heroHeightAnimator: ValueAnimator? = null
    
    // Handler/runnable/delay for hero auto-scroll
    private val heroHandler = LifecycleAwareHandler(this)
    /**
     * Milliseconds between automatic hero slide changes, so 5000L means one advance every 5
     * seconds.
     */
    private val heroAutoScrollDelay = 5000L
    /**
     * Self-rescheduling loop. It reads heroBannerItems and heroViewPager, so it should not be
     * posted before heroViewPager is assigned: touching an unassigned lateinit throws
     * UninitializedPropertyAccessException once the list has more than one item.
     */
    private val heroRunnable = object : Runnable {
        override fun run() {
            // With zero or one item there is nothing to rotate to, so the index is left alone and
            // only the next tick is scheduled.
            if (heroBannerItems.size > 1) {
                // Wraps to the first slide after the last one. With 3 items the index goes 0, 1,
                // 2, 0. The modulo also pulls an index back into range on the next tick if the
                // list shrank.
                currentHeroIndex = (currentHeroIndex + 1) % heroBannerItems.size
                // Passing true makes ViewPager2 animate the slide change instead of jumping.
                heroViewPager.setCurrentItem(currentHeroIndex, true)
            }
            // Posted unconditionally, so the loop keeps ticking every interval until its callbacks
            // are removed from heroHandler, even while the list is empty.
            heroHandler.postDelayed(this, heroAutoScrollDelay)
        }
    }

    internal lateinit var trendingMoviesContainer: LinearLayout
    internal lateinit var trendingMoviesProgress: ProgressBar
    private lateinit var trendingMoviesRecyclerView: RecyclerView

    internal lateinit var newReleaseRecyclerView: RecyclerView
    internal lateinit var newReleaseProgress: ProgressBar
    internal lateinit var newReleaseContainer: LinearLayout

    internal lateinit var fourKMoviesRecyclerView: RecyclerView
    internal lateinit var fourKMoviesProgress: ProgressBar
    internal lateinit var fourKMoviesContainer: LinearLayout

    internal lateinit var actionMoviesRecyclerView: RecyclerView
    internal lateinit var actionMoviesProgress: ProgressBar
    internal lateinit var actionMoviesContainer: LinearLayout

    internal lateinit var adventureMoviesRecyclerView: RecyclerView
    internal lateinit var adventureMoviesProgress: ProgressBar
    internal lateinit var adventureMoviesContainer: LinearLayout

    internal lateinit var romanceMoviesRecyclerView: RecyclerView
    internal lateinit var romanceMoviesProgress: ProgressBar
    internal lateinit var romanceMoviesContainer: LinearLayout

    internal lateinit var comedyMoviesRecyclerView: RecyclerView
    internal lateinit var comedyMoviesProgress: ProgressBar
    internal lateinit var comedyMoviesContainer: LinearLayout

    internal lateinit var crimeMoviesRecyclerView: RecyclerView
    internal lateinit var crimeMoviesProgress: ProgressBar
    internal lateinit var crimeMoviesContainer: LinearLayout

    internal lateinit var dramaMoviesRecyclerView: RecyclerView
    internal lateinit var dramaMoviesProgress: ProgressBar
    internal lateinit var dramaMoviesContainer: LinearLayout

    internal lateinit var historyMoviesRecyclerView: RecyclerView
    internal lateinit var historyMoviesProgress: ProgressBar
    internal lateinit var historyMoviesContainer: LinearLayout

    internal lateinit var fantasyMoviesRecyclerView: RecyclerView
    internal lateinit var fantasyMoviesProgress: ProgressBar
    internal lateinit var fantasyMoviesContainer: LinearLayout

    internal lateinit var animationMoviesRecyclerView: RecyclerView
    internal lateinit var animationMoviesProgress: ProgressBar
    internal lateinit var animationMoviesContainer: LinearLayout

    internal lateinit var disneyMoviesRecyclerView: RecyclerView
    internal lateinit var disneyMoviesProgress: ProgressBar
    internal lateinit var disneyMoviesContainer: LinearLayout

    internal lateinit var documentaryMoviesRecyclerView: RecyclerView
    internal lateinit var documentaryMoviesProgress: ProgressBar
    internal lateinit var documentaryMoviesContainer: LinearLayout

    internal lateinit var familyMoviesRecyclerView: RecyclerView
    internal lateinit var familyMoviesProgress: ProgressBar
    internal lateinit var familyMoviesContainer: LinearLayout

    internal lateinit var horrorMoviesRecyclerView: RecyclerView
    internal lateinit var horrorMoviesProgress: ProgressBar
    internal lateinit var horrorMoviesContainer: LinearLayout

    internal lateinit var mysteryMoviesRecyclerView: RecyclerView
    internal lateinit var mysteryMoviesProgress: ProgressBar
    internal lateinit var mysteryMoviesContainer: LinearLayout

    internal lateinit var scifiMoviesRecyclerView: RecyclerView
    internal lateinit var scifiMoviesProgress: ProgressBar
    internal lateinit var scifiMoviesContainer: LinearLayout

    internal lateinit var thrillerMoviesRecyclerView: RecyclerView
    internal lateinit var thrillerMoviesProgress: ProgressBar
    internal lateinit var thrillerMoviesContainer: LinearLayout

    internal lateinit var warMoviesRecyclerView: RecyclerView
    internal lateinit var warMoviesProgress: ProgressBar
    internal lateinit var warMoviesContainer: LinearLayout

    internal lateinit var westernMoviesRecyclerView: RecyclerView
    internal lateinit var westernMoviesProgress: ProgressBar
    internal lateinit var westernMoviesContainer: LinearLayout

    private var vodStreams: List<VodStream> = emptyList()
    /**
     * Empty until loaded. heroRunnable checks its size on every tick, so an empty list makes the
     * loop a no-op.
     */
    private var heroBannerItems: List<HeroBannerItem> = emptyList()
    private var m3uStreamUrls = emptyMap<Int, String>()
}
