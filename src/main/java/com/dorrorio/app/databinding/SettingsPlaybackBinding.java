/*
 * Holds typed references to the 24 child views of the settings_playback layout, 20 of them
 * TextView and 4 SwitchCompat, so callers can reach them without repeated lookups. Either inflate
 * overload builds the layout and then hands its root to bind. bind looks up every expected child
 * by id and throws a NullPointerException naming the first id it cannot find. Otherwise it passes
 * the root and all found views to the private constructor. The resulting object never changes:
 * each field is final and set once, and getRoot returns the root that was bound.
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

/**
 * Implements ViewBinding so that code written against that interface can obtain the root view
 * through getRoot.
 */
public final class SettingsPlaybackBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It is typed as LinearLayout because bind casts
   * the root to that class, so a layout whose top element is another class fails there with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field matches the R.id entry of the same name and is non-null after construction,
   * because bind refuses to build an instance when any of these views is absent.
   */
  @NonNull
  public final TextView btnAudioOffsetMinus;

  @NonNull
  public final TextView btnAudioOffsetPlus;

  @NonNull
  public final TextView maxBuffer120;

  @NonNull
  public final TextView maxBuffer30;

  @NonNull
  public final TextView maxBuffer60;

  @NonNull
  public final TextView minBuffer1000;

  @NonNull
  public final TextView minBuffer2000;

  @NonNull
  public final TextView minBuffer500;

  @NonNull
  public final TextView minBuffer5000;

  @NonNull
  public final TextView perfAuto;

  @NonNull
  public final TextView perfBattery;

  @NonNull
  public final TextView perfQuality;

  @NonNull
  public final TextView perfSpeed;

  @NonNull
  public final TextView rendererSurface;

  @NonNull
  public final TextView rendererTexture;

  @NonNull
  public final TextView retry0;

  @NonNull
  public final TextView retry1;

  @NonNull
  public final TextView retry2;

  @NonNull
  public final TextView retry3;

  /**
   * The view under this id must be a SwitchCompat or a subclass. bind assigns the lookup result to
   * a SwitchCompat local, so any other class fails there with ClassCastException.
   */
  @NonNull
  public final SwitchCompat switchAutoSync;

  @NonNull
  public final SwitchCompat switchDeinterlacing;

  @NonNull
  public final SwitchCompat switchFrameDrop;

  @NonNull
  public final SwitchCompat switchSkipUnavailable;

  @NonNull
  public final TextView tvAudioOffset;

  /**
   * Arguments are positional and most share the type TextView. When adding or reordering a view,
   * keep the parameter list, the assignments and the call in bind in the same order. Swapping two
   * TextView arguments still compiles but wires the wrong views to the fields.
   */
  private SettingsPlaybackBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnAudioOffsetMinus, @NonNull TextView btnAudioOffsetPlus,
      @NonNull TextView maxBuffer120, @NonNull TextView maxBuffer30, @NonNull TextView maxBuffer60,
      @NonNull TextView minBuffer1000, @NonNull TextView minBuffer2000,
      @NonNull TextView minBuffer500, @NonNull TextView minBuffer5000, @NonNull TextView perfAuto,
      @NonNull TextView perfBattery, @NonNull TextView perfQuality, @NonNull TextView perfSpeed,
      @NonNull TextView rendererSurface, @NonNull TextView rendererTexture, @NonNull TextView retry0,
      @NonNull TextView retry1, @NonNull TextView retry2, @NonNull TextView retry3,
      @NonNull SwitchCompat switchAutoSync, @NonNull SwitchCompat switchDeinterlacing,
      @NonNull SwitchCompat switchFrameDrop, @NonNull SwitchCompat switchSkipUnavailable,
      @NonNull TextView tvAudioOffset) {
    this.rootView = rootView;
    this.btnAudioOffsetMinus = btnAudioOffsetMinus;
    this.btnAudioOffsetPlus = btnAudioOffsetPlus;
    this.maxBuffer120 = maxBuffer120;
    this.maxBuffer30 = maxBuffer30;
    this.maxBuffer60 = maxBuffer60;
    this.minBuffer1000 = minBuffer1000;
    this.minBuffer2000 = minBuffer2000;
    this.minBuffer500 = minBuffer500;
    this.minBuffer5000 = minBuffer5000;
    this.perfAuto = perfAuto;
    this.perfBattery = perfBattery;
    this.perfQuality = perfQuality;
    this.perfSpeed = perfSpeed;
    this.rendererSurface = rendererSurface;
    this.rendererTexture = rendererTexture;
    this.retry0 = retry0;
    this.retry1 = retry1;
    this.retry2 = retry2;
    this.retry3 = retry3;
    this.switchAutoSync = switchAutoSync;
    this.switchDeinterlacing = switchDeinterlacing;
    this.switchFrameDrop = switchFrameDrop;
    this.switchSkipUnavailable = switchSkipUnavailable;
    this.tvAudioOffset = tvAudioOffset;
  }

  /**
   * Returns the same object that was passed to bind, so changes made to it act on the displayed
   * hierarchy.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflated root gets no layout parameters from a container and is
   * attached nowhere, so the caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static SettingsPlaybackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsPlaybackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so the returned view is the layout's own root
    // rather than the parent, which is what bind needs. Passing parent still lets the inflater
    // create layout parameters suited to that container.
    View root = inflater.inflate(R.layout.settings_playback, parent, false);
    // When attachToParent is true, parent must not be null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsPlaybackBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores id before its lookup so that, after a break, id holds the id that was not
    // found. Views are checked in the order written here, so if several are absent only the first
    // in this order is reported.
    missingId: {
      id = R.id.btnAudioOffsetMinus;
      // findChildViewById takes its return type from the local variable being assigned. A view of
      // an incompatible class under this id therefore throws ClassCastException at this assignment
      // instead of yielding null.
      TextView btnAudioOffsetMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnAudioOffsetMinus == null) {
        break missingId;
      }

      id = R.id.btnAudioOffsetPlus;
      TextView btnAudioOffsetPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnAudioOffsetPlus == null) {
        break missingId;
      }

      id = R.id.maxBuffer120;
      TextView maxBuffer120 = ViewBindings.findChildViewById(rootView, id);
      if (maxBuffer120 == null) {
        break missingId;
      }

      id = R.id.maxBuffer30;
      TextView maxBuffer30 = ViewBindings.findChildViewById(rootView, id);
      if (maxBuffer30 == null) {
        break missingId;
      }

      id = R.id.maxBuffer60;
      TextView maxBuffer60 = ViewBindings.findChildViewById(rootView, id);
      if (maxBuffer60 == null) {
        break missingId;
      }

      id = R.id.minBuffer1000;
      TextView minBuffer1000 = ViewBindings.findChildViewById(rootView, id);
      if (minBuffer1000 == null) {
        break missingId;
      }

      id = R.id.minBuffer2000;
      TextView minBuffer2000 = ViewBindings.findChildViewById(rootView, id);
      if (minBuffer2000 == null) {
        break missingId;
      }

      id = R.id.minBuffer500;
      TextView minBuffer500 = ViewBindings.findChildViewById(rootView, id);
      if (minBuffer500 == null) {
        break missingId;
      }

      id = R.id.minBuffer5000;
      TextView minBuffer5000 = ViewBindings.findChildViewById(rootView, id);
      if (minBuffer5000 == null) {
        break missingId;
      }

      id = R.id.perfAuto;
      TextView perfAuto = ViewBindings.findChildViewById(rootView, id);
      if (perfAuto == null) {
        break missingId;
      }

      id = R.id.perfBattery;
      TextView perfBattery = ViewBindings.findChildViewById(rootView, id);
      if (perfBattery == null) {
        break missingId;
      }

      id = R.id.perfQuality;
      TextView perfQuality = ViewBindings.findChildViewById(rootView, id);
      if (perfQuality == null) {
        break missingId;
      }

      id = R.id.perfSpeed;
      TextView perfSpeed = ViewBindings.findChildViewById(rootView, id);
      if (perfSpeed == null) {
        break missingId;
      }

      id = R.id.rendererSurface;
      TextView rendererSurface = ViewBindings.findChildViewById(rootView, id);
      if (rendererSurface == null) {
        break missingId;
      }

      id = R.id.rendererTexture;
      TextView rendererTexture = ViewBindings.findChildViewById(rootView, id);
      if (rendererTexture == null) {
        break missingId;
      }

      id = R.id.retry0;
      TextView retry0 = ViewBindings.findChildViewById(rootView, id);
      if (retry0 == null) {
        break missingId;
      }

      id = R.id.retry1;
      TextView retry1 = ViewBindings.findChildViewById(rootView, id);
      if (retry1 == null) {
        break missingId;
      }

      id = R.id.retry2;
      TextView retry2 = ViewBindings.findChildViewById(rootView, id);
      if (retry2 == null) {
        break missingId;
      }

      id = R.id.retry3;
      TextView retry3 = ViewBindings.findChildViewById(rootView, id);
      if (retry3 == null) {
        break missingId;
      }

      id = R.id.switchAutoSync;
      SwitchCompat switchAutoSync = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoSync == null) {
        break missingId;
      }

      id = R.id.switchDeinterlacing;
      SwitchCompat switchDeinterlacing = ViewBindings.findChildViewById(rootView, id);
      if (switchDeinterlacing == null) {
        break missingId;
      }

      id = R.id.switchFrameDrop;
      SwitchCompat switchFrameDrop = ViewBindings.findChildViewById(rootView, id);
      if (switchFrameDrop == null) {
        break missingId;
      }

      id = R.id.switchSkipUnavailable;
      SwitchCompat switchSkipUnavailable = ViewBindings.findChildViewById(rootView, id);
      if (switchSkipUnavailable == null) {
        break missingId;
      }

      id = R.id.tvAudioOffset;
      TextView tvAudioOffset = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioOffset == null) {
        break missingId;
      }

      // Reached only when all 24 lookups succeeded.
      return new SettingsPlaybackBinding((LinearLayout) rootView, btnAudioOffsetMinus,
          btnAudioOffsetPlus, maxBuffer120, maxBuffer30, maxBuffer60, minBuffer1000, minBuffer2000,
          minBuffer500, minBuffer5000, perfAuto, perfBattery, perfQuality, perfSpeed,
          rendererSurface, rendererTexture, retry0, retry1, retry2, retry3, switchAutoSync,
          switchDeinterlacing, switchFrameDrop, switchSkipUnavailable, tvAudioOffset);
    }
    // getResourceName turns the numeric id into its full resource name, for example
    // com.dorrorio.app:id/tvAudioOffset, so the message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // A mismatch between this class and the layout fails here, at bind time, rather than later
    // when a field would be used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
