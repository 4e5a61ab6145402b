/*
 * Gives typed access to the season row: inflate builds the item_season view, and bind finds the
 * episode-count and season-name text views under a FrameLayout root before constructing the
 * holder. Construction is private, so every instance carries both views, or bind has thrown.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;

public final class ItemSeasonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvEpisodeCount;

  @NonNull
  public final TextView tvSeasonName;

  private ItemSeasonBinding(@NonNull FrameLayout rootView, @NonNull TextView tvEpisodeCount,
      @NonNull TextView tvSeasonName) {
    this.rootView = rootView;
    this.tvEpisodeCount = tvEpisodeCount;
    this.tvSeasonName = tvSeasonName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSeasonBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false leave the view detached, with no parent layout params applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSeasonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_season, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSeasonBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // The season name is looked up second, so when both views are absent the error names
    // tvEpisodeCount.
    missingId: {
      id = R.id.tvEpisodeCount;
      TextView tvEpisodeCount = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeCount == null) {
        break missingId;
      }

      id = R.id.tvSeasonName;
      TextView tvSeasonName = ViewBindings.findChildViewById(rootView, id);
      if (tvSeasonName == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root is not a FrameLayout.
      return new ItemSeasonBinding((FrameLayout) rootView, tvEpisodeCount, tvSeasonName);
    }
    // The message gets the package-qualified resource name, for example
    // com.dorrorio.app:id/tvSeasonName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
