/*
 * Wraps the home screen's view tree in one object that holds a typed, non-null reference to each
 * view the screen code reads, so callers don't look views up by id themselves. Control runs one
 * way: either inflate method expands R.layout.activity_home and hands the root to bind, and bind
 * looks up every required id in a fixed order before calling the private constructor. The carousel
 * area is held as a nested SectionCarousel3dBinding built from its own subtree, not as a single
 * view. If any required view is absent, bind stops at the first one and throws a
 * NullPointerException naming that id, so no partly filled binding ever exists. The root view is
 * reached through getRoot, typically to pass it to setContentView.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.dorrorio.app.R;
import com.dorrorio.app.widget.ScrollingBannerView;

public final class ActivityHomeBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, whose FrameLayout return type relies on the
   * cast performed in bind.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The bottom bar container; the eleven nav fields further down are all typed LinearLayout, so
   * click listeners go on these containers rather than on a button type.
   */
  @NonNull
  public final LinearLayout bottomNavigation;

  @NonNull
  public final ImageButton btnClosePlayer;

  @NonNull
  public final Button btnLogout;

  @NonNull
  public final Button btnMoreInfo;

  @NonNull
  public final Button btnPlay;

  /**
   * A binding object, not a view: it wraps the subtree found under R.id.carouselSection, and the
   * views inside it are reached through its own fields.
   */
  @NonNull
  public final SectionCarousel3dBinding carouselSection;

  /**
   * First of four fields for one content row. The same progress, list, container and title set
   * repeats for latestMovies, movies, trendingMovies and tvShows. The liveTv group has a progress
   * bar, a list and a section but no title field.
   */
  @NonNull
  public final ProgressBar fourKMoviesProgress;

  @NonNull
  public final RecyclerView fourKMoviesRecyclerView;

  @NonNull
  public final LinearLayout fourKMoviesRowContainer;

  @NonNull
  public final TextView fourKMoviesRowTitle;

  @NonNull
  public final LinearLayout headerActionsContainer;

  @NonNull
  public final ImageView headerLogo;

  @NonNull
  public final FrameLayout headerOverlay;

  @NonNull
  public final FrameLayout heroBannerContainer;

  @NonNull
  public final LinearLayout heroCollapsedContent;

  @NonNull
  public final TextView heroCollapsedMeta;

  @NonNull
  public final TextView heroCollapsedTitle;

  @NonNull
  public final LinearLayout heroContentOverlay;

  @NonNull
  public final TextView heroContentType;

  @NonNull
  public final TextView heroDescription;

  @NonNull
  public final LinearLayout heroDotsContainer;

  @NonNull
  public final TextView heroDuration;

  /**
   * Typed as plain View because bind asks for nothing more specific, so only View methods are
   * available on it without a cast.
   */
  @NonNull
  public final View heroGradientOverlay;

  @NonNull
  public final LinearLayout heroMetaContainer;

  @NonNull
  public final ProgressBar heroProgress;

  @NonNull
  public final TextView heroRating;

  @NonNull
  public final TextView heroTitle;

  /**
   * A ViewPager2 rather than a RecyclerView; its pages come from an adapter set on the pager
   * itself, separate from the row lists.
   */
  @NonNull
  public final ViewPager2 heroViewPager;

  @NonNull
  public final TextView heroYear;

  @NonNull
  public final ProgressBar latestMoviesProgress;

  @NonNull
  public final RecyclerView latestMoviesRecyclerView;

  @NonNull
  public final LinearLayout latestMoviesRowContainer;

  @NonNull
  public final TextView latestMoviesRowTitle;

  @NonNull
  public final ProgressBar liveTvProgress;

  @NonNull
  public final RecyclerView liveTvRecyclerView;

  @NonNull
  public final LinearLayout liveTvSection;

  /**
   * The scrolling host for the page; the rows, hero area and header are found by id anywhere under
   * the root, so this field does not tell which of them actually scroll.
   */
  @NonNull
  public final ScrollView mainScrollView;

  @NonNull
  public final ProgressBar moviesProgress;

  @NonNull
  public final RecyclerView moviesRecyclerView;

  @NonNull
  public final LinearLayout moviesRowContainer;

  @NonNull
  public final TextView moviesRowTitle;

  @NonNull
  public final LinearLayout navCatchup;

  @NonNull
  public final LinearLayout navExit;

  @NonNull
  public final LinearLayout navFavorites;

  @NonNull
  public final LinearLayout navHome;

  @NonNull
  public final LinearLayout navLiveTv;

  @NonNull
  public final LinearLayout navMovies;

  @NonNull
  public final LinearLayout navMultiview;

  @NonNull
  public final LinearLayout navSearch;

  @NonNull
  public final LinearLayout navSettings;

  @NonNull
  public final LinearLayout navTvShows;

  @NonNull
  public final LinearLayout navUpdate;

  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final PlayerView playerView;

  /**
   * Two separate ScrollingBannerView instances under different ids; updating one has no effect on
   * the other.
   */
  @NonNull
  public final ScrollingBannerView scrollingBanner;

  @NonNull
  public final ScrollingBannerView scrollingBannerFullscreen;

  @NonNull
  public final FrameLayout trailerContainer;

  /**
   * Like heroGradientOverlay, these two overlays are plain View fields with no narrower type.
   */
  @NonNull
  public final View trailerLeftOverlay;

  @NonNull
  public final View trailerRightOverlay;

  @NonNull
  public final WebView trailerWebView;

  @NonNull
  public final ProgressBar trendingMoviesProgress;

  @NonNull
  public final RecyclerView trendingMoviesRecyclerView;

  @NonNull
  public final LinearLayout trendingMoviesRowContainer;

  @NonNull
  public final TextView trendingMoviesRowTitle;

  @NonNull
  public final ProgressBar tvShowsProgress;

  @NonNull
  public final RecyclerView tvShowsRecyclerView;

  @NonNull
  public final LinearLayout tvShowsRowContainer;

  @NonNull
  public final TextView tvShowsRowTitle;

  /**
   * Private so that instances come only from bind, which guarantees every argument is non-null.
   * Several neighbouring parameters share a type (for example the run of LinearLayout nav
   * containers), so swapping two arguments in the call from bind would still compile while wiring
   * the wrong view to a field.
   */
  private ActivityHomeBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bottomNavigation, @NonNull ImageButton btnClosePlayer,
      @NonNull Button btnLogout, @NonNull Button btnMoreInfo, @NonNull Button btnPlay,
      @NonNull SectionCarousel3dBinding carouselSection, @NonNull ProgressBar fourKMoviesProgress,
      @NonNull RecyclerView fourKMoviesRecyclerView, @NonNull LinearLayout fourKMoviesRowContainer,
      @NonNull TextView fourKMoviesRowTitle, @NonNull LinearLayout headerActionsContainer,
      @NonNull ImageView headerLogo, @NonNull FrameLayout headerOverlay,
      @NonNull FrameLayout heroBannerContainer, @NonNull LinearLayout heroCollapsedContent,
      @NonNull TextView heroCollapsedMeta, @NonNull TextView heroCollapsedTitle,
      @NonNull LinearLayout heroContentOverlay, @NonNull TextView heroContentType,
      @NonNull TextView heroDescription, @NonNull LinearLayout heroDotsContainer,
      @NonNull TextView heroDuration, @NonNull View heroGradientOverlay,
      @NonNull LinearLayout heroMetaContainer, @NonNull ProgressBar heroProgress,
      @NonNull TextView heroRating, @NonNull TextView heroTitle, @NonNull ViewPager2 heroViewPager,
      @NonNull TextView heroYear, @NonNull ProgressBar latestMoviesProgress,
      @NonNull RecyclerView latestMoviesRecyclerView, @NonNull LinearLayout latestMoviesRowContainer,
      @NonNull TextView latestMoviesRowTitle, @NonNull ProgressBar liveTvProgress,
      @NonNull RecyclerView liveTvRecyclerView, @NonNull LinearLayout liveTvSection,
      @NonNull ScrollView mainScrollView, @NonNull ProgressBar moviesProgress,
      @NonNull RecyclerView moviesRecyclerView, @NonNull LinearLayout moviesRowContainer,
      @NonNull TextView moviesRowTitle, @NonNull LinearLayout navCatchup,
      @NonNull LinearLayout navExit, @NonNull LinearLayout navFavorites,
      @NonNull LinearLayout navHome, @NonNull LinearLayout navLiveTv,
      @NonNull LinearLayout navMovies, @NonNull LinearLayout navMultiview,
      @NonNull LinearLayout navSearch, @NonNull LinearLayout navSettings,
      @NonNull LinearLayout navTvShows, @NonNull LinearLayout navUpdate,
      @NonNull FrameLayout playerContainer, @NonNull PlayerView playerView,
      @NonNull ScrollingBannerView scrollingBanner,
      @NonNull ScrollingBannerView scrollingBannerFullscreen,
      @NonNull FrameLayout trailerContainer, @NonNull View trailerLeftOverlay,
      @NonNull View trailerRightOverlay, @NonNull WebView trailerWebView,
      @NonNull ProgressBar trendingMoviesProgress, @NonNull RecyclerView trendingMoviesRecyclerView,
      @NonNull LinearLayout trendingMoviesRowContainer, @NonNull TextView trendingMoviesRowTitle,
      @NonNull ProgressBar tvShowsProgress, @NonNull RecyclerView tvShowsRecyclerView,
      @NonNull LinearLayout tvShowsRowContainer, @NonNull TextView tvShowsRowTitle) {
    // Plain field assignments in parameter order; nothing is copied or checked here, since bind
    // has already rejected nulls.
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.btnClosePlayer = btnClosePlayer;
    this.btnLogout = btnLogout;
    this.btnMoreInfo = btnMoreInfo;
    this.btnPlay = btnPlay;
    this.carouselSection = carouselSection;
    this.fourKMoviesProgress = fourKMoviesProgress;
    this.fourKMoviesRecyclerView = fourKMoviesRecyclerView;
    this.fourKMoviesRowContainer = fourKMoviesRowContainer;
    this.fourKMoviesRowTitle = fourKMoviesRowTitle;
    this.headerActionsContainer = headerActionsContainer;
    this.headerLogo = headerLogo;
    this.headerOverlay = headerOverlay;
    this.heroBannerContainer = heroBannerContainer;
    this.heroCollapsedContent = heroCollapsedContent;
    this.heroCollapsedMeta = heroCollapsedMeta;
    this.heroCollapsedTitle = heroCollapsedTitle;
    this.heroContentOverlay = heroContentOverlay;
    this.heroContentType = heroContentType;
    this.heroDescription = heroDescription;
    this.heroDotsContainer = heroDotsContainer;
    this.heroDuration = heroDuration;
    this.heroGradientOverlay = heroGradientOverlay;
    this.heroMetaContainer = heroMetaContainer;
    this.heroProgress = heroProgress;
    this.heroRating = heroRating;
    this.heroTitle = heroTitle;
    this.heroViewPager = heroViewPager;
    this.heroYear = heroYear;
    this.latestMoviesProgress = latestMoviesProgress;
    this.latestMoviesRecyclerView = latestMoviesRecyclerView;
    this.latestMoviesRowContainer = latestMoviesRowContainer;
    this.latestMoviesRowTitle = latestMoviesRowTitle;
    this.liveTvProgress = liveTvProgress;
    this.liveTvRecyclerView = liveTvRecyclerView;
    this.liveTvSection = liveTvSection;
    this.mainScrollView = mainScrollView;
    this.moviesProgress = moviesProgress;
    this.moviesRecyclerView = moviesRecyclerView;
    this.moviesRowContainer = moviesRowContainer;
    this.moviesRowTitle = moviesRowTitle;
    this.navCatchup = navCatchup;
    this.navExit = navExit;
    this.navFavorites = navFavorites;
    this.navHome = navHome;
    this.navLiveTv = navLiveTv;
    this.navMovies = navMovies;
    this.navMultiview = navMultiview;
    this.navSearch = navSearch;
    this.navSettings = navSettings;
    this.navTvShows = navTvShows;
    this.navUpdate = navUpdate;
    this.playerContainer = playerContainer;
    this.playerView = playerView;
    this.scrollingBanner = scrollingBanner;
    this.scrollingBannerFullscreen = scrollingBannerFullscreen;
    this.trailerContainer = trailerContainer;
    this.trailerLeftOverlay = trailerLeftOverlay;
    this.trailerRightOverlay = trailerRightOverlay;
    this.trailerWebView = trailerWebView;
    this.trendingMoviesProgress = trendingMoviesProgress;
    this.trendingMoviesRecyclerView = trendingMoviesRecyclerView;
    this.trendingMoviesRowContainer = trendingMoviesRowContainer;
    this.trendingMoviesRowTitle = trendingMoviesRowTitle;
    this.tvShowsProgress = tvShowsProgress;
    this.tvShowsRecyclerView = tvShowsRecyclerView;
    this.tvShowsRowContainer = tvShowsRowContainer;
    this.tvShowsRowTitle = tvShowsRowTitle;
  }

  /**
   * Returns the same FrameLayout on every call; it is the top of the tree every other field lives
   * in.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attachment, so the result stands alone until the caller places it,
   * for example with setContentView. With no parent, the inflater has nothing to build layout
   * params for the root against.
   */
  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false and then attaches by hand. Passing parent still lets
   * the inflater create layout params suited to that parent, while the explicit addView keeps the
   * returned root as the layout's own root rather than the parent. When attachToParent is true,
   * parent must be non-null, because addView is called on it directly.
   */
  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout resource is fixed; every id looked up in bind is expected to exist somewhere
    // under this layout's root.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    // Attachment happens before bind, so if bind throws for a missing view, the root has already
    // been added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Shares the single lookup path with direct callers of bind, so both inflate methods fail in
    // the same way on an incomplete layout.
    return bind(root);
  }

  /**
   * Accepts any view, not only one from this class's inflate, so it also serves a view inflated
   * elsewhere. The view must be a FrameLayout and must contain every required id. The checks run
   * in a fixed order and stop at the first failure, so a layout missing several views reports only
   * the earliest one in that order.
   */
  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // A labeled block replaces one error branch per lookup: each failed check breaks out here, and
    // the code after the block turns the current id into an exception. Reaching the end of the
    // block means every lookup succeeded and the method returns without falling through.
    missingId: {
      // The id is stored before each lookup so that it still holds the failing value after a
      // break. Example: if bottomNavigation, btnClosePlayer and btnLogout are found but
      // btnMoreInfo is not, id is R.id.btnMoreInfo when the block exits, and the message names
      // that entry.
      id = R.id.bottomNavigation;
      // The lookup is generic and its result is cast to the declared local type at assignment. A
      // view of another class under this id therefore throws ClassCastException here instead of
      // breaking out of the block.
      LinearLayout bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.btnClosePlayer;
      ImageButton btnClosePlayer = ViewBindings.findChildViewById(rootView, id);
      if (btnClosePlayer == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      Button btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnMoreInfo;
      Button btnMoreInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnMoreInfo == null) {
        break missingId;
      }

      id = R.id.btnPlay;
      Button btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.carouselSection;
      // Looked up as a plain View because only its subtree matters; its class is not checked here.
      View carouselSection = ViewBindings.findChildViewById(rootView, id);
      if (carouselSection == null) {
        break missingId;
      }
      // The nested binding is built right away, before the later lookups, so the constructor
      // receives a finished SectionCarousel3dBinding. Any problem inside the included layout is
      // handled by that class's bind, not by this method's label.
      SectionCarousel3dBinding binding_carouselSection = SectionCarousel3dBinding.bind(carouselSection);

      id = R.id.fourKMoviesProgress;
      ProgressBar fourKMoviesProgress = ViewBindings.findChildViewById(rootView, id);
      if (fourKMoviesProgress == null) {
        break missingId;
      }

      id = R.id.fourKMoviesRecyclerView;
      RecyclerView fourKMoviesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (fourKMoviesRecyclerView == null) {
        break missingId;
      }

      id = R.id.fourKMoviesRowContainer;
      LinearLayout fourKMoviesRowContainer = ViewBindings.findChildViewById(rootView, id);
      if (fourKMoviesRowContainer == null) {
        break missingId;
      }

      id = R.id.fourKMoviesRowTitle;
      TextView fourKMoviesRowTitle = ViewBindings.findChildViewById(rootView, id);
      if (fourKMoviesRowTitle == null) {
        break missingId;
      }

      id = R.id.headerActionsContainer;
      LinearLayout headerActionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerActionsContainer == null) {
        break missingId;
      }

      id = R.id.headerLogo;
      ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
        break missingId;
      }

      id = R.id.headerOverlay;
      FrameLayout headerOverlay = ViewBindings.findChildViewById(rootView, id);
      if (headerOverlay == null) {
        break missingId;
      }

      id = R.id.heroBannerContainer;
      FrameLayout heroBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (heroBannerContainer == null) {
        break missingId;
      }

      id = R.id.heroCollapsedContent;
      LinearLayout heroCollapsedContent = ViewBindings.findChildViewById(rootView, id);
      if (heroCollapsedContent == null) {
        break missingId;
      }

      id = R.id.heroCollapsedMeta;
      TextView heroCollapsedMeta = ViewBindings.findChildViewById(rootView, id);
      if (heroCollapsedMeta == null) {
        break missingId;
      }

      id = R.id.heroCollapsedTitle;
      TextView heroCollapsedTitle = ViewBindings.findChildViewById(rootView, id);
      if (heroCollapsedTitle == null) {
        break missingId;
      }

      id = R.id.heroContentOverlay;
      LinearLayout heroContentOverlay = ViewBindings.findChildViewById(rootView, id);
      if (heroContentOverlay == null) {
        break missingId;
      }

      id = R.id.heroContentType;
      TextView heroContentType = ViewBindings.findChildViewById(rootView, id);
      if (heroContentType == null) {
        break missingId;
      }

      id = R.id.heroDescription;
      TextView heroDescription = ViewBindings.findChildViewById(rootView, id);
      if (heroDescription == null) {
        break missingId;
      }

      id = R.id.heroDotsContainer;
      LinearLayout heroDotsContainer = ViewBindings.findChildViewById(rootView, id);
      if (heroDotsContainer == null) {
        break missingId;
      }

      id = R.id.heroDuration;
      TextView heroDuration = ViewBindings.findChildViewById(rootView, id);
      if (heroDuration == null) {
        break missingId;
      }

      // As with the other plain View lookups, any view class satisfies this check; only the id's
      // presence is required.
      id = R.id.heroGradientOverlay;
      View heroGradientOverlay = ViewBindings.findChildViewById(rootView, id);
      if (heroGradientOverlay == null) {
        break missingId;
      }

      id = R.id.heroMetaContainer;
      LinearLayout heroMetaContainer = ViewBindings.findChildViewById(rootView, id);
      if (heroMetaContainer == null) {
        break missingId;
      }

      id = R.id.heroProgress;
      ProgressBar heroProgress = ViewBindings.findChildViewById(rootView, id);
      if (heroProgress == null) {
        break missingId;
      }

      id = R.id.heroRating;
      TextView heroRating = ViewBindings.findChildViewById(rootView, id);
      if (heroRating == null) {
        break missingId;
      }

      id = R.id.heroTitle;
      TextView heroTitle = ViewBindings.findChildViewById(rootView, id);
      if (heroTitle == null) {
        break missingId;
      }

      // A missing pager breaks out like every other view; there is no optional lookup anywhere in
      // this method.
      id = R.id.heroViewPager;
      ViewPager2 heroViewPager = ViewBindings.findChildViewById(rootView, id);
      if (heroViewPager == null) {
        break missingId;
      }

      id = R.id.heroYear;
      TextView heroYear = ViewBindings.findChildViewById(rootView, id);
      if (heroYear == null) {
        break missingId;
      }

      id = R.id.latestMoviesProgress;
      ProgressBar latestMoviesProgress = ViewBindings.findChildViewById(rootView, id);
      if (latestMoviesProgress == null) {
        break missingId;
      }

      id = R.id.latestMoviesRecyclerView;
      RecyclerView latestMoviesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (latestMoviesRecyclerView == null) {
        break missingId;
      }

      id = R.id.latestMoviesRowContainer;
      LinearLayout latestMoviesRowContainer = ViewBindings.findChildViewById(rootView, id);
      if (latestMoviesRowContainer == null) {
        break missingId;
      }

      id = R.id.latestMoviesRowTitle;
      TextView latestMoviesRowTitle = ViewBindings.findChildViewById(rootView, id);
      if (latestMoviesRowTitle == null) {
        break missingId;
      }

      id = R.id.liveTvProgress;
      ProgressBar liveTvProgress = ViewBindings.findChildViewById(rootView, id);
      if (liveTvProgress == null) {
        break missingId;
      }

      id = R.id.liveTvRecyclerView;
      RecyclerView liveTvRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (liveTvRecyclerView == null) {
        break missingId;
      }

      id = R.id.liveTvSection;
      LinearLayout liveTvSection = ViewBindings.findChildViewById(rootView, id);
      if (liveTvSection == null) {
        break missingId;
      }

      id = R.id.mainScrollView;
      ScrollView mainScrollView = ViewBindings.findChildViewById(rootView, id);
      if (mainScrollView == null) {
        break missingId;
      }

      id = R.id.moviesProgress;
      ProgressBar moviesProgress = ViewBindings.findChildViewById(rootView, id);
      if (moviesProgress == null) {
        break missingId;
      }

      id = R.id.moviesRecyclerView;
      RecyclerView moviesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (moviesRecyclerView == null) {
        break missingId;
      }

      id = R.id.moviesRowContainer;
      LinearLayout moviesRowContainer = ViewBindings.findChildViewById(rootView, id);
      if (moviesRowContainer == null) {
        break missingId;
      }

      id = R.id.moviesRowTitle;
      TextView moviesRowTitle = ViewBindings.findChildViewById(rootView, id);
      if (moviesRowTitle == null) {
        break missingId;
      }

      id = R.id.navCatchup;
      LinearLayout navCatchup = ViewBindings.findChildViewById(rootView, id);
      if (navCatchup == null) {
        break missingId;
      }

      id = R.id.navExit;
      LinearLayout navExit = ViewBindings.findChildViewById(rootView, id);
      if (navExit == null) {
        break missingId;
      }

      id = R.id.navFavorites;
      LinearLayout navFavorites = ViewBindings.findChildViewById(rootView, id);
      if (navFavorites == null) {
        break missingId;
      }

      id = R.id.navHome;
      LinearLayout navHome = ViewBindings.findChildViewById(rootView, id);
      if (navHome == null) {
        break missingId;
      }

      id = R.id.navLiveTv;
      LinearLayout navLiveTv = ViewBindings.findChildViewById(rootView, id);
      if (navLiveTv == null) {
        break missingId;
      }

      id = R.id.navMovies;
      LinearLayout navMovies = ViewBindings.findChildViewById(rootView, id);
      if (navMovies == null) {
        break missingId;
      }

      id = R.id.navMultiview;
      LinearLayout navMultiview = ViewBindings.findChildViewById(rootView, id);
      if (navMultiview == null) {
        break missingId;
      }

      id = R.id.navSearch;
      LinearLayout navSearch = ViewBindings.findChildViewById(rootView, id);
      if (navSearch == null) {
        break missingId;
      }

      id = R.id.navSettings;
      LinearLayout navSettings = ViewBindings.findChildViewById(rootView, id);
      if (navSettings == null) {
        break missingId;
      }

      id = R.id.navTvShows;
      LinearLayout navTvShows = ViewBindings.findChildViewById(rootView, id);
      if (navTvShows == null) {
        break missingId;
      }

      id = R.id.navUpdate;
      LinearLayout navUpdate = ViewBindings.findChildViewById(rootView, id);
      if (navUpdate == null) {
        break missingId;
      }

      id = R.id.playerContainer;
      FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      // The player surface and its container are both required, even while nothing is playing.
      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.scrollingBanner;
      ScrollingBannerView scrollingBanner = ViewBindings.findChildViewById(rootView, id);
      if (scrollingBanner == null) {
        break missingId;
      }

      id = R.id.scrollingBannerFullscreen;
      ScrollingBannerView scrollingBannerFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (scrollingBannerFullscreen == null) {
        break missingId;
      }

      id = R.id.trailerContainer;
      FrameLayout trailerContainer = ViewBindings.findChildViewById(rootView, id);
      if (trailerContainer == null) {
        break missingId;
      }

      id = R.id.trailerLeftOverlay;
      View trailerLeftOverlay = ViewBindings.findChildViewById(rootView, id);
      if (trailerLeftOverlay == null) {
        break missingId;
      }

      id = R.id.trailerRightOverlay;
      View trailerRightOverlay = ViewBindings.findChildViewById(rootView, id);
      if (trailerRightOverlay == null) {
        break missingId;
      }

      // Only the WebView's presence is checked here; its settings and content are left to other
      // code.
      id = R.id.trailerWebView;
      WebView trailerWebView = ViewBindings.findChildViewById(rootView, id);
      if (trailerWebView == null) {
        break missingId;
      }

      id = R.id.trendingMoviesProgress;
      ProgressBar trendingMoviesProgress = ViewBindings.findChildViewById(rootView, id);
      if (trendingMoviesProgress == null) {
        break missingId;
      }

      id = R.id.trendingMoviesRecyclerView;
      RecyclerView trendingMoviesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (trendingMoviesRecyclerView == null) {
        break missingId;
      }

      id = R.id.trendingMoviesRowContainer;
      LinearLayout trendingMoviesRowContainer = ViewBindings.findChildViewById(rootView, id);
      if (trendingMoviesRowContainer == null) {
        break missingId;
      }

      id = R.id.trendingMoviesRowTitle;
      TextView trendingMoviesRowTitle = ViewBindings.findChildViewById(rootView, id);
      if (trendingMoviesRowTitle == null) {
        break missingId;
      }

      id = R.id.tvShowsProgress;
      ProgressBar tvShowsProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvShowsProgress == null) {
        break missingId;
      }

      id = R.id.tvShowsRecyclerView;
      RecyclerView tvShowsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (tvShowsRecyclerView == null) {
        break missingId;
      }

      id = R.id.tvShowsRowContainer;
      LinearLayout tvShowsRowContainer = ViewBindings.findChildViewById(rootView, id);
      if (tvShowsRowContainer == null) {
        break missingId;
      }

      // Last check in the chain; passing it means all required ids resolved, so the constructor
      // call below needs no further null handling.
      id = R.id.tvShowsRowTitle;
      TextView tvShowsRowTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvShowsRowTitle == null) {
        break missingId;
      }

      // The root is cast only at this point, after every child lookup has passed, so a
      // non-FrameLayout root with all children present throws ClassCastException here rather than
      // the missing-view exception.
      return new ActivityHomeBinding((FrameLayout) rootView, bottomNavigation, btnClosePlayer,
          btnLogout, btnMoreInfo, btnPlay, binding_carouselSection, fourKMoviesProgress,
          fourKMoviesRecyclerView, fourKMoviesRowContainer, fourKMoviesRowTitle,
          headerActionsContainer, headerLogo, headerOverlay, heroBannerContainer,
          heroCollapsedContent, heroCollapsedMeta, heroCollapsedTitle, heroContentOverlay,
          heroContentType, heroDescription, heroDotsContainer, heroDuration, heroGradientOverlay,
          heroMetaContainer, heroProgress, heroRating, heroTitle, heroViewPager, heroYear,
          latestMoviesProgress, latestMoviesRecyclerView, latestMoviesRowContainer,
          latestMoviesRowTitle, liveTvProgress, liveTvRecyclerView, liveTvSection, mainScrollView,
          moviesProgress, moviesRecyclerView, moviesRowContainer, moviesRowTitle, navCatchup,
          navExit, navFavorites, navHome, navLiveTv, navMovies, navMultiview, navSearch,
          navSettings, navTvShows, navUpdate, playerContainer, playerView, scrollingBanner,
          scrollingBannerFullscreen, trailerContainer, trailerLeftOverlay, trailerRightOverlay,
          trailerWebView, trendingMoviesProgress, trendingMoviesRecyclerView, trendingMoviesRowContainer,
          trendingMoviesRowTitle, tvShowsProgress, tvShowsRecyclerView, tvShowsRowContainer,
          tvShowsRowTitle);
    }
    // Reached only by a break, with id holding the first missing view. getResourceName turns the
    // int into a readable name of the form package:id/entry, so the error names the view rather
    // than a raw number. It throws Resources.NotFoundException if the id is unknown to these
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    // The check is reported as a NullPointerException rather than a checked exception, so callers
    // of inflate or bind need not catch it. It surfaces as soon as the binding is created, before
    // any field could be used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
