/*
 * Turns a view tree from R.layout.dialog_push_notification into a binding that holds two buttons,
 * a progress bar and its container, and six text views in final fields. Both inflate overloads end
 * in bind, and bind can also be given an existing tree. Lookups run in a fixed order, and the
 * first id not found stops the search and raises a NullPointerException naming that id, so a
 * returned binding is never partial.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;

@SuppressWarnings("all")
public final class DialogPushNotificationBinding implements ViewBinding {
  /**
   * The same object passed to bind, only cast; getRoot hands it back.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final Button btnDismiss;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final LinearLayout downloadProgressContainer;

  @NonNull
  public final TextView downloadStatus;

  @NonNull
  public final TextView pushMessage;

  @NonNull
  public final TextView pushSubtitle;

  @NonNull
  public final TextView pushTitle;

  @NonNull
  public final TextView pushVersion;

  @NonNull
  public final TextView unknownSourcesInfo;

  /**
   * Parameters follow the field order; bind is the only caller and passes views it has already
   * null-checked.
   */
  private DialogPushNotificationBinding(@NonNull FrameLayout rootView, @NonNull Button btnAction,
      @NonNull Button btnDismiss, @NonNull ProgressBar downloadProgress,
      @NonNull LinearLayout downloadProgressContainer, @NonNull TextView downloadStatus,
      @NonNull TextView pushMessage, @NonNull TextView pushSubtitle, @NonNull TextView pushTitle,
      @NonNull TextView pushVersion, @NonNull TextView unknownSourcesInfo) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.btnDismiss = btnDismiss;
    this.downloadProgress = downloadProgress;
    this.downloadProgressContainer = downloadProgressContainer;
    this.downloadStatus = downloadStatus;
    this.pushMessage = pushMessage;
    this.pushSubtitle = pushSubtitle;
    this.pushTitle = pushTitle;
    this.pushVersion = pushVersion;
    this.unknownSourcesInfo = unknownSourcesInfo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): the root stays detached and its layout params
   * are not computed from a parent.
   */
  @NonNull
  public static DialogPushNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPushNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater build the root's layout
    // params against parent without adding it; the add happens just below if requested.
    View root = inflater.inflate(R.layout.dialog_push_notification, parent, false);
    // parent is dereferenced here, so attachToParent true with a null parent throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPushNotificationBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Breaking out of this block skips the constructor. Example: if the layout lacks
    // download_status but has the four ids before it, the search stops there, id stays
    // R.id.download_status, and push_message and the ids after it are not looked up.
    missingId: {
      id = R.id.btn_action;
      Button btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.btn_dismiss;
      Button btnDismiss = ViewBindings.findChildViewById(rootView, id);
      if (btnDismiss == null) {
        break missingId;
      }

      id = R.id.download_progress;
      ProgressBar downloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgress == null) {
        break missingId;
      }

      id = R.id.download_progress_container;
      LinearLayout downloadProgressContainer = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressContainer == null) {
        break missingId;
      }

      id = R.id.download_status;
      TextView downloadStatus = ViewBindings.findChildViewById(rootView, id);
      if (downloadStatus == null) {
        break missingId;
      }

      id = R.id.push_message;
      TextView pushMessage = ViewBindings.findChildViewById(rootView, id);
      if (pushMessage == null) {
        break missingId;
      }

      id = R.id.push_subtitle;
      TextView pushSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (pushSubtitle == null) {
        break missingId;
      }

      id = R.id.push_title;
      TextView pushTitle = ViewBindings.findChildViewById(rootView, id);
      if (pushTitle == null) {
        break missingId;
      }

      id = R.id.push_version;
      TextView pushVersion = ViewBindings.findChildViewById(rootView, id);
      if (pushVersion == null) {
        break missingId;
      }

      id = R.id.unknown_sources_info;
      TextView unknownSourcesInfo = ViewBindings.findChildViewById(rootView, id);
      if (unknownSourcesInfo == null) {
        break missingId;
      }

      // The FrameLayout cast throws ClassCastException if the root is another view type, even
      // though every child was found.
      return new DialogPushNotificationBinding((FrameLayout) rootView, btnAction, btnDismiss,
          downloadProgress, downloadProgressContainer, downloadStatus, pushMessage, pushSubtitle,
          pushTitle, pushVersion, unknownSourcesInfo);
    }
    // The message carries the full resource name, e.g. "com.dorrorio.app:id/btn_action".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
