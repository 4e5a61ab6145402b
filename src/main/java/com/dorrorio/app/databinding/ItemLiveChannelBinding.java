/*
 * Holds the icon image and the name and number text views of the item_live_channel layout in final
 * fields. Callers either inflate the layout or bind an existing root. Either way, bind looks up
 * ivChannelIcon, tvChannelName and tvChannelNumber in that order and returns a binding only when
 * all three exist. Otherwise it throws a NullPointerException for the first one absent.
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

public final class ItemLiveChannelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivChannelIcon;

  @NonNull
  public final TextView tvChannelName;

  @NonNull
  public final TextView tvChannelNumber;

  private ItemLiveChannelBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivChannelIcon,
      @NonNull TextView tvChannelName, @NonNull TextView tvChannelNumber) {
    this.rootView = rootView;
    this.ivChannelIcon = ivChannelIcon;
    this.tvChannelName = tvChannelName;
    this.tvChannelNumber = tvChannelNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLiveChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLiveChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only contributes layout parameters here. The addView below does the attaching and
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_live_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLiveChannelBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ivChannelIcon;
      // The assignment casts the generic lookup, so a view under this id that is not an ImageView
      // throws ClassCastException.
      ImageView ivChannelIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivChannelIcon == null) {
        break missingId;
      }

      id = R.id.tvChannelName;
      TextView tvChannelName = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelName == null) {
        break missingId;
      }

      id = R.id.tvChannelNumber;
      TextView tvChannelNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelNumber == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed; the root must be a LinearLayout for this
      // cast.
      return new ItemLiveChannelBinding((LinearLayout) rootView, ivChannelIcon, tvChannelName,
          tvChannelNumber);
    }
    // The message carries the full resource name, e.g. "com.dorrorio.app:id/tvChannelName".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
