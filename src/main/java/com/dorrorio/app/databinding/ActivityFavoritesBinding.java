/*
 * Gives typed, non-null access to the required views of R.layout.activity_favorites through public
 * final fields. inflate builds the view tree and passes it to bind, and bind can also be called on
 * a tree that already exists. bind looks up each view under the given root in a fixed order and
 * throws at the first one that is absent, so an instance is only ever created with every field
 * set. getRoot hands back the FrameLayout at the top.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;
import com.dorrorio.app.widget.ScrollingBannerView;

/**
 * Holds its views without change: every field is final and set once by the private constructor,
 * which only bind calls.
 */
public final class ActivityFavoritesBinding implements ViewBinding {
  /**
   * bind fills this by casting the view it was given, only after all lookups succeed, so a root
   * that is not a FrameLayout fails there with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout bottomNavigation;

  @NonNull
  public final Button btnFilterAll;

  @NonNull
  public final Button btnFilterLiveTv;

  @NonNull
  public final Button btnFilterMovies;

  @NonNull
  public final Button btnFilterTvShows;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final TextView emptyStateText;

  @NonNull
  public final RecyclerView favoritesRecyclerView;

  @NonNull
  public final LinearLayout filterContainer;

  @NonNull
  public final ImageView headerLogo;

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
  public final LinearLayout navSettings;

  @NonNull
  public final LinearLayout navTvShows;

  @NonNull
  public final LinearLayout navUpdate;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ScrollingBannerView scrollingBanner;

  /**
   * Arguments are positional and most are LinearLayouts, so the order here must match the call at
   * the end of bind exactly; swapping two of the same type would compile but bind views to the
   * wrong fields.
   */
  private ActivityFavoritesBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bottomNavigation, @NonNull Button btnFilterAll,
      @NonNull Button btnFilterLiveTv, @NonNull Button btnFilterMovies,
      @NonNull Button btnFilterTvShows, @NonNull LinearLayout emptyState,
      @NonNull TextView emptyStateText, @NonNull RecyclerView favoritesRecyclerView,
      @NonNull LinearLayout filterContainer, @NonNull ImageView headerLogo,
      @NonNull LinearLayout navCatchup, @NonNull LinearLayout navExit,
      @NonNull LinearLayout navFavorites, @NonNull LinearLayout navHome,
      @NonNull LinearLayout navLiveTv, @NonNull LinearLayout navMovies,
      @NonNull LinearLayout navMultiview, @NonNull LinearLayout navSettings,
      @NonNull LinearLayout navTvShows, @NonNull LinearLayout navUpdate,
      @NonNull ProgressBar progressBar, @NonNull ScrollingBannerView scrollingBanner) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.btnFilterAll = btnFilterAll;
    this.btnFilterLiveTv = btnFilterLiveTv;
    this.btnFilterMovies = btnFilterMovies;
    this.btnFilterTvShows = btnFilterTvShows;
    this.emptyState = emptyState;
    this.emptyStateText = emptyStateText;
    this.favoritesRecyclerView = favoritesRecyclerView;
    this.filterContainer = filterContainer;
    this.headerLogo = headerLogo;
    this.navCatchup = navCatchup;
    this.navExit = navExit;
    this.navFavorites = navFavorites;
    this.navHome = navHome;
    this.navLiveTv = navLiveTv;
    this.navMovies = navMovies;
    this.navMultiview = navMultiview;
    this.navSettings = navSettings;
    this.navTvShows = navTvShows;
    this.navUpdate = navUpdate;
    this.progressBar = progressBar;
    this.scrollingBanner = scrollingBanner;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Narrowed from the View type of the ViewBinding method, so callers get the FrameLayout
    // without a cast.
    return rootView;
  }

  @NonNull
  public static ActivityFavoritesBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root element's layout_ attributes get no parent to build layout
    // params from, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the layout's own root is returned rather than the
    // parent; a non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_favorites, parent, false);
    // Attachment happens by hand; attachToParent true needs a non-null parent, because addView on
    // a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFavoritesBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so after a break it identifies exactly the view that was not
    // found.
    int id;
    // Labeled block acting as one failure exit: any break skips the return and lands on the throw
    // after the block.
    missingId: {
      // Order matters for error reporting: if both bottomNavigation and navHome are missing, the
      // first check breaks with id set to R.id.bottomNavigation, so only that view is named.
      id = R.id.bottomNavigation;
      LinearLayout bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.btnFilterAll;
      Button btnFilterAll = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterAll == null) {
        break missingId;
      }

      id = R.id.btnFilterLiveTv;
      Button btnFilterLiveTv = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterLiveTv == null) {
        break missingId;
      }

      id = R.id.btnFilterMovies;
      Button btnFilterMovies = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterMovies == null) {
        break missingId;
      }

      id = R.id.btnFilterTvShows;
      Button btnFilterTvShows = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterTvShows == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.emptyStateText;
      TextView emptyStateText = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateText == null) {
        break missingId;
      }

      id = R.id.favoritesRecyclerView;
      RecyclerView favoritesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (favoritesRecyclerView == null) {
        break missingId;
      }

      id = R.id.filterContainer;
      LinearLayout filterContainer = ViewBindings.findChildViewById(rootView, id);
      if (filterContainer == null) {
        break missingId;
      }

      id = R.id.headerLogo;
      ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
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

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scrollingBanner;
      ScrollingBannerView scrollingBanner = ViewBindings.findChildViewById(rootView, id);
      if (scrollingBanner == null) {
        break missingId;
      }

      // Unlike some bindings, every field here comes from a child lookup and none is the root
      // itself; the root is cast only at this point.
      return new ActivityFavoritesBinding((FrameLayout) rootView, bottomNavigation, btnFilterAll,
          btnFilterLiveTv, btnFilterMovies, btnFilterTvShows, emptyState, emptyStateText,
          favoritesRecyclerView, filterContainer, headerLogo, navCatchup, navExit, navFavorites,
          navHome, navLiveTv, navMovies, navMultiview, navSettings, navTvShows, navUpdate,
          progressBar, scrollingBanner);
    }
    // Turns the id into a package:type/entry string, for example com.dorrorio.app:id/progressBar,
    // so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull contract of bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
