/*
 * Gives typed access to the five views of the item_episode_card layout: four text views and a
 * thumbnail image. inflate builds the layout, optionally adds it to parent, and passes the root to
 * bind. bind resolves description, duration, number, thumbnail and title in that order, so when
 * several are missing only the first in this order is reported. It returns a binding only once all
 * five are found.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;

public final class ItemEpisodeCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView episodeDescription;

  @NonNull
  public final TextView episodeDuration;

  @NonNull
  public final TextView episodeNumber;

  @NonNull
  public final ImageView episodeThumbnail;

  @NonNull
  public final TextView episodeTitle;

  private ItemEpisodeCardBinding(@NonNull LinearLayout rootView,
      @NonNull TextView episodeDescription, @NonNull TextView episodeDuration,
      @NonNull TextView episodeNumber, @NonNull ImageView episodeThumbnail,
      @NonNull TextView episodeTitle) {
    this.rootView = rootView;
    this.episodeDescription = episodeDescription;
    this.episodeDuration = episodeDuration;
    this.episodeNumber = episodeNumber;
    this.episodeThumbnail = episodeThumbnail;
    this.episodeTitle = episodeTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpisodeCardBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater does not turn the root's layout attributes into layout
    // parameters, and the view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpisodeCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false, so the inflater never attaches and returns the card's own
    // root. The explicit addView below is the only place attachment happens, and it needs parent
    // to be non-null.
    View root = inflater.inflate(R.layout.item_episode_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpisodeCardBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.episodeDescription;
      TextView episodeDescription = ViewBindings.findChildViewById(rootView, id);
      if (episodeDescription == null) {
        break missingId;
      }

      id = R.id.episodeDuration;
      TextView episodeDuration = ViewBindings.findChildViewById(rootView, id);
      if (episodeDuration == null) {
        break missingId;
      }

      id = R.id.episodeNumber;
      TextView episodeNumber = ViewBindings.findChildViewById(rootView, id);
      if (episodeNumber == null) {
        break missingId;
      }

      id = R.id.episodeThumbnail;
      // The assignment fixes the lookup's type, so a view with this id that is not an ImageView
      // throws ClassCastException here.
      ImageView episodeThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (episodeThumbnail == null) {
        break missingId;
      }

      id = R.id.episodeTitle;
      TextView episodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (episodeTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout.
      return new ItemEpisodeCardBinding((LinearLayout) rootView, episodeDescription,
          episodeDuration, episodeNumber, episodeThumbnail, episodeTitle);
    }
    // For example, a missing thumbnail gives "Missing required view with ID:
    // com.dorrorio.app:id/episodeThumbnail".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
