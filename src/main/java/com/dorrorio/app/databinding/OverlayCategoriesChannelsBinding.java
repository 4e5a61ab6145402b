/*
 * Gives typed access to the categories-and-channels overlay, whose FrameLayout root holds two
 * RecyclerViews, several LinearLayout containers, header, date and time texts and a plain View.
 * inflate creates overlay_categories_channels and passes it to bind, which looks up eleven
 * children in a fixed order and calls the private constructor only when every one is found.
 * categoriesChannelsOverlayRoot is the root itself, taken by cast rather than lookup, so it and
 * getRoot() return one object. A missing child makes bind throw with the resource name of the
 * first one not found.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;

public final class OverlayCategoriesChannelsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout categoriesChannelsContainer;

  /**
   * Same object as rootView, set by casting the root in bind.
   */
  @NonNull
  public final FrameLayout categoriesChannelsOverlayRoot;

  @NonNull
  public final RecyclerView categoriesOverlayRecyclerView;

  @NonNull
  public final LinearLayout categoriesSidebarContainer;

  @NonNull
  public final LinearLayout channelsListContainer;

  @NonNull
  public final TextView channelsOverlayHeader;

  @NonNull
  public final RecyclerView channelsOverlayRecyclerView;

  @NonNull
  public final LinearLayout favoritesItem;

  /**
   * Typed only as View, so only base View operations are available on it without a cast.
   */
  @NonNull
  public final View gradientOverlayLeft;

  @NonNull
  public final TextView overlayDateText;

  @NonNull
  public final LinearLayout overlayTimeContainer;

  @NonNull
  public final TextView overlayTimeText;

  /**
   * Private: instances come only from bind, which guarantees that every argument is non-null.
   */
  private OverlayCategoriesChannelsBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout categoriesChannelsContainer,
      @NonNull FrameLayout categoriesChannelsOverlayRoot,
      @NonNull RecyclerView categoriesOverlayRecyclerView,
      @NonNull LinearLayout categoriesSidebarContainer, @NonNull LinearLayout channelsListContainer,
      @NonNull TextView channelsOverlayHeader, @NonNull RecyclerView channelsOverlayRecyclerView,
      @NonNull LinearLayout favoritesItem, @NonNull View gradientOverlayLeft,
      @NonNull TextView overlayDateText, @NonNull LinearLayout overlayTimeContainer,
      @NonNull TextView overlayTimeText) {
    this.rootView = rootView;
    this.categoriesChannelsContainer = categoriesChannelsContainer;
    this.categoriesChannelsOverlayRoot = categoriesChannelsOverlayRoot;
    this.categoriesOverlayRecyclerView = categoriesOverlayRecyclerView;
    this.categoriesSidebarContainer = categoriesSidebarContainer;
    this.channelsListContainer = channelsListContainer;
    this.channelsOverlayHeader = channelsOverlayHeader;
    this.channelsOverlayRecyclerView = channelsOverlayRecyclerView;
    this.favoritesItem = favoritesItem;
    this.gradientOverlayLeft = gradientOverlayLeft;
    this.overlayDateText = overlayDateText;
    this.overlayTimeContainer = overlayTimeContainer;
    this.overlayTimeText = overlayTimeText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayCategoriesChannelsBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached overlay with no parent layout params; if it is added to a container
    // later, that container's default params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverlayCategoriesChannelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot true the inflater would return parent, so forcing false and adding via
    // addView means bind always receives the overlay root rather than the parent.
    View root = inflater.inflate(R.layout.overlay_categories_channels, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayCategoriesChannelsBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // The block exits at the first failed lookup, leaving id on that view;
    // categoriesChannelsContainer is checked first, so it is reported even if later views are also
    // absent.
    missingId: {
      id = R.id.categoriesChannelsContainer;
      LinearLayout categoriesChannelsContainer = ViewBindings.findChildViewById(rootView, id);
      if (categoriesChannelsContainer == null) {
        break missingId;
      }

      // Needs no lookup or null check because it is the root; the cast throws ClassCastException
      // if the root is not a FrameLayout, before any later lookup runs.
      FrameLayout categoriesChannelsOverlayRoot = (FrameLayout) rootView;

      id = R.id.categoriesOverlayRecyclerView;
      RecyclerView categoriesOverlayRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (categoriesOverlayRecyclerView == null) {
        break missingId;
      }

      id = R.id.categoriesSidebarContainer;
      LinearLayout categoriesSidebarContainer = ViewBindings.findChildViewById(rootView, id);
      if (categoriesSidebarContainer == null) {
        break missingId;
      }

      id = R.id.channelsListContainer;
      LinearLayout channelsListContainer = ViewBindings.findChildViewById(rootView, id);
      if (channelsListContainer == null) {
        break missingId;
      }

      id = R.id.channelsOverlayHeader;
      TextView channelsOverlayHeader = ViewBindings.findChildViewById(rootView, id);
      if (channelsOverlayHeader == null) {
        break missingId;
      }

      id = R.id.channelsOverlayRecyclerView;
      RecyclerView channelsOverlayRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (channelsOverlayRecyclerView == null) {
        break missingId;
      }

      id = R.id.favoritesItem;
      LinearLayout favoritesItem = ViewBindings.findChildViewById(rootView, id);
      if (favoritesItem == null) {
        break missingId;
      }

      id = R.id.gradientOverlayLeft;
      // Any view type passes this lookup, since the variable is only View.
      View gradientOverlayLeft = ViewBindings.findChildViewById(rootView, id);
      if (gradientOverlayLeft == null) {
        break missingId;
      }

      id = R.id.overlayDateText;
      TextView overlayDateText = ViewBindings.findChildViewById(rootView, id);
      if (overlayDateText == null) {
        break missingId;
      }

      id = R.id.overlayTimeContainer;
      LinearLayout overlayTimeContainer = ViewBindings.findChildViewById(rootView, id);
      if (overlayTimeContainer == null) {
        break missingId;
      }

      id = R.id.overlayTimeText;
      TextView overlayTimeText = ViewBindings.findChildViewById(rootView, id);
      if (overlayTimeText == null) {
        break missingId;
      }

      // The root appears twice in this call, once as rootView and once as
      // categoriesChannelsOverlayRoot.
      return new OverlayCategoriesChannelsBinding((FrameLayout) rootView,
          categoriesChannelsContainer, categoriesChannelsOverlayRoot, categoriesOverlayRecyclerView,
          categoriesSidebarContainer, channelsListContainer, channelsOverlayHeader,
          channelsOverlayRecyclerView, favoritesItem, gradientOverlayLeft, overlayDateText,
          overlayTimeContainer, overlayTimeText);
    }
    // For example, a missing overlayTimeText gives the message Missing required view with ID:
    // com.dorrorio.app:id/overlayTimeText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
