/*
 * Wraps the season-tab layout, whose root is itself a TextView, so bind does no child lookups and
 * can fail only on a null root or a root that is not a TextView.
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

public final class ItemSeasonTabBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Points at the same TextView object as rootView and getRoot().
   */
  @NonNull
  public final TextView seasonTabText;

  private ItemSeasonTabBinding(@NonNull TextView rootView, @NonNull TextView seasonTabText) {
    this.rootView = rootView;
    this.seasonTabText = seasonTabText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSeasonTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSeasonTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_season_tab, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSeasonTabBinding bind(@NonNull View rootView) {
    // Needed because casting null does not fail in Java; without it a holder with null views would
    // be built.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView seasonTabText = (TextView) rootView;

    return new ItemSeasonTabBinding((TextView) rootView, seasonTabText);
  }
}
