/*
 * Holds typed references to every view in the settings_recording layout, so callers skip repeated
 * lookups. inflate builds the view tree, adds it to a parent if asked, then hands the root to
 * bind. bind finds each child by ID and creates the binding only when all of them are present.
 * Each field is final and set once by the private constructor, so a binding always matches the
 * tree it was bound against.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;

/**
 * The public final fields are named after their layout IDs and listed alphabetically by ID, so
 * callers reach views directly instead of calling findViewById.
 */
public final class SettingsRecordingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnClearRecordings;

  @NonNull
  public final TextView btnViewRecordings;

  /**
   * formatMkv, formatMp4 and formatTs are three independent TextViews. No grouping or
   * single-choice rule links them in this class.
   */
  @NonNull
  public final TextView formatMkv;

  @NonNull
  public final TextView formatMp4;

  @NonNull
  public final TextView formatTs;

  /**
   * The buffer fields follow alphabetical ID order, so postBuffer10 sits before postBuffer2. The
   * digits are part of the ID, not a sort key.
   */
  @NonNull
  public final TextView postBuffer0;

  @NonNull
  public final TextView postBuffer10;

  @NonNull
  public final TextView postBuffer2;

  @NonNull
  public final TextView postBuffer5;

  @NonNull
  public final TextView preBuffer0;

  @NonNull
  public final TextView preBuffer1;

  @NonNull
  public final TextView preBuffer2;

  @NonNull
  public final TextView preBuffer5;

  @NonNull
  public final TextView recQualityHigh;

  @NonNull
  public final TextView recQualityMedium;

  @NonNull
  public final TextView recQualityOriginal;

  @NonNull
  public final TextView storageInternal;

  @NonNull
  public final TextView storageSdCard;

  /**
   * This is the only ProgressBar here. bind assigns it through the generic findChildViewById, so
   * if the layout gives this ID to another widget type, bind throws ClassCastException.
   */
  @NonNull
  public final ProgressBar storageUsageBar;

  @NonNull
  public final TextView storageUsageText;

  @NonNull
  public final TextView storageUsb;

  /**
   * Typed as SwitchCompat. If the layout uses a different class for this ID, bind fails with a
   * cast error instead of the missing-view exception.
   */
  @NonNull
  public final SwitchCompat switchAutoDelete;

  private SettingsRecordingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnClearRecordings, @NonNull TextView btnViewRecordings,
      @NonNull TextView formatMkv, @NonNull TextView formatMp4, @NonNull TextView formatTs,
      @NonNull TextView postBuffer0, @NonNull TextView postBuffer10, @NonNull TextView postBuffer2,
      @NonNull TextView postBuffer5, @NonNull TextView preBuffer0, @NonNull TextView preBuffer1,
      @NonNull TextView preBuffer2, @NonNull TextView preBuffer5, @NonNull TextView recQualityHigh,
      @NonNull TextView recQualityMedium, @NonNull TextView recQualityOriginal,
      @NonNull TextView storageInternal, @NonNull TextView storageSdCard,
      @NonNull ProgressBar storageUsageBar, @NonNull TextView storageUsageText,
      @NonNull TextView storageUsb, @NonNull SwitchCompat switchAutoDelete) {
    this.rootView = rootView;
    this.btnClearRecordings = btnClearRecordings;
    this.btnViewRecordings = btnViewRecordings;
    this.formatMkv = formatMkv;
    this.formatMp4 = formatMp4;
    this.formatTs = formatTs;
    this.postBuffer0 = postBuffer0;
    this.postBuffer10 = postBuffer10;
    this.postBuffer2 = postBuffer2;
    this.postBuffer5 = postBuffer5;
    this.preBuffer0 = preBuffer0;
    this.preBuffer1 = preBuffer1;
    this.preBuffer2 = preBuffer2;
    this.preBuffer5 = preBuffer5;
    this.recQualityHigh = recQualityHigh;
    this.recQualityMedium = recQualityMedium;
    this.recQualityOriginal = recQualityOriginal;
    this.storageInternal = storageInternal;
    this.storageSdCard = storageSdCard;
    this.storageUsageBar = storageUsageBar;
    this.storageUsageText = storageUsageText;
    this.storageUsb = storageUsb;
    this.switchAutoDelete = switchAutoDelete;
  }

  /**
   * Returns the LinearLayout that bind cast once from its argument. This is the view a caller
   * attaches or returns as its content.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the view is created unattached, and the caller must add
   * getRoot() to a hierarchy itself.
   */
  @NonNull
  public static SettingsRecordingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false. With true, LayoutInflater would return the parent
    // instead of the layout root, and bind needs the root itself.
    View root = inflater.inflate(R.layout.settings_recording, parent, false);
    // Passing attachToParent true with a null parent makes addView throw NullPointerException, so
    // a parent is required whenever attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required view in field order and stops at the first one that is absent.
   */
  @NonNull
  public static SettingsRecordingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Any break in this labeled block skips the return and falls to the error path. For example,
    // if formatMp4 is absent, id equals R.id.formatMp4 at the break, and the message names that
    // view.
    missingId: {
      id = R.id.btnClearRecordings;
      TextView btnClearRecordings = ViewBindings.findChildViewById(rootView, id);
      if (btnClearRecordings == null) {
        break missingId;
      }

      id = R.id.btnViewRecordings;
      TextView btnViewRecordings = ViewBindings.findChildViewById(rootView, id);
      if (btnViewRecordings == null) {
        break missingId;
      }

      id = R.id.formatMkv;
      TextView formatMkv = ViewBindings.findChildViewById(rootView, id);
      if (formatMkv == null) {
        break missingId;
      }

      id = R.id.formatMp4;
      TextView formatMp4 = ViewBindings.findChildViewById(rootView, id);
      if (formatMp4 == null) {
        break missingId;
      }

      id = R.id.formatTs;
      TextView formatTs = ViewBindings.findChildViewById(rootView, id);
      if (formatTs == null) {
        break missingId;
      }

      id = R.id.postBuffer0;
      TextView postBuffer0 = ViewBindings.findChildViewById(rootView, id);
      if (postBuffer0 == null) {
        break missingId;
      }

      id = R.id.postBuffer10;
      TextView postBuffer10 = ViewBindings.findChildViewById(rootView, id);
      if (postBuffer10 == null) {
        break missingId;
      }

      id = R.id.postBuffer2;
      TextView postBuffer2 = ViewBindings.findChildViewById(rootView, id);
      if (postBuffer2 == null) {
        break missingId;
      }

      id = R.id.postBuffer5;
      TextView postBuffer5 = ViewBindings.findChildViewById(rootView, id);
      if (postBuffer5 == null) {
        break missingId;
      }

      id = R.id.preBuffer0;
      TextView preBuffer0 = ViewBindings.findChildViewById(rootView, id);
      if (preBuffer0 == null) {
        break missingId;
      }

      id = R.id.preBuffer1;
      TextView preBuffer1 = ViewBindings.findChildViewById(rootView, id);
      if (preBuffer1 == null) {
        break missingId;
      }

      id = R.id.preBuffer2;
      TextView preBuffer2 = ViewBindings.findChildViewById(rootView, id);
      if (preBuffer2 == null) {
        break missingId;
      }

      id = R.id.preBuffer5;
      TextView preBuffer5 = ViewBindings.findChildViewById(rootView, id);
      if (preBuffer5 == null) {
        break missingId;
      }

      id = R.id.recQualityHigh;
      TextView recQualityHigh = ViewBindings.findChildViewById(rootView, id);
      if (recQualityHigh == null) {
        break missingId;
      }

      id = R.id.recQualityMedium;
      TextView recQualityMedium = ViewBindings.findChildViewById(rootView, id);
      if (recQualityMedium == null) {
        break missingId;
      }

      id = R.id.recQualityOriginal;
      TextView recQualityOriginal = ViewBindings.findChildViewById(rootView, id);
      if (recQualityOriginal == null) {
        break missingId;
      }

      id = R.id.storageInternal;
      TextView storageInternal = ViewBindings.findChildViewById(rootView, id);
      if (storageInternal == null) {
        break missingId;
      }

      id = R.id.storageSdCard;
      TextView storageSdCard = ViewBindings.findChildViewById(rootView, id);
      if (storageSdCard == null) {
        break missingId;
      }

      id = R.id.storageUsageBar;
      ProgressBar storageUsageBar = ViewBindings.findChildViewById(rootView, id);
      if (storageUsageBar == null) {
        break missingId;
      }

      id = R.id.storageUsageText;
      TextView storageUsageText = ViewBindings.findChildViewById(rootView, id);
      if (storageUsageText == null) {
        break missingId;
      }

      id = R.id.storageUsb;
      TextView storageUsb = ViewBindings.findChildViewById(rootView, id);
      if (storageUsb == null) {
        break missingId;
      }

      id = R.id.switchAutoDelete;
      SwitchCompat switchAutoDelete = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoDelete == null) {
        break missingId;
      }

      // Casting rootView to LinearLayout throws ClassCastException if the layout root is another
      // type, even when every child was found.
      return new SettingsRecordingBinding((LinearLayout) rootView, btnClearRecordings,
          btnViewRecordings, formatMkv, formatMp4, formatTs, postBuffer0, postBuffer10, postBuffer2,
          postBuffer5, preBuffer0, preBuffer1, preBuffer2, preBuffer5, recQualityHigh,
          recQualityMedium, recQualityOriginal, storageInternal, storageSdCard, storageUsageBar,
          storageUsageText, storageUsb, switchAutoDelete);
    }
    // getResourceName turns the numeric ID into its package:type/name form, so the message shows a
    // readable view name.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout edited to drop or rename one of these IDs fails here, at bind time, instead of
    // later at first use of the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
