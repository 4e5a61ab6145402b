/*
 * Looks up a fixed set of child views in the catch-up screen layout and holds them as typed,
 * non-null fields, so calling code never repeats findViewById calls or casts. A caller either
 * inflates the layout through one of the two inflate overloads or passes an already inflated root
 * to bind. Both routes end in bind, which resolves each id in a fixed order and stops at the first
 * one it cannot find. The object never changes once built: every field is final and set only by
 * the private constructor. Callers read the views directly and use getRoot for the top-level
 * FrameLayout.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;
import com.dorrorio.app.widget.ScrollingBannerView;

/**
 * Instances come only from bind, so holding one means all 35 views were present under the root
 * when it was bound.
 */
public final class ActivityCatchupBinding implements ViewBinding {
    /**
     * Kept private and handed out through getRoot. Its static type is FrameLayout because bind
     * casts the root it receives to that type.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Each public field below is the view found under its own id in the layout. It is declared
     * with the Java type that bind expected for that id.
     */
    @NonNull public final LinearLayout bottomNavigation;
    @NonNull public final Button btnBack;
    @NonNull public final ImageButton btnCloseMiniPlayer;
    @NonNull public final ImageButton btnClosePlayer;
    /**
     * The mini player views are separate objects from playerView and playerOverlay further down.
     * Code that drives both players must address each PlayerView on its own.
     */
    @NonNull public final FrameLayout catchupMiniPlayerContainer;
    @NonNull public final PlayerView catchupMiniPlayerView;
    @NonNull public final LinearLayout categoryChipsContainer;
    @NonNull public final HorizontalScrollView categoryChipsScroll;
    @NonNull public final RecyclerView channelGrid;
    @NonNull public final LinearLayout dateSelectorContainer;
    @NonNull public final HorizontalScrollView dateSelectorScroll;
    @NonNull public final LinearLayout emptyState;
    @NonNull public final ImageView headerLogo;
    @NonNull public final LinearLayout loadingContainer;
    @NonNull public final TextView miniPlayerChannelName;
    /**
     * Declared as plain View, so the layout may use any view class for this id without the cast in
     * bind failing.
     */
    @NonNull public final View miniPlayerExpandTarget;
    @NonNull public final LinearLayout miniPlayerInfoBar;
    @NonNull public final LinearLayout navCatchup;
    @NonNull public final LinearLayout navExit;
    @NonNull public final LinearLayout navFavorites;
    @NonNull public final LinearLayout navHome;
    @NonNull public final LinearLayout navLiveTv;
    @NonNull public final LinearLayout navMovies;
    @NonNull public final LinearLayout navMultiview;
    @NonNull public final LinearLayout navSearch;
    @NonNull public final LinearLayout navSettings;
    @NonNull public final LinearLayout navTvShows;
    @NonNull public final LinearLayout navUpdate;
    @NonNull public final TextView pageTitle;
    @NonNull public final ImageView playerChannelLogo;
    @NonNull public final TextView playerChannelName;
    @NonNull public final FrameLayout playerOverlay;
    @NonNull public final TextView playerProgramName;
    @NonNull public final PlayerView playerView;
    /**
     * A widget class from this app's own widget package rather than from the platform. The id must
     * refer to that class, or the cast in bind fails.
     */
    @NonNull public final ScrollingBannerView scrollingBanner;

    /**
     * Delegates with a null parent and no attaching. The returned root is therefore detached, and
     * the caller must place it in a hierarchy, for example through
     * setContentView(binding.getRoot()).
     */
    @NonNull
    public static ActivityCatchupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because parent.addView is called on it
     * directly. When it is false, parent may be null, or may be given only so the inflater can
     * create layout params for the root.
     */
    @NonNull
    public static ActivityCatchupBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        // The inflater is always told not to attach, even when the caller asked for attaching.
        // This way the inflater returns the inflated root itself rather than the parent. If true
        // were passed here, root would be the parent, and the cast to FrameLayout in bind could
        // fail or bind the wrong view.
        View root = inflater.inflate(R.layout.activity_catchup, parent, false);
        if (attachToParent) {
            // The manual attach is done before bind. bind only searches below root, so the result
            // is the same either way, but the root is already in place when the binding is
            // returned.
            parent.addView(root);
        }
        // Any missing view makes bind throw. In that case the root added on the line above stays
        // attached to parent even though no binding is returned.
        return bind(root);
    }

    /**
     * Returns the covariant FrameLayout type in place of the interface's View, so callers can use
     * FrameLayout methods without casting.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Private so that only bind can build an instance, which keeps the non-null promise on every
     * field. The argument order must match the call in bind exactly. Several parameters share a
     * type, for example the ten LinearLayout nav entries, so swapping two of them would still
     * compile but bind the wrong views.
     */
    private ActivityCatchupBinding(@NonNull FrameLayout rootView,
                                   @NonNull LinearLayout bottomNavigation,
                                   @NonNull Button btnBack,
                                   @NonNull ImageButton btnCloseMiniPlayer,
                                   @NonNull ImageButton btnClosePlayer,
                                   @NonNull FrameLayout catchupMiniPlayerContainer,
                                   @NonNull PlayerView catchupMiniPlayerView,
                                   @NonNull LinearLayout categoryChipsContainer,
                                   @NonNull HorizontalScrollView categoryChipsScroll,
                                   @NonNull RecyclerView channelGrid,
                                   @NonNull LinearLayout dateSelectorContainer,
                                   @NonNull HorizontalScrollView dateSelectorScroll,
                                   @NonNull LinearLayout emptyState, @NonNull ImageView headerLogo,
                                   @NonNull LinearLayout loadingContainer,
                                   @NonNull TextView miniPlayerChannelName,
                                   @NonNull View miniPlayerExpandTarget,
                                   @NonNull LinearLayout miniPlayerInfoBar,
                                   @NonNull LinearLayout navCatchup, @NonNull LinearLayout navExit,
                                   @NonNull LinearLayout navFavorites,
                                   @NonNull LinearLayout navHome, @NonNull LinearLayout navLiveTv,
                                   @NonNull LinearLayout navMovies,
                                   @NonNull LinearLayout navMultiview,
                                   @NonNull LinearLayout navSearch,
                                   @NonNull LinearLayout navSettings,
                                   @NonNull LinearLayout navTvShows,
                                   @NonNull LinearLayout navUpdate, @NonNull TextView pageTitle,
                                   @NonNull ImageView playerChannelLogo,
                                   @NonNull TextView playerChannelName,
                                   @NonNull FrameLayout playerOverlay,
                                   @NonNull TextView playerProgramName,
                                   @NonNull PlayerView playerView,
                                   @NonNull ScrollingBannerView scrollingBanner) {
        this.rootView = rootView;
        this.bottomNavigation = bottomNavigation;
        this.btnBack = btnBack;
        this.btnCloseMiniPlayer = btnCloseMiniPlayer;
        this.btnClosePlayer = btnClosePlayer;
        this.catchupMiniPlayerContainer = catchupMiniPlayerContainer;
        this.catchupMiniPlayerView = catchupMiniPlayerView;
        this.categoryChipsContainer = categoryChipsContainer;
        this.categoryChipsScroll = categoryChipsScroll;
        this.channelGrid = channelGrid;
        this.dateSelectorContainer = dateSelectorContainer;
        this.dateSelectorScroll = dateSelectorScroll;
        this.emptyState = emptyState;
        this.headerLogo = headerLogo;
        this.loadingContainer = loadingContainer;
        this.miniPlayerChannelName = miniPlayerChannelName;
        this.miniPlayerExpandTarget = miniPlayerExpandTarget;
        this.miniPlayerInfoBar = miniPlayerInfoBar;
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
        this.pageTitle = pageTitle;
        this.playerChannelLogo = playerChannelLogo;
        this.playerChannelName = playerChannelName;
        this.playerOverlay = playerOverlay;
        this.playerProgramName = playerProgramName;
        this.playerView = playerView;
        this.scrollingBanner = scrollingBanner;
    }

    /**
     * Expects rootView to be a FrameLayout that contains every required id somewhere in its
     * subtree. A root of another class passes all the lookups but then fails with
     * ClassCastException at the cast in the constructor call. Missing ids are reported through
     * NullPointerException rather than returning null.
     */
    @NonNull
    public static ActivityCatchupBinding bind(@NonNull View rootView) {
        int id;
        // Leaves the block with the id of the first required view that is missing.
        break_view_found: {
            // findChildViewById searches the children of rootView and their descendants. The
            // result type is inferred from the variable being assigned, so an id that names a view
            // of a different class fails here with ClassCastException rather than returning null.
            LinearLayout bottomNavigation =
                    ViewBindings.findChildViewById(rootView, R.id.bottomNavigation);
            // Checks run in the field order, alphabetical by id, and that order only decides which
            // id is reported. If btnBack and pageTitle were both absent, the btnBack check runs
            // first and its id is the one named in the exception.
            if (bottomNavigation == null) { id = R.id.bottomNavigation; break break_view_found; }
            Button btnBack = ViewBindings.findChildViewById(rootView, R.id.btnBack);
            if (btnBack == null) { id = R.id.btnBack; break break_view_found; }
            ImageButton btnCloseMiniPlayer =
                    ViewBindings.findChildViewById(rootView, R.id.btnCloseMiniPlayer);
            if (btnCloseMiniPlayer == null) { id = R.id.btnCloseMiniPlayer; break break_view_found; }
            ImageButton btnClosePlayer = ViewBindings.findChildViewById(rootView, R.id.btnClosePlayer);
            if (btnClosePlayer == null) { id = R.id.btnClosePlayer; break break_view_found; }
            FrameLayout catchupMiniPlayerContainer =
                    ViewBindings.findChildViewById(rootView, R.id.catchupMiniPlayerContainer);
            if (catchupMiniPlayerContainer == null) { id = R.id.catchupMiniPlayerContainer; break break_view_found; }
            // A layout that leaves out only the mini player still fails here, because every view
            // in this class is required. There is no optional field that could be null.
            PlayerView catchupMiniPlayerView = ViewBindings.findChildViewById(rootView, R.id.catchupMiniPlayerView);
            if (catchupMiniPlayerView == null) { id = R.id.catchupMiniPlayerView; break break_view_found; }
            LinearLayout categoryChipsContainer =
                    ViewBindings.findChildViewById(rootView, R.id.categoryChipsContainer);
            if (categoryChipsContainer == null) { id = R.id.categoryChipsContainer; break break_view_found; }
            HorizontalScrollView categoryChipsScroll =
                    ViewBindings.findChildViewById(rootView, R.id.categoryChipsScroll);
            if (categoryChipsScroll == null) { id = R.id.categoryChipsScroll; break break_view_found; }
            RecyclerView channelGrid = ViewBindings.findChildViewById(rootView, R.id.channelGrid);
            if (channelGrid == null) { id = R.id.channelGrid; break break_view_found; }
            LinearLayout dateSelectorContainer =
                    ViewBindings.findChildViewById(rootView, R.id.dateSelectorContainer);
            if (dateSelectorContainer == null) { id = R.id.dateSelectorContainer; break break_view_found; }
            HorizontalScrollView dateSelectorScroll =
                    ViewBindings.findChildViewById(rootView, R.id.dateSelectorScroll);
            if (dateSelectorScroll == null) { id = R.id.dateSelectorScroll; break break_view_found; }
            LinearLayout emptyState = ViewBindings.findChildViewById(rootView, R.id.emptyState);
            if (emptyState == null) { id = R.id.emptyState; break break_view_found; }
            ImageView headerLogo = ViewBindings.findChildViewById(rootView, R.id.headerLogo);
            if (headerLogo == null) { id = R.id.headerLogo; break break_view_found; }
            LinearLayout loadingContainer = ViewBindings.findChildViewById(rootView, R.id.loadingContainer);
            if (loadingContainer == null) { id = R.id.loadingContainer; break break_view_found; }
            TextView miniPlayerChannelName =
                    ViewBindings.findChildViewById(rootView, R.id.miniPlayerChannelName);
            if (miniPlayerChannelName == null) { id = R.id.miniPlayerChannelName; break break_view_found; }
            // The lookup accepts any View subclass, matching the field's plain View type, so only
            // a missing id can fail at this step.
            View miniPlayerExpandTarget =
                    ViewBindings.findChildViewById(rootView, R.id.miniPlayerExpandTarget);
            if (miniPlayerExpandTarget == null) { id = R.id.miniPlayerExpandTarget; break break_view_found; }
            LinearLayout miniPlayerInfoBar =
                    ViewBindings.findChildViewById(rootView, R.id.miniPlayerInfoBar);
            if (miniPlayerInfoBar == null) { id = R.id.miniPlayerInfoBar; break break_view_found; }
            LinearLayout navCatchup = ViewBindings.findChildViewById(rootView, R.id.navCatchup);
            if (navCatchup == null) { id = R.id.navCatchup; break break_view_found; }
            LinearLayout navExit = ViewBindings.findChildViewById(rootView, R.id.navExit);
            if (navExit == null) { id = R.id.navExit; break break_view_found; }
            LinearLayout navFavorites = ViewBindings.findChildViewById(rootView, R.id.navFavorites);
            if (navFavorites == null) { id = R.id.navFavorites; break break_view_found; }
            LinearLayout navHome = ViewBindings.findChildViewById(rootView, R.id.navHome);
            if (navHome == null) { id = R.id.navHome; break break_view_found; }
            LinearLayout navLiveTv = ViewBindings.findChildViewById(rootView, R.id.navLiveTv);
            if (navLiveTv == null) { id = R.id.navLiveTv; break break_view_found; }
            LinearLayout navMovies = ViewBindings.findChildViewById(rootView, R.id.navMovies);
            if (navMovies == null) { id = R.id.navMovies; break break_view_found; }
            LinearLayout navMultiview = ViewBindings.findChildViewById(rootView, R.id.navMultiview);
            if (navMultiview == null) { id = R.id.navMultiview; break break_view_found; }
            LinearLayout navSearch = ViewBindings.findChildViewById(rootView, R.id.navSearch);
            if (navSearch == null) { id = R.id.navSearch; break break_view_found; }
            LinearLayout navSettings = ViewBindings.findChildViewById(rootView, R.id.navSettings);
            if (navSettings == null) { id = R.id.navSettings; break break_view_found; }
            LinearLayout navTvShows = ViewBindings.findChildViewById(rootView, R.id.navTvShows);
            if (navTvShows == null) { id = R.id.navTvShows; break break_view_found; }
            LinearLayout navUpdate = ViewBindings.findChildViewById(rootView, R.id.navUpdate);
            if (navUpdate == null) { id = R.id.navUpdate; break break_view_found; }
            TextView pageTitle = ViewBindings.findChildViewById(rootView, R.id.pageTitle);
            if (pageTitle == null) { id = R.id.pageTitle; break break_view_found; }
            ImageView playerChannelLogo =
                    ViewBindings.findChildViewById(rootView, R.id.playerChannelLogo);
            if (playerChannelLogo == null) { id = R.id.playerChannelLogo; break break_view_found; }
            TextView playerChannelName =
                    ViewBindings.findChildViewById(rootView, R.id.playerChannelName);
            if (playerChannelName == null) { id = R.id.playerChannelName; break break_view_found; }
            FrameLayout playerOverlay = ViewBindings.findChildViewById(rootView, R.id.playerOverlay);
            if (playerOverlay == null) { id = R.id.playerOverlay; break break_view_found; }
            TextView playerProgramName =
                    ViewBindings.findChildViewById(rootView, R.id.playerProgramName);
            if (playerProgramName == null) { id = R.id.playerProgramName; break break_view_found; }
            PlayerView playerView = ViewBindings.findChildViewById(rootView, R.id.playerView);
            if (playerView == null) { id = R.id.playerView; break break_view_found; }
            // The last of the 35 checks. Reaching the return below means every lookup returned a
            // view of the expected class.
            ScrollingBannerView scrollingBanner =
                    ViewBindings.findChildViewById(rootView, R.id.scrollingBanner);
            if (scrollingBanner == null) { id = R.id.scrollingBanner; break break_view_found; }

            // Only reached when no break fired. The FrameLayout cast on rootView is the one step
            // whose failure is not turned into the missing-view message.
            return new ActivityCatchupBinding((FrameLayout) rootView, bottomNavigation, btnBack,
                    btnCloseMiniPlayer, btnClosePlayer, catchupMiniPlayerContainer,
                    catchupMiniPlayerView, categoryChipsContainer,
                    categoryChipsScroll, channelGrid, dateSelectorContainer, dateSelectorScroll,
                    emptyState, headerLogo, loadingContainer, miniPlayerChannelName,
                    miniPlayerExpandTarget, miniPlayerInfoBar, navCatchup, navExit, navFavorites,
                    navHome, navLiveTv, navMovies, navMultiview, navSearch,
                    navSettings, navTvShows, navUpdate, pageTitle, playerChannelLogo,
                    playerChannelName, playerOverlay, playerProgramName, playerView,
                    scrollingBanner);
        }
        // getResourceName yields the full "package:type/entry" form. A missing btnBack gives the
        // message "Missing required view with ID: com.dorrorio.app:id/btnBack".
        String missingId = rootView.getResources().getResourceName(id);
        // Every break assigns id before leaving the block, which is what lets the compiler accept
        // reading id here. The thrown type is NullPointerException, so callers that catch a
        // different exception type will not intercept a missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
