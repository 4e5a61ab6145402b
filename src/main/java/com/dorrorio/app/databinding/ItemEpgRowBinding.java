/*
 * Binds the item_epg_row layout, whose root is itself a HorizontalScrollView, so the row's program
 * container can be reached directly. inflate builds the view and hands it to bind. bind exposes
 * the root twice, through getRoot() and as epgRowScrollView, and finds programsContainer beneath
 * it. If that container is absent, a NullPointerException names its id.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;

public final class ItemEpgRowBinding implements ViewBinding {
  @NonNull
  private final HorizontalScrollView rootView;

  @NonNull
  public final HorizontalScrollView epgRowScrollView;

  @NonNull
  public final LinearLayout programsContainer;

  private ItemEpgRowBinding(@NonNull HorizontalScrollView rootView,
      @NonNull HorizontalScrollView epgRowScrollView, @NonNull LinearLayout programsContainer) {
    this.rootView = rootView;
    this.epgRowScrollView = epgRowScrollView;
    this.programsContainer = programsContainer;
  }

  @Override
  @NonNull
  public HorizontalScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpgRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpgRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only. Attachment happens through addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_epg_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpgRowBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The root is cast before any id is set, so a root of another type fails with
      // ClassCastException rather than with the missing-view message.
      HorizontalScrollView epgRowScrollView = (HorizontalScrollView) rootView;

      id = R.id.programsContainer;
      LinearLayout programsContainer = ViewBindings.findChildViewById(rootView, id);
      if (programsContainer == null) {
        break missingId;
      }

      return new ItemEpgRowBinding((HorizontalScrollView) rootView, epgRowScrollView,
          programsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
