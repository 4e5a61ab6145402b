/*
 * Binds the views of the activity_live_tv layout to typed final fields, so callers reach each
 * child without their own findViewById calls and casts. The inflate methods build the view tree
 * from that layout and hand it to bind. bind looks up each required child by id under the root and
 * wraps the roots of three included layouts in their own binding objects. It then passes
 * everything to the private constructor. The object holds only these references, set once, and
 * getRoot returns the top FrameLayout. If any id lookup fails, bind throws instead of returning,
 * so any binding that exists has every view field filled.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
 * Implements ViewBinding, so code that knows only that interface can still reach the root through
 * getRoot; every other view is reached through the public final fields below.
 */
public final class ActivityLiveTvBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, which narrows the return type to FrameLayout; bind
   * casts the supplied root to FrameLayout before storing it here.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field is final and set once by the constructor, so it keeps pointing at the view
   * found in the tree this binding was built from, even if that view is later removed from its
   * parent.
   */
  @NonNull
  public final LinearLayout bannerChannelInfoOverlay;

  @NonNull
  public final ImageView bannerChannelLogo;

  @NonNull
  public final TextView bannerChannelName;

  @NonNull
  public final TextView bannerProgram;

  @NonNull
  public final LinearLayout bannerSection;

  @NonNull
  public final LinearLayout bottomNavigation;

  @NonNull
  public final ImageButton btnAddToFavorites;

  /**
   * Typed as Button, unlike the ImageButton fields around it, so Button and TextView methods are
   * available on it but ImageButton ones are not.
   */
  @NonNull
  public final Button btnBackToHome;

  @NonNull
  public final ImageButton btnCloseSearch;

  @NonNull
  public final ImageButton btnFastForward;

  @NonNull
  public final ImageButton btnNextChannel;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final ImageButton btnPreviousChannel;

  /**
   * Typed as TextView even though its name reads like a button, so only TextView methods are
   * available through this field.
   */
  @NonNull
  public final TextView btnRec;

  @NonNull
  public final ImageButton btnRecord;

  @NonNull
  public final ImageButton btnRewind;

  /**
   * Holds a binding object for an included layout rather than a view; the inner views of that
   * layout are reached through this object's own fields.
   */
  @NonNull
  public final OverlayCategoriesChannelsBinding categoriesChannelsOverlay;

  @NonNull
  public final RecyclerView categoriesRecyclerView;

  @NonNull
  public final LinearLayout categoriesSidebar;

  @NonNull
  public final RecyclerView channelColumn;

  /**
   * Another nested binding, built from the view found under the channelEpgOverlay id; its type is
   * OverlayChannelInfoBinding, whatever the field name suggests.
   */
  @NonNull
  public final OverlayChannelInfoBinding channelEpgOverlay;

  @NonNull
  public final LinearLayout channelInfoOverlay;

  /**
   * Nested binding for the view found under the channelListOverlay id, reached the same way as the
   * other two included layouts.
   */
  @NonNull
  public final OverlayChannelListBinding channelListOverlay;

  /**
   * Typed as plain View, so only View methods such as visibility, position and translation can be
   * used on it without a cast.
   */
  @NonNull
  public final View currentTimeIndicator;

  @NonNull
  public final TextView emptyStateText;

  @NonNull
  public final RecyclerView epgGridRecyclerView;

  @NonNull
  public final LinearLayout epgTimelineHeader;

  @NonNull
  public final FrameLayout headerContainer;

  @NonNull
  public final ImageView headerLogo;

  @NonNull
  public final FrameLayout heroBannerContainer;

  @NonNull
  public final LinearLayout heroDotsContainer;

  /**
   * One of three separate ProgressBar fields, along with playerBufferingSpinner and progressBar;
   * each has its own id and bind requires all three to exist.
   */
  @NonNull
  public final ProgressBar heroProgress;

  /**
   * Only the ViewPager2 reference is held here; this class sets no adapter or page callback on it.
   */
  @NonNull
  public final ViewPager2 heroViewPager;

  @NonNull
  public final FrameLayout miniPlayerContainer;

  @NonNull
  public final ImageView miniPlayerLogo;

  @NonNull
  public final TextView miniPlayerName;

  @NonNull
  public final FrameLayout miniPlayerPlaceholder;

  @NonNull
  public final FrameLayout miniVideoContainer;

  /**
   * The navigation entries are all LinearLayout rows rather than buttons, so any click or focus
   * handling has to be attached to them outside this class.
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
  public final ProgressBar playerBufferingSpinner;

  @NonNull
  public final ImageView playerChannelLogo;

  @NonNull
  public final TextView playerChannelName;

  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final LinearLayout playerControlsOverlay;

  @NonNull
  public final TextView playerProgramName;

  /**
   * The media3 PlayerView used for playback; this class only stores the reference and attaches no
   * player to it.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout recButtonContainer;

  /**
   * Plain View like currentTimeIndicator, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View recIndicatorDot;

  @NonNull
  public final TextView recProgressText;

  /**
   * Two separate ScrollingBannerView instances, this one and scrollingBannerFullscreen, found
   * under different ids; changing one does not change the other.
   */
  @NonNull
  public final ScrollingBannerView scrollingBanner;

  @NonNull
  public final ScrollingBannerView scrollingBannerFullscreen;

  /**
   * An EditText, so its typed text can be read from this field; this class adds no text listener
   * to it.
   */
  @NonNull
  public final EditText searchInput;

  @NonNull
  public final FrameLayout searchModal;

  @NonNull
  public final RecyclerView searchResultsRecyclerView;

  @NonNull
  public final LinearLayout timelineContainer;

  @NonNull
  public final HorizontalScrollView timelineScrollView;

  @NonNull
  public final FrameLayout videoWrapper;

  /**
   * Private, so instances come only from bind, after each looked-up view has passed its null
   * check. It stores its arguments and nothing more: it does no lookups and no checks of its own.
   */
  private ActivityLiveTvBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bannerChannelInfoOverlay, @NonNull ImageView bannerChannelLogo,
      @NonNull TextView bannerChannelName, @NonNull TextView bannerProgram,
      @NonNull LinearLayout bannerSection, @NonNull LinearLayout bottomNavigation,
      @NonNull ImageButton btnAddToFavorites, @NonNull Button btnBackToHome,
      @NonNull ImageButton btnCloseSearch, @NonNull ImageButton btnFastForward,
      @NonNull ImageButton btnNextChannel, @NonNull ImageButton btnPlayPause,
      @NonNull ImageButton btnPreviousChannel, @NonNull TextView btnRec,
      @NonNull ImageButton btnRecord, @NonNull ImageButton btnRewind,
      @NonNull OverlayCategoriesChannelsBinding categoriesChannelsOverlay,
      @NonNull RecyclerView categoriesRecyclerView, @NonNull LinearLayout categoriesSidebar,
      @NonNull RecyclerView channelColumn, @NonNull OverlayChannelInfoBinding channelEpgOverlay,
      @NonNull LinearLayout channelInfoOverlay, @NonNull OverlayChannelListBinding channelListOverlay,
      @NonNull View currentTimeIndicator, @NonNull TextView emptyStateText,
      @NonNull RecyclerView epgGridRecyclerView, @NonNull LinearLayout epgTimelineHeader,
      @NonNull FrameLayout headerContainer, @NonNull ImageView headerLogo,
      @NonNull FrameLayout heroBannerContainer, @NonNull LinearLayout heroDotsContainer,
      @NonNull ProgressBar heroProgress, @NonNull ViewPager2 heroViewPager,
      @NonNull FrameLayout miniPlayerContainer, @NonNull ImageView miniPlayerLogo,
      @NonNull TextView miniPlayerName, @NonNull FrameLayout miniPlayerPlaceholder,
      @NonNull FrameLayout miniVideoContainer, @NonNull LinearLayout navCatchup,
      @NonNull LinearLayout navExit, @NonNull LinearLayout navFavorites,
      @NonNull LinearLayout navHome, @NonNull LinearLayout navLiveTv,
      @NonNull LinearLayout navMovies, @NonNull LinearLayout navMultiview,
      @NonNull LinearLayout navSearch, @NonNull LinearLayout navSettings,
      @NonNull LinearLayout navTvShows, @NonNull LinearLayout navUpdate,
      @NonNull ProgressBar playerBufferingSpinner, @NonNull ImageView playerChannelLogo,
      @NonNull TextView playerChannelName, @NonNull FrameLayout playerContainer,
      @NonNull LinearLayout playerControlsOverlay, @NonNull TextView playerProgramName,
      @NonNull PlayerView playerView, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout recButtonContainer, @NonNull View recIndicatorDot,
      @NonNull TextView recProgressText, @NonNull ScrollingBannerView scrollingBanner,
      @NonNull ScrollingBannerView scrollingBannerFullscreen, @NonNull EditText searchInput,
      @NonNull FrameLayout searchModal, @NonNull RecyclerView searchResultsRecyclerView,
      @NonNull LinearLayout timelineContainer, @NonNull HorizontalScrollView timelineScrollView,
      @NonNull FrameLayout videoWrapper) {
    // These assignments run in the same order as the parameter list; because the fields are final,
    // none of them can be pointed at another view after this constructor returns.
    this.rootView = rootView;
    this.bannerChannelInfoOverlay = bannerChannelInfoOverlay;
    this.bannerChannelLogo = bannerChannelLogo;
    this.bannerChannelName = bannerChannelName;
    this.bannerProgram = bannerProgram;
    this.bannerSection = bannerSection;
    this.bottomNavigation = bottomNavigation;
    this.btnAddToFavorites = btnAddToFavorites;
    this.btnBackToHome = btnBackToHome;
    this.btnCloseSearch = btnCloseSearch;
    this.btnFastForward = btnFastForward;
    this.btnNextChannel = btnNextChannel;
    this.btnPlayPause = btnPlayPause;
    this.btnPreviousChannel = btnPreviousChannel;
    this.btnRec = btnRec;
    this.btnRecord = btnRecord;
    this.btnRewind = btnRewind;
    this.categoriesChannelsOverlay = categoriesChannelsOverlay;
    this.categoriesRecyclerView = categoriesRecyclerView;
    this.categoriesSidebar = categoriesSidebar;
    this.channelColumn = channelColumn;
    this.channelEpgOverlay = channelEpgOverlay;
    this.channelInfoOverlay = channelInfoOverlay;
    this.channelListOverlay = channelListOverlay;
    this.currentTimeIndicator = currentTimeIndicator;
    this.emptyStateText = emptyStateText;
    this.epgGridRecyclerView = epgGridRecyclerView;
    this.epgTimelineHeader = epgTimelineHeader;
    this.headerContainer = headerContainer;
    this.headerLogo = headerLogo;
    this.heroBannerContainer = heroBannerContainer;
    this.heroDotsContainer = heroDotsContainer;
    this.heroProgress = heroProgress;
    this.heroViewPager = heroViewPager;
    this.miniPlayerContainer = miniPlayerContainer;
    this.miniPlayerLogo = miniPlayerLogo;
    this.miniPlayerName = miniPlayerName;
    this.miniPlayerPlaceholder = miniPlayerPlaceholder;
    this.miniVideoContainer = miniVideoContainer;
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
    this.playerBufferingSpinner = playerBufferingSpinner;
    this.playerChannelLogo = playerChannelLogo;
    this.playerChannelName = playerChannelName;
    this.playerContainer = playerContainer;
    this.playerControlsOverlay = playerControlsOverlay;
    this.playerProgramName = playerProgramName;
    this.playerView = playerView;
    this.progressBar = progressBar;
    this.recButtonContainer = recButtonContainer;
    this.recIndicatorDot = recIndicatorDot;
    this.recProgressText = recProgressText;
    this.scrollingBanner = scrollingBanner;
    this.scrollingBannerFullscreen = scrollingBannerFullscreen;
    this.searchInput = searchInput;
    this.searchModal = searchModal;
    this.searchResultsRecyclerView = searchResultsRecyclerView;
    this.timelineContainer = timelineContainer;
    this.timelineScrollView = timelineScrollView;
    this.videoWrapper = videoWrapper;
  }

  /**
   * Returns the same view that was passed to bind, already cast to FrameLayout, so the root seen
   * here and the root the caller inflated are one object.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the layout params written on the layout's root tag have no parent to
   * be resolved against; the call is the same as inflate(inflater, null, false).
   */
  @NonNull
  public static ActivityLiveTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLiveTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the call returns the layout's own root rather
    // than the parent. A non-null parent still supplies the LayoutParams for that root.
    View root = inflater.inflate(R.layout.activity_live_tv, parent, false);
    // Attaching is done by hand after inflation. A true attachToParent requires a non-null parent,
    // since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // All id lookups happen in bind, so the result here is as complete as a binding made by
    // calling bind on an existing tree.
    return bind(root);
  }

  /**
   * Works on any tree that already contains this layout, not only one from inflate. Children are
   * looked up by id beneath rootView, in the same order as the fields. Because findChildViewById
   * is generic, each result is cast to the type of the local it is assigned to, so a view of the
   * wrong type under a matching id throws ClassCastException at that assignment.
   */
  @NonNull
  public static ActivityLiveTvBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // id is assigned before each lookup, so on a break it still names the view that was not found.
    // For example, if bannerSection is absent, id holds R.id.bannerSection, the four lookups
    // before it have succeeded and none after it run. Only a pass with no breaks reaches the
    // constructor call at the end of this block.
    missingId: {
      id = R.id.bannerChannelInfoOverlay;
      LinearLayout bannerChannelInfoOverlay = ViewBindings.findChildViewById(rootView, id);
      if (bannerChannelInfoOverlay == null) {
        break missingId;
      }

      id = R.id.bannerChannelLogo;
      ImageView bannerChannelLogo = ViewBindings.findChildViewById(rootView, id);
      if (bannerChannelLogo == null) {
        break missingId;
      }

      id = R.id.bannerChannelName;
      TextView bannerChannelName = ViewBindings.findChildViewById(rootView, id);
      if (bannerChannelName == null) {
        break missingId;
      }

      id = R.id.bannerProgram;
      TextView bannerProgram = ViewBindings.findChildViewById(rootView, id);
      if (bannerProgram == null) {
        break missingId;
      }

      id = R.id.bannerSection;
      LinearLayout bannerSection = ViewBindings.findChildViewById(rootView, id);
      if (bannerSection == null) {
        break missingId;
      }

      id = R.id.bottomNavigation;
      LinearLayout bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.btnAddToFavorites;
      ImageButton btnAddToFavorites = ViewBindings.findChildViewById(rootView, id);
      if (btnAddToFavorites == null) {
        break missingId;
      }

      // Looked up as Button, so the view under this id must be a Button or a subclass of it.
      id = R.id.btnBackToHome;
      Button btnBackToHome = ViewBindings.findChildViewById(rootView, id);
      if (btnBackToHome == null) {
        break missingId;
      }

      id = R.id.btnCloseSearch;
      ImageButton btnCloseSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseSearch == null) {
        break missingId;
      }

      id = R.id.btnFastForward;
      ImageButton btnFastForward = ViewBindings.findChildViewById(rootView, id);
      if (btnFastForward == null) {
        break missingId;
      }

      id = R.id.btnNextChannel;
      ImageButton btnNextChannel = ViewBindings.findChildViewById(rootView, id);
      if (btnNextChannel == null) {
        break missingId;
      }

      id = R.id.btnPlayPause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btnPreviousChannel;
      ImageButton btnPreviousChannel = ViewBindings.findChildViewById(rootView, id);
      if (btnPreviousChannel == null) {
        break missingId;
      }

      // Looked up as TextView, so any TextView subclass under this id passes, including a Button.
      id = R.id.btnRec;
      TextView btnRec = ViewBindings.findChildViewById(rootView, id);
      if (btnRec == null) {
        break missingId;
      }

      id = R.id.btnRecord;
      ImageButton btnRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnRecord == null) {
        break missingId;
      }

      id = R.id.btnRewind;
      ImageButton btnRewind = ViewBindings.findChildViewById(rootView, id);
      if (btnRewind == null) {
        break missingId;
      }

      // Found as a plain View because it is the root of an included layout; the bind call below
      // then resolves the children of that included layout.
      id = R.id.categoriesChannelsOverlay;
      View categoriesChannelsOverlay = ViewBindings.findChildViewById(rootView, id);
      if (categoriesChannelsOverlay == null) {
        break missingId;
      }
      // Runs only after the null check above. If this nested bind throws, the exception leaves
      // this method at once, skips the missingId report below and stops any later lookups.
      OverlayCategoriesChannelsBinding binding_categoriesChannelsOverlay = OverlayCategoriesChannelsBinding.bind(categoriesChannelsOverlay);

      id = R.id.categoriesRecyclerView;
      RecyclerView categoriesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (categoriesRecyclerView == null) {
        break missingId;
      }

      id = R.id.categoriesSidebar;
      LinearLayout categoriesSidebar = ViewBindings.findChildViewById(rootView, id);
      if (categoriesSidebar == null) {
        break missingId;
      }

      id = R.id.channelColumn;
      RecyclerView channelColumn = ViewBindings.findChildViewById(rootView, id);
      if (channelColumn == null) {
        break missingId;
      }

      id = R.id.channelEpgOverlay;
      View channelEpgOverlay = ViewBindings.findChildViewById(rootView, id);
      if (channelEpgOverlay == null) {
        break missingId;
      }
      // Same pattern as for the first included layout: the nested binding is built from the view
      // found just above, before the next id is tried.
      OverlayChannelInfoBinding binding_channelEpgOverlay = OverlayChannelInfoBinding.bind(channelEpgOverlay);

      id = R.id.channelInfoOverlay;
      LinearLayout channelInfoOverlay = ViewBindings.findChildViewById(rootView, id);
      if (channelInfoOverlay == null) {
        break missingId;
      }

      id = R.id.channelListOverlay;
      View channelListOverlay = ViewBindings.findChildViewById(rootView, id);
      if (channelListOverlay == null) {
        break missingId;
      }
      // Third and last included layout. Any error from its own bind call ends the method here,
      // before currentTimeIndicator is looked up.
      OverlayChannelListBinding binding_channelListOverlay = OverlayChannelListBinding.bind(channelListOverlay);

      // Looked up as plain View, so a view of any type under this id passes the check.
      id = R.id.currentTimeIndicator;
      View currentTimeIndicator = ViewBindings.findChildViewById(rootView, id);
      if (currentTimeIndicator == null) {
        break missingId;
      }

      id = R.id.emptyStateText;
      TextView emptyStateText = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateText == null) {
        break missingId;
      }

      id = R.id.epgGridRecyclerView;
      RecyclerView epgGridRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (epgGridRecyclerView == null) {
        break missingId;
      }

      id = R.id.epgTimelineHeader;
      LinearLayout epgTimelineHeader = ViewBindings.findChildViewById(rootView, id);
      if (epgTimelineHeader == null) {
        break missingId;
      }

      id = R.id.headerContainer;
      FrameLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.headerLogo;
      ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
        break missingId;
      }

      id = R.id.heroBannerContainer;
      FrameLayout heroBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (heroBannerContainer == null) {
        break missingId;
      }

      id = R.id.heroDotsContainer;
      LinearLayout heroDotsContainer = ViewBindings.findChildViewById(rootView, id);
      if (heroDotsContainer == null) {
        break missingId;
      }

      id = R.id.heroProgress;
      ProgressBar heroProgress = ViewBindings.findChildViewById(rootView, id);
      if (heroProgress == null) {
        break missingId;
      }

      // Looked up as ViewPager2, so the view under this id must be a ViewPager2 for the cast in
      // this assignment to succeed.
      id = R.id.heroViewPager;
      ViewPager2 heroViewPager = ViewBindings.findChildViewById(rootView, id);
      if (heroViewPager == null) {
        break missingId;
      }

      id = R.id.miniPlayerContainer;
      FrameLayout miniPlayerContainer = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerContainer == null) {
        break missingId;
      }

      id = R.id.miniPlayerLogo;
      ImageView miniPlayerLogo = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerLogo == null) {
        break missingId;
      }

      id = R.id.miniPlayerName;
      TextView miniPlayerName = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerName == null) {
        break missingId;
      }

      id = R.id.miniPlayerPlaceholder;
      FrameLayout miniPlayerPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerPlaceholder == null) {
        break missingId;
      }

      id = R.id.miniVideoContainer;
      FrameLayout miniVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (miniVideoContainer == null) {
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

      // Three ProgressBar ids are checked separately, here, at progressBar and earlier at
      // heroProgress; the absence of any one of them fails the whole bind.
      id = R.id.playerBufferingSpinner;
      ProgressBar playerBufferingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (playerBufferingSpinner == null) {
        break missingId;
      }

      id = R.id.playerChannelLogo;
      ImageView playerChannelLogo = ViewBindings.findChildViewById(rootView, id);
      if (playerChannelLogo == null) {
        break missingId;
      }

      id = R.id.playerChannelName;
      TextView playerChannelName = ViewBindings.findChildViewById(rootView, id);
      if (playerChannelName == null) {
        break missingId;
      }

      id = R.id.playerContainer;
      FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.playerControlsOverlay;
      LinearLayout playerControlsOverlay = ViewBindings.findChildViewById(rootView, id);
      if (playerControlsOverlay == null) {
        break missingId;
      }

      id = R.id.playerProgramName;
      TextView playerProgramName = ViewBindings.findChildViewById(rootView, id);
      if (playerProgramName == null) {
        break missingId;
      }

      // Looked up as the media3 PlayerView type, so the view under this id must be that PlayerView
      // or a subclass of it.
      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recButtonContainer;
      LinearLayout recButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (recButtonContainer == null) {
        break missingId;
      }

      // Plain View again, so any view type under this id passes.
      id = R.id.recIndicatorDot;
      View recIndicatorDot = ViewBindings.findChildViewById(rootView, id);
      if (recIndicatorDot == null) {
        break missingId;
      }

      id = R.id.recProgressText;
      TextView recProgressText = ViewBindings.findChildViewById(rootView, id);
      if (recProgressText == null) {
        break missingId;
      }

      // Both banner ids are checked one after another, so a layout that has only one of the two
      // banners fails at whichever id is missing.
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

      id = R.id.searchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.searchModal;
      FrameLayout searchModal = ViewBindings.findChildViewById(rootView, id);
      if (searchModal == null) {
        break missingId;
      }

      id = R.id.searchResultsRecyclerView;
      RecyclerView searchResultsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (searchResultsRecyclerView == null) {
        break missingId;
      }

      id = R.id.timelineContainer;
      LinearLayout timelineContainer = ViewBindings.findChildViewById(rootView, id);
      if (timelineContainer == null) {
        break missingId;
      }

      id = R.id.timelineScrollView;
      HorizontalScrollView timelineScrollView = ViewBindings.findChildViewById(rootView, id);
      if (timelineScrollView == null) {
        break missingId;
      }

      // Last lookup; getting past this check means every id above was found and every nested bind
      // returned.
      id = R.id.videoWrapper;
      FrameLayout videoWrapper = ViewBindings.findChildViewById(rootView, id);
      if (videoWrapper == null) {
        break missingId;
      }

      // The cast of rootView to FrameLayout happens only here, after all lookups have passed. A
      // root of any other type therefore gets through every check above and then throws
      // ClassCastException at this line.
      return new ActivityLiveTvBinding((FrameLayout) rootView, bannerChannelInfoOverlay,
          bannerChannelLogo, bannerChannelName, bannerProgram, bannerSection, bottomNavigation,
          btnAddToFavorites, btnBackToHome, btnCloseSearch, btnFastForward, btnNextChannel,
          btnPlayPause, btnPreviousChannel, btnRec, btnRecord, btnRewind,
          binding_categoriesChannelsOverlay, categoriesRecyclerView, categoriesSidebar, channelColumn,
          binding_channelEpgOverlay, channelInfoOverlay, binding_channelListOverlay,
          currentTimeIndicator, emptyStateText, epgGridRecyclerView, epgTimelineHeader,
          headerContainer, headerLogo, heroBannerContainer, heroDotsContainer, heroProgress,
          heroViewPager, miniPlayerContainer, miniPlayerLogo, miniPlayerName, miniPlayerPlaceholder,
          miniVideoContainer, navCatchup, navExit, navFavorites, navHome, navLiveTv, navMovies,
          navMultiview, navSearch, navSettings, navTvShows, navUpdate, playerBufferingSpinner,
          playerChannelLogo, playerChannelName, playerContainer, playerControlsOverlay,
          playerProgramName, playerView, progressBar, recButtonContainer, recIndicatorDot,
          recProgressText, scrollingBanner, scrollingBannerFullscreen, searchInput, searchModal,
          searchResultsRecyclerView, timelineContainer, timelineScrollView, videoWrapper);
    }
    // getResourceName gives the full "package:type/entry" name, e.g. "com.dorrorio.app:id/navHome",
    // for the first id in lookup order that was missing. The id always comes from R, so it
    // resolves.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so a caller never holds a partly filled binding. If any of
    // these ids is dropped or renamed in the layout, every bind of it fails here and names the
    // first missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
