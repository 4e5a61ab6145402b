/*
 * Turns the search-result row layout into a holder of typed view references: both inflate paths
 * end in bind, which finds the icon, focus arrow, name and live-badge views beneath a LinearLayout
 * root and passes them to the private constructor. An instance exists only when all four children
 * were found; otherwise bind throws.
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

public final class ItemSearchResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivChannelIcon;

  @NonNull
  public final ImageView ivFocusArrow;

  @NonNull
  public final TextView tvChannelName;

  @NonNull
  public final TextView tvLiveBadge;

  private ItemSearchResultBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivChannelIcon,
      @NonNull ImageView ivFocusArrow, @NonNull TextView tvChannelName,
      @NonNull TextView tvLiveBadge) {
    this.rootView = rootView;
    this.ivChannelIcon = ivChannelIcon;
    this.ivFocusArrow = ivFocusArrow;
    this.tvChannelName = tvChannelName;
    this.tvLiveBadge = tvLiveBadge;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, while parent, if given, still supplies layout params;
    // attachToParent true with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.item_search_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchResultBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this block with id naming that view, so the first absent
    // child in lookup order is the one reported.
    missingId: {
      id = R.id.ivChannelIcon;
      ImageView ivChannelIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivChannelIcon == null) {
        break missingId;
      }

      id = R.id.ivFocusArrow;
      ImageView ivFocusArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivFocusArrow == null) {
        break missingId;
      }

      id = R.id.tvChannelName;
      TextView tvChannelName = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelName == null) {
        break missingId;
      }

      id = R.id.tvLiveBadge;
      TextView tvLiveBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveBadge == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ItemSearchResultBinding((LinearLayout) rootView, ivChannelIcon, ivFocusArrow,
          tvChannelName, tvLiveBadge);
    }
    // Yields a qualified name such as com.dorrorio.app:id/tvLiveBadge for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
