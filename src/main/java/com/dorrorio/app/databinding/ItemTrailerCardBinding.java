/*
 * Binds the trailer card layout: inflate creates the item_trailer_card view, optionally adds it to
 * a parent, and bind looks up the thumbnail ImageView and title TextView under a FrameLayout root.
 * The private constructor is reached only after both lookups succeed, so a returned holder never
 * has a null field; a missing view ends in an exception naming it.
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

public final class ItemTrailerCardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView trailerThumbnail;

  @NonNull
  public final TextView trailerTitle;

  private ItemTrailerCardBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView trailerThumbnail, @NonNull TextView trailerTitle) {
    this.rootView = rootView;
    this.trailerThumbnail = trailerThumbnail;
    this.trailerTitle = trailerTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTrailerCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached card with no parent layout params; the caller adds it to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTrailerCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_trailer_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTrailerCardBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // Breaking out leaves id at the failed lookup; the thumbnail is tried first, so it is the one
    // reported when both are missing.
    missingId: {
      id = R.id.trailerThumbnail;
      ImageView trailerThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (trailerThumbnail == null) {
        break missingId;
      }

      id = R.id.trailerTitle;
      TextView trailerTitle = ViewBindings.findChildViewById(rootView, id);
      if (trailerTitle == null) {
        break missingId;
      }

      // A root of any type other than FrameLayout fails here with ClassCastException.
      return new ItemTrailerCardBinding((FrameLayout) rootView, trailerThumbnail, trailerTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
