/*
 * Binds a tree from R.layout.item_carousel_3d: a FrameLayout root holding a MaterialCardView, an
 * ImageView, two LinearLayouts, a FrameLayout and four TextViews. inflate leads to bind, which
 * finds the nine views by id in a fixed order and passes them to the private constructor, where
 * each field is set once. The first missing view aborts with a NullPointerException, so no
 * instance with a null field is ever built.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.dorrorio.app.R;

@SuppressWarnings("all")
public final class ItemCarousel3dBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as FrameLayout like the root, but it is a separate child view, not the object held in
   * rootView.
   */
  @NonNull
  public final FrameLayout btnCarouselAdd;

  @NonNull
  public final LinearLayout btnCarouselPlay;

  @NonNull
  public final TextView carouselBadge;

  @NonNull
  public final MaterialCardView carouselCard;

  @NonNull
  public final LinearLayout carouselInfoOverlay;

  @NonNull
  public final ImageView carouselPoster;

  @NonNull
  public final TextView carouselRating;

  @NonNull
  public final TextView carouselTitle;

  @NonNull
  public final TextView carouselYear;

  /**
   * Only bind calls this, after each view has passed its null check; the constructor checks
   * nothing itself.
   */
  private ItemCarousel3dBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout btnCarouselAdd, @NonNull LinearLayout btnCarouselPlay,
      @NonNull TextView carouselBadge, @NonNull MaterialCardView carouselCard,
      @NonNull LinearLayout carouselInfoOverlay, @NonNull ImageView carouselPoster,
      @NonNull TextView carouselRating, @NonNull TextView carouselTitle,
      @NonNull TextView carouselYear) {
    this.rootView = rootView;
    this.btnCarouselAdd = btnCarouselAdd;
    this.btnCarouselPlay = btnCarouselPlay;
    this.carouselBadge = carouselBadge;
    this.carouselCard = carouselCard;
    this.carouselInfoOverlay = carouselInfoOverlay;
    this.carouselPoster = carouselPoster;
    this.carouselRating = carouselRating;
    this.carouselTitle = carouselTitle;
    this.carouselYear = carouselYear;
  }

  /**
   * Returns the root typed as FrameLayout rather than View.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCarousel3dBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCarousel3dBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent given and attach forced off, the root gets layout params from parent but stays
    // detached, leaving the container to add it when it chooses.
    View root = inflater.inflate(R.layout.item_carousel_3d, parent, false);
    // A null parent with attachToParent true throws a NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCarousel3dBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // The first failed lookup breaks here with id holding its id. Example: if only carouselCard is
    // missing, btnCarouselAdd, btnCarouselPlay and carouselBadge are found first, then the break
    // leaves id at R.id.carouselCard and the remaining five ids are never queried.
    missingId: {
      id = R.id.btnCarouselAdd;
      FrameLayout btnCarouselAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnCarouselAdd == null) {
        break missingId;
      }

      id = R.id.btnCarouselPlay;
      LinearLayout btnCarouselPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnCarouselPlay == null) {
        break missingId;
      }

      id = R.id.carouselBadge;
      TextView carouselBadge = ViewBindings.findChildViewById(rootView, id);
      if (carouselBadge == null) {
        break missingId;
      }

      id = R.id.carouselCard;
      MaterialCardView carouselCard = ViewBindings.findChildViewById(rootView, id);
      if (carouselCard == null) {
        break missingId;
      }

      id = R.id.carouselInfoOverlay;
      LinearLayout carouselInfoOverlay = ViewBindings.findChildViewById(rootView, id);
      if (carouselInfoOverlay == null) {
        break missingId;
      }

      id = R.id.carouselPoster;
      ImageView carouselPoster = ViewBindings.findChildViewById(rootView, id);
      if (carouselPoster == null) {
        break missingId;
      }

      id = R.id.carouselRating;
      TextView carouselRating = ViewBindings.findChildViewById(rootView, id);
      if (carouselRating == null) {
        break missingId;
      }

      id = R.id.carouselTitle;
      TextView carouselTitle = ViewBindings.findChildViewById(rootView, id);
      if (carouselTitle == null) {
        break missingId;
      }

      id = R.id.carouselYear;
      TextView carouselYear = ViewBindings.findChildViewById(rootView, id);
      if (carouselYear == null) {
        break missingId;
      }

      // A root that is not a FrameLayout makes this cast throw ClassCastException.
      return new ItemCarousel3dBinding((FrameLayout) rootView, btnCarouselAdd, btnCarouselPlay,
          carouselBadge, carouselCard, carouselInfoOverlay, carouselPoster, carouselRating,
          carouselTitle, carouselYear);
    }
    // getResourceName gives e.g. "com.dorrorio.app:id/carouselYear".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
