/*
 * Binds the settings_parental layout to typed fields: inflate creates the tree and passes its root
 * to bind, bind finds each required child by id, and only then calls the private constructor. bind
 * checks the eighteen ids in a fixed order and throws a NullPointerException naming the first that
 * is absent, so an instance never holds a null view. getRoot returns the root, which must be a
 * LinearLayout.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;

public final class SettingsParentalBinding implements ViewBinding {
  /**
   * Holds the root passed to bind after the cast to LinearLayout; any other root type fails at
   * that cast and no instance is made.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnSavePin;

  @NonNull
  public final EditText etCurrentPin;

  @NonNull
  public final EditText etNewPin;

  /**
   * Typed as LinearLayout, so the layout's view with this id must be a LinearLayout or the
   * lookup's assignment fails with a ClassCastException.
   */
  @NonNull
  public final LinearLayout pinSettingsContainer;

  @NonNull
  public final TextView ratingG;

  @NonNull
  public final TextView ratingNC17;

  @NonNull
  public final TextView ratingPG;

  @NonNull
  public final TextView ratingPG13;

  @NonNull
  public final TextView ratingR;

  @NonNull
  public final SwitchCompat switchBlockAdult;

  @NonNull
  public final SwitchCompat switchBlockLiveTv;

  @NonNull
  public final SwitchCompat switchBlockMovies;

  @NonNull
  public final SwitchCompat switchBlockSeries;

  @NonNull
  public final SwitchCompat switchParentalEnabled;

  @NonNull
  public final SwitchCompat switchTimeLimits;

  @NonNull
  public final LinearLayout timeLimitsContainer;

  @NonNull
  public final TextView tvEndTime;

  @NonNull
  public final TextView tvStartTime;

  /**
   * Private so that bind is the only caller; several parameters are TextView or SwitchCompat in a
   * row, so a wrong order in bind's call compiles yet binds views to the wrong fields.
   */
  private SettingsParentalBinding(@NonNull LinearLayout rootView, @NonNull TextView btnSavePin,
      @NonNull EditText etCurrentPin, @NonNull EditText etNewPin,
      @NonNull LinearLayout pinSettingsContainer, @NonNull TextView ratingG,
      @NonNull TextView ratingNC17, @NonNull TextView ratingPG, @NonNull TextView ratingPG13,
      @NonNull TextView ratingR, @NonNull SwitchCompat switchBlockAdult,
      @NonNull SwitchCompat switchBlockLiveTv, @NonNull SwitchCompat switchBlockMovies,
      @NonNull SwitchCompat switchBlockSeries, @NonNull SwitchCompat switchParentalEnabled,
      @NonNull SwitchCompat switchTimeLimits, @NonNull LinearLayout timeLimitsContainer,
      @NonNull TextView tvEndTime, @NonNull TextView tvStartTime) {
    this.rootView = rootView;
    this.btnSavePin = btnSavePin;
    this.etCurrentPin = etCurrentPin;
    this.etNewPin = etNewPin;
    this.pinSettingsContainer = pinSettingsContainer;
    this.ratingG = ratingG;
    this.ratingNC17 = ratingNC17;
    this.ratingPG = ratingPG;
    this.ratingPG13 = ratingPG13;
    this.ratingR = ratingR;
    this.switchBlockAdult = switchBlockAdult;
    this.switchBlockLiveTv = switchBlockLiveTv;
    this.switchBlockMovies = switchBlockMovies;
    this.switchBlockSeries = switchBlockSeries;
    this.switchParentalEnabled = switchParentalEnabled;
    this.switchTimeLimits = switchTimeLimits;
    this.timeLimitsContainer = timeLimitsContainer;
    this.tvEndTime = tvEndTime;
    this.tvStartTime = tvStartTime;
  }

  /**
   * Same root object on every call, for the caller to show or attach.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent: nothing is attached, and the root's layout attributes have no parent
   * to resolve against.
   */
  @NonNull
  public static SettingsParentalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, since parent.addView is then called on it.
   */
  @NonNull
  public static SettingsParentalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the inflated root instead of parent, which is
    // what bind must receive, while parent still supplies layout params.
    View root = inflater.inflate(R.layout.settings_parental, parent, false);
    // Attaching here, after inflation, keeps root as the value handed to bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree whose root is a LinearLayout with all eighteen ids below it, not only one
   * made by inflate.
   */
  @NonNull
  public static SettingsParentalBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is updated before each lookup so that a break leaves it holding the view that was not
      // found.
      id = R.id.btnSavePin;
      TextView btnSavePin = ViewBindings.findChildViewById(rootView, id);
      if (btnSavePin == null) {
        break missingId;
      }

      id = R.id.etCurrentPin;
      EditText etCurrentPin = ViewBindings.findChildViewById(rootView, id);
      if (etCurrentPin == null) {
        break missingId;
      }

      id = R.id.etNewPin;
      EditText etNewPin = ViewBindings.findChildViewById(rootView, id);
      if (etNewPin == null) {
        break missingId;
      }

      id = R.id.pinSettingsContainer;
      LinearLayout pinSettingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (pinSettingsContainer == null) {
        break missingId;
      }

      id = R.id.ratingG;
      TextView ratingG = ViewBindings.findChildViewById(rootView, id);
      if (ratingG == null) {
        break missingId;
      }

      id = R.id.ratingNC17;
      TextView ratingNC17 = ViewBindings.findChildViewById(rootView, id);
      if (ratingNC17 == null) {
        break missingId;
      }

      id = R.id.ratingPG;
      TextView ratingPG = ViewBindings.findChildViewById(rootView, id);
      if (ratingPG == null) {
        break missingId;
      }

      // Order decides what is reported: with ratingPG13 and tvEndTime both absent, the check here
      // breaks first and ratingPG13 is named.
      id = R.id.ratingPG13;
      TextView ratingPG13 = ViewBindings.findChildViewById(rootView, id);
      if (ratingPG13 == null) {
        break missingId;
      }

      id = R.id.ratingR;
      TextView ratingR = ViewBindings.findChildViewById(rootView, id);
      if (ratingR == null) {
        break missingId;
      }

      id = R.id.switchBlockAdult;
      SwitchCompat switchBlockAdult = ViewBindings.findChildViewById(rootView, id);
      if (switchBlockAdult == null) {
        break missingId;
      }

      id = R.id.switchBlockLiveTv;
      SwitchCompat switchBlockLiveTv = ViewBindings.findChildViewById(rootView, id);
      if (switchBlockLiveTv == null) {
        break missingId;
      }

      id = R.id.switchBlockMovies;
      SwitchCompat switchBlockMovies = ViewBindings.findChildViewById(rootView, id);
      if (switchBlockMovies == null) {
        break missingId;
      }

      id = R.id.switchBlockSeries;
      SwitchCompat switchBlockSeries = ViewBindings.findChildViewById(rootView, id);
      if (switchBlockSeries == null) {
        break missingId;
      }

      id = R.id.switchParentalEnabled;
      SwitchCompat switchParentalEnabled = ViewBindings.findChildViewById(rootView, id);
      if (switchParentalEnabled == null) {
        break missingId;
      }

      id = R.id.switchTimeLimits;
      SwitchCompat switchTimeLimits = ViewBindings.findChildViewById(rootView, id);
      if (switchTimeLimits == null) {
        break missingId;
      }

      id = R.id.timeLimitsContainer;
      LinearLayout timeLimitsContainer = ViewBindings.findChildViewById(rootView, id);
      if (timeLimitsContainer == null) {
        break missingId;
      }

      id = R.id.tvEndTime;
      TextView tvEndTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEndTime == null) {
        break missingId;
      }

      id = R.id.tvStartTime;
      TextView tvStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvStartTime == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded; the cast of rootView to LinearLayout happens
      // here, after the child checks.
      return new SettingsParentalBinding((LinearLayout) rootView, btnSavePin, etCurrentPin, etNewPin,
          pinSettingsContainer, ratingG, ratingNC17, ratingPG, ratingPG13, ratingR, switchBlockAdult,
          switchBlockLiveTv, switchBlockMovies, switchBlockSeries, switchParentalEnabled,
          switchTimeLimits, timeLimitsContainer, tvEndTime, tvStartTime);
    }
    // getResourceName gives the full "package:type/entry" form, for example
    // "com.dorrorio.app:id/tvStartTime" when that view is the only one absent.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing child surfaces as NullPointerException, so code that catches it must catch that
    // type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
