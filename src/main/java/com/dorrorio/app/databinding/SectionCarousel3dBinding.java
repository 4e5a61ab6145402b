/*
 * Binds the section_carousel_3d layout: a LinearLayout root holding a Carousel3DView and a title
 * TextView. Callers either inflate the layout or bind an existing tree, then read the two public
 * fields. bind throws instead of leaving either field null.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.Carousel3DView;
import com.dorrorio.app.R;

public final class SectionCarousel3dBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Carousel3DView carousel3DView;

  @NonNull
  public final TextView carouselSectionTitle;

  private SectionCarousel3dBinding(@NonNull LinearLayout rootView,
      @NonNull Carousel3DView carousel3DView, @NonNull TextView carouselSectionTitle) {
    this.rootView = rootView;
    this.carousel3DView = carousel3DView;
    this.carouselSectionTitle = carouselSectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionCarousel3dBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true with a null parent fails at addView. When it is false, the caller is the
   * one who adds getRoot() to a container.
   */
  @NonNull
  public static SectionCarousel3dBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.section_carousel_3d, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionCarousel3dBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its ID.
    int id;
    missingId: {
      // findChildViewById's result is cast at assignment. A view with this ID but another type
      // therefore raises ClassCastException, not the missing-view error.
      id = R.id.carousel3DView;
      Carousel3DView carousel3DView = ViewBindings.findChildViewById(rootView, id);
      if (carousel3DView == null) {
        break missingId;
      }

      id = R.id.carouselSectionTitle;
      TextView carouselSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (carouselSectionTitle == null) {
        break missingId;
      }

      // The root cast runs only after both children are found. If the layout root is not a
      // LinearLayout, this line throws even though every child exists.
      return new SectionCarousel3dBinding((LinearLayout) rootView, carousel3DView,
          carouselSectionTitle);
    }
    // Reached only through a break, so id names the child whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
