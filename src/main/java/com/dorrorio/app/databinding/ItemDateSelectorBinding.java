/*
 * Binds R.layout.item_date_selector, a LinearLayout root with two TextViews kept as final fields.
 * Both inflate overloads hand the new tree to bind, which fails with a NullPointerException naming
 * the first of the two ids it cannot find.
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

@SuppressWarnings("all")
public final class ItemDateSelectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtDay;

  @NonNull
  public final TextView txtNum;

  private ItemDateSelectorBinding(@NonNull LinearLayout rootView, @NonNull TextView txtDay,
      @NonNull TextView txtNum) {
    this.rootView = rootView;
    this.txtDay = txtDay;
    this.txtNum = txtNum;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDateSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDateSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only shapes the root's layout params; attaching, when asked for, is done by
    // addView below and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_date_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDateSelectorBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // With txtDay missing, the break comes before txtNum is searched, so only txtDay's name
    // appears in the message even if both are absent.
    missingId: {
      id = R.id.txtDay;
      TextView txtDay = ViewBindings.findChildViewById(rootView, id);
      if (txtDay == null) {
        break missingId;
      }

      id = R.id.txtNum;
      TextView txtNum = ViewBindings.findChildViewById(rootView, id);
      if (txtNum == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ItemDateSelectorBinding((LinearLayout) rootView, txtDay, txtNum);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
