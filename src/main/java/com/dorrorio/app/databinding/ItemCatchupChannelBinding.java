/*
 * Binds R.layout.item_catchup_channel, whose root must be a CardView, and exposes a logo ImageView
 * and three TextViews as final fields. Both inflate overloads feed bind, which looks up the four
 * ids in order and throws a NullPointerException naming the first one it cannot find, so a
 * returned binding has every field set.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;

@SuppressWarnings("all")
public final class ItemCatchupChannelBinding implements ViewBinding {
  /**
   * Typed CardView; both the cast in bind and the return type of getRoot depend on the root being
   * a CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView catchupBadge;

  @NonNull
  public final TextView channelCategory;

  @NonNull
  public final ImageView channelLogo;

  @NonNull
  public final TextView channelName;

  private ItemCatchupChannelBinding(@NonNull CardView rootView, @NonNull TextView catchupBadge,
      @NonNull TextView channelCategory, @NonNull ImageView channelLogo,
      @NonNull TextView channelName) {
    this.rootView = rootView;
    this.catchupBadge = catchupBadge;
    this.channelCategory = channelCategory;
    this.channelLogo = channelLogo;
    this.channelName = channelName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCatchupChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCatchupChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; parent only supplies the root's layout params, and
    // attaching happens in the next step when requested.
    View root = inflater.inflate(R.layout.item_catchup_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCatchupChannelBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Order is catchupBadge, channelCategory, channelLogo, channelName; if channelLogo is missing,
    // id is left at R.id.channelLogo and channelName is never checked.
    missingId: {
      id = R.id.catchupBadge;
      TextView catchupBadge = ViewBindings.findChildViewById(rootView, id);
      if (catchupBadge == null) {
        break missingId;
      }

      id = R.id.channelCategory;
      TextView channelCategory = ViewBindings.findChildViewById(rootView, id);
      if (channelCategory == null) {
        break missingId;
      }

      id = R.id.channelLogo;
      ImageView channelLogo = ViewBindings.findChildViewById(rootView, id);
      if (channelLogo == null) {
        break missingId;
      }

      id = R.id.channelName;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      // A root of any type other than CardView throws ClassCastException here.
      return new ItemCatchupChannelBinding((CardView) rootView, catchupBadge, channelCategory,
          channelLogo, channelName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
