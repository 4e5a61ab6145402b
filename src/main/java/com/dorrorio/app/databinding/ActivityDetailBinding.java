/*
 * Wraps one inflated detail-screen layout and exposes each required view as a typed final field,
 * so callers reach them without their own findViewById calls. Callers either use inflate, which
 * inflates R.layout.activity_detail and hands the result to bind, or call bind on a view tree they
 * already have. bind resolves the views one by one in a fixed order. At the first view it cannot
 * find, it throws instead of building the object, so any instance that exists has every field set
 * to a real view. The root FrameLayout is held privately, returned by getRoot, and is also the
 * object stored in detailRootContainer.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;
import com.dorrorio.app.widget.ScrollingBannerView;

/**
 * Instances cannot change after construction: every field is final and the constructor is private,
 * so bind is the only way one is created.
 */
public final class ActivityDetailBinding implements ViewBinding {
  /**
   * Top of the bound tree, returned by getRoot; bind fills it by casting the view it was given, so
   * the layout's root must be a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The public view fields from here on are all non-null once bind succeeds, because bind refuses
   * to call the constructor while any lookup has returned null.
   */
  @NonNull
  public final Button btnAddToFavorites;

  @NonNull
  public final ImageButton btnCloseDetail;

  @NonNull
  public final Button btnDownload;

  @NonNull
  public final Button btnMarkNotWatched;

  @NonNull
  public final Button btnWatchNow;

  @NonNull
  public final LinearLayout castSection;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final ImageView detailBackdrop;

  @NonNull
  public final TextView detailCast;

  @NonNull
  public final TextView detailContentType;

  @NonNull
  public final TextView detailDescription;

  @NonNull
  public final TextView detailDirector;

  @NonNull
  public final TextView detailDuration;

  @NonNull
  public final TextView detailGenre;

  @NonNull
  public final ProgressBar detailProgress;

  /**
   * Filled by bind from the root view itself, not from a child lookup, so this field and getRoot()
   * always return the same FrameLayout.
   */
  @NonNull
  public final FrameLayout detailRootContainer;

  @NonNull
  public final NestedScrollView detailScrollView;

  @NonNull
  public final TextView detailTitle;

  @NonNull
  public final TextView detailYear;

  @NonNull
  public final LinearLayout directorSection;

  /**
   * Typed as a plain View, so only View methods such as setVisibility are available on it without
   * a cast.
   */
  @NonNull
  public final View durationSeparator;

  @NonNull
  public final ImageView episodesArrowIndicator;

  @NonNull
  public final TextView episodesLabel;

  @NonNull
  public final RecyclerView episodesRecyclerView;

  @NonNull
  public final LinearLayout episodesSection;

  @NonNull
  public final View genreSeparator;

  @NonNull
  public final ScrollingBannerView scrollingBanner;

  @NonNull
  public final RecyclerView seasonsRecyclerView;

  @NonNull
  public final LinearLayout seasonsSection;

  @NonNull
  public final ImageView trailersArrowIndicator;

  @NonNull
  public final RecyclerView trailersRecyclerView;

  @NonNull
  public final LinearLayout trailersSection;

  /**
   * Arguments are positional and many share a type (several TextViews, LinearLayouts and
   * RecyclerViews), so the order here must match the call at the end of bind exactly; a swapped
   * pair of the same type would still compile but put views in the wrong fields.
   */
  private ActivityDetailBinding(@NonNull FrameLayout rootView, @NonNull Button btnAddToFavorites,
      @NonNull ImageButton btnCloseDetail, @NonNull Button btnDownload,
      @NonNull Button btnMarkNotWatched, @NonNull Button btnWatchNow,
      @NonNull LinearLayout castSection, @NonNull LinearLayout contentContainer,
      @NonNull ImageView detailBackdrop, @NonNull TextView detailCast,
      @NonNull TextView detailContentType, @NonNull TextView detailDescription,
      @NonNull TextView detailDirector, @NonNull TextView detailDuration,
      @NonNull TextView detailGenre, @NonNull ProgressBar detailProgress,
      @NonNull FrameLayout detailRootContainer, @NonNull NestedScrollView detailScrollView,
      @NonNull TextView detailTitle, @NonNull TextView detailYear,
      @NonNull LinearLayout directorSection, @NonNull View durationSeparator,
      @NonNull ImageView episodesArrowIndicator, @NonNull TextView episodesLabel,
      @NonNull RecyclerView episodesRecyclerView, @NonNull LinearLayout episodesSection,
      @NonNull View genreSeparator, @NonNull ScrollingBannerView scrollingBanner,
      @NonNull RecyclerView seasonsRecyclerView, @NonNull LinearLayout seasonsSection,
      @NonNull ImageView trailersArrowIndicator, @NonNull RecyclerView trailersRecyclerView,
      @NonNull LinearLayout trailersSection) {
    this.rootView = rootView;
    this.btnAddToFavorites = btnAddToFavorites;
    this.btnCloseDetail = btnCloseDetail;
    this.btnDownload = btnDownload;
    this.btnMarkNotWatched = btnMarkNotWatched;
    this.btnWatchNow = btnWatchNow;
    this.castSection = castSection;
    this.contentContainer = contentContainer;
    this.detailBackdrop = detailBackdrop;
    this.detailCast = detailCast;
    this.detailContentType = detailContentType;
    this.detailDescription = detailDescription;
    this.detailDirector = detailDirector;
    this.detailDuration = detailDuration;
    this.detailGenre = detailGenre;
    this.detailProgress = detailProgress;
    this.detailRootContainer = detailRootContainer;
    this.detailScrollView = detailScrollView;
    this.detailTitle = detailTitle;
    this.detailYear = detailYear;
    this.directorSection = directorSection;
    this.durationSeparator = durationSeparator;
    this.episodesArrowIndicator = episodesArrowIndicator;
    this.episodesLabel = episodesLabel;
    this.episodesRecyclerView = episodesRecyclerView;
    this.episodesSection = episodesSection;
    this.genreSeparator = genreSeparator;
    this.scrollingBanner = scrollingBanner;
    this.seasonsRecyclerView = seasonsRecyclerView;
    this.seasonsSection = seasonsSection;
    this.trailersArrowIndicator = trailersArrowIndicator;
    this.trailersRecyclerView = trailersRecyclerView;
    this.trailersSection = trailersSection;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same object held in detailRootContainer; the return type is narrowed from View
    // so callers need no cast to use it as a FrameLayout.
    return rootView;
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means LayoutInflater ignores the root element's layout_ attributes,
    // since there is no parent to build layout params from, and nothing gets attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when the caller asks to attach, so that
    // inflate returns the layout's own root rather than the parent; a non-null parent still
    // supplies layout params for that root.
    View root = inflater.inflate(R.layout.activity_detail, parent, false);
    // Attaching is done by hand here instead; a caller passing attachToParent true must also pass
    // a non-null parent, since addView is then called on it and a null parent throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so if a required view is missing the exception is thrown with
    // the root already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityDetailBinding bind(@NonNull View rootView) {
    // Set to each view's id just before its lookup, so that when a lookup fails it still names the
    // view that was missing once control reaches the throw below.
    int id;
    // Labeled block used as a single failure exit: every break jumps past the return to the error
    // path, and the block cannot be left any other way because it ends in a return.
    missingId: {
      // Lookups run in a fixed order, so when several views are absent only the first is reported;
      // for example, if both btnDownload and castSection are missing, id is R.id.btnDownload at
      // the break and the message names btnDownload.
      id = R.id.btnAddToFavorites;
      // findChildViewById gives null rather than throwing when no matching view is found, which is
      // what lets each check below turn an absence into a break.
      Button btnAddToFavorites = ViewBindings.findChildViewById(rootView, id);
      if (btnAddToFavorites == null) {
        break missingId;
      }

      id = R.id.btnCloseDetail;
      ImageButton btnCloseDetail = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseDetail == null) {
        break missingId;
      }

      id = R.id.btnDownload;
      Button btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btnMarkNotWatched;
      Button btnMarkNotWatched = ViewBindings.findChildViewById(rootView, id);
      if (btnMarkNotWatched == null) {
        break missingId;
      }

      id = R.id.btnWatchNow;
      Button btnWatchNow = ViewBindings.findChildViewById(rootView, id);
      if (btnWatchNow == null) {
        break missingId;
      }

      id = R.id.castSection;
      LinearLayout castSection = ViewBindings.findChildViewById(rootView, id);
      if (castSection == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.detailBackdrop;
      ImageView detailBackdrop = ViewBindings.findChildViewById(rootView, id);
      if (detailBackdrop == null) {
        break missingId;
      }

      id = R.id.detailCast;
      TextView detailCast = ViewBindings.findChildViewById(rootView, id);
      if (detailCast == null) {
        break missingId;
      }

      id = R.id.detailContentType;
      TextView detailContentType = ViewBindings.findChildViewById(rootView, id);
      if (detailContentType == null) {
        break missingId;
      }

      id = R.id.detailDescription;
      TextView detailDescription = ViewBindings.findChildViewById(rootView, id);
      if (detailDescription == null) {
        break missingId;
      }

      id = R.id.detailDirector;
      TextView detailDirector = ViewBindings.findChildViewById(rootView, id);
      if (detailDirector == null) {
        break missingId;
      }

      id = R.id.detailDuration;
      TextView detailDuration = ViewBindings.findChildViewById(rootView, id);
      if (detailDuration == null) {
        break missingId;
      }

      id = R.id.detailGenre;
      TextView detailGenre = ViewBindings.findChildViewById(rootView, id);
      if (detailGenre == null) {
        break missingId;
      }

      id = R.id.detailProgress;
      ProgressBar detailProgress = ViewBindings.findChildViewById(rootView, id);
      if (detailProgress == null) {
        break missingId;
      }

      // No lookup and no null check here: the root view itself is used. The cast throws
      // ClassCastException if the root is not a FrameLayout, and that happens before the remaining
      // lookups run.
      FrameLayout detailRootContainer = (FrameLayout) rootView;

      id = R.id.detailScrollView;
      NestedScrollView detailScrollView = ViewBindings.findChildViewById(rootView, id);
      if (detailScrollView == null) {
        break missingId;
      }

      id = R.id.detailTitle;
      TextView detailTitle = ViewBindings.findChildViewById(rootView, id);
      if (detailTitle == null) {
        break missingId;
      }

      id = R.id.detailYear;
      TextView detailYear = ViewBindings.findChildViewById(rootView, id);
      if (detailYear == null) {
        break missingId;
      }

      id = R.id.directorSection;
      LinearLayout directorSection = ViewBindings.findChildViewById(rootView, id);
      if (directorSection == null) {
        break missingId;
      }

      id = R.id.durationSeparator;
      View durationSeparator = ViewBindings.findChildViewById(rootView, id);
      if (durationSeparator == null) {
        break missingId;
      }

      id = R.id.episodesArrowIndicator;
      ImageView episodesArrowIndicator = ViewBindings.findChildViewById(rootView, id);
      if (episodesArrowIndicator == null) {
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

      id = R.id.episodesSection;
      LinearLayout episodesSection = ViewBindings.findChildViewById(rootView, id);
      if (episodesSection == null) {
        break missingId;
      }

      id = R.id.genreSeparator;
      View genreSeparator = ViewBindings.findChildViewById(rootView, id);
      if (genreSeparator == null) {
        break missingId;
      }

      id = R.id.scrollingBanner;
      ScrollingBannerView scrollingBanner = ViewBindings.findChildViewById(rootView, id);
      if (scrollingBanner == null) {
        break missingId;
      }

      id = R.id.seasonsRecyclerView;
      RecyclerView seasonsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (seasonsRecyclerView == null) {
        break missingId;
      }

      id = R.id.seasonsSection;
      LinearLayout seasonsSection = ViewBindings.findChildViewById(rootView, id);
      if (seasonsSection == null) {
        break missingId;
      }

      id = R.id.trailersArrowIndicator;
      ImageView trailersArrowIndicator = ViewBindings.findChildViewById(rootView, id);
      if (trailersArrowIndicator == null) {
        break missingId;
      }

      id = R.id.trailersRecyclerView;
      RecyclerView trailersRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (trailersRecyclerView == null) {
        break missingId;
      }

      id = R.id.trailersSection;
      LinearLayout trailersSection = ViewBindings.findChildViewById(rootView, id);
      if (trailersSection == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; rootView is cast again for the private root
      // field, so it and detailRootContainer end up as one object.
      return new ActivityDetailBinding((FrameLayout) rootView, btnAddToFavorites, btnCloseDetail,
          btnDownload, btnMarkNotWatched, btnWatchNow, castSection, contentContainer,
          detailBackdrop, detailCast, detailContentType, detailDescription, detailDirector,
          detailDuration, detailGenre, detailProgress, detailRootContainer, detailScrollView,
          detailTitle, detailYear, directorSection, durationSeparator, episodesArrowIndicator,
          episodesLabel, episodesRecyclerView, episodesSection, genreSeparator, scrollingBanner,
          seasonsRecyclerView, seasonsSection, trailersArrowIndicator, trailersRecyclerView,
          trailersSection);
    }
    // getResourceName turns the numeric id into a readable package:type/entry name, for example
    // com.dorrorio.app:id/btnDownload, so the error names the view instead of printing an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here rather than returning null keeps the @NonNull promise on bind's return value.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
