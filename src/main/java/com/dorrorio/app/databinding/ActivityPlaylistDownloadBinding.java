/*
 * Binds the activity_playlist_download layout to typed fields, so callers reach its views without
 * their own id lookups. Callers usually start with inflate, which builds the view tree and hands
 * it to bind; bind can also be called directly on a tree inflated elsewhere. bind resolves every
 * child id in turn, stops at the first one that is absent and throws. A returned binding therefore
 * always holds all twelve child views plus the FrameLayout root. The fields are final and set
 * once, so a binding stays tied to the one tree it was made from.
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

/**
 * Instances come only from bind, because the constructor is private, and each call yields a new
 * binding over the given tree.
 */
public final class ActivityPlaylistDownloadBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the View return type of ViewBinding to
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView downloadLogo;

  @NonNull
  public final TextView downloadStatus;

  @NonNull
  public final TextView downloadSubtitle;

  @NonNull
  public final TextView downloadTitle;

  @NonNull
  public final TextView epgPercent;

  @NonNull
  public final TextView liveTvPercent;

  /**
   * The four ProgressBars and the four percent TextViews are separate fields, and nothing here
   * links a bar to its text, so callers must update both themselves.
   */
  @NonNull
  public final ProgressBar progressEpg;

  @NonNull
  public final ProgressBar progressLiveTv;

  @NonNull
  public final ProgressBar progressSeries;

  @NonNull
  public final ProgressBar progressVod;

  @NonNull
  public final TextView seriesPercent;

  @NonNull
  public final TextView vodPercent;

  private ActivityPlaylistDownloadBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView downloadLogo, @NonNull TextView downloadStatus,
      @NonNull TextView downloadSubtitle, @NonNull TextView downloadTitle,
      @NonNull TextView epgPercent, @NonNull TextView liveTvPercent,
      @NonNull ProgressBar progressEpg, @NonNull ProgressBar progressLiveTv,
      @NonNull ProgressBar progressSeries, @NonNull ProgressBar progressVod,
      @NonNull TextView seriesPercent, @NonNull TextView vodPercent) {
    this.rootView = rootView;
    this.downloadLogo = downloadLogo;
    this.downloadStatus = downloadStatus;
    this.downloadSubtitle = downloadSubtitle;
    this.downloadTitle = downloadTitle;
    this.epgPercent = epgPercent;
    this.liveTvPercent = liveTvPercent;
    this.progressEpg = progressEpg;
    this.progressLiveTv = progressLiveTv;
    this.progressSeries = progressSeries;
    this.progressVod = progressVod;
    this.seriesPercent = seriesPercent;
    this.vodPercent = vodPercent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlaylistDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlaylistDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false lets the inflater build layout params for
    // parent while keeping the root detached, so the returned View is the layout root and not
    // parent.
    View root = inflater.inflate(R.layout.activity_playlist_download, parent, false);
    // attachToParent set to true with a null parent throws NullPointerException on addView, so
    // that flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlaylistDownloadBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing one is reported by its resource name.
    int id;
    // A missing view breaks out of this labeled block with id still holding the id just tried. The
    // lookups run in alphabetical order of id name, so if both progressSeries and vodPercent are
    // absent, only progressSeries is reported.
    missingId: {
      id = R.id.downloadLogo;
      // The found view is cast to the declared local type, so a child with this id but another
      // view class raises ClassCastException instead of the missing-view error.
      ImageView downloadLogo = ViewBindings.findChildViewById(rootView, id);
      if (downloadLogo == null) {
        break missingId;
      }

      id = R.id.downloadStatus;
      TextView downloadStatus = ViewBindings.findChildViewById(rootView, id);
      if (downloadStatus == null) {
        break missingId;
      }

      id = R.id.downloadSubtitle;
      TextView downloadSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (downloadSubtitle == null) {
        break missingId;
      }

      id = R.id.downloadTitle;
      TextView downloadTitle = ViewBindings.findChildViewById(rootView, id);
      if (downloadTitle == null) {
        break missingId;
      }

      id = R.id.epgPercent;
      TextView epgPercent = ViewBindings.findChildViewById(rootView, id);
      if (epgPercent == null) {
        break missingId;
      }

      id = R.id.liveTvPercent;
      TextView liveTvPercent = ViewBindings.findChildViewById(rootView, id);
      if (liveTvPercent == null) {
        break missingId;
      }

      id = R.id.progressEpg;
      ProgressBar progressEpg = ViewBindings.findChildViewById(rootView, id);
      if (progressEpg == null) {
        break missingId;
      }

      id = R.id.progressLiveTv;
      ProgressBar progressLiveTv = ViewBindings.findChildViewById(rootView, id);
      if (progressLiveTv == null) {
        break missingId;
      }

      id = R.id.progressSeries;
      ProgressBar progressSeries = ViewBindings.findChildViewById(rootView, id);
      if (progressSeries == null) {
        break missingId;
      }

      id = R.id.progressVod;
      ProgressBar progressVod = ViewBindings.findChildViewById(rootView, id);
      if (progressVod == null) {
        break missingId;
      }

      id = R.id.seriesPercent;
      TextView seriesPercent = ViewBindings.findChildViewById(rootView, id);
      if (seriesPercent == null) {
        break missingId;
      }

      id = R.id.vodPercent;
      TextView vodPercent = ViewBindings.findChildViewById(rootView, id);
      if (vodPercent == null) {
        break missingId;
      }

      // The cast also makes bind throw ClassCastException when the root is not a FrameLayout, even
      // after every child was found.
      return new ActivityPlaylistDownloadBinding((FrameLayout) rootView, downloadLogo,
          downloadStatus, downloadSubtitle, downloadTitle, epgPercent, liveTvPercent, progressEpg,
          progressLiveTv, progressSeries, progressVod, seriesPercent, vodPercent);
    }
    // getResourceName returns the full package:type/entry name, so a missing vodPercent gives a
    // message ending in id/vodPercent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
