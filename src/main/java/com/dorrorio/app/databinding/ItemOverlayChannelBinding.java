/*
 * Gives typed access to the logo, name, number and program views of the item_overlay_channel
 * layout, rooted in a LinearLayout. inflate produces the view tree and passes it to bind, which
 * resolves channelLogo, channelName, channelNumber and channelProgram in that order. If any is
 * missing, the search stops at the first gap and a NullPointerException reports that id's resource
 * name. Otherwise all four references stay fixed for the binding's lifetime.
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

public final class ItemOverlayChannelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView channelLogo;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final TextView channelNumber;

  @NonNull
  public final TextView channelProgram;

  private ItemOverlayChannelBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView channelLogo, @NonNull TextView channelName,
      @NonNull TextView channelNumber, @NonNull TextView channelProgram) {
    this.rootView = rootView;
    this.channelLogo = channelLogo;
    this.channelName = channelName;
    this.channelNumber = channelNumber;
    this.channelProgram = channelProgram;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOverlayChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOverlayChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so the inflater returns the item's own root for bind, and parent only yields
    // layout parameters. The addView below needs parent to be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.item_overlay_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOverlayChannelBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.channelLogo;
      // The assignment casts the generic lookup, so a view under channelLogo's id that is not an
      // ImageView throws ClassCastException.
      ImageView channelLogo = ViewBindings.findChildViewById(rootView, id);
      if (channelLogo == null) {
        break missingId;
      }

      id = R.id.channelName;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      id = R.id.channelNumber;
      TextView channelNumber = ViewBindings.findChildViewById(rootView, id);
      if (channelNumber == null) {
        break missingId;
      }

      id = R.id.channelProgram;
      TextView channelProgram = ViewBindings.findChildViewById(rootView, id);
      if (channelProgram == null) {
        break missingId;
      }

      // Reached only when all four views are found; the root must be a LinearLayout for this cast.
      return new ItemOverlayChannelBinding((LinearLayout) rootView, channelLogo, channelName,
          channelNumber, channelProgram);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
