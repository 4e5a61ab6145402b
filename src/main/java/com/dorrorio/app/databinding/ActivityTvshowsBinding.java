/*
 * Turns the activity_tvshows layout resource into one object holding typed references to its
 * views, so callers reach each view through a field instead of repeated id lookups. Callers either
 * call inflate, which builds the view tree from the layout and then binds it, or call bind on a
 * tree that is already inflated. Binding looks up every required id below the root. It stops at
 * the first id that is absent and throws; only when all are present does it call the private
 * constructor, which stores each reference in a final field. The included carousel section is
 * bound through its own binding class and stored as that object rather than as a view.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.dorrorio.app.R;
import com.dorrorio.app.widget.ScrollingBannerView;

/**
 * Instances exist only through bind, directly or via inflate, because the constructor is private,
 * so each public field was found in the tree before the object was made. The object holds strong
 * references to every bound view, so keeping it alive keeps the whole view tree alive as well.
 */
public final class ActivityTvshowsBinding implements ViewBinding {
  /**
   * The top of the tree, kept private and exposed only through getRoot. It is the same object that
   * was passed to bind, cast to FrameLayout. The layout's outermost element must therefore be a
   * FrameLayout, or bind fails with a ClassCastException before any binding is returned.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Many fields come in groups of three sharing a prefix: a LinearLayout ending in Container, a
   * ProgressBar ending in Progress and a RecyclerView ending in RecyclerView. The fields, the
   * constructor parameters, the assignments and the lookups in bind all follow the same
   * alphabetical order by id. That shared order is what lets the positional constructor call match
   * each argument to the right field.
   */
  @NonNull
  public final LinearLayout actionAdventureContainer;

  @NonNull
  public final ProgressBar actionAdventureProgress;

  /**
   * The static type is RecyclerView, so the lookup in bind casts whatever view carries this id to
   * RecyclerView. If the layout element under this id were some other class, bind would fail with
   * a ClassCastException instead of the missing-view NullPointerException.
   */
  @NonNull
  public final RecyclerView actionAdventureRecyclerView;

  @NonNull
  public final LinearLayout actionContainer;

  @NonNull
  public final ProgressBar actionProgress;

  @NonNull
  public final RecyclerView actionRecyclerView;

  @NonNull
  public final LinearLayout adventureContainer;

  @NonNull
  public final ProgressBar adventureProgress;

  @NonNull
  public final RecyclerView adventureRecyclerView;

  @NonNull
  public final LinearLayout animationContainer;

  @NonNull
  public final ProgressBar animationProgress;

  @NonNull
  public final RecyclerView animationRecyclerView;

  @NonNull
  public final LinearLayout asianDramaContainer;

  @NonNull
  public final ProgressBar asianDramaProgress;

  @NonNull
  public final RecyclerView asianDramaRecyclerView;

  @NonNull
  public final LinearLayout betPlusContainer;

  @NonNull
  public final ProgressBar betPlusProgress;

  @NonNull
  public final RecyclerView betPlusRecyclerView;

  /**
   * bind looks up bottomNavigation on its own, separately from the nav fields further down. It
   * does not check that those entries sit inside this view, only that each id exists somewhere
   * below the root.
   */
  @NonNull
  public final LinearLayout bottomNavigation;

  /**
   * btnMoreInfo and btnPlay are typed as Button, so their lookups in bind cast to Button; any
   * Button subclass used in the layout satisfies that cast.
   */
  @NonNull
  public final Button btnMoreInfo;

  @NonNull
  public final Button btnPlay;

  /**
   * Unlike the other fields, this holds a SectionCarousel3dBinding rather than a view. bind finds
   * the element with id carouselSection and hands it to that class's bind; the views inside the
   * section are reached through the returned object.
   */
  @NonNull
  public final SectionCarousel3dBinding carouselSection;

  @NonNull
  public final LinearLayout classicsContainer;

  @NonNull
  public final ProgressBar classicsProgress;

  @NonNull
  public final RecyclerView classicsRecyclerView;

  @NonNull
  public final LinearLayout comedyContainer;

  @NonNull
  public final ProgressBar comedyProgress;

  @NonNull
  public final RecyclerView comedyRecyclerView;

  @NonNull
  public final LinearLayout crimeContainer;

  @NonNull
  public final ProgressBar crimeProgress;

  @NonNull
  public final RecyclerView crimeRecyclerView;

  @NonNull
  public final LinearLayout disneyPlusContainer;

  @NonNull
  public final ProgressBar disneyPlusProgress;

  @NonNull
  public final RecyclerView disneyPlusRecyclerView;

  @NonNull
  public final LinearLayout documentaryContainer;

  @NonNull
  public final ProgressBar documentaryProgress;

  @NonNull
  public final RecyclerView documentaryRecyclerView;

  @NonNull
  public final LinearLayout dramaContainer;

  @NonNull
  public final ProgressBar dramaProgress;

  @NonNull
  public final RecyclerView dramaRecyclerView;

  @NonNull
  public final LinearLayout familyContainer;

  @NonNull
  public final ProgressBar familyProgress;

  @NonNull
  public final RecyclerView familyRecyclerView;

  @NonNull
  public final LinearLayout fantasyContainer;

  @NonNull
  public final ProgressBar fantasyProgress;

  @NonNull
  public final RecyclerView fantasyRecyclerView;

  /**
   * headerLogo is the only ImageView field, so its lookup is the only one that casts to ImageView.
   */
  @NonNull
  public final ImageView headerLogo;

  /**
   * headerOverlay and heroBannerContainer are FrameLayouts like the root, but they are separate
   * views found by id below it, not the root itself.
   */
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
   * heroGradientOverlay is typed as plain View, so any view class under this id passes the
   * lookup's cast; only its absence can make bind fail at this step.
   */
  @NonNull
  public final View heroGradientOverlay;

  @NonNull
  public final LinearLayout heroMetaContainer;

  /**
   * heroProgress is a ProgressBar like those in the three-field groups, but it has no Container or
   * RecyclerView partner; it is looked up on its own in the hero block of bind.
   */
  @NonNull
  public final ProgressBar heroProgress;

  @NonNull
  public final TextView heroRating;

  @NonNull
  public final TextView heroTitle;

  /**
   * The lookup for this field casts to the androidx ViewPager2 class imported above, so the
   * element under heroViewPager must be that class or a subclass.
   */
  @NonNull
  public final ViewPager2 heroViewPager;

  @NonNull
  public final TextView heroYear;

  @NonNull
  public final LinearLayout horrorContainer;

  @NonNull
  public final ProgressBar horrorProgress;

  @NonNull
  public final RecyclerView horrorRecyclerView;

  @NonNull
  public final LinearLayout kidsContainer;

  @NonNull
  public final ProgressBar kidsProgress;

  @NonNull
  public final RecyclerView kidsRecyclerView;

  @NonNull
  public final LinearLayout latinSeriesContainer;

  @NonNull
  public final ProgressBar latinSeriesProgress;

  @NonNull
  public final RecyclerView latinSeriesRecyclerView;

  /**
   * mainScrollView is found by id below the root like every other field; it is a different view
   * from rootView, which is what getRoot returns.
   */
  @NonNull
  public final ScrollView mainScrollView;

  @NonNull
  public final LinearLayout mysteriesContainer;

  @NonNull
  public final ProgressBar mysteriesProgress;

  @NonNull
  public final RecyclerView mysteriesRecyclerView;

  /**
   * All nav fields are LinearLayouts, so their static types do not tell them apart. Swapping two
   * of them in the constructor's argument list would still compile and would silently wire the
   * wrong view to a field.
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

  @NonNull
  public final LinearLayout newReleaseContainer;

  @NonNull
  public final ProgressBar newReleaseProgress;

  @NonNull
  public final RecyclerView newReleaseRecyclerView;

  @NonNull
  public final LinearLayout realityContainer;

  @NonNull
  public final ProgressBar realityProgress;

  @NonNull
  public final RecyclerView realityRecyclerView;

  @NonNull
  public final LinearLayout romanceContainer;

  @NonNull
  public final ProgressBar romanceProgress;

  @NonNull
  public final RecyclerView romanceRecyclerView;

  @NonNull
  public final LinearLayout scifiContainer;

  @NonNull
  public final ProgressBar scifiProgress;

  @NonNull
  public final RecyclerView scifiRecyclerView;

  /**
   * ScrollingBannerView comes from the app's own widget package. Its lookup casts to that type, so
   * the layout must use that class, or a subclass, under this id.
   */
  @NonNull
  public final ScrollingBannerView scrollingBanner;

  @NonNull
  public final LinearLayout thrillerContainer;

  @NonNull
  public final ProgressBar thrillerProgress;

  /**
   * The last field in the alphabetical order. A new field belongs at its sorted place here, in the
   * constructor parameters, in the assignments and in bind, so the four lists stay aligned.
   */
  @NonNull
  public final RecyclerView thrillerRecyclerView;

  /**
   * Parameters are positional and many share a type, so the compiler checks only the type at each
   * position. The call at the end of bind must list its arguments in exactly this order. Adding a
   * view means adding a field, a parameter here, an assignment below, and a matching lookup and
   * argument in bind.
   */
  private ActivityTvshowsBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout actionAdventureContainer, @NonNull ProgressBar actionAdventureProgress,
      @NonNull RecyclerView actionAdventureRecyclerView, @NonNull LinearLayout actionContainer,
      @NonNull ProgressBar actionProgress, @NonNull RecyclerView actionRecyclerView,
      @NonNull LinearLayout adventureContainer, @NonNull ProgressBar adventureProgress,
      @NonNull RecyclerView adventureRecyclerView, @NonNull LinearLayout animationContainer,
      @NonNull ProgressBar animationProgress, @NonNull RecyclerView animationRecyclerView,
      @NonNull LinearLayout asianDramaContainer, @NonNull ProgressBar asianDramaProgress,
      @NonNull RecyclerView asianDramaRecyclerView, @NonNull LinearLayout betPlusContainer,
      @NonNull ProgressBar betPlusProgress, @NonNull RecyclerView betPlusRecyclerView,
      @NonNull LinearLayout bottomNavigation, @NonNull Button btnMoreInfo, @NonNull Button btnPlay,
      @NonNull SectionCarousel3dBinding carouselSection, @NonNull LinearLayout classicsContainer,
      @NonNull ProgressBar classicsProgress, @NonNull RecyclerView classicsRecyclerView,
      @NonNull LinearLayout comedyContainer, @NonNull ProgressBar comedyProgress,
      @NonNull RecyclerView comedyRecyclerView, @NonNull LinearLayout crimeContainer,
      @NonNull ProgressBar crimeProgress, @NonNull RecyclerView crimeRecyclerView,
      @NonNull LinearLayout disneyPlusContainer, @NonNull ProgressBar disneyPlusProgress,
      @NonNull RecyclerView disneyPlusRecyclerView, @NonNull LinearLayout documentaryContainer,
      @NonNull ProgressBar documentaryProgress, @NonNull RecyclerView documentaryRecyclerView,
      @NonNull LinearLayout dramaContainer, @NonNull ProgressBar dramaProgress,
      @NonNull RecyclerView dramaRecyclerView, @NonNull LinearLayout familyContainer,
      @NonNull ProgressBar familyProgress, @NonNull RecyclerView familyRecyclerView,
      @NonNull LinearLayout fantasyContainer, @NonNull ProgressBar fantasyProgress,
      @NonNull RecyclerView fantasyRecyclerView, @NonNull ImageView headerLogo,
      @NonNull FrameLayout headerOverlay, @NonNull FrameLayout heroBannerContainer,
      @NonNull LinearLayout heroCollapsedContent, @NonNull TextView heroCollapsedMeta,
      @NonNull TextView heroCollapsedTitle, @NonNull LinearLayout heroContentOverlay,
      @NonNull TextView heroContentType, @NonNull TextView heroDescription,
      @NonNull LinearLayout heroDotsContainer, @NonNull TextView heroDuration,
      @NonNull View heroGradientOverlay, @NonNull LinearLayout heroMetaContainer,
      @NonNull ProgressBar heroProgress, @NonNull TextView heroRating, @NonNull TextView heroTitle,
      @NonNull ViewPager2 heroViewPager, @NonNull TextView heroYear,
      @NonNull LinearLayout horrorContainer, @NonNull ProgressBar horrorProgress,
      @NonNull RecyclerView horrorRecyclerView, @NonNull LinearLayout kidsContainer,
      @NonNull ProgressBar kidsProgress, @NonNull RecyclerView kidsRecyclerView,
      @NonNull LinearLayout latinSeriesContainer, @NonNull ProgressBar latinSeriesProgress,
      @NonNull RecyclerView latinSeriesRecyclerView, @NonNull ScrollView mainScrollView,
      @NonNull LinearLayout mysteriesContainer, @NonNull ProgressBar mysteriesProgress,
      @NonNull RecyclerView mysteriesRecyclerView, @NonNull LinearLayout navCatchup,
      @NonNull LinearLayout navExit, @NonNull LinearLayout navFavorites,
      @NonNull LinearLayout navHome, @NonNull LinearLayout navLiveTv,
      @NonNull LinearLayout navMovies, @NonNull LinearLayout navMultiview,
      @NonNull LinearLayout navSearch, @NonNull LinearLayout navSettings,
      @NonNull LinearLayout navTvShows, @NonNull LinearLayout navUpdate,
      @NonNull LinearLayout newReleaseContainer, @NonNull ProgressBar newReleaseProgress,
      @NonNull RecyclerView newReleaseRecyclerView, @NonNull LinearLayout realityContainer,
      @NonNull ProgressBar realityProgress, @NonNull RecyclerView realityRecyclerView,
      @NonNull LinearLayout romanceContainer, @NonNull ProgressBar romanceProgress,
      @NonNull RecyclerView romanceRecyclerView, @NonNull LinearLayout scifiContainer,
      @NonNull ProgressBar scifiProgress, @NonNull RecyclerView scifiRecyclerView,
      @NonNull ScrollingBannerView scrollingBanner, @NonNull LinearLayout thrillerContainer,
      @NonNull ProgressBar thrillerProgress, @NonNull RecyclerView thrillerRecyclerView) {
    // The assignments only copy references; nothing here validates them, because bind has already
    // confirmed that each one is non-null before calling this constructor.
    this.rootView = rootView;
    this.actionAdventureContainer = actionAdventureContainer;
    this.actionAdventureProgress = actionAdventureProgress;
    this.actionAdventureRecyclerView = actionAdventureRecyclerView;
    this.actionContainer = actionContainer;
    this.actionProgress = actionProgress;
    this.actionRecyclerView = actionRecyclerView;
    this.adventureContainer = adventureContainer;
    this.adventureProgress = adventureProgress;
    this.adventureRecyclerView = adventureRecyclerView;
    this.animationContainer = animationContainer;
    this.animationProgress = animationProgress;
    this.animationRecyclerView = animationRecyclerView;
    this.asianDramaContainer = asianDramaContainer;
    this.asianDramaProgress = asianDramaProgress;
    this.asianDramaRecyclerView = asianDramaRecyclerView;
    this.betPlusContainer = betPlusContainer;
    this.betPlusProgress = betPlusProgress;
    this.betPlusRecyclerView = betPlusRecyclerView;
    this.bottomNavigation = bottomNavigation;
    this.btnMoreInfo = btnMoreInfo;
    this.btnPlay = btnPlay;
    // carouselSection receives the nested binding object built in bind, not the raw view found
    // under that id.
    this.carouselSection = carouselSection;
    this.classicsContainer = classicsContainer;
    this.classicsProgress = classicsProgress;
    this.classicsRecyclerView = classicsRecyclerView;
    this.comedyContainer = comedyContainer;
    this.comedyProgress = comedyProgress;
    this.comedyRecyclerView = comedyRecyclerView;
    this.crimeContainer = crimeContainer;
    this.crimeProgress = crimeProgress;
    this.crimeRecyclerView = crimeRecyclerView;
    this.disneyPlusContainer = disneyPlusContainer;
    this.disneyPlusProgress = disneyPlusProgress;
    this.disneyPlusRecyclerView = disneyPlusRecyclerView;
    this.documentaryContainer = documentaryContainer;
    this.documentaryProgress = documentaryProgress;
    this.documentaryRecyclerView = documentaryRecyclerView;
    this.dramaContainer = dramaContainer;
    this.dramaProgress = dramaProgress;
    this.dramaRecyclerView = dramaRecyclerView;
    this.familyContainer = familyContainer;
    this.familyProgress = familyProgress;
    this.familyRecyclerView = familyRecyclerView;
    this.fantasyContainer = fantasyContainer;
    this.fantasyProgress = fantasyProgress;
    this.fantasyRecyclerView = fantasyRecyclerView;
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
    this.horrorContainer = horrorContainer;
    this.horrorProgress = horrorProgress;
    this.horrorRecyclerView = horrorRecyclerView;
    this.kidsContainer = kidsContainer;
    this.kidsProgress = kidsProgress;
    this.kidsRecyclerView = kidsRecyclerView;
    this.latinSeriesContainer = latinSeriesContainer;
    this.latinSeriesProgress = latinSeriesProgress;
    this.latinSeriesRecyclerView = latinSeriesRecyclerView;
    this.mainScrollView = mainScrollView;
    this.mysteriesContainer = mysteriesContainer;
    this.mysteriesProgress = mysteriesProgress;
    this.mysteriesRecyclerView = mysteriesRecyclerView;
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
    this.realityContainer = realityContainer;
    this.realityProgress = realityProgress;
    this.realityRecyclerView = realityRecyclerView;
    this.romanceContainer = romanceContainer;
    this.romanceProgress = romanceProgress;
    this.romanceRecyclerView = romanceRecyclerView;
    this.scifiContainer = scifiContainer;
    this.scifiProgress = scifiProgress;
    this.scifiRecyclerView = scifiRecyclerView;
    this.scrollingBanner = scrollingBanner;
    this.thrillerContainer = thrillerContainer;
    this.thrillerProgress = thrillerProgress;
    // Once this last assignment runs, the object is complete. The fields are final, so a binding
    // can never be repointed at a different tree; binding another tree requires a new call to
    // bind.
    this.thrillerRecyclerView = thrillerRecyclerView;
  }

  /**
   * Fulfils the ViewBinding contract. It returns the same root on every call, the object bind
   * received, which for a tree built by inflate is the layout's outermost element.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form for callers with no parent. It delegates with a null parent and
   * attachToParent false, so the root gets no layout params from a parent and is not added to any
   * view group.
   */
  @NonNull
  public static ActivityTvshowsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating and attaching are split. The layout is always inflated with attachToRoot false so
   * that inflater.inflate returns the layout's own root rather than the parent, and the binding is
   * then built on that root.
   */
  @NonNull
  public static ActivityTvshowsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here, even with false, lets the inflater create layout params for the root
    // that suit the parent's type. With attachToRoot false, the call returns the new root view,
    // not parent.
    View root = inflater.inflate(R.layout.activity_tvshows, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly; the root is added as the parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach. If bind then throws for a missing view, the root has
    // already been added to parent when attachToParent is true.
    return bind(root);
  }

  /**
   * Builds a binding from a tree that is already inflated. rootView must be the FrameLayout root
   * of this layout: the lookups search below it, and the final step casts it. Failure comes in one
   * of two forms: a NullPointerException naming the first absent id, or a ClassCastException when
   * the view under an id, or the root itself, has a different class.
   */
  @NonNull
  public static ActivityTvshowsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first one missing breaks out
    // and is reported by its resource name.
    int id;
    // The labeled block contains no loop. break missingId jumps to the statement after the closing
    // brace, so reaching the code after the block always means a lookup came back null. The return
    // inside the block is the only normal path that yields a binding. id is declared outside the
    // block so that its last value is still in scope after the break.
    missingId: {
      // Each step stores the id in id before looking it up, which is why id names the failing view
      // when the following null check breaks out. For example, if every view up to heroTitle is
      // present but heroViewPager is absent, id holds R.id.heroViewPager at the break. The views
      // found before it are discarded, and the views after it are never checked.
      id = R.id.actionAdventureContainer;
      // findChildViewById returns a generic type inferred from the target variable, so the cast to
      // LinearLayout happens at this assignment. A view with this id but another class throws a
      // ClassCastException here rather than breaking out.
      LinearLayout actionAdventureContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionAdventureContainer == null) {
        break missingId;
      }

      id = R.id.actionAdventureProgress;
      ProgressBar actionAdventureProgress = ViewBindings.findChildViewById(rootView, id);
      if (actionAdventureProgress == null) {
        break missingId;
      }

      id = R.id.actionAdventureRecyclerView;
      RecyclerView actionAdventureRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (actionAdventureRecyclerView == null) {
        break missingId;
      }

      id = R.id.actionContainer;
      LinearLayout actionContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionContainer == null) {
        break missingId;
      }

      id = R.id.actionProgress;
      ProgressBar actionProgress = ViewBindings.findChildViewById(rootView, id);
      if (actionProgress == null) {
        break missingId;
      }

      id = R.id.actionRecyclerView;
      RecyclerView actionRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (actionRecyclerView == null) {
        break missingId;
      }

      id = R.id.adventureContainer;
      LinearLayout adventureContainer = ViewBindings.findChildViewById(rootView, id);
      if (adventureContainer == null) {
        break missingId;
      }

      id = R.id.adventureProgress;
      ProgressBar adventureProgress = ViewBindings.findChildViewById(rootView, id);
      if (adventureProgress == null) {
        break missingId;
      }

      id = R.id.adventureRecyclerView;
      RecyclerView adventureRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (adventureRecyclerView == null) {
        break missingId;
      }

      id = R.id.animationContainer;
      LinearLayout animationContainer = ViewBindings.findChildViewById(rootView, id);
      if (animationContainer == null) {
        break missingId;
      }

      id = R.id.animationProgress;
      ProgressBar animationProgress = ViewBindings.findChildViewById(rootView, id);
      if (animationProgress == null) {
        break missingId;
      }

      id = R.id.animationRecyclerView;
      RecyclerView animationRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (animationRecyclerView == null) {
        break missingId;
      }

      id = R.id.asianDramaContainer;
      LinearLayout asianDramaContainer = ViewBindings.findChildViewById(rootView, id);
      if (asianDramaContainer == null) {
        break missingId;
      }

      id = R.id.asianDramaProgress;
      ProgressBar asianDramaProgress = ViewBindings.findChildViewById(rootView, id);
      if (asianDramaProgress == null) {
        break missingId;
      }

      id = R.id.asianDramaRecyclerView;
      RecyclerView asianDramaRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (asianDramaRecyclerView == null) {
        break missingId;
      }

      id = R.id.betPlusContainer;
      LinearLayout betPlusContainer = ViewBindings.findChildViewById(rootView, id);
      if (betPlusContainer == null) {
        break missingId;
      }

      id = R.id.betPlusProgress;
      ProgressBar betPlusProgress = ViewBindings.findChildViewById(rootView, id);
      if (betPlusProgress == null) {
        break missingId;
      }

      id = R.id.betPlusRecyclerView;
      RecyclerView betPlusRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (betPlusRecyclerView == null) {
        break missingId;
      }

      // The order of lookups decides which absence is reported when several views are missing.
      // bottomNavigation is checked after every id that sorts before it, so a layout missing both
      // this and an earlier-sorting group reports the earlier one. Fixing one missing id can
      // therefore reveal the next.
      id = R.id.bottomNavigation;
      LinearLayout bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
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

      // The included section is found as a plain View, since this step checks only its presence;
      // turning it into typed references is left to the nested bind on the next statement.
      id = R.id.carouselSection;
      View carouselSection = ViewBindings.findChildViewById(rootView, id);
      if (carouselSection == null) {
        break missingId;
      }
      // The nested binding is built only after the null check, so SectionCarousel3dBinding.bind
      // always receives a non-null view. If that call throws, the exception propagates out of this
      // bind unchanged, since nothing here catches it, and the later lookups never run.
      SectionCarousel3dBinding binding_carouselSection = SectionCarousel3dBinding.bind(carouselSection);

      id = R.id.classicsContainer;
      LinearLayout classicsContainer = ViewBindings.findChildViewById(rootView, id);
      if (classicsContainer == null) {
        break missingId;
      }

      id = R.id.classicsProgress;
      ProgressBar classicsProgress = ViewBindings.findChildViewById(rootView, id);
      if (classicsProgress == null) {
        break missingId;
      }

      id = R.id.classicsRecyclerView;
      RecyclerView classicsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (classicsRecyclerView == null) {
        break missingId;
      }

      id = R.id.comedyContainer;
      LinearLayout comedyContainer = ViewBindings.findChildViewById(rootView, id);
      if (comedyContainer == null) {
        break missingId;
      }

      id = R.id.comedyProgress;
      ProgressBar comedyProgress = ViewBindings.findChildViewById(rootView, id);
      if (comedyProgress == null) {
        break missingId;
      }

      id = R.id.comedyRecyclerView;
      RecyclerView comedyRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (comedyRecyclerView == null) {
        break missingId;
      }

      id = R.id.crimeContainer;
      LinearLayout crimeContainer = ViewBindings.findChildViewById(rootView, id);
      if (crimeContainer == null) {
        break missingId;
      }

      id = R.id.crimeProgress;
      ProgressBar crimeProgress = ViewBindings.findChildViewById(rootView, id);
      if (crimeProgress == null) {
        break missingId;
      }

      id = R.id.crimeRecyclerView;
      RecyclerView crimeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (crimeRecyclerView == null) {
        break missingId;
      }

      id = R.id.disneyPlusContainer;
      LinearLayout disneyPlusContainer = ViewBindings.findChildViewById(rootView, id);
      if (disneyPlusContainer == null) {
        break missingId;
      }

      id = R.id.disneyPlusProgress;
      ProgressBar disneyPlusProgress = ViewBindings.findChildViewById(rootView, id);
      if (disneyPlusProgress == null) {
        break missingId;
      }

      id = R.id.disneyPlusRecyclerView;
      RecyclerView disneyPlusRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (disneyPlusRecyclerView == null) {
        break missingId;
      }

      id = R.id.documentaryContainer;
      LinearLayout documentaryContainer = ViewBindings.findChildViewById(rootView, id);
      if (documentaryContainer == null) {
        break missingId;
      }

      id = R.id.documentaryProgress;
      ProgressBar documentaryProgress = ViewBindings.findChildViewById(rootView, id);
      if (documentaryProgress == null) {
        break missingId;
      }

      id = R.id.documentaryRecyclerView;
      RecyclerView documentaryRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (documentaryRecyclerView == null) {
        break missingId;
      }

      id = R.id.dramaContainer;
      LinearLayout dramaContainer = ViewBindings.findChildViewById(rootView, id);
      if (dramaContainer == null) {
        break missingId;
      }

      id = R.id.dramaProgress;
      ProgressBar dramaProgress = ViewBindings.findChildViewById(rootView, id);
      if (dramaProgress == null) {
        break missingId;
      }

      id = R.id.dramaRecyclerView;
      RecyclerView dramaRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (dramaRecyclerView == null) {
        break missingId;
      }

      id = R.id.familyContainer;
      LinearLayout familyContainer = ViewBindings.findChildViewById(rootView, id);
      if (familyContainer == null) {
        break missingId;
      }

      id = R.id.familyProgress;
      ProgressBar familyProgress = ViewBindings.findChildViewById(rootView, id);
      if (familyProgress == null) {
        break missingId;
      }

      id = R.id.familyRecyclerView;
      RecyclerView familyRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (familyRecyclerView == null) {
        break missingId;
      }

      id = R.id.fantasyContainer;
      LinearLayout fantasyContainer = ViewBindings.findChildViewById(rootView, id);
      if (fantasyContainer == null) {
        break missingId;
      }

      id = R.id.fantasyProgress;
      ProgressBar fantasyProgress = ViewBindings.findChildViewById(rootView, id);
      if (fantasyProgress == null) {
        break missingId;
      }

      id = R.id.fantasyRecyclerView;
      RecyclerView fantasyRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (fantasyRecyclerView == null) {
        break missingId;
      }

      // Lookup order follows the alphabetical order of the ids, not where the views sit in the
      // layout. headerLogo is checked after every group whose prefix sorts before it, whatever its
      // position on screen.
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

      // heroGradientOverlay is looked up as View, so unlike its neighbours this step can fail only
      // because the view is absent, never because of a class mismatch.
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

      // The assignment casts to ViewPager2, so a different pager class under heroViewPager throws
      // a ClassCastException here instead of taking the missingId break.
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

      id = R.id.horrorContainer;
      LinearLayout horrorContainer = ViewBindings.findChildViewById(rootView, id);
      if (horrorContainer == null) {
        break missingId;
      }

      id = R.id.horrorProgress;
      ProgressBar horrorProgress = ViewBindings.findChildViewById(rootView, id);
      if (horrorProgress == null) {
        break missingId;
      }

      id = R.id.horrorRecyclerView;
      RecyclerView horrorRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (horrorRecyclerView == null) {
        break missingId;
      }

      id = R.id.kidsContainer;
      LinearLayout kidsContainer = ViewBindings.findChildViewById(rootView, id);
      if (kidsContainer == null) {
        break missingId;
      }

      id = R.id.kidsProgress;
      ProgressBar kidsProgress = ViewBindings.findChildViewById(rootView, id);
      if (kidsProgress == null) {
        break missingId;
      }

      id = R.id.kidsRecyclerView;
      RecyclerView kidsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (kidsRecyclerView == null) {
        break missingId;
      }

      id = R.id.latinSeriesContainer;
      LinearLayout latinSeriesContainer = ViewBindings.findChildViewById(rootView, id);
      if (latinSeriesContainer == null) {
        break missingId;
      }

      id = R.id.latinSeriesProgress;
      ProgressBar latinSeriesProgress = ViewBindings.findChildViewById(rootView, id);
      if (latinSeriesProgress == null) {
        break missingId;
      }

      id = R.id.latinSeriesRecyclerView;
      RecyclerView latinSeriesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (latinSeriesRecyclerView == null) {
        break missingId;
      }

      id = R.id.mainScrollView;
      ScrollView mainScrollView = ViewBindings.findChildViewById(rootView, id);
      if (mainScrollView == null) {
        break missingId;
      }

      id = R.id.mysteriesContainer;
      LinearLayout mysteriesContainer = ViewBindings.findChildViewById(rootView, id);
      if (mysteriesContainer == null) {
        break missingId;
      }

      id = R.id.mysteriesProgress;
      ProgressBar mysteriesProgress = ViewBindings.findChildViewById(rootView, id);
      if (mysteriesProgress == null) {
        break missingId;
      }

      id = R.id.mysteriesRecyclerView;
      RecyclerView mysteriesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (mysteriesRecyclerView == null) {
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

      // The nav lookups fall between the mysteries group and the newRelease group only because of
      // alphabetical order; their place here says nothing about where they appear in the layout.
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

      id = R.id.realityContainer;
      LinearLayout realityContainer = ViewBindings.findChildViewById(rootView, id);
      if (realityContainer == null) {
        break missingId;
      }

      id = R.id.realityProgress;
      ProgressBar realityProgress = ViewBindings.findChildViewById(rootView, id);
      if (realityProgress == null) {
        break missingId;
      }

      id = R.id.realityRecyclerView;
      RecyclerView realityRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (realityRecyclerView == null) {
        break missingId;
      }

      id = R.id.romanceContainer;
      LinearLayout romanceContainer = ViewBindings.findChildViewById(rootView, id);
      if (romanceContainer == null) {
        break missingId;
      }

      id = R.id.romanceProgress;
      ProgressBar romanceProgress = ViewBindings.findChildViewById(rootView, id);
      if (romanceProgress == null) {
        break missingId;
      }

      id = R.id.romanceRecyclerView;
      RecyclerView romanceRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (romanceRecyclerView == null) {
        break missingId;
      }

      id = R.id.scifiContainer;
      LinearLayout scifiContainer = ViewBindings.findChildViewById(rootView, id);
      if (scifiContainer == null) {
        break missingId;
      }

      id = R.id.scifiProgress;
      ProgressBar scifiProgress = ViewBindings.findChildViewById(rootView, id);
      if (scifiProgress == null) {
        break missingId;
      }

      id = R.id.scifiRecyclerView;
      RecyclerView scifiRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (scifiRecyclerView == null) {
        break missingId;
      }

      // The cast to ScrollingBannerView requires the element under scrollingBanner to be that
      // class or a subclass; a plain view of another class fails here.
      id = R.id.scrollingBanner;
      ScrollingBannerView scrollingBanner = ViewBindings.findChildViewById(rootView, id);
      if (scrollingBanner == null) {
        break missingId;
      }

      id = R.id.thrillerContainer;
      LinearLayout thrillerContainer = ViewBindings.findChildViewById(rootView, id);
      if (thrillerContainer == null) {
        break missingId;
      }

      id = R.id.thrillerProgress;
      ProgressBar thrillerProgress = ViewBindings.findChildViewById(rootView, id);
      if (thrillerProgress == null) {
        break missingId;
      }

      // This is the last lookup. Once it passes, every local handed to the constructor is known to
      // be non-null, which is what the constructor's @NonNull parameters and the public fields
      // rely on.
      id = R.id.thrillerRecyclerView;
      RecyclerView thrillerRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (thrillerRecyclerView == null) {
        break missingId;
      }

      // The cast of rootView to FrameLayout comes only after all lookups pass, so a missing view
      // is reported before a root of the wrong class would be. The arguments follow the
      // constructor's parameter order exactly, with binding_carouselSection in the carouselSection
      // slot.
      return new ActivityTvshowsBinding((FrameLayout) rootView, actionAdventureContainer,
          actionAdventureProgress, actionAdventureRecyclerView, actionContainer, actionProgress,
          actionRecyclerView, adventureContainer, adventureProgress, adventureRecyclerView,
          animationContainer, animationProgress, animationRecyclerView, asianDramaContainer,
          asianDramaProgress, asianDramaRecyclerView, betPlusContainer, betPlusProgress,
          betPlusRecyclerView, bottomNavigation, btnMoreInfo, btnPlay, binding_carouselSection,
          classicsContainer, classicsProgress, classicsRecyclerView, comedyContainer,
          comedyProgress, comedyRecyclerView, crimeContainer, crimeProgress, crimeRecyclerView,
          disneyPlusContainer, disneyPlusProgress, disneyPlusRecyclerView, documentaryContainer,
          documentaryProgress, documentaryRecyclerView, dramaContainer, dramaProgress,
          dramaRecyclerView, familyContainer, familyProgress, familyRecyclerView, fantasyContainer,
          fantasyProgress, fantasyRecyclerView, headerLogo, headerOverlay, heroBannerContainer,
          heroCollapsedContent, heroCollapsedMeta, heroCollapsedTitle, heroContentOverlay,
          heroContentType, heroDescription, heroDotsContainer, heroDuration, heroGradientOverlay,
          heroMetaContainer, heroProgress, heroRating, heroTitle, heroViewPager, heroYear,
          horrorContainer, horrorProgress, horrorRecyclerView, kidsContainer, kidsProgress,
          kidsRecyclerView, latinSeriesContainer, latinSeriesProgress, latinSeriesRecyclerView,
          mainScrollView, mysteriesContainer, mysteriesProgress, mysteriesRecyclerView, navCatchup,
          navExit, navFavorites, navHome, navLiveTv, navMovies, navMultiview, navSearch,
          navSettings, navTvShows, navUpdate, newReleaseContainer, newReleaseProgress,
          newReleaseRecyclerView, realityContainer, realityProgress, realityRecyclerView,
          romanceContainer, romanceProgress, romanceRecyclerView, scifiContainer, scifiProgress,
          scifiRecyclerView, scrollingBanner, thrillerContainer, thrillerProgress,
          thrillerRecyclerView);
    }
    // Reached only through a break, with id holding the first absent view. getResourceName turns
    // that id into its full name in package:type/entry form, such as
    // com.dorrorio.app:id/heroViewPager, so the message names the view rather than a raw integer.
    // If the id is unknown to these resources, getResourceName throws Resources.NotFoundException
    // instead.
    String missingId = rootView.getResources().getResourceName(id);
    // bind throws instead of returning null, so a caller either gets a fully populated binding or
    // an exception. Callers that must tolerate an incomplete layout have to catch this
    // NullPointerException themselves.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
