package com.dorrorio.app

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dorrorio.app.selfhealing.CardRowTransitionEngine

/**
 * Movies screen with a hero banner, an optional 3D carousel, a trending row and many horizontal
 * genre rows. Each row has a container, a list and a progress bar. Every lateinit field is
 * assigned in initViews, and reading one before that runs throws
 * UninitializedPropertyAccessException.
 */
class MoviesActivity : AppCompatActivity() {

    /**
     * The row fields are internal, so other code in this module can reach them to fill rows and
     * toggle their progress bars. The buttons, hero and nav views below are private and reachable
     * only from this class.
     */
    internal lateinit var actionMoviesContainer: LinearLayout
    internal lateinit var actionMoviesProgress: ProgressBar
    internal lateinit var actionMoviesRecyclerView: RecyclerView
    internal lateinit var adventureMoviesContainer: LinearLayout
    internal lateinit var adventureMoviesProgress: ProgressBar
    internal lateinit var adventureMoviesRecyclerView: RecyclerView
    internal lateinit var animationMoviesContainer: LinearLayout
    internal lateinit var animationMoviesProgress: ProgressBar
    internal lateinit var animationMoviesRecyclerView: RecyclerView
    private lateinit var btnMoreInfo: Button
    private lateinit var btnPlay: Button

    // Optional in the layout, so these may stay null
    internal var carousel3DView: Carousel3DView? = null
    internal var carouselSection: View? = null

    internal lateinit var comedyMoviesContainer: LinearLayout
    internal lateinit var comedyMoviesProgress: ProgressBar
    internal lateinit var comedyMoviesRecyclerView: RecyclerView
    internal lateinit var crimeMoviesContainer: LinearLayout
    internal lateinit var crimeMoviesProgress: ProgressBar
    internal lateinit var crimeMoviesRecyclerView: RecyclerView
    internal lateinit var disneyMoviesContainer: LinearLayout
    internal lateinit var disneyMoviesProgress: ProgressBar
    internal lateinit var disneyMoviesRecyclerView: RecyclerView
    internal lateinit var documentaryMoviesContainer: LinearLayout
    internal lateinit var documentaryMoviesProgress: ProgressBar
    internal lateinit var documentaryMoviesRecyclerView: RecyclerView
    internal lateinit var dramaMoviesContainer: LinearLayout
    internal lateinit var dramaMoviesProgress: ProgressBar
    internal lateinit var dramaMoviesRecyclerView: RecyclerView
    internal lateinit var familyMoviesContainer: LinearLayout
    internal lateinit var familyMoviesProgress: ProgressBar
    internal lateinit var familyMoviesRecyclerView: RecyclerView
    internal lateinit var fantasyMoviesContainer: LinearLayout
    internal lateinit var fantasyMoviesProgress: ProgressBar
    internal lateinit var fantasyMoviesRecyclerView: RecyclerView
    internal lateinit var fourKMoviesContainer: LinearLayout
    internal lateinit var fourKMoviesProgress: ProgressBar
    internal lateinit var fourKMoviesRecyclerView: RecyclerView
    /**
     * Hero banner views, all looked up in initViews. They are private, so only this class can
     * change the banner.
     */
    private lateinit var headerLogo: ImageView
    private lateinit var heroBannerContainer: FrameLayout
    private lateinit var heroCollapsedContent: LinearLayout
    private lateinit var heroCollapsedMeta: TextView
    private lateinit var heroCollapsedTitle: TextView
    private lateinit var heroContentOverlay: LinearLayout
    private lateinit var heroContentType: TextView
    private lateinit var heroDescription: TextView
    private lateinit var heroDotsContainer: LinearLayout
    private lateinit var heroDuration: TextView
    private lateinit var heroGradientOverlay: View
    private lateinit var heroMetaContainer: LinearLayout
    private lateinit var heroProgress: ProgressBar
    private lateinit var heroRating: TextView
    private lateinit var heroTitle: TextView
    private lateinit var heroViewPager: ViewPager2
    private lateinit var heroYear: TextView
    internal lateinit var historyMoviesContainer: LinearLayout
    internal lateinit var historyMoviesProgress: ProgressBar
    internal lateinit var historyMoviesRecyclerView: RecyclerView
    internal lateinit var horrorMoviesContainer: LinearLayout
    internal lateinit var horrorMoviesProgress: ProgressBar
    internal lateinit var horrorMoviesRecyclerView: RecyclerView
    private lateinit var mainScrollView: ScrollView
    internal lateinit var mysteryMoviesContainer: LinearLayout
    internal lateinit var mysteryMoviesProgress: ProgressBar
    internal lateinit var mysteryMoviesRecyclerView: RecyclerView
    private lateinit var navCatchup: LinearLayout
    private lateinit var navFavorites: LinearLayout
    private lateinit var navHome: LinearLayout
    private lateinit var navLiveTv: LinearLayout
    private lateinit var navMovies: LinearLayout
    private lateinit var navMultiview: LinearLayout
    private lateinit var navSearch: LinearLayout
    private lateinit var navSettings: LinearLayout
    private lateinit var navTvShows: LinearLayout
    private lateinit var navUpdate: LinearLayout
    internal lateinit var newReleaseContainer: LinearLayout
    internal lateinit var newReleaseProgress: ProgressBar
    internal lateinit var newReleaseRecyclerView: RecyclerView
    internal lateinit var romanceMoviesContainer: LinearLayout
    internal lateinit var romanceMoviesProgress: ProgressBar
    internal lateinit var romanceMoviesRecyclerView: RecyclerView
    internal lateinit var scifiMoviesContainer: LinearLayout
    internal lateinit var scifiMoviesProgress: ProgressBar
    internal lateinit var scifiMoviesRecyclerView: RecyclerView
    internal lateinit var thrillerMoviesContainer: LinearLayout
    internal lateinit var thrillerMoviesProgress: ProgressBar
    internal lateinit var thrillerMoviesRecyclerView: RecyclerView
    internal lateinit var trendingMoviesContainer: LinearLayout
    internal lateinit var trendingMoviesProgress: ProgressBar
    /**
     * Unlike its container and progress bar, the trending list is private. Code outside this class
     * can show or hide the trending section but cannot reach its list directly.
     */
    private lateinit var trendingMoviesRecyclerView: RecyclerView
    internal lateinit var warMoviesContainer: LinearLayout
    internal lateinit var warMoviesProgress: ProgressBar
    internal lateinit var warMoviesRecyclerView: RecyclerView
    internal lateinit var westernMoviesContainer: LinearLayout
    internal lateinit var westernMoviesProgress: ProgressBar
    internal lateinit var westernMoviesRecyclerView: RecyclerView

    /**
     * Must run after the content view is set, because every id is looked up in that view tree.
     * Each row is set up in the same order: find the views, set a horizontal layout manager, set
     * the view pool, then pass the list to the two row helpers.
     */
    private fun initViews() {
        // Header
        headerLogo = findViewById(R.id.headerLogo)
        // navSearch is looked up with the header rather than the bottom nav block. It is the only
        // view that gets a click listener here, at the end of this method.
        navSearch = findViewById(R.id.navSearch)

        // Hero Banner
        heroBannerContainer = findViewById(R.id.heroBannerContainer)
        heroViewPager = findViewById(R.id.heroViewPager)
        heroDotsContainer = findViewById(R.id.heroDotsContainer)
        heroTitle = findViewById(R.id.heroTitle)
        heroDescription = findViewById(R.id.heroDescription)
        btnPlay = findViewById(R.id.btnPlay)
        btnMoreInfo = findViewById(R.id.btnMoreInfo)
        heroProgress = findViewById(R.id.heroProgress)
        heroContentOverlay = findViewById(R.id.heroContentOverlay)
        heroCollapsedContent = findViewById(R.id.heroCollapsedContent)
        heroCollapsedTitle = findViewById(R.id.heroCollapsedTitle)
        heroCollapsedMeta = findViewById(R.id.heroCollapsedMeta)
        heroContentType = findViewById(R.id.heroContentType)
        heroMetaContainer = findViewById(R.id.heroMetaContainer)
        heroYear = findViewById(R.id.heroYear)
        heroRating = findViewById(R.id.heroRating)
        heroDuration = findViewById(R.id.heroDuration)
        heroGradientOverlay = findViewById(R.id.heroGradientOverlay)

        // Main Scroll View
        mainScrollView = findViewById(R.id.mainScrollView)

        // ===== Trending Movies Section =====
        trendingMoviesContainer = findViewById(R.id.trendingMoviesContainer)
        // A RecyclerView without a layout manager lays out nothing, so each row gets one right
        // after lookup. HORIZONTAL with reverseLayout false puts the first item at the start edge.
        trendingMoviesRecyclerView = findViewById(R.id.trendingMoviesRecyclerView)
        trendingMoviesProgress = findViewById(R.id.trendingMoviesProgress)
        trendingMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Own view pool, caching up to 30 views of type 0
        trendingMoviesRecyclerView.setRecycledViewPool(RecyclerView.RecycledViewPool().apply { setMaxRecycledViews(0, 30) })
        // The trending row keeps the pool set just above, so its cards are never swapped with the
        // genre rows that share the app-wide pool.
        optimizeRecyclerView(trendingMoviesRecyclerView)
        setupRowPerformance(trendingMoviesRecyclerView)
        // Only the trending row is registered here, under the key "movies_trending". The genre
        // rows below are not registered in this method.
        CardRowTransitionEngine.registerRow("movies_trending", trendingMoviesRecyclerView)

        // 3D Carousel View
        carouselSection = findViewById(R.id.carouselSection)
        carousel3DView = findViewById(R.id.carousel3DView)

        // Set section title for Movies carousel
        val carouselTitle = findViewById<TextView?>(R.id.carouselSectionTitle)
        carouselTitle?.text = "\ud83c\udfac Trending Movies"

        // ===== NEW RELEASE Section =====
        newReleaseContainer = findViewById(R.id.newReleaseContainer)
        newReleaseRecyclerView = findViewById(R.id.newReleaseRecyclerView)
        newReleaseProgress = findViewById(R.id.newReleaseProgress)
        newReleaseRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Every genre row from here on gets the same DorroRioApplication.sharedViewPool object, so
        // a card scrolled out of one row can be reused by another. RecyclerView matches pooled
        // views only by view type. Adapters on rows that share this pool must therefore give the
        // same view type only to views of the same kind, or a reused view will not fit the row
        // that takes it.
        newReleaseRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(newReleaseRecyclerView)
        setupRowPerformance(newReleaseRecyclerView)

        // ===== ACTION Movies Section =====
        actionMoviesContainer = findViewById(R.id.actionMoviesContainer)
        // Same setup as the new release row: horizontal layout, shared pool, then the two row
        // helpers. A row added here needs all three ids in the layout.
        actionMoviesRecyclerView = findViewById(R.id.actionMoviesRecyclerView)
        actionMoviesProgress = findViewById(R.id.actionMoviesProgress)
        actionMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        actionMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(actionMoviesRecyclerView)
        setupRowPerformance(actionMoviesRecyclerView)

        // ===== ADVENTURE Movies Section =====
        adventureMoviesContainer = findViewById(R.id.adventureMoviesContainer)
        adventureMoviesRecyclerView = findViewById(R.id.adventureMoviesRecyclerView)
        adventureMoviesProgress = findViewById(R.id.adventureMoviesProgress)
        adventureMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        adventureMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(adventureMoviesRecyclerView)
        setupRowPerformance(adventureMoviesRecyclerView)

        // ===== ANIMATION Movies Section =====
        animationMoviesContainer = findViewById(R.id.animationMoviesContainer)
        animationMoviesRecyclerView = findViewById(R.id.animationMoviesRecyclerView)
        animationMoviesProgress = findViewById(R.id.animationMoviesProgress)
        animationMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        animationMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(animationMoviesRecyclerView)
        setupRowPerformance(animationMoviesRecyclerView)

        // ===== COMEDY Movies Section =====
        comedyMoviesContainer = findViewById(R.id.comedyMoviesContainer)
        comedyMoviesRecyclerView = findViewById(R.id.comedyMoviesRecyclerView)
        comedyMoviesProgress = findViewById(R.id.comedyMoviesProgress)
        comedyMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        comedyMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(comedyMoviesRecyclerView)
        setupRowPerformance(comedyMoviesRecyclerView)

        // ===== CRIME Movies Section =====
        crimeMoviesContainer = findViewById(R.id.crimeMoviesContainer)
        crimeMoviesRecyclerView = findViewById(R.id.crimeMoviesRecyclerView)
        crimeMoviesProgress = findViewById(R.id.crimeMoviesProgress)
        crimeMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        crimeMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(crimeMoviesRecyclerView)
        setupRowPerformance(crimeMoviesRecyclerView)

        // ===== DISNEY Movies Section =====
        disneyMoviesContainer = findViewById(R.id.disneyMoviesContainer)
        disneyMoviesRecyclerView = findViewById(R.id.disneyMoviesRecyclerView)
        disneyMoviesProgress = findViewById(R.id.disneyMoviesProgress)
        disneyMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        disneyMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(disneyMoviesRecyclerView)
        setupRowPerformance(disneyMoviesRecyclerView)

        // ===== DOCUMENTARY Movies Section =====
        documentaryMoviesContainer = findViewById(R.id.documentaryMoviesContainer)
        documentaryMoviesRecyclerView = findViewById(R.id.documentaryMoviesRecyclerView)
        documentaryMoviesProgress = findViewById(R.id.documentaryMoviesProgress)
        documentaryMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        documentaryMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(documentaryMoviesRecyclerView)
        setupRowPerformance(documentaryMoviesRecyclerView)

        // ===== DRAMA Movies Section =====
        dramaMoviesContainer = findViewById(R.id.dramaMoviesContainer)
        dramaMoviesRecyclerView = findViewById(R.id.dramaMoviesRecyclerView)
        dramaMoviesProgress = findViewById(R.id.dramaMoviesProgress)
        dramaMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        dramaMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(dramaMoviesRecyclerView)
        setupRowPerformance(dramaMoviesRecyclerView)

        // ===== FAMILY Movies Section =====
        familyMoviesContainer = findViewById(R.id.familyMoviesContainer)
        familyMoviesRecyclerView = findViewById(R.id.familyMoviesRecyclerView)
        familyMoviesProgress = findViewById(R.id.familyMoviesProgress)
        familyMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        familyMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(familyMoviesRecyclerView)
        setupRowPerformance(familyMoviesRecyclerView)

        // ===== FANTASY Movies Section =====
        fantasyMoviesContainer = findViewById(R.id.fantasyMoviesContainer)
        fantasyMoviesRecyclerView = findViewById(R.id.fantasyMoviesRecyclerView)
        fantasyMoviesProgress = findViewById(R.id.fantasyMoviesProgress)
        fantasyMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        fantasyMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(fantasyMoviesRecyclerView)
        setupRowPerformance(fantasyMoviesRecyclerView)

        // ===== HISTORY Movies Section =====
        historyMoviesContainer = findViewById(R.id.historyMoviesContainer)
        historyMoviesRecyclerView = findViewById(R.id.historyMoviesRecyclerView)
        historyMoviesProgress = findViewById(R.id.historyMoviesProgress)
        historyMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        historyMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(historyMoviesRecyclerView)
        setupRowPerformance(historyMoviesRecyclerView)

        // ===== HORROR Movies Section =====
        horrorMoviesContainer = findViewById(R.id.horrorMoviesContainer)
        horrorMoviesRecyclerView = findViewById(R.id.horrorMoviesRecyclerView)
        horrorMoviesProgress = findViewById(R.id.horrorMoviesProgress)
        horrorMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        horrorMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(horrorMoviesRecyclerView)
        setupRowPerformance(horrorMoviesRecyclerView)

        // ===== MYSTERY Movies Section =====
        mysteryMoviesContainer = findViewById(R.id.mysteryMoviesContainer)
        mysteryMoviesRecyclerView = findViewById(R.id.mysteryMoviesRecyclerView)
        mysteryMoviesProgress = findViewById(R.id.mysteryMoviesProgress)
        mysteryMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mysteryMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(mysteryMoviesRecyclerView)
        setupRowPerformance(mysteryMoviesRecyclerView)

        // ===== ROMANCE Movies Section =====
        romanceMoviesContainer = findViewById(R.id.romanceMoviesContainer)
        romanceMoviesRecyclerView = findViewById(R.id.romanceMoviesRecyclerView)
        romanceMoviesProgress = findViewById(R.id.romanceMoviesProgress)
        romanceMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        romanceMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(romanceMoviesRecyclerView)
        setupRowPerformance(romanceMoviesRecyclerView)

        // ===== SCIFI Movies Section =====
        scifiMoviesContainer = findViewById(R.id.scifiMoviesContainer)
        scifiMoviesRecyclerView = findViewById(R.id.scifiMoviesRecyclerView)
        scifiMoviesProgress = findViewById(R.id.scifiMoviesProgress)
        scifiMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        scifiMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(scifiMoviesRecyclerView)
        setupRowPerformance(scifiMoviesRecyclerView)

        // ===== THRILLER Movies Section =====
        thrillerMoviesContainer = findViewById(R.id.thrillerMoviesContainer)
        thrillerMoviesRecyclerView = findViewById(R.id.thrillerMoviesRecyclerView)
        thrillerMoviesProgress = findViewById(R.id.thrillerMoviesProgress)
        thrillerMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        thrillerMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(thrillerMoviesRecyclerView)
        setupRowPerformance(thrillerMoviesRecyclerView)

        // ===== WAR Movies Section =====
        warMoviesContainer = findViewById(R.id.warMoviesContainer)
        warMoviesRecyclerView = findViewById(R.id.warMoviesRecyclerView)
        warMoviesProgress = findViewById(R.id.warMoviesProgress)
        warMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        warMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(warMoviesRecyclerView)
        setupRowPerformance(warMoviesRecyclerView)

        // ===== WESTERN Movies Section =====
        westernMoviesContainer = findViewById(R.id.westernMoviesContainer)
        westernMoviesRecyclerView = findViewById(R.id.westernMoviesRecyclerView)
        westernMoviesProgress = findViewById(R.id.westernMoviesProgress)
        westernMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        westernMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(westernMoviesRecyclerView)
        setupRowPerformance(westernMoviesRecyclerView)

        // ===== 4K Movies Section =====
        fourKMoviesContainer = findViewById(R.id.fourKMoviesContainer)
        // The 4K row is set up like the genre rows and shares the same pool.
        fourKMoviesRecyclerView = findViewById(R.id.fourKMoviesRecyclerView)
        fourKMoviesProgress = findViewById(R.id.fourKMoviesProgress)
        fourKMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        fourKMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(fourKMoviesRecyclerView)
        setupRowPerformance(fourKMoviesRecyclerView)

        // ===== Bottom Navigation =====
        navHome = findViewById(R.id.navHome)
        navMovies = findViewById(R.id.navMovies)
        navTvShows = findViewById(R.id.navTvShows)
        navLiveTv = findViewById(R.id.navLiveTv)
        navCatchup = findViewById(R.id.navCatchup)
        navFavorites = findViewById(R.id.navFavorites)
        navMultiview = findViewById(R.id.navMultiview)
        navSettings = findViewById(R.id.navSettings)
        navUpdate = findViewById(R.id.navUpdate)

        // Search opens as a new activity on top of this one. Nothing here finishes MoviesActivity,
        // so Back returns to it.
        navSearch.setOnClickListener {
            startActivity(Intent(this@MoviesActivity, SearchActivity::class.java))
        }
    }

}
