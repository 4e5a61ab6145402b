/*
 * Binds the activity_settings layout: a FrameLayout root holding bottomNavigation, a
 * contentContainer, a ScrollingBannerView and twenty-one nav entries typed as LinearLayout.
 * Callers usually go through inflate, which builds the tree and passes its root to bind; bind can
 * also be used on a tree that already exists. bind resolves all twenty-four child ids in a fixed
 * order and throws on the first gap, so no binding ever exists with a view missing. Every field is
 * final and set once in the private constructor, which makes a binding a fixed snapshot of one
 * inflated tree.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;
import com.dorrorio.app.widget.ScrollingBannerView;

/**
 * Each inflate call produces a new tree and a new binding, so views are never shared between two
 * instances.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * bind checks only that each id resolves from the root. It does not check whether the nav
   * entries sit inside bottomNavigation, so moving them elsewhere in the layout still binds.
   */
  @NonNull
  public final LinearLayout bottomNavigation;

  /**
   * A FrameLayout the binding never fills, so whatever is shown inside it must be added by the
   * caller.
   */
  @NonNull
  public final FrameLayout contentContainer;

  /**
   * The nav entries are typed as LinearLayout rather than as a button or text widget, so listeners
   * and focus handling are set on the container view itself.
   */
  @NonNull
  public final LinearLayout navAccount;

  @NonNull
  public final LinearLayout navAdvanced;

  @NonNull
  public final LinearLayout navBuySupport;

  @NonNull
  public final LinearLayout navCatchup;

  @NonNull
  public final LinearLayout navEpg;

  @NonNull
  public final LinearLayout navExit;

  @NonNull
  public final LinearLayout navFavorites;

  @NonNull
  public final LinearLayout navHome;

  @NonNull
  public final LinearLayout navInterface;

  @NonNull
  public final LinearLayout navLiveTv;

  @NonNull
  public final LinearLayout navMovies;

  @NonNull
  public final LinearLayout navMultiview;

  @NonNull
  public final LinearLayout navNetwork;

  @NonNull
  public final LinearLayout navParental;

  @NonNull
  public final LinearLayout navPlayback;

  @NonNull
  public final LinearLayout navPlayer;

  @NonNull
  public final LinearLayout navRecording;

  @NonNull
  public final LinearLayout navSearch;

  @NonNull
  public final LinearLayout navSettings;

  @NonNull
  public final LinearLayout navTvShows;

  @NonNull
  public final LinearLayout navUpdate;

  /**
   * Uses the app's own ScrollingBannerView class, so a layout with another view class at this id
   * makes bind fail with ClassCastException.
   */
  @NonNull
  public final ScrollingBannerView scrollingBanner;

  /**
   * Called only from bind, after every argument has been looked up and checked, which is why none
   * of these fields can be null.
   */
  private ActivitySettingsBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bottomNavigation, @NonNull FrameLayout contentContainer,
      @NonNull LinearLayout navAccount, @NonNull LinearLayout navAdvanced,
      @NonNull LinearLayout navBuySupport, @NonNull LinearLayout navCatchup,
      @NonNull LinearLayout navEpg, @NonNull LinearLayout navExit,
      @NonNull LinearLayout navFavorites, @NonNull LinearLayout navHome,
      @NonNull LinearLayout navInterface, @NonNull LinearLayout navLiveTv,
      @NonNull LinearLayout navMovies, @NonNull LinearLayout navMultiview,
      @NonNull LinearLayout navNetwork, @NonNull LinearLayout navParental,
      @NonNull LinearLayout navPlayback, @NonNull LinearLayout navPlayer,
      @NonNull LinearLayout navRecording, @NonNull LinearLayout navSearch,
      @NonNull LinearLayout navSettings, @NonNull LinearLayout navTvShows,
      @NonNull LinearLayout navUpdate, @NonNull ScrollingBannerView scrollingBanner) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.contentContainer = contentContainer;
    this.navAccount = navAccount;
    this.navAdvanced = navAdvanced;
    this.navBuySupport = navBuySupport;
    this.navCatchup = navCatchup;
    this.navEpg = navEpg;
    this.navExit = navExit;
    this.navFavorites = navFavorites;
    this.navHome = navHome;
    this.navInterface = navInterface;
    this.navLiveTv = navLiveTv;
    this.navMovies = navMovies;
    this.navMultiview = navMultiview;
    this.navNetwork = navNetwork;
    this.navParental = navParental;
    this.navPlayback = navPlayback;
    this.navPlayer = navPlayer;
    this.navRecording = navRecording;
    this.navSearch = navSearch;
    this.navSettings = navSettings;
    this.navTvShows = navTvShows;
    this.navUpdate = navUpdate;
    this.scrollingBanner = scrollingBanner;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same FrameLayout that bind received, and callers pass it to setContentView or
    // add it to a parent.
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the root is built without layout params from any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the returned View is the layout root. Passing parent
    // only lets the inflater create matching layout params.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // A true flag with a null parent throws NullPointerException from addView, so attaching needs
    // a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing one is reported by its resource name.
    int id;
    // Any failed lookup breaks out of this labeled block, leaving id at the value just tried.
    // Lookups run in alphabetical order of id name, from bottomNavigation to scrollingBanner, so
    // if navExit and navHome are both missing, only navExit is reported.
    missingId: {
      id = R.id.bottomNavigation;
      // The generic lookup casts to the declared local type, so a view of the wrong class at this
      // id raises ClassCastException rather than the missing-view error.
      LinearLayout bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.navAccount;
      LinearLayout navAccount = ViewBindings.findChildViewById(rootView, id);
      if (navAccount == null) {
        break missingId;
      }

      id = R.id.navAdvanced;
      LinearLayout navAdvanced = ViewBindings.findChildViewById(rootView, id);
      if (navAdvanced == null) {
        break missingId;
      }

      id = R.id.navBuySupport;
      LinearLayout navBuySupport = ViewBindings.findChildViewById(rootView, id);
      if (navBuySupport == null) {
        break missingId;
      }

      id = R.id.navCatchup;
      LinearLayout navCatchup = ViewBindings.findChildViewById(rootView, id);
      if (navCatchup == null) {
        break missingId;
      }

      id = R.id.navEpg;
      LinearLayout navEpg = ViewBindings.findChildViewById(rootView, id);
      if (navEpg == null) {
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

      id = R.id.navInterface;
      LinearLayout navInterface = ViewBindings.findChildViewById(rootView, id);
      if (navInterface == null) {
        break missingId;
      }

      // Each step reassigns id before its lookup; without that, a failure here would be reported
      // under the previous view's name.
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

      id = R.id.navNetwork;
      LinearLayout navNetwork = ViewBindings.findChildViewById(rootView, id);
      if (navNetwork == null) {
        break missingId;
      }

      id = R.id.navParental;
      LinearLayout navParental = ViewBindings.findChildViewById(rootView, id);
      if (navParental == null) {
        break missingId;
      }

      id = R.id.navPlayback;
      LinearLayout navPlayback = ViewBindings.findChildViewById(rootView, id);
      if (navPlayback == null) {
        break missingId;
      }

      id = R.id.navPlayer;
      LinearLayout navPlayer = ViewBindings.findChildViewById(rootView, id);
      if (navPlayer == null) {
        break missingId;
      }

      id = R.id.navRecording;
      LinearLayout navRecording = ViewBindings.findChildViewById(rootView, id);
      if (navRecording == null) {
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

      // Last of the twenty-four lookups; control reaches the constructor only after this one
      // succeeds.
      id = R.id.scrollingBanner;
      ScrollingBannerView scrollingBanner = ViewBindings.findChildViewById(rootView, id);
      if (scrollingBanner == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if bind is given a root that is not a FrameLayout,
      // even when every child was found.
      return new ActivitySettingsBinding((FrameLayout) rootView, bottomNavigation, contentContainer,
          navAccount, navAdvanced, navBuySupport, navCatchup, navEpg, navExit, navFavorites,
          navHome, navInterface, navLiveTv, navMovies, navMultiview, navNetwork, navParental,
          navPlayback, navPlayer, navRecording, navSearch, navSettings, navTvShows, navUpdate,
          scrollingBanner);
    }
    // getResourceName gives the full package:type/entry form, so a missing navUpdate yields a
    // message ending in id/navUpdate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
