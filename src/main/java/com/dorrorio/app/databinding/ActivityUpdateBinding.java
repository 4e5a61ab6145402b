/*
 * Wraps a view tree inflated from R.layout.activity_update, whose root must be a FrameLayout, and
 * exposes its ten required child views as final fields. Callers either use an inflate overload,
 * which inflates the layout and passes the result to bind, or call bind on a tree they already
 * hold. bind looks up each child by id in a fixed order and throws on the first one it cannot
 * find, so a returned instance never has a null field. The fields are set once in the private
 * constructor and never change.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;
import com.dorrorio.app.widget.ScrollingBannerView;

@SuppressWarnings("all")
public final class ActivityUpdateBinding implements ViewBinding {
  /**
   * The top view that bind received, kept private and returned by getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ScrollingBannerView scrollingBanner;

  @NonNull
  public final Button updateActionButton;

  @NonNull
  public final Button updateBackButton;

  @NonNull
  public final LinearLayout updateContainer;

  @NonNull
  public final ImageView updateIcon;

  @NonNull
  public final ProgressBar updateProgressBar;

  @NonNull
  public final TextView updateProgressText;

  @NonNull
  public final TextView updateStatus;

  @NonNull
  public final TextView updateTitle;

  @NonNull
  public final TextView updateVersionDetail;

  /**
   * Only bind calls this, after null-checking every view; the constructor checks nothing itself.
   */
  private ActivityUpdateBinding(@NonNull FrameLayout rootView,
      @NonNull ScrollingBannerView scrollingBanner, @NonNull Button updateActionButton,
      @NonNull Button updateBackButton, @NonNull LinearLayout updateContainer,
      @NonNull ImageView updateIcon, @NonNull ProgressBar updateProgressBar,
      @NonNull TextView updateProgressText, @NonNull TextView updateStatus,
      @NonNull TextView updateTitle, @NonNull TextView updateVersionDetail) {
    this.rootView = rootView;
    this.scrollingBanner = scrollingBanner;
    this.updateActionButton = updateActionButton;
    this.updateBackButton = updateBackButton;
    this.updateContainer = updateContainer;
    this.updateIcon = updateIcon;
    this.updateProgressBar = updateProgressBar;
    this.updateProgressText = updateProgressText;
    this.updateStatus = updateStatus;
    this.updateTitle = updateTitle;
    this.updateVersionDetail = updateVersionDetail;
  }

  /**
   * Declared as FrameLayout rather than View, so callers get the root's concrete type without
   * casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): there is no parent, so the root is left detached and
   * gets no layout params from a parent.
   */
  @NonNull
  public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; passing parent lets it build the root's layout params
    // from parent, and attaching, if wanted, is done just below.
    View root = inflater.inflate(R.layout.activity_update, parent, false);
    // With attachToParent true, parent must not be null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUpdateBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // A failed lookup breaks out of this block, skipping the constructor and falling through to
    // the throw. Example: if scrollingBanner is found but updateActionButton is not, id stays at
    // R.id.updateActionButton, the remaining eight ids are never searched, and only that one is
    // reported.
    missingId: {
      id = R.id.scrollingBanner;
      ScrollingBannerView scrollingBanner = ViewBindings.findChildViewById(rootView, id);
      if (scrollingBanner == null) {
        break missingId;
      }

      id = R.id.updateActionButton;
      Button updateActionButton = ViewBindings.findChildViewById(rootView, id);
      if (updateActionButton == null) {
        break missingId;
      }

      id = R.id.updateBackButton;
      Button updateBackButton = ViewBindings.findChildViewById(rootView, id);
      if (updateBackButton == null) {
        break missingId;
      }

      id = R.id.updateContainer;
      LinearLayout updateContainer = ViewBindings.findChildViewById(rootView, id);
      if (updateContainer == null) {
        break missingId;
      }

      id = R.id.updateIcon;
      ImageView updateIcon = ViewBindings.findChildViewById(rootView, id);
      if (updateIcon == null) {
        break missingId;
      }

      id = R.id.updateProgressBar;
      ProgressBar updateProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (updateProgressBar == null) {
        break missingId;
      }

      id = R.id.updateProgressText;
      TextView updateProgressText = ViewBindings.findChildViewById(rootView, id);
      if (updateProgressText == null) {
        break missingId;
      }

      id = R.id.updateStatus;
      TextView updateStatus = ViewBindings.findChildViewById(rootView, id);
      if (updateStatus == null) {
        break missingId;
      }

      id = R.id.updateTitle;
      TextView updateTitle = ViewBindings.findChildViewById(rootView, id);
      if (updateTitle == null) {
        break missingId;
      }

      id = R.id.updateVersionDetail;
      TextView updateVersionDetail = ViewBindings.findChildViewById(rootView, id);
      if (updateVersionDetail == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout, even after all ten
      // lookups have succeeded.
      return new ActivityUpdateBinding((FrameLayout) rootView, scrollingBanner, updateActionButton,
          updateBackButton, updateContainer, updateIcon, updateProgressBar, updateProgressText,
          updateStatus, updateTitle, updateVersionDetail);
    }
    // getResourceName gives the "package:type/entry" form, e.g. "com.dorrorio.app:id/updateTitle".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
