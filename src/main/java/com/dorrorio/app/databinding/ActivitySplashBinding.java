/*
 * Binds the activity_splash layout: a FrameLayout root with eight children, namely text views, a
 * ProgressBar, an ImageView, a StarfieldView and two plain Views. inflate builds the tree and
 * passes its root to bind, which resolves each id in turn and throws on the first absent one. A
 * returned binding therefore holds all eight views, in final fields set once by the private
 * constructor.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;
import com.dorrorio.app.StarfieldView;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView copyrightText;

  @NonNull
  public final TextView designRiverStudiosText;

  /**
   * glowEffect and horizontalLine are held as plain View, so any view class at these ids passes
   * bind, but only the base View API is available without a cast.
   */
  @NonNull
  public final View glowEffect;

  @NonNull
  public final View horizontalLine;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final ImageView logoImage;

  /**
   * StarfieldView is the app's own view class, so a different class at this id makes bind throw
   * ClassCastException.
   */
  @NonNull
  public final StarfieldView starfieldView;

  @NonNull
  public final TextView taglineText;

  private ActivitySplashBinding(@NonNull FrameLayout rootView, @NonNull TextView copyrightText,
      @NonNull TextView designRiverStudiosText, @NonNull View glowEffect,
      @NonNull View horizontalLine, @NonNull ProgressBar loadingBar, @NonNull ImageView logoImage,
      @NonNull StarfieldView starfieldView, @NonNull TextView taglineText) {
    this.rootView = rootView;
    this.copyrightText = copyrightText;
    this.designRiverStudiosText = designRiverStudiosText;
    this.glowEffect = glowEffect;
    this.horizontalLine = horizontalLine;
    this.loadingBar = loadingBar;
    this.logoImage = logoImage;
    this.starfieldView = starfieldView;
    this.taglineText = taglineText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    // Setting attachToParent to true with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.copyrightText;
      TextView copyrightText = ViewBindings.findChildViewById(rootView, id);
      if (copyrightText == null) {
        break missingId;
      }

      id = R.id.designRiverStudiosText;
      TextView designRiverStudiosText = ViewBindings.findChildViewById(rootView, id);
      if (designRiverStudiosText == null) {
        break missingId;
      }

      id = R.id.glowEffect;
      View glowEffect = ViewBindings.findChildViewById(rootView, id);
      if (glowEffect == null) {
        break missingId;
      }

      id = R.id.horizontalLine;
      View horizontalLine = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLine == null) {
        break missingId;
      }

      id = R.id.loadingBar;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.logoImage;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.starfieldView;
      StarfieldView starfieldView = ViewBindings.findChildViewById(rootView, id);
      if (starfieldView == null) {
        break missingId;
      }

      id = R.id.taglineText;
      TextView taglineText = ViewBindings.findChildViewById(rootView, id);
      if (taglineText == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when bind receives a root that is not a
      // FrameLayout.
      return new ActivitySplashBinding((FrameLayout) rootView, copyrightText, designRiverStudiosText,
          glowEffect, horizontalLine, loadingBar, logoImage, starfieldView, taglineText);
    }
    // The full resource name is used, so a missing taglineText gives a message ending in
    // id/taglineText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
