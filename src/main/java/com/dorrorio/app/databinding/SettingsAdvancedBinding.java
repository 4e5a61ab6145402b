/*
 * Binds the settings_advanced layout: a LinearLayout root with seventeen required children. Most
 * are TextViews, including those named btn* and cache*; one is a ProgressBar and three are
 * SwitchCompat toggles. inflate builds the tree and passes it to bind, which resolves the children
 * one at a time. bind builds the instance only after every lookup succeeds, and any absent child
 * stops it with a NullPointerException naming that child.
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

public final class SettingsAdvancedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appVersion;

  /**
   * Typed TextView, not Button. The layout view with this ID may be a TextView or any subclass,
   * Button included; any other type makes binding throw ClassCastException.
   */
  @NonNull
  public final TextView btnClearAllData;

  @NonNull
  public final TextView btnClearCache;

  @NonNull
  public final TextView btnExportSettings;

  @NonNull
  public final TextView btnImportSettings;

  @NonNull
  public final TextView btnResetSettings;

  @NonNull
  public final TextView buildDate;

  /**
   * One of four TextViews for cache sizes. Nothing in this class links them, so any single-choice
   * behaviour among them must be handled by whoever uses the binding.
   */
  @NonNull
  public final TextView cache100mb;

  @NonNull
  public final TextView cache1gb;

  @NonNull
  public final TextView cache250mb;

  @NonNull
  public final TextView cache500mb;

  /**
   * The only ProgressBar here. The binding exposes it but never sets its range or progress.
   */
  @NonNull
  public final ProgressBar cacheUsageBar;

  @NonNull
  public final TextView cacheUsageText;

  @NonNull
  public final TextView deviceId;

  /**
   * The three switches are SwitchCompat, so the layout views with these IDs must be that class or
   * a subclass.
   */
  @NonNull
  public final SwitchCompat switchAutoClearHistory;

  @NonNull
  public final SwitchCompat switchDebugMode;

  @NonNull
  public final SwitchCompat switchPerfStats;

  /**
   * Private, so bind is the only way to build one, and all eighteen references are guaranteed
   * non-null.
   */
  private SettingsAdvancedBinding(@NonNull LinearLayout rootView, @NonNull TextView appVersion,
      @NonNull TextView btnClearAllData, @NonNull TextView btnClearCache,
      @NonNull TextView btnExportSettings, @NonNull TextView btnImportSettings,
      @NonNull TextView btnResetSettings, @NonNull TextView buildDate,
      @NonNull TextView cache100mb, @NonNull TextView cache1gb, @NonNull TextView cache250mb,
      @NonNull TextView cache500mb, @NonNull ProgressBar cacheUsageBar,
      @NonNull TextView cacheUsageText, @NonNull TextView deviceId,
      @NonNull SwitchCompat switchAutoClearHistory, @NonNull SwitchCompat switchDebugMode,
      @NonNull SwitchCompat switchPerfStats) {
    this.rootView = rootView;
    this.appVersion = appVersion;
    this.btnClearAllData = btnClearAllData;
    this.btnClearCache = btnClearCache;
    this.btnExportSettings = btnExportSettings;
    this.btnImportSettings = btnImportSettings;
    this.btnResetSettings = btnResetSettings;
    this.buildDate = buildDate;
    this.cache100mb = cache100mb;
    this.cache1gb = cache1gb;
    this.cache250mb = cache250mb;
    this.cache500mb = cache500mb;
    this.cacheUsageBar = cacheUsageBar;
    this.cacheUsageText = cacheUsageText;
    this.deviceId = deviceId;
    this.switchAutoClearHistory = switchAutoClearHistory;
    this.switchDebugMode = switchDebugMode;
    this.switchPerfStats = switchPerfStats;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsAdvancedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true with a null parent throws at addView. Passing false to the inflater keeps
   * it from attaching early, so the root is added exactly once here.
   */
  @NonNull
  public static SettingsAdvancedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_advanced, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsAdvancedBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its ID.
    int id;
    // The check order decides which ID is reported when several are absent. For example, with both
    // cache1gb (checked ninth) and deviceId (fourteenth) missing, the message names cache1gb.
    missingId: {
      id = R.id.appVersion;
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.btnClearAllData;
      TextView btnClearAllData = ViewBindings.findChildViewById(rootView, id);
      if (btnClearAllData == null) {
        break missingId;
      }

      id = R.id.btnClearCache;
      TextView btnClearCache = ViewBindings.findChildViewById(rootView, id);
      if (btnClearCache == null) {
        break missingId;
      }

      id = R.id.btnExportSettings;
      TextView btnExportSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnExportSettings == null) {
        break missingId;
      }

      id = R.id.btnImportSettings;
      TextView btnImportSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnImportSettings == null) {
        break missingId;
      }

      id = R.id.btnResetSettings;
      TextView btnResetSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnResetSettings == null) {
        break missingId;
      }

      id = R.id.buildDate;
      TextView buildDate = ViewBindings.findChildViewById(rootView, id);
      if (buildDate == null) {
        break missingId;
      }

      id = R.id.cache100mb;
      TextView cache100mb = ViewBindings.findChildViewById(rootView, id);
      if (cache100mb == null) {
        break missingId;
      }

      // Checked before cache250mb and cache500mb because the order follows field names as text,
      // not cache size.
      id = R.id.cache1gb;
      TextView cache1gb = ViewBindings.findChildViewById(rootView, id);
      if (cache1gb == null) {
        break missingId;
      }

      id = R.id.cache250mb;
      TextView cache250mb = ViewBindings.findChildViewById(rootView, id);
      if (cache250mb == null) {
        break missingId;
      }

      id = R.id.cache500mb;
      TextView cache500mb = ViewBindings.findChildViewById(rootView, id);
      if (cache500mb == null) {
        break missingId;
      }

      // The type comes from the assignment target. A view with this ID that is not a ProgressBar
      // raises ClassCastException, not the missing-view message.
      id = R.id.cacheUsageBar;
      ProgressBar cacheUsageBar = ViewBindings.findChildViewById(rootView, id);
      if (cacheUsageBar == null) {
        break missingId;
      }

      id = R.id.cacheUsageText;
      TextView cacheUsageText = ViewBindings.findChildViewById(rootView, id);
      if (cacheUsageText == null) {
        break missingId;
      }

      id = R.id.deviceId;
      TextView deviceId = ViewBindings.findChildViewById(rootView, id);
      if (deviceId == null) {
        break missingId;
      }

      id = R.id.switchAutoClearHistory;
      SwitchCompat switchAutoClearHistory = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoClearHistory == null) {
        break missingId;
      }

      id = R.id.switchDebugMode;
      SwitchCompat switchDebugMode = ViewBindings.findChildViewById(rootView, id);
      if (switchDebugMode == null) {
        break missingId;
      }

      id = R.id.switchPerfStats;
      SwitchCompat switchPerfStats = ViewBindings.findChildViewById(rootView, id);
      if (switchPerfStats == null) {
        break missingId;
      }

      // All seventeen lookups have succeeded by this point. Only the LinearLayout cast of the root
      // can still fail.
      return new SettingsAdvancedBinding((LinearLayout) rootView, appVersion, btnClearAllData,
          btnClearCache, btnExportSettings, btnImportSettings, btnResetSettings, buildDate,
          cache100mb, cache1gb, cache250mb, cache500mb, cacheUsageBar, cacheUsageText, deviceId,
          switchAutoClearHistory, switchDebugMode, switchPerfStats);
    }
    // id is left at the failed lookup's ID. For example, a missing switchPerfStats yields a
    // message ending in id/switchPerfStats.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
