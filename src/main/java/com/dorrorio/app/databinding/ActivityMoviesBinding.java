/*
 * Binds the views of the activity_movies layout to typed public fields, so callers reach them
 * without doing their own id lookups. Both inflate overloads build the view tree from
 * R.layout.activity_movies, may add it to a parent, and then pass the root to bind. bind looks up
 * each required id below that root in a fixed order and hands every result to the private
 * constructor, which only stores them. The only state is the set of final fields, each set once
 * and non-null whenever an instance exists. If any required id is absent, bind throws a
 * NullPointerException naming the first absent id instead of returning a partly filled binding.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Implements ViewBinding, so code written against that interface can still reach the root through
 * getRoot. An instance holds references only and changes nothing in the views. It stays meaningful
 * only while its view tree is in use, and binding the same root twice gives two sets of references
 * to the very same views.
 */
public final class ActivityMoviesBinding implements ViewBinding {
  /**
   * Kept private and typed FrameLayout because bind casts the root to that type, and getRoot is
   * its only way out. It is the view passed to bind itself, not a view found below it, so it is
   * the one field that no id lookup checks.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Fields come in threes per row prefix: a LinearLayout container, a ProgressBar and a
   * RecyclerView, each taken from the id that matches its name. Like every view field here, it is
   * public and final, so callers read it directly but can never point it at another view.
   */
  @NonNull
  public final LinearLayout actionMoviesContainer;

  /**
   * Bound by id exactly like its container. This class only stores the reference, so which of the
   * three views in a row is visible at any moment is left wholly to callers.
   */
  @NonNull
  public final ProgressBar actionMoviesProgress;

  /**
   * A RecyclerView lays out no items until the caller gives it a LayoutManager and an adapter. The
   * binding supplies the reference and sets up neither.
   */
  @NonNull
  public final RecyclerView actionMoviesRecyclerView;

  @NonNull
  public final LinearLayout adventureMoviesContainer;

  @NonNull
  public final ProgressBar adventureMoviesProgress;

  @NonNull
  public final RecyclerView adventureMoviesRecyclerView;

  @NonNull
  public final LinearLayout animationMoviesContainer;

  @NonNull
  public final ProgressBar animationMoviesProgress;

  @NonNull
  public final RecyclerView animationMoviesRecyclerView;

  /**
   * Held apart from the nav-prefixed fields further down. Each is its own lookup from the root,
   * and this class records no parent and child link between them.
   */
  @NonNull
  public final LinearLayout bottomNavigation;

  /**
   * Typed ImageButton, while btnMoreInfo and btnPlay are typed Button. Each field type has to
   * match the class of the view the layout gives that id, or the typed assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final ImageButton btnClosePlayer;

  @NonNull
  public final Button btnMoreInfo;

  @NonNull
  public final Button btnPlay;

  /**
   * A nested binding rather than a view. bind finds the view with id carouselSection and wraps it
   * with SectionCarousel3dBinding.bind, so the views of that section are reached through this
   * object's own fields instead of being repeated in this class.
   */
  @NonNull
  public final SectionCarousel3dBinding carouselSection;

  @NonNull
  public final LinearLayout comedyMoviesContainer;

  @NonNull
  public final ProgressBar comedyMoviesProgress;

  @NonNull
  public final RecyclerView comedyMoviesRecyclerView;

  @NonNull
  public final LinearLayout crimeMoviesContainer;

  @NonNull
  public final ProgressBar crimeMoviesProgress;

  @NonNull
  public final RecyclerView crimeMoviesRecyclerView;

  @NonNull
  public final LinearLayout disneyMoviesContainer;

  @NonNull
  public final ProgressBar disneyMoviesProgress;

  @NonNull
  public final RecyclerView disneyMoviesRecyclerView;

  @NonNull
  public final LinearLayout documentaryMoviesContainer;

  @NonNull
  public final ProgressBar documentaryMoviesProgress;

  @NonNull
  public final RecyclerView documentaryMoviesRecyclerView;

  @NonNull
  public final LinearLayout dramaMoviesContainer;

  @NonNull
  public final ProgressBar dramaMoviesProgress;

  @NonNull
  public final RecyclerView dramaMoviesRecyclerView;

  @NonNull
  public final LinearLayout familyMoviesContainer;

  @NonNull
  public final ProgressBar familyMoviesProgress;

  @NonNull
  public final RecyclerView familyMoviesRecyclerView;

  @NonNull
  public final LinearLayout fantasyMoviesContainer;

  @NonNull
  public final ProgressBar fantasyMoviesProgress;

  @NonNull
  public final RecyclerView fantasyMoviesRecyclerView;

  @NonNull
  public final LinearLayout fourKMoviesContainer;

  @NonNull
  public final ProgressBar fourKMoviesProgress;

  @NonNull
  public final RecyclerView fourKMoviesRecyclerView;

  @NonNull
  public final ImageView headerLogo;

  @NonNull
  public final FrameLayout headerOverlay;

  /**
   * All sixteen hero-prefixed fields are found by id straight from the root, not by searching
   * inside this container. The references therefore stay the same whatever nesting the layout
   * gives those views, as long as each id stays unique.
   */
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

  /**
   * Found like any other LinearLayout. Views inside it get no fields of their own here, so code
   * that needs them has to go through this container.
   */
  @NonNull
  public final LinearLayout heroDotsContainer;

  @NonNull
  public final TextView heroDuration;

  /**
   * Typed as plain View, so only View methods are available on it without a cast. Any View
   * subclass in the layout satisfies this lookup, because the assignment in bind has nothing
   * narrower to check.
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
   * A ViewPager2 shows no pages until an adapter is set on it. The binding only hands over the
   * reference and sets no adapter.
   */
  @NonNull
  public final ViewPager2 heroViewPager;

  @NonNull
  public final TextView heroYear;

  @NonNull
  public final LinearLayout historyMoviesContainer;

  @NonNull
  public final ProgressBar historyMoviesProgress;

  @NonNull
  public final RecyclerView historyMoviesRecyclerView;

  @NonNull
  public final LinearLayout horrorMoviesContainer;

  @NonNull
  public final ProgressBar horrorMoviesProgress;

  @NonNull
  public final RecyclerView horrorMoviesRecyclerView;

  /**
   * A ScrollView can hold only one direct child. bind takes it as a reference and finds every
   * other view from the root, so no lookup depends on the views it contains.
   */
  @NonNull
  public final ScrollView mainScrollView;

  @NonNull
  public final LinearLayout mysteryMoviesContainer;

  @NonNull
  public final ProgressBar mysteryMoviesProgress;

  @NonNull
  public final RecyclerView mysteryMoviesRecyclerView;

  /**
   * One of eleven nav-prefixed LinearLayouts, and each is a required lookup of its own. Removing
   * any one of them from the layout makes bind throw instead of leaving the field null.
   */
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

  /**
   * Uses the same container, progress and RecyclerView triple as the genre rows, but under the
   * prefix newRelease with no Movies part.
   */
  @NonNull
  public final LinearLayout newReleaseContainer;

  @NonNull
  public final ProgressBar newReleaseProgress;

  @NonNull
  public final RecyclerView newReleaseRecyclerView;

  /**
   * A FrameLayout kept separate from playerView. Both are independent required lookups, so each
   * must exist in the layout under its own id.
   */
  @NonNull
  public final FrameLayout playerContainer;

  /**
   * A Media3 PlayerView shows nothing until a Player is attached to it with setPlayer. The binding
   * does not attach one.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final LinearLayout romanceMoviesContainer;

  @NonNull
  public final ProgressBar romanceMoviesProgress;

  @NonNull
  public final RecyclerView romanceMoviesRecyclerView;

  @NonNull
  public final LinearLayout scifiMoviesContainer;

  @NonNull
  public final ProgressBar scifiMoviesProgress;

  @NonNull
  public final RecyclerView scifiMoviesRecyclerView;

  /**
   * Typed as the app's ScrollingBannerView. The view carrying this id must be that class or a
   * subclass of it, or the typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ScrollingBannerView scrollingBanner;

  @NonNull
  public final LinearLayout thrillerMoviesContainer;

  @NonNull
  public final ProgressBar thrillerMoviesProgress;

  @NonNull
  public final RecyclerView thrillerMoviesRecyclerView;

  @NonNull
  public final LinearLayout trendingMoviesContainer;

  @NonNull
  public final ProgressBar trendingMoviesProgress;

  @NonNull
  public final RecyclerView trendingMoviesRecyclerView;

  @NonNull
  public final LinearLayout warMoviesContainer;

  @NonNull
  public final ProgressBar warMoviesProgress;

  @NonNull
  public final RecyclerView warMoviesRecyclerView;

  @NonNull
  public final LinearLayout westernMoviesContainer;

  @NonNull
  public final ProgressBar westernMoviesProgress;

  @NonNull
  public final RecyclerView westernMoviesRecyclerView;

  /**
   * Private, so only bind can create instances, and bind calls it only after every lookup has
   * passed. The constructor checks nothing itself and just stores its 102 arguments, the root
   * first and the rest in field order.
   */
  private ActivityMoviesBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout actionMoviesContainer, @NonNull ProgressBar actionMoviesProgress,
      @NonNull RecyclerView actionMoviesRecyclerView,
      @NonNull LinearLayout adventureMoviesContainer, @NonNull ProgressBar adventureMoviesProgress,
      @NonNull RecyclerView adventureMoviesRecyclerView,
      @NonNull LinearLayout animationMoviesContainer,
      @NonNull ProgressBar animationMoviesProgress, @NonNull RecyclerView animationMoviesRecyclerView,
      @NonNull LinearLayout bottomNavigation, @NonNull ImageButton btnClosePlayer,
      @NonNull Button btnMoreInfo, @NonNull Button btnPlay,
      @NonNull SectionCarousel3dBinding carouselSection,
      @NonNull LinearLayout comedyMoviesContainer, @NonNull ProgressBar comedyMoviesProgress,
      @NonNull RecyclerView comedyMoviesRecyclerView, @NonNull LinearLayout crimeMoviesContainer,
      @NonNull ProgressBar crimeMoviesProgress, @NonNull RecyclerView crimeMoviesRecyclerView,
      @NonNull LinearLayout disneyMoviesContainer, @NonNull ProgressBar disneyMoviesProgress,
      @NonNull RecyclerView disneyMoviesRecyclerView,
      @NonNull LinearLayout documentaryMoviesContainer,
      @NonNull ProgressBar documentaryMoviesProgress,
      @NonNull RecyclerView documentaryMoviesRecyclerView,
      @NonNull LinearLayout dramaMoviesContainer, @NonNull ProgressBar dramaMoviesProgress,
      @NonNull RecyclerView dramaMoviesRecyclerView,
      @NonNull LinearLayout familyMoviesContainer, @NonNull ProgressBar familyMoviesProgress,
      @NonNull RecyclerView familyMoviesRecyclerView,
      @NonNull LinearLayout fantasyMoviesContainer, @NonNull ProgressBar fantasyMoviesProgress,
      @NonNull RecyclerView fantasyMoviesRecyclerView,
      @NonNull LinearLayout fourKMoviesContainer, @NonNull ProgressBar fourKMoviesProgress,
      @NonNull RecyclerView fourKMoviesRecyclerView, @NonNull ImageView headerLogo,
      @NonNull FrameLayout headerOverlay, @NonNull FrameLayout heroBannerContainer,
      @NonNull LinearLayout heroCollapsedContent, @NonNull TextView heroCollapsedMeta,
      @NonNull TextView heroCollapsedTitle, @NonNull LinearLayout heroContentOverlay,
      @NonNull TextView heroContentType, @NonNull TextView heroDescription,
      @NonNull LinearLayout heroDotsContainer, @NonNull TextView heroDuration,
      @NonNull View heroGradientOverlay, @NonNull LinearLayout heroMetaContainer,
      @NonNull ProgressBar heroProgress, @NonNull TextView heroRating,
      @NonNull TextView heroTitle, @NonNull ViewPager2 heroViewPager,
      @NonNull TextView heroYear, @NonNull LinearLayout historyMoviesContainer,
      @NonNull ProgressBar historyMoviesProgress, @NonNull RecyclerView historyMoviesRecyclerView,
      @NonNull LinearLayout horrorMoviesContainer, @NonNull ProgressBar horrorMoviesProgress,
      @NonNull RecyclerView horrorMoviesRecyclerView, @NonNull ScrollView mainScrollView,
      @NonNull LinearLayout mysteryMoviesContainer, @NonNull ProgressBar mysteryMoviesProgress,
      @NonNull RecyclerView mysteryMoviesRecyclerView, @NonNull LinearLayout navCatchup,
      @NonNull LinearLayout navExit, @NonNull LinearLayout navFavorites,
      @NonNull LinearLayout navHome, @NonNull LinearLayout navLiveTv,
      @NonNull LinearLayout navMovies, @NonNull LinearLayout navMultiview,
      @NonNull LinearLayout navSearch, @NonNull LinearLayout navSettings,
      @NonNull LinearLayout navTvShows, @NonNull LinearLayout navUpdate,
      @NonNull LinearLayout newReleaseContainer, @NonNull ProgressBar newReleaseProgress,
      @NonNull RecyclerView newReleaseRecyclerView, @NonNull FrameLayout playerContainer,
      @NonNull PlayerView playerView, @NonNull LinearLayout romanceMoviesContainer,
      @NonNull ProgressBar romanceMoviesProgress, @NonNull RecyclerView romanceMoviesRecyclerView,
      @NonNull LinearLayout scifiMoviesContainer, @NonNull ProgressBar scifiMoviesProgress,
      @NonNull RecyclerView scifiMoviesRecyclerView, @NonNull ScrollingBannerView scrollingBanner,
      @NonNull LinearLayout thrillerMoviesContainer, @NonNull ProgressBar thrillerMoviesProgress,
      @NonNull RecyclerView thrillerMoviesRecyclerView,
      @NonNull LinearLayout trendingMoviesContainer, @NonNull ProgressBar trendingMoviesProgress,
      @NonNull RecyclerView trendingMoviesRecyclerView,
      @NonNull LinearLayout warMoviesContainer, @NonNull ProgressBar warMoviesProgress,
      @NonNull RecyclerView warMoviesRecyclerView,
      @NonNull LinearLayout westernMoviesContainer, @NonNull ProgressBar westernMoviesProgress,
      @NonNull RecyclerView westernMoviesRecyclerView) {
    // Plain assignments. Every field is final, so this is the only place each one is set, and
    // leaving any field unassigned here would fail to compile.
    this.rootView = rootView;
    this.actionMoviesContainer = actionMoviesContainer;
    this.actionMoviesProgress = actionMoviesProgress;
    this.actionMoviesRecyclerView = actionMoviesRecyclerView;
    this.adventureMoviesContainer = adventureMoviesContainer;
    this.adventureMoviesProgress = adventureMoviesProgress;
    this.adventureMoviesRecyclerView = adventureMoviesRecyclerView;
    this.animationMoviesContainer = animationMoviesContainer;
    this.animationMoviesProgress = animationMoviesProgress;
    this.animationMoviesRecyclerView = animationMoviesRecyclerView;
    this.bottomNavigation = bottomNavigation;
    this.btnClosePlayer = btnClosePlayer;
    this.btnMoreInfo = btnMoreInfo;
    this.btnPlay = btnPlay;
    this.carouselSection = carouselSection;
    this.comedyMoviesContainer = comedyMoviesContainer;
    this.comedyMoviesProgress = comedyMoviesProgress;
    this.comedyMoviesRecyclerView = comedyMoviesRecyclerView;
    this.crimeMoviesContainer = crimeMoviesContainer;
    this.crimeMoviesProgress = crimeMoviesProgress;
    this.crimeMoviesRecyclerView = crimeMoviesRecyclerView;
    this.disneyMoviesContainer = disneyMoviesContainer;
    this.disneyMoviesProgress = disneyMoviesProgress;
    this.disneyMoviesRecyclerView = disneyMoviesRecyclerView;
    this.documentaryMoviesContainer = documentaryMoviesContainer;
    this.documentaryMoviesProgress = documentaryMoviesProgress;
    this.documentaryMoviesRecyclerView = documentaryMoviesRecyclerView;
    this.dramaMoviesContainer = dramaMoviesContainer;
    this.dramaMoviesProgress = dramaMoviesProgress;
    this.dramaMoviesRecyclerView = dramaMoviesRecyclerView;
    this.familyMoviesContainer = familyMoviesContainer;
    this.familyMoviesProgress = familyMoviesProgress;
    this.familyMoviesRecyclerView = familyMoviesRecyclerView;
    this.fantasyMoviesContainer = fantasyMoviesContainer;
    this.fantasyMoviesProgress = fantasyMoviesProgress;
    this.fantasyMoviesRecyclerView = fantasyMoviesRecyclerView;
    this.fourKMoviesContainer = fourKMoviesContainer;
    this.fourKMoviesProgress = fourKMoviesProgress;
    this.fourKMoviesRecyclerView = fourKMoviesRecyclerView;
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
    this.historyMoviesContainer = historyMoviesContainer;
    this.historyMoviesProgress = historyMoviesProgress;
    this.historyMoviesRecyclerView = historyMoviesRecyclerView;
    this.horrorMoviesContainer = horrorMoviesContainer;
    this.horrorMoviesProgress = horrorMoviesProgress;
    this.horrorMoviesRecyclerView = horrorMoviesRecyclerView;
    this.mainScrollView = mainScrollView;
    this.mysteryMoviesContainer = mysteryMoviesContainer;
    this.mysteryMoviesProgress = mysteryMoviesProgress;
    this.mysteryMoviesRecyclerView = mysteryMoviesRecyclerView;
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
    this.newReleaseContainer = newReleaseContainer;
    this.newReleaseProgress = newReleaseProgress;
    this.newReleaseRecyclerView = newReleaseRecyclerView;
    this.playerContainer = playerContainer;
    this.playerView = playerView;
    this.romanceMoviesContainer = romanceMoviesContainer;
    this.romanceMoviesProgress = romanceMoviesProgress;
    this.romanceMoviesRecyclerView = romanceMoviesRecyclerView;
    this.scifiMoviesContainer = scifiMoviesContainer;
    this.scifiMoviesProgress = scifiMoviesProgress;
    this.scifiMoviesRecyclerView = scifiMoviesRecyclerView;
    this.scrollingBanner = scrollingBanner;
    this.thrillerMoviesContainer = thrillerMoviesContainer;
    this.thrillerMoviesProgress = thrillerMoviesProgress;
    this.thrillerMoviesRecyclerView = thrillerMoviesRecyclerView;
    this.trendingMoviesContainer = trendingMoviesContainer;
    this.trendingMoviesProgress = trendingMoviesProgress;
    this.trendingMoviesRecyclerView = trendingMoviesRecyclerView;
    this.warMoviesContainer = warMoviesContainer;
    this.warMoviesProgress = warMoviesProgress;
    this.warMoviesRecyclerView = warMoviesRecyclerView;
    this.westernMoviesContainer = westernMoviesContainer;
    this.westernMoviesProgress = westernMoviesProgress;
    this.westernMoviesRecyclerView = westernMoviesRecyclerView;
  }

  /**
   * The return type narrows ViewBinding's View to FrameLayout, so callers get the root's concrete
   * type without casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    // This is the view given to bind. When the binding comes from inflate, it is the freshly
    // inflated layout root, and never the parent it was added to.
    return rootView;
  }

  /**
   * Inflates with no parent. With a null parent the root's layout_ attributes have no parent
   * LayoutParams to be resolved against, so they do not take effect until the view is added
   * somewhere.
   */
  @NonNull
  public static ActivityMoviesBinding inflate(@NonNull LayoutInflater inflater) {
    // The same as passing a null parent and false. With attachToParent false, the null parent is
    // never dereferenced.
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent lets LayoutInflater build the root's LayoutParams from its layout_ attributes
   * even though attaching is done separately. A true attachToParent needs a non-null parent,
   * because parent.addView is then called on it.
   */
  @NonNull
  public static ActivityMoviesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than
    // parent. bind needs that root, which is why adding to parent is done as a separate step just
    // below.
    View root = inflater.inflate(R.layout.activity_movies, parent, false);
    if (attachToParent) {
      // addView with one argument keeps the LayoutParams already on the view, which were generated
      // from parent during inflation. The result therefore matches what attaching during inflation
      // would give.
      parent.addView(root);
    }
    // bind runs after the view has been added. If bind throws, the view is already a child of
    // parent and stays there.
    return bind(root);
  }

  /**
   * Builds a binding over an existing view tree, for example one inflated elsewhere. Each lookup
   * goes through ViewBindings.findChildViewById, which searches the descendants of rootView but
   * not rootView itself, so an id placed on the root view would not be found. If rootView is not a
   * ViewGroup, every lookup returns null, and the very first one, actionMoviesContainer, breaks
   * out.
   */
  @NonNull
  public static ActivityMoviesBinding bind(@NonNull View rootView) {
    // The first view that is not found leaves the block; its id names it in the exception.
    int id;
    // id is declared outside the labeled block, so it still holds the last attempted id after a
    // break. The block is left either by the return at its end or by a break, and never by falling
    // through.
    missingId: {
      // Lookups run in field order, so only the first missing id in that order is reported. For
      // example, with both heroTitle and navHome absent, the message names heroTitle and navHome
      // is never checked.
      id = R.id.actionMoviesContainer;
      // findChildViewById is generic, so its result is cast to LinearLayout at this assignment. A
      // view of another class under this id throws ClassCastException here rather than the
      // NullPointerException at the end, and the same holds for every typed lookup that follows.
      LinearLayout actionMoviesContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionMoviesContainer == null) {
        break missingId;
      }

      id = R.id.actionMoviesProgress;
      // If the layout repeats an id, the search goes through the root's children in order, depth
      // first within each. The first match is returned, and the others cannot be reached through
      // this binding.
      ProgressBar actionMoviesProgress = ViewBindings.findChildViewById(rootView, id);
      if (actionMoviesProgress == null) {
        break missingId;
      }

      id = R.id.actionMoviesRecyclerView;
      RecyclerView actionMoviesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (actionMoviesRecyclerView == null) {
        break missingId;
      }

      id = R.id.adventureMoviesContainer;
      LinearLayout adventureMoviesContainer = ViewBindings.findChildViewById(rootView, id);
      if (adventureMoviesContainer == null) {
        break missingId;
      }

      id = R.id.adventureMoviesProgress;
      ProgressBar adventureMoviesProgress = ViewBindings.findChildViewById(rootView, id);
      if (adventureMoviesProgress == null) {
        break missingId;
      }

      id = R.id.adventureMoviesRecyclerView;
      RecyclerView adventureMoviesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (adventureMoviesRecyclerView == null) {
        break missingId;
      }

      id = R.id.animationMoviesContainer;
      LinearLayout animationMoviesContainer = ViewBindings.findChildViewById(rootView, id);
      if (animationMoviesContainer == null) {
        break missingId;
      }

      id = R.id.animationMoviesProgress;
      ProgressBar animationMoviesProgress = ViewBindings.findChildViewById(rootView, id);
      if (animationMoviesProgress == null) {
        break missingId;
      }

      id = R.id.animationMoviesRecyclerView;
      RecyclerView animationMoviesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (animationMoviesRecyclerView == null) {
        break missingId;
      }

      // Required like every other lookup, even though it is independent of the row views checked
      // before it. A layout variant without it fails here.
      id = R.id.bottomNavigation;
      LinearLayout bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.btnClosePlayer;
      ImageButton btnClosePlayer = ViewBindings.findChildViewById(rootView, id);
      if (btnClosePlayer == null) {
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

      // Found as a plain View, since it is not stored directly but wrapped into its own binding on
      // the next step. No cast can fail for this lookup.
      id = R.id.carouselSection;
      View carouselSection = ViewBindings.findChildViewById(rootView, id);
      if (carouselSection == null) {
        break missingId;
      }
      // SectionCarousel3dBinding.bind runs before the remaining lookups. Anything it throws leaves
      // this method at once, skips every lookup after it, and never reaches the message built at
      // the end.
      SectionCarousel3dBinding binding_carouselSection = SectionCarousel3dBinding.bind(carouselSection);

      id = R.id.comedyMoviesContainer;
      LinearLayout comedyMoviesContainer = ViewBindings.findChildViewById(rootView, id);
      if (comedyMoviesContainer == null) {
        break missingId;
      }

      id = R.id.comedyMoviesProgress;
      ProgressBar comedyMoviesProgress = ViewBindings.findChildViewById(rootView, id);
      if (comedyMoviesProgress == null) {
        break missingId;
      }

      id = R.id.comedyMoviesRecyclerView;
      RecyclerView comedyMoviesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (comedyMoviesRecyclerView == null) {
        break missingId;
      }

      id = R.id.crimeMoviesContainer;
      LinearLayout crimeMoviesContainer = ViewBindings.findChildViewById(rootView, id);
      if (crimeMoviesContainer == null) {
        break missingId;
      }

      id = R.id.crimeMoviesProgress;
      ProgressBar crimeMoviesProgress = ViewBindings.findChildViewById(rootView, id);
      if (crimeMoviesProgress == null) {
        break missingId;
      }

      id = R.id.crimeMoviesRecyclerView;
      RecyclerView crimeMoviesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (crimeMoviesRecyclerView == null) {
        break missingId;
      }

      id = R.id.disneyMoviesContainer;
      LinearLayout disneyMoviesContainer = ViewBindings.findChildViewById(rootView, id);
      if (disneyMoviesContainer == null) {
        break missingId;
      }

      id = R.id.disneyMoviesProgress;
      ProgressBar disneyMoviesProgress = ViewBindings.findChildViewById(rootView, id);
      if (disneyMoviesProgress == null) {
        break missingId;
      }

      id = R.id.disneyMoviesRecyclerView;
      RecyclerView disneyMoviesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (disneyMoviesRecyclerView == null) {
        break missingId;
      }

      id = R.id.documentaryMoviesContainer;
      LinearLayout documentaryMoviesContainer = ViewBindings.findChildViewById(rootView, id);
      if (documentaryMoviesContainer == null) {
        break missingId;
      }

      id = R.id.documentaryMoviesProgress;
      ProgressBar documentaryMoviesProgress = ViewBindings.findChildViewById(rootView, id);
      if (documentaryMoviesProgress == null) {
        break missingId;
      }

      id = R.id.documentaryMoviesRecyclerView;
      RecyclerView documentaryMoviesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (documentaryMoviesRecyclerView == null) {
        break missingId;
      }

      id = R.id.dramaMoviesContainer;
      LinearLayout dramaMoviesContainer = ViewBindings.findChildViewById(rootView, id);
      if (dramaMoviesContainer == null) {
        break missingId;
      }

      id = R.id.dramaMoviesProgress;
      ProgressBar dramaMoviesProgress = ViewBindings.findChildViewById(rootView, id);
      if (dramaMoviesProgress == null) {
        break missingId;
      }

      id = R.id.dramaMoviesRecyclerView;
      RecyclerView dramaMoviesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (dramaMoviesRecyclerView == null) {
        break missingId;
      }

      id = R.id.familyMoviesContainer;
      LinearLayout familyMoviesContainer = ViewBindings.findChildViewById(rootView, id);
      if (familyMoviesContainer == null) {
        break missingId;
      }

      id = R.id.familyMoviesProgress;
      ProgressBar familyMoviesProgress = ViewBindings.findChildViewById(rootView, id);
      if (familyMoviesProgress == null) {
        break missingId;
      }

      id = R.id.familyMoviesRecyclerView;
      RecyclerView familyMoviesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (familyMoviesRecyclerView == null) {
        break missingId;
      }

      id = R.id.fantasyMoviesContainer;
      LinearLayout fantasyMoviesContainer = ViewBindings.findChildViewById(rootView, id);
      if (fantasyMoviesContainer == null) {
        break missingId;
      }

      id = R.id.fantasyMoviesProgress;
      ProgressBar fantasyMoviesProgress = ViewBindings.findChildViewById(rootView, id);
      if (fantasyMoviesProgress == null) {
        break missingId;
      }

      id = R.id.fantasyMoviesRecyclerView;
      RecyclerView fantasyMoviesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (fantasyMoviesRecyclerView == null) {
        break missingId;
      }

      id = R.id.fourKMoviesContainer;
      LinearLayout fourKMoviesContainer = ViewBindings.findChildViewById(rootView, id);
      if (fourKMoviesContainer == null) {
        break missingId;
      }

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
      // The target type is View, so no cast can fail for this id, and only the id's absence can
      // stop bind here.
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
      // Only the reference is taken. Pages, the adapter and any page callbacks come from the
      // caller after bind returns.
      ViewPager2 heroViewPager = ViewBindings.findChildViewById(rootView, id);
      if (heroViewPager == null) {
        break missingId;
      }

      id = R.id.heroYear;
      TextView heroYear = ViewBindings.findChildViewById(rootView, id);
      if (heroYear == null) {
        break missingId;
      }

      id = R.id.historyMoviesContainer;
      LinearLayout historyMoviesContainer = ViewBindings.findChildViewById(rootView, id);
      if (historyMoviesContainer == null) {
        break missingId;
      }

      id = R.id.historyMoviesProgress;
      ProgressBar historyMoviesProgress = ViewBindings.findChildViewById(rootView, id);
      if (historyMoviesProgress == null) {
        break missingId;
      }

      id = R.id.historyMoviesRecyclerView;
      RecyclerView historyMoviesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (historyMoviesRecyclerView == null) {
        break missingId;
      }

      id = R.id.horrorMoviesContainer;
      LinearLayout horrorMoviesContainer = ViewBindings.findChildViewById(rootView, id);
      if (horrorMoviesContainer == null) {
        break missingId;
      }

      id = R.id.horrorMoviesProgress;
      ProgressBar horrorMoviesProgress = ViewBindings.findChildViewById(rootView, id);
      if (horrorMoviesProgress == null) {
        break missingId;
      }

      id = R.id.horrorMoviesRecyclerView;
      RecyclerView horrorMoviesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (horrorMoviesRecyclerView == null) {
        break missingId;
      }

      id = R.id.mainScrollView;
      // Found from the root like the rest. Later lookups still search the whole tree below the
      // root, not only the inside of this ScrollView.
      ScrollView mainScrollView = ViewBindings.findChildViewById(rootView, id);
      if (mainScrollView == null) {
        break missingId;
      }

      id = R.id.mysteryMoviesContainer;
      LinearLayout mysteryMoviesContainer = ViewBindings.findChildViewById(rootView, id);
      if (mysteryMoviesContainer == null) {
        break missingId;
      }

      id = R.id.mysteryMoviesProgress;
      ProgressBar mysteryMoviesProgress = ViewBindings.findChildViewById(rootView, id);
      if (mysteryMoviesProgress == null) {
        break missingId;
      }

      id = R.id.mysteryMoviesRecyclerView;
      RecyclerView mysteryMoviesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (mysteryMoviesRecyclerView == null) {
        break missingId;
      }

      // The order of these nav lookups decides which one a missing-id error names. It follows the
      // field order, not the order the views take on screen.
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

      id = R.id.newReleaseContainer;
      LinearLayout newReleaseContainer = ViewBindings.findChildViewById(rootView, id);
      if (newReleaseContainer == null) {
        break missingId;
      }

      id = R.id.newReleaseProgress;
      ProgressBar newReleaseProgress = ViewBindings.findChildViewById(rootView, id);
      if (newReleaseProgress == null) {
        break missingId;
      }

      id = R.id.newReleaseRecyclerView;
      RecyclerView newReleaseRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (newReleaseRecyclerView == null) {
        break missingId;
      }

      id = R.id.playerContainer;
      FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.playerView;
      // Required even for callers that never play anything. A layout without a PlayerView under
      // this id makes bind throw, and a view of another class under it throws ClassCastException
      // instead.
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.romanceMoviesContainer;
      LinearLayout romanceMoviesContainer = ViewBindings.findChildViewById(rootView, id);
      if (romanceMoviesContainer == null) {
        break missingId;
      }

      id = R.id.romanceMoviesProgress;
      ProgressBar romanceMoviesProgress = ViewBindings.findChildViewById(rootView, id);
      if (romanceMoviesProgress == null) {
        break missingId;
      }

      id = R.id.romanceMoviesRecyclerView;
      RecyclerView romanceMoviesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (romanceMoviesRecyclerView == null) {
        break missingId;
      }

      id = R.id.scifiMoviesContainer;
      LinearLayout scifiMoviesContainer = ViewBindings.findChildViewById(rootView, id);
      if (scifiMoviesContainer == null) {
        break missingId;
      }

      id = R.id.scifiMoviesProgress;
      ProgressBar scifiMoviesProgress = ViewBindings.findChildViewById(rootView, id);
      if (scifiMoviesProgress == null) {
        break missingId;
      }

      id = R.id.scifiMoviesRecyclerView;
      RecyclerView scifiMoviesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (scifiMoviesRecyclerView == null) {
        break missingId;
      }

      id = R.id.scrollingBanner;
      // A view with this id that is not a ScrollingBannerView throws ClassCastException at this
      // assignment, ahead of the missing-id path.
      ScrollingBannerView scrollingBanner = ViewBindings.findChildViewById(rootView, id);
      if (scrollingBanner == null) {
        break missingId;
      }

      id = R.id.thrillerMoviesContainer;
      LinearLayout thrillerMoviesContainer = ViewBindings.findChildViewById(rootView, id);
      if (thrillerMoviesContainer == null) {
        break missingId;
      }

      id = R.id.thrillerMoviesProgress;
      ProgressBar thrillerMoviesProgress = ViewBindings.findChildViewById(rootView, id);
      if (thrillerMoviesProgress == null) {
        break missingId;
      }

      id = R.id.thrillerMoviesRecyclerView;
      RecyclerView thrillerMoviesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (thrillerMoviesRecyclerView == null) {
        break missingId;
      }

      id = R.id.trendingMoviesContainer;
      LinearLayout trendingMoviesContainer = ViewBindings.findChildViewById(rootView, id);
      if (trendingMoviesContainer == null) {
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

      id = R.id.warMoviesContainer;
      LinearLayout warMoviesContainer = ViewBindings.findChildViewById(rootView, id);
      if (warMoviesContainer == null) {
        break missingId;
      }

      id = R.id.warMoviesProgress;
      ProgressBar warMoviesProgress = ViewBindings.findChildViewById(rootView, id);
      if (warMoviesProgress == null) {
        break missingId;
      }

      id = R.id.warMoviesRecyclerView;
      RecyclerView warMoviesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (warMoviesRecyclerView == null) {
        break missingId;
      }

      id = R.id.westernMoviesContainer;
      LinearLayout westernMoviesContainer = ViewBindings.findChildViewById(rootView, id);
      if (westernMoviesContainer == null) {
        break missingId;
      }

      id = R.id.westernMoviesProgress;
      ProgressBar westernMoviesProgress = ViewBindings.findChildViewById(rootView, id);
      if (westernMoviesProgress == null) {
        break missingId;
      }

      // The final lookup. Passing it is the only way to reach the constructor call below.
      id = R.id.westernMoviesRecyclerView;
      RecyclerView westernMoviesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (westernMoviesRecyclerView == null) {
        break missingId;
      }

      // The cast to FrameLayout runs only after every lookup has passed, so a root of another
      // class fails with ClassCastException and not with the missing-id message. These arguments
      // must stay in the constructor's order. Many neighbors share a type, such as LinearLayout,
      // ProgressBar and RecyclerView, so swapping two of them still compiles and silently binds
      // fields to the wrong views.
      return new ActivityMoviesBinding((FrameLayout) rootView, actionMoviesContainer,
          actionMoviesProgress, actionMoviesRecyclerView, adventureMoviesContainer,
          adventureMoviesProgress, adventureMoviesRecyclerView, animationMoviesContainer,
          animationMoviesProgress, animationMoviesRecyclerView, bottomNavigation, btnClosePlayer,
          btnMoreInfo, btnPlay, binding_carouselSection, comedyMoviesContainer,
          comedyMoviesProgress, comedyMoviesRecyclerView, crimeMoviesContainer,
          crimeMoviesProgress, crimeMoviesRecyclerView, disneyMoviesContainer,
          disneyMoviesProgress, disneyMoviesRecyclerView, documentaryMoviesContainer,
          documentaryMoviesProgress, documentaryMoviesRecyclerView, dramaMoviesContainer,
          dramaMoviesProgress, dramaMoviesRecyclerView, familyMoviesContainer,
          familyMoviesProgress, familyMoviesRecyclerView, fantasyMoviesContainer,
          fantasyMoviesProgress, fantasyMoviesRecyclerView, fourKMoviesContainer,
          fourKMoviesProgress, fourKMoviesRecyclerView, headerLogo, headerOverlay,
          heroBannerContainer, heroCollapsedContent, heroCollapsedMeta, heroCollapsedTitle,
          heroContentOverlay, heroContentType, heroDescription, heroDotsContainer, heroDuration,
          heroGradientOverlay, heroMetaContainer, heroProgress, heroRating, heroTitle,
          heroViewPager, heroYear, historyMoviesContainer, historyMoviesProgress,
          historyMoviesRecyclerView, horrorMoviesContainer, horrorMoviesProgress,
          horrorMoviesRecyclerView, mainScrollView, mysteryMoviesContainer, mysteryMoviesProgress,
          mysteryMoviesRecyclerView, navCatchup, navExit, navFavorites, navHome, navLiveTv,
          navMovies, navMultiview, navSearch, navSettings, navTvShows, navUpdate,
          newReleaseContainer, newReleaseProgress, newReleaseRecyclerView, playerContainer,
          playerView, romanceMoviesContainer, romanceMoviesProgress, romanceMoviesRecyclerView,
          scifiMoviesContainer, scifiMoviesProgress, scifiMoviesRecyclerView, scrollingBanner,
          thrillerMoviesContainer, thrillerMoviesProgress, thrillerMoviesRecyclerView,
          trendingMoviesContainer, trendingMoviesProgress, trendingMoviesRecyclerView,
          warMoviesContainer, warMoviesProgress, warMoviesRecyclerView, westernMoviesContainer,
          westernMoviesProgress, westernMoviesRecyclerView);
    }
    // Reached only through a break, with id holding the id whose lookup returned null.
    // getResourceName gives the full name in package:type/entry form, so the message ends with
    // something like :id/heroTitle, which reads more clearly in a crash log than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here keeps the non-null promise on every field. bind either returns a binding with
    // all fields set or throws, and never returns one with some views missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
