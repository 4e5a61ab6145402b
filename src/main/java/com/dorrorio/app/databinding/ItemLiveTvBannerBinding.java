/*
 * Exposes the four views of the item_live_tv_banner layout: a FrameLayout holding a banner image,
 * title, description and content type badge. inflate builds the view, optionally attaches it, and
 * hands the root to bind. bind looks up bannerDescription, bannerImage, bannerTitle and
 * contentTypeBadge in that order. The first one missing ends the search with a
 * NullPointerException naming it, so a binding exists only when all four are present.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;

public final class ItemLiveTvBannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView bannerDescription;

  @NonNull
  public final ImageView bannerImage;

  @NonNull
  public final TextView bannerTitle;

  @NonNull
  public final TextView contentTypeBadge;

  private ItemLiveTvBannerBinding(@NonNull FrameLayout rootView,
      @NonNull TextView bannerDescription, @NonNull ImageView bannerImage,
      @NonNull TextView bannerTitle, @NonNull TextView contentTypeBadge) {
    this.rootView = rootView;
    this.bannerDescription = bannerDescription;
    this.bannerImage = bannerImage;
    this.bannerTitle = bannerTitle;
    this.contentTypeBadge = contentTypeBadge;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLiveTvBannerBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the banner without a parent, so it is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLiveTvBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the inflater returns the layout's own root rather than parent, and that
    // root is what bind expects. addView then attaches it and needs parent to be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_live_tv_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLiveTvBannerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.bannerDescription;
      TextView bannerDescription = ViewBindings.findChildViewById(rootView, id);
      if (bannerDescription == null) {
        break missingId;
      }

      id = R.id.bannerImage;
      // A view with this id that is not an ImageView throws ClassCastException at this assignment.
      ImageView bannerImage = ViewBindings.findChildViewById(rootView, id);
      if (bannerImage == null) {
        break missingId;
      }

      id = R.id.bannerTitle;
      TextView bannerTitle = ViewBindings.findChildViewById(rootView, id);
      if (bannerTitle == null) {
        break missingId;
      }

      id = R.id.contentTypeBadge;
      TextView contentTypeBadge = ViewBindings.findChildViewById(rootView, id);
      if (contentTypeBadge == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a FrameLayout.
      return new ItemLiveTvBannerBinding((FrameLayout) rootView, bannerDescription, bannerImage,
          bannerTitle, contentTypeBadge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
