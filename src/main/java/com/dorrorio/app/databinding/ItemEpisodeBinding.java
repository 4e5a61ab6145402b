/*
 * Wraps the item_episode layout so its number, title and duration text views are reached through
 * final fields. Both inflate overloads inflate the layout and pass its root to bind. bind looks up
 * the three ids in the order duration, number, title and stops at the first one absent, throwing a
 * NullPointerException that names it. The finished binding keeps the LinearLayout root for
 * getRoot().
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

import com.dorrorio.app.R;

public final class ItemEpisodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvEpisodeDuration;

  @NonNull
  public final TextView tvEpisodeNumber;

  @NonNull
  public final TextView tvEpisodeTitle;

  private ItemEpisodeBinding(@NonNull LinearLayout rootView, @NonNull TextView tvEpisodeDuration,
      @NonNull TextView tvEpisodeNumber, @NonNull TextView tvEpisodeTitle) {
    this.rootView = rootView;
    this.tvEpisodeDuration = tvEpisodeDuration;
    this.tvEpisodeNumber = tvEpisodeNumber;
    this.tvEpisodeTitle = tvEpisodeTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpisodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true and a null parent, the call fails at addView. Otherwise parent only
    // shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.item_episode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpisodeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.tvEpisodeDuration;
      // findChildViewById is generic, so a view with this id that is not a TextView fails with
      // ClassCastException at this assignment, not with the missing-view message.
      TextView tvEpisodeDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeDuration == null) {
        break missingId;
      }

      id = R.id.tvEpisodeNumber;
      TextView tvEpisodeNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeNumber == null) {
        break missingId;
      }

      id = R.id.tvEpisodeTitle;
      TextView tvEpisodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeTitle == null) {
        break missingId;
      }

      // Every lookup has succeeded by this point; the cast assumes the layout root is a
      // LinearLayout.
      return new ItemEpisodeBinding((LinearLayout) rootView, tvEpisodeDuration, tvEpisodeNumber,
          tvEpisodeTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
