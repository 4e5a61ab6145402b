/*
 * Inflates or binds R.layout.dialog_disclaimer and exposes its two buttons and checkbox as final
 * fields of a binding rooted in a FrameLayout. inflate leads to bind, which checks the three ids
 * in order and throws on the first absent one, so every field of a returned instance is set.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;

@SuppressWarnings("all")
public final class DialogDisclaimerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnAgree;

  @NonNull
  public final Button btnExit;

  @NonNull
  public final CheckBox checkBoxDontShow;

  private DialogDisclaimerBinding(@NonNull FrameLayout rootView, @NonNull Button btnAgree,
      @NonNull Button btnExit, @NonNull CheckBox checkBoxDontShow) {
    this.rootView = rootView;
    this.btnAgree = btnAgree;
    this.btnExit = btnExit;
    this.checkBoxDontShow = checkBoxDontShow;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDisclaimerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDisclaimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent only decides whether addView runs below; the inflater itself never attaches,
    // and a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_disclaimer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDisclaimerBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Lookup order is btnAgree, btnExit, checkBoxDontShow; with both buttons present but the
    // checkbox missing, the break leaves id at R.id.checkBoxDontShow and the message names it.
    missingId: {
      id = R.id.btnAgree;
      Button btnAgree = ViewBindings.findChildViewById(rootView, id);
      if (btnAgree == null) {
        break missingId;
      }

      id = R.id.btnExit;
      Button btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      id = R.id.checkBoxDontShow;
      CheckBox checkBoxDontShow = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxDontShow == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other type throws ClassCastException here even after
      // all three lookups have passed.
      return new DialogDisclaimerBinding((FrameLayout) rootView, btnAgree, btnExit, checkBoxDontShow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
