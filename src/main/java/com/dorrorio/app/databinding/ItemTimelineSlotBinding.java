/*
 * Wraps the timeline-slot layout, a lone TextView root, so the holder exposes nothing beyond
 * getRoot() and bind only checks and casts the root.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dorrorio.app.R;

public final class ItemTimelineSlotBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemTimelineSlotBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTimelineSlotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTimelineSlotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view; addView below does it only on request, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_timeline_slot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTimelineSlotBinding bind(@NonNull View rootView) {
    // Casting null would succeed, so this check is what stops a binding with a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemTimelineSlotBinding((TextView) rootView);
  }
}
