/*
 * Binds the activity_home_old layout to typed, final fields so callers reach its views without
 * repeated id lookups. A caller gets an instance either from inflate, which builds the view tree
 * from the layout and hands its root to bind, or from bind directly with a tree inflated
 * elsewhere. bind resolves 56 child views by id in a fixed order and constructs the object only
 * once every one is found. The first absent id instead ends binding with a NullPointerException
 * naming that id. The instance holds only references, so its fields stay tied to the single view
 * tree it was bound to.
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

public final class ActivityHomeOldBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot and kept private so callers reach it through the
   * ViewBinding interface. It is typed FrameLayout because bind casts the root it receives to that
   * class.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Every public field below is final and set once in the constructor. Each is non-null because
   * bind does not construct the object while any lookup has returned null.
   */
  @NonNull
  public final LinearLayout bottomNavigation;

  @NonNull
  public final ImageButton btnCloseMovieDetail;

  @NonNull
  public final ImageButton btnClosePlayer;

  @NonNull
  public final ImageButton btnCloseSeriesDetail;

  @NonNull
  public final Button btnDetailMoviePlay;

  @NonNull
  public final Button btnLogout;

  @NonNull
  public final Button btnMoreInfo;

  @NonNull
  public final Button btnPlay;

  @NonNull
  public final ImageButton btnSearch;

  @NonNull
  public final ImageView detailBackdrop;

  @NonNull
  public final TextView detailMovieDescription;

  @NonNull
  public final TextView detailMovieDuration;

  @NonNull
  public final TextView detailMovieRating;

  @NonNull
  public final TextView detailMovieTitle;

  @NonNull
  public final TextView detailMovieYear;

  @NonNull
  public final TextView detailSeriesDescription;

  @NonNull
  public final TextView detailSeriesRating;

  @NonNull
  public final TextView detailSeriesTitle;

  @NonNull
  public final TextView detailSeriesYear;

  @NonNull
  public final TextView episodesLabel;

  @NonNull
  public final RecyclerView episodesRecyclerView;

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
   * Typed as plain View, so a view of any class carrying this id satisfies the lookup in bind.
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

  @NonNull
  public final ViewPager2 heroViewPager;

  @NonNull
  public final TextView heroYear;

  @NonNull
  public final ProgressBar liveTvProgress;

  @NonNull
  public final RecyclerView liveTvRecyclerView;

  @NonNull
  public final LinearLayout liveTvSection;

  @NonNull
  public final ScrollView mainScrollView;

  @NonNull
  public final FrameLayout movieDetailContainer;

  @NonNull
  public final LinearLayout navCatchup;

  @NonNull
  public final LinearLayout navHome;

  @NonNull
  public final LinearLayout navLiveTv;

  @NonNull
  public final LinearLayout navSettings;

  @NonNull
  public final FrameLayout playerContainer;

  /**
   * The layout element with this id must be a media3 PlayerView or a subclass, or the typed
   * assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final RecyclerView seasonsRecyclerView;

  @NonNull
  public final ImageView seriesBackdrop;

  @NonNull
  public final FrameLayout seriesDetailContainer;

  @NonNull
  public final FrameLayout trailerContainer;

  /**
   * The same typing rule applies: the view with this id must be a WebView or a subclass for bind
   * to succeed.
   */
  @NonNull
  public final WebView trailerWebView;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null. The argument order matches the fields and the single call in bind. Adding or
   * removing a view therefore means changing the field, this signature, the assignments below and
   * that call together.
   */
  private ActivityHomeOldBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bottomNavigation, @NonNull ImageButton btnCloseMovieDetail,
      @NonNull ImageButton btnClosePlayer, @NonNull ImageButton btnCloseSeriesDetail,
      @NonNull Button btnDetailMoviePlay, @NonNull Button btnLogout, @NonNull Button btnMoreInfo,
      @NonNull Button btnPlay, @NonNull ImageButton btnSearch, @NonNull ImageView detailBackdrop,
      @NonNull TextView detailMovieDescription, @NonNull TextView detailMovieDuration,
      @NonNull TextView detailMovieRating, @NonNull TextView detailMovieTitle,
      @NonNull TextView detailMovieYear, @NonNull TextView detailSeriesDescription,
      @NonNull TextView detailSeriesRating, @NonNull TextView detailSeriesTitle,
      @NonNull TextView detailSeriesYear, @NonNull TextView episodesLabel,
      @NonNull RecyclerView episodesRecyclerView, @NonNull LinearLayout headerActionsContainer,
      @NonNull ImageView headerLogo, @NonNull FrameLayout headerOverlay,
      @NonNull FrameLayout heroBannerContainer, @NonNull LinearLayout heroCollapsedContent,
      @NonNull TextView heroCollapsedMeta, @NonNull TextView heroCollapsedTitle,
      @NonNull LinearLayout heroContentOverlay, @NonNull TextView heroContentType,
      @NonNull TextView heroDescription, @NonNull LinearLayout heroDotsContainer,
      @NonNull TextView heroDuration, @NonNull View heroGradientOverlay,
      @NonNull LinearLayout heroMetaContainer, @NonNull ProgressBar heroProgress,
      @NonNull TextView heroRating, @NonNull TextView heroTitle, @NonNull ViewPager2 heroViewPager,
      @NonNull TextView heroYear, @NonNull ProgressBar liveTvProgress,
      @NonNull RecyclerView liveTvRecyclerView, @NonNull LinearLayout liveTvSection,
      @NonNull ScrollView mainScrollView, @NonNull FrameLayout movieDetailContainer,
      @NonNull LinearLayout navCatchup, @NonNull LinearLayout navHome,
      @NonNull LinearLayout navLiveTv, @NonNull LinearLayout navSettings,
      @NonNull FrameLayout playerContainer, @NonNull PlayerView playerView,
      @NonNull RecyclerView seasonsRecyclerView, @NonNull ImageView seriesBackdrop,
      @NonNull FrameLayout seriesDetailContainer, @NonNull FrameLayout trailerContainer,
      @NonNull WebView trailerWebView) {
    // Plain assignments with no checks. The references point into the live view tree, so the
    // binding is meaningful only while that tree is in use.
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.btnCloseMovieDetail = btnCloseMovieDetail;
    this.btnClosePlayer = btnClosePlayer;
    this.btnCloseSeriesDetail = btnCloseSeriesDetail;
    this.btnDetailMoviePlay = btnDetailMoviePlay;
    this.btnLogout = btnLogout;
    this.btnMoreInfo = btnMoreInfo;
    this.btnPlay = btnPlay;
    this.btnSearch = btnSearch;
    this.detailBackdrop = detailBackdrop;
    this.detailMovieDescription = detailMovieDescription;
    this.detailMovieDuration = detailMovieDuration;
    this.detailMovieRating = detailMovieRating;
    this.detailMovieTitle = detailMovieTitle;
    this.detailMovieYear = detailMovieYear;
    this.detailSeriesDescription = detailSeriesDescription;
    this.detailSeriesRating = detailSeriesRating;
    this.detailSeriesTitle = detailSeriesTitle;
    this.detailSeriesYear = detailSeriesYear;
    this.episodesLabel = episodesLabel;
    this.episodesRecyclerView = episodesRecyclerView;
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
    this.liveTvProgress = liveTvProgress;
    this.liveTvRecyclerView = liveTvRecyclerView;
    this.liveTvSection = liveTvSection;
    this.mainScrollView = mainScrollView;
    this.movieDetailContainer = movieDetailContainer;
    this.navCatchup = navCatchup;
    this.navHome = navHome;
    this.navLiveTv = navLiveTv;
    this.navSettings = navSettings;
    this.playerContainer = playerContainer;
    this.playerView = playerView;
    this.seasonsRecyclerView = seasonsRecyclerView;
    this.seriesBackdrop = seriesBackdrop;
    this.seriesDetailContainer = seriesDetailContainer;
    this.trailerContainer = trailerContainer;
    this.trailerWebView = trailerWebView;
  }

  /**
   * Java's covariant return rules let this override narrow the View that ViewBinding declares to
   * FrameLayout. It returns exactly the root that was passed to bind.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent: it delegates with parent null and attachToParent false. The
   * returned tree is therefore detached, and the caller must add it to a window or container
   * itself.
   */
  @NonNull
  public static ActivityHomeOldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and then binds it. A given parent only supplies layout parameters during
   * inflation, because inflate is always called with attachToRoot false, and attaching is done
   * separately with addView. Precondition: attachToParent true needs a non-null parent, since
   * addView is called on it directly.
   */
  @NonNull
  public static ActivityHomeOldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, LayoutInflater returns the layout's own root, which is what bind needs. With
    // true it would return the parent, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_home_old, parent, false);
    // Attaching happens before binding. If bind then throws for a missing view, the root stays
    // added to the parent even though no binding object is returned.
    if (attachToParent) {
      parent.addView(root);
    }
    // All lookups and the missing-view check happen in bind, and its exception propagates
    // unchanged through this method.
    return bind(root);
  }

  /**
   * Validates and wraps an existing view tree. rootView must be a FrameLayout because the
   * constructor call casts it, and that ClassCastException can only surface after all 56 lookups
   * have succeeded. Each call searches once per field, so holding on to the returned binding
   * avoids repeating that work.
   */
  @NonNull
  public static ActivityHomeOldBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first one missing breaks out with its id.
    int id;
    // The labeled block lets a failed lookup jump past the constructor call with break, leaving id
    // holding the failing resource id. The success path returns from inside the block, so the code
    // after it runs only on failure.
    missingId: {
      // The lookup order decides which id is reported when several are absent. For example, if
      // both bottomNavigation and trailerWebView are missing, only bottomNavigation's name appears
      // in the exception, because the first break skips every later check.
      id = R.id.bottomNavigation;
      // findChildViewById is generic, so its result is cast to LinearLayout at this assignment. A
      // view with this id but an unrelated class throws ClassCastException here rather than
      // reaching the null check, and the same holds for each typed lookup below.
      LinearLayout bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.btnCloseMovieDetail;
      ImageButton btnCloseMovieDetail = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseMovieDetail == null) {
        break missingId;
      }

      id = R.id.btnClosePlayer;
      ImageButton btnClosePlayer = ViewBindings.findChildViewById(rootView, id);
      if (btnClosePlayer == null) {
        break missingId;
      }

      id = R.id.btnCloseSeriesDetail;
      ImageButton btnCloseSeriesDetail = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseSeriesDetail == null) {
        break missingId;
      }

      id = R.id.btnDetailMoviePlay;
      Button btnDetailMoviePlay = ViewBindings.findChildViewById(rootView, id);
      if (btnDetailMoviePlay == null) {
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

      id = R.id.btnSearch;
      ImageButton btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.detailBackdrop;
      ImageView detailBackdrop = ViewBindings.findChildViewById(rootView, id);
      if (detailBackdrop == null) {
        break missingId;
      }

      id = R.id.detailMovieDescription;
      TextView detailMovieDescription = ViewBindings.findChildViewById(rootView, id);
      if (detailMovieDescription == null) {
        break missingId;
      }

      id = R.id.detailMovieDuration;
      TextView detailMovieDuration = ViewBindings.findChildViewById(rootView, id);
      if (detailMovieDuration == null) {
        break missingId;
      }

      id = R.id.detailMovieRating;
      TextView detailMovieRating = ViewBindings.findChildViewById(rootView, id);
      if (detailMovieRating == null) {
        break missingId;
      }

      id = R.id.detailMovieTitle;
      TextView detailMovieTitle = ViewBindings.findChildViewById(rootView, id);
      if (detailMovieTitle == null) {
        break missingId;
      }

      id = R.id.detailMovieYear;
      TextView detailMovieYear = ViewBindings.findChildViewById(rootView, id);
      if (detailMovieYear == null) {
        break missingId;
      }

      id = R.id.detailSeriesDescription;
      TextView detailSeriesDescription = ViewBindings.findChildViewById(rootView, id);
      if (detailSeriesDescription == null) {
        break missingId;
      }

      id = R.id.detailSeriesRating;
      TextView detailSeriesRating = ViewBindings.findChildViewById(rootView, id);
      if (detailSeriesRating == null) {
        break missingId;
      }

      id = R.id.detailSeriesTitle;
      TextView detailSeriesTitle = ViewBindings.findChildViewById(rootView, id);
      if (detailSeriesTitle == null) {
        break missingId;
      }

      id = R.id.detailSeriesYear;
      TextView detailSeriesYear = ViewBindings.findChildViewById(rootView, id);
      if (detailSeriesYear == null) {
        break missingId;
      }

      id = R.id.episodesLabel;
      TextView episodesLabel = ViewBindings.findChildViewById(rootView, id);
      if (episodesLabel == null) {
        break missingId;
      }

      id = R.id.episodesRecyclerView;
      RecyclerView episodesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (episodesRecyclerView == null) {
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

      id = R.id.heroGradientOverlay;
      // Because the declared type is View, this lookup can fail only when the id is absent, never
      // because of the view's class.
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

      id = R.id.movieDetailContainer;
      FrameLayout movieDetailContainer = ViewBindings.findChildViewById(rootView, id);
      if (movieDetailContainer == null) {
        break missingId;
      }

      id = R.id.navCatchup;
      LinearLayout navCatchup = ViewBindings.findChildViewById(rootView, id);
      if (navCatchup == null) {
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

      id = R.id.navSettings;
      LinearLayout navSettings = ViewBindings.findChildViewById(rootView, id);
      if (navSettings == null) {
        break missingId;
      }

      id = R.id.playerContainer;
      FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.seasonsRecyclerView;
      RecyclerView seasonsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (seasonsRecyclerView == null) {
        break missingId;
      }

      id = R.id.seriesBackdrop;
      ImageView seriesBackdrop = ViewBindings.findChildViewById(rootView, id);
      if (seriesBackdrop == null) {
        break missingId;
      }

      id = R.id.seriesDetailContainer;
      FrameLayout seriesDetailContainer = ViewBindings.findChildViewById(rootView, id);
      if (seriesDetailContainer == null) {
        break missingId;
      }

      id = R.id.trailerContainer;
      FrameLayout trailerContainer = ViewBindings.findChildViewById(rootView, id);
      if (trailerContainer == null) {
        break missingId;
      }

      // The last lookup: getting past its check means all 56 locals are non-null.
      id = R.id.trailerWebView;
      WebView trailerWebView = ViewBindings.findChildViewById(rootView, id);
      if (trailerWebView == null) {
        break missingId;
      }

      // Reached only with every local non-null, which is what backs the @NonNull on each field.
      // The cast of rootView is the one remaining check here, and it is not guarded by a test.
      return new ActivityHomeOldBinding((FrameLayout) rootView, bottomNavigation, btnCloseMovieDetail,
          btnClosePlayer, btnCloseSeriesDetail, btnDetailMoviePlay, btnLogout, btnMoreInfo,
          btnPlay, btnSearch, detailBackdrop, detailMovieDescription, detailMovieDuration,
          detailMovieRating, detailMovieTitle, detailMovieYear, detailSeriesDescription,
          detailSeriesRating, detailSeriesTitle, detailSeriesYear, episodesLabel,
          episodesRecyclerView, headerActionsContainer, headerLogo, headerOverlay,
          heroBannerContainer, heroCollapsedContent, heroCollapsedMeta, heroCollapsedTitle,
          heroContentOverlay, heroContentType, heroDescription, heroDotsContainer, heroDuration,
          heroGradientOverlay, heroMetaContainer, heroProgress, heroRating, heroTitle, heroViewPager,
          heroYear, liveTvProgress, liveTvRecyclerView, liveTvSection, mainScrollView,
          movieDetailContainer, navCatchup, navHome, navLiveTv, navSettings, playerContainer,
          playerView, seasonsRecyclerView, seriesBackdrop, seriesDetailContainer, trailerContainer,
          trailerWebView);
    }
    // Reached only after a break, so id is one of the resource ids looked up above.
    // getResourceName turns the raw integer into its package:type/entry name, so the message
    // identifies the view by the name it has in the layout, not by a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so neither inflate nor bind declares a throws clause. No binding
    // object exists when it is thrown, and callers receive only the exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
