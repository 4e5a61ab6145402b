/*
 * Gives typed access to the views of the settings_player layout. There are 13 TextView fields
 * (four buffer, five quality and four subtitle entries) and five SwitchCompat fields. The inflate
 * overloads create the layout and delegate to bind, which resolves every child id in a fixed
 * order. bind stops with a NullPointerException at the first absent id; when all are present it
 * wraps the root and the views in one immutable instance.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;

public final class SettingsPlayerBinding implements ViewBinding {
  /**
   * Private and reached through getRoot. bind casts the root to LinearLayout, so the layout's
   * outermost element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like every public field here, set once in the constructor and never null, since bind throws
   * before construction if its view is missing.
   */
  @NonNull
  public final TextView bufferHigh;

  @NonNull
  public final TextView bufferLow;

  @NonNull
  public final TextView bufferMax;

  @NonNull
  public final TextView bufferMedium;

  @NonNull
  public final TextView quality1080p;

  @NonNull
  public final TextView quality360p;

  @NonNull
  public final TextView quality480p;

  @NonNull
  public final TextView quality720p;

  @NonNull
  public final TextView qualityAuto;

  @NonNull
  public final TextView subtitleEnglish;

  @NonNull
  public final TextView subtitleFrench;

  @NonNull
  public final TextView subtitleGerman;

  @NonNull
  public final TextView subtitleSpanish;

  /**
   * The view behind this id must be a SwitchCompat. bind assigns the lookup to a SwitchCompat
   * local, so another class fails there with ClassCastException.
   */
  @NonNull
  public final SwitchCompat switchExoPlayer;

  @NonNull
  public final SwitchCompat switchHardwareDecoding;

  @NonNull
  public final SwitchCompat switchSubtitles;

  @NonNull
  public final SwitchCompat switchSurroundSound;

  @NonNull
  public final SwitchCompat switchVolumeNorm;

  /**
   * The many TextView parameters make order easy to break silently. The parameters, the
   * assignments below and the argument list in bind must all line up when a view is added or
   * removed.
   */
  private SettingsPlayerBinding(@NonNull LinearLayout rootView, @NonNull TextView bufferHigh,
      @NonNull TextView bufferLow, @NonNull TextView bufferMax, @NonNull TextView bufferMedium,
      @NonNull TextView quality1080p, @NonNull TextView quality360p, @NonNull TextView quality480p,
      @NonNull TextView quality720p, @NonNull TextView qualityAuto, @NonNull TextView subtitleEnglish,
      @NonNull TextView subtitleFrench, @NonNull TextView subtitleGerman,
      @NonNull TextView subtitleSpanish, @NonNull SwitchCompat switchExoPlayer,
      @NonNull SwitchCompat switchHardwareDecoding, @NonNull SwitchCompat switchSubtitles,
      @NonNull SwitchCompat switchSurroundSound, @NonNull SwitchCompat switchVolumeNorm) {
    this.rootView = rootView;
    this.bufferHigh = bufferHigh;
    this.bufferLow = bufferLow;
    this.bufferMax = bufferMax;
    this.bufferMedium = bufferMedium;
    this.quality1080p = quality1080p;
    this.quality360p = quality360p;
    this.quality480p = quality480p;
    this.quality720p = quality720p;
    this.qualityAuto = qualityAuto;
    this.subtitleEnglish = subtitleEnglish;
    this.subtitleFrench = subtitleFrench;
    this.subtitleGerman = subtitleGerman;
    this.subtitleSpanish = subtitleSpanish;
    this.switchExoPlayer = switchExoPlayer;
    this.switchHardwareDecoding = switchHardwareDecoding;
    this.switchSubtitles = switchSubtitles;
    this.switchSurroundSound = switchSurroundSound;
    this.switchVolumeNorm = switchVolumeNorm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a root that is not attached and has no parent-derived layout parameters. The caller
    // is responsible for placing getRoot into a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is passed as false so the inflater returns the layout root itself, which bind
    // requires. parent is still supplied so layout parameters match that container.
    View root = inflater.inflate(R.layout.settings_player, parent, false);
    // Requires a non-null parent when true, since addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsPlayerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before every lookup, so breaking out leaves it naming the first missing view
    // in this order. Later views are not checked once one is missing.
    missingId: {
      id = R.id.bufferHigh;
      // The return type is inferred from the local variable, so a view of the wrong class under
      // this id surfaces as ClassCastException here rather than as a missing id.
      TextView bufferHigh = ViewBindings.findChildViewById(rootView, id);
      if (bufferHigh == null) {
        break missingId;
      }

      id = R.id.bufferLow;
      TextView bufferLow = ViewBindings.findChildViewById(rootView, id);
      if (bufferLow == null) {
        break missingId;
      }

      id = R.id.bufferMax;
      TextView bufferMax = ViewBindings.findChildViewById(rootView, id);
      if (bufferMax == null) {
        break missingId;
      }

      id = R.id.bufferMedium;
      TextView bufferMedium = ViewBindings.findChildViewById(rootView, id);
      if (bufferMedium == null) {
        break missingId;
      }

      id = R.id.quality1080p;
      TextView quality1080p = ViewBindings.findChildViewById(rootView, id);
      if (quality1080p == null) {
        break missingId;
      }

      id = R.id.quality360p;
      TextView quality360p = ViewBindings.findChildViewById(rootView, id);
      if (quality360p == null) {
        break missingId;
      }

      id = R.id.quality480p;
      TextView quality480p = ViewBindings.findChildViewById(rootView, id);
      if (quality480p == null) {
        break missingId;
      }

      id = R.id.quality720p;
      TextView quality720p = ViewBindings.findChildViewById(rootView, id);
      if (quality720p == null) {
        break missingId;
      }

      id = R.id.qualityAuto;
      TextView qualityAuto = ViewBindings.findChildViewById(rootView, id);
      if (qualityAuto == null) {
        break missingId;
      }

      id = R.id.subtitleEnglish;
      TextView subtitleEnglish = ViewBindings.findChildViewById(rootView, id);
      if (subtitleEnglish == null) {
        break missingId;
      }

      id = R.id.subtitleFrench;
      TextView subtitleFrench = ViewBindings.findChildViewById(rootView, id);
      if (subtitleFrench == null) {
        break missingId;
      }

      id = R.id.subtitleGerman;
      TextView subtitleGerman = ViewBindings.findChildViewById(rootView, id);
      if (subtitleGerman == null) {
        break missingId;
      }

      id = R.id.subtitleSpanish;
      TextView subtitleSpanish = ViewBindings.findChildViewById(rootView, id);
      if (subtitleSpanish == null) {
        break missingId;
      }

      id = R.id.switchExoPlayer;
      SwitchCompat switchExoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (switchExoPlayer == null) {
        break missingId;
      }

      id = R.id.switchHardwareDecoding;
      SwitchCompat switchHardwareDecoding = ViewBindings.findChildViewById(rootView, id);
      if (switchHardwareDecoding == null) {
        break missingId;
      }

      id = R.id.switchSubtitles;
      SwitchCompat switchSubtitles = ViewBindings.findChildViewById(rootView, id);
      if (switchSubtitles == null) {
        break missingId;
      }

      id = R.id.switchSurroundSound;
      SwitchCompat switchSurroundSound = ViewBindings.findChildViewById(rootView, id);
      if (switchSurroundSound == null) {
        break missingId;
      }

      id = R.id.switchVolumeNorm;
      SwitchCompat switchVolumeNorm = ViewBindings.findChildViewById(rootView, id);
      if (switchVolumeNorm == null) {
        break missingId;
      }

      // Reached only after all 18 lookups returned a view.
      return new SettingsPlayerBinding((LinearLayout) rootView, bufferHigh, bufferLow, bufferMax,
          bufferMedium, quality1080p, quality360p, quality480p, quality720p, qualityAuto,
          subtitleEnglish, subtitleFrench, subtitleGerman, subtitleSpanish, switchExoPlayer,
          switchHardwareDecoding, switchSubtitles, switchSurroundSound, switchVolumeNorm);
    }
    // Converts the numeric id into its full name, such as com.dorrorio.app:id/switchVolumeNorm, so
    // the failure identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here, while binding, reports a layout that does not match this class at once instead
    // of leaving a null field to fail later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
