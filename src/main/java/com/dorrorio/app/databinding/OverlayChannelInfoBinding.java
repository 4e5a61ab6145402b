/*
 * Gives typed access to the channel-info overlay: views under a FrameLayout root for the channel
 * logo and name, current and next program texts with their times, rewind, play-pause and
 * fast-forward ImageButtons, two LinearLayouts and a plain View. inflate creates
 * overlay_channel_info and passes it to bind, which looks up twelve children in order and calls
 * the private constructor only when all are found. channelInfoOverlayRoot is the root itself, so
 * it and getRoot() are one object. A missing child makes bind throw with the name of the first one
 * not found.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;

public final class OverlayChannelInfoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout channelInfoContainer;

  @NonNull
  public final View channelInfoGradientOverlayLeft;

  /**
   * Same object as rootView; bind fills it by casting the root.
   */
  @NonNull
  public final FrameLayout channelInfoOverlayRoot;

  /**
   * Final fields: the reference never changes, but the button's own state stays mutable through
   * it.
   */
  @NonNull
  public final ImageButton overlayBtnFastForward;

  @NonNull
  public final ImageButton overlayBtnPlayPause;

  @NonNull
  public final ImageButton overlayBtnRewind;

  @NonNull
  public final ImageView overlayChannelLogo;

  @NonNull
  public final TextView overlayChannelName;

  @NonNull
  public final TextView overlayCurrentProgram;

  @NonNull
  public final TextView overlayNextProgram;

  @NonNull
  public final TextView overlayNextProgramTime;

  @NonNull
  public final TextView overlayProgramTime;

  @NonNull
  public final LinearLayout playerControlsRow;

  /**
   * Private, so every instance comes from bind with all fourteen arguments non-null.
   */
  private OverlayChannelInfoBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout channelInfoContainer, @NonNull View channelInfoGradientOverlayLeft,
      @NonNull FrameLayout channelInfoOverlayRoot,
      @NonNull ImageButton overlayBtnFastForward, @NonNull ImageButton overlayBtnPlayPause,
      @NonNull ImageButton overlayBtnRewind, @NonNull ImageView overlayChannelLogo,
      @NonNull TextView overlayChannelName, @NonNull TextView overlayCurrentProgram,
      @NonNull TextView overlayNextProgram, @NonNull TextView overlayNextProgramTime,
      @NonNull TextView overlayProgramTime, @NonNull LinearLayout playerControlsRow) {
    this.rootView = rootView;
    this.channelInfoContainer = channelInfoContainer;
    this.channelInfoGradientOverlayLeft = channelInfoGradientOverlayLeft;
    this.channelInfoOverlayRoot = channelInfoOverlayRoot;
    this.overlayBtnFastForward = overlayBtnFastForward;
    this.overlayBtnPlayPause = overlayBtnPlayPause;
    this.overlayBtnRewind = overlayBtnRewind;
    this.overlayChannelLogo = overlayChannelLogo;
    this.overlayChannelName = overlayChannelName;
    this.overlayCurrentProgram = overlayCurrentProgram;
    this.overlayNextProgram = overlayNextProgram;
    this.overlayNextProgramTime = overlayNextProgramTime;
    this.overlayProgramTime = overlayProgramTime;
    this.playerControlsRow = playerControlsRow;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayChannelInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): detached, and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverlayChannelInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the inflated overlay rather than parent, which bind
    // needs; when parent is given it still shapes the layout params.
    View root = inflater.inflate(R.layout.overlay_channel_info, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true, or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayChannelInfoBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // Exits at the first failed lookup with id still naming it; the order runs container,
    // gradient, then the fast-forward, play-pause and rewind buttons, then logo and texts, with
    // playerControlsRow last.
    missingId: {
      id = R.id.channelInfoContainer;
      LinearLayout channelInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (channelInfoContainer == null) {
        break missingId;
      }

      id = R.id.channelInfoGradientOverlayLeft;
      // Typed as plain View, so whatever widget carries this ID satisfies the lookup.
      View channelInfoGradientOverlayLeft = ViewBindings.findChildViewById(rootView, id);
      if (channelInfoGradientOverlayLeft == null) {
        break missingId;
      }

      // The root is cast after two lookups, so a root that is not a FrameLayout is only detected
      // with ClassCastException once both of those views were found.
      FrameLayout channelInfoOverlayRoot = (FrameLayout) rootView;

      id = R.id.overlayBtnFastForward;
      ImageButton overlayBtnFastForward = ViewBindings.findChildViewById(rootView, id);
      if (overlayBtnFastForward == null) {
        break missingId;
      }

      id = R.id.overlayBtnPlayPause;
      ImageButton overlayBtnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (overlayBtnPlayPause == null) {
        break missingId;
      }

      id = R.id.overlayBtnRewind;
      ImageButton overlayBtnRewind = ViewBindings.findChildViewById(rootView, id);
      if (overlayBtnRewind == null) {
        break missingId;
      }

      id = R.id.overlayChannelLogo;
      ImageView overlayChannelLogo = ViewBindings.findChildViewById(rootView, id);
      if (overlayChannelLogo == null) {
        break missingId;
      }

      id = R.id.overlayChannelName;
      TextView overlayChannelName = ViewBindings.findChildViewById(rootView, id);
      if (overlayChannelName == null) {
        break missingId;
      }

      id = R.id.overlayCurrentProgram;
      TextView overlayCurrentProgram = ViewBindings.findChildViewById(rootView, id);
      if (overlayCurrentProgram == null) {
        break missingId;
      }

      id = R.id.overlayNextProgram;
      TextView overlayNextProgram = ViewBindings.findChildViewById(rootView, id);
      if (overlayNextProgram == null) {
        break missingId;
      }

      // Looked up before overlayProgramTime, so if both time texts are missing the error names
      // overlayNextProgramTime.
      id = R.id.overlayNextProgramTime;
      TextView overlayNextProgramTime = ViewBindings.findChildViewById(rootView, id);
      if (overlayNextProgramTime == null) {
        break missingId;
      }

      id = R.id.overlayProgramTime;
      TextView overlayProgramTime = ViewBindings.findChildViewById(rootView, id);
      if (overlayProgramTime == null) {
        break missingId;
      }

      id = R.id.playerControlsRow;
      LinearLayout playerControlsRow = ViewBindings.findChildViewById(rootView, id);
      if (playerControlsRow == null) {
        break missingId;
      }

      // The root is passed twice: as rootView and again as channelInfoOverlayRoot.
      return new OverlayChannelInfoBinding((FrameLayout) rootView, channelInfoContainer,
          channelInfoGradientOverlayLeft, channelInfoOverlayRoot, overlayBtnFastForward,
          overlayBtnPlayPause, overlayBtnRewind, overlayChannelLogo, overlayChannelName,
          overlayCurrentProgram, overlayNextProgram, overlayNextProgramTime, overlayProgramTime,
          playerControlsRow);
    }
    // The qualified name, for example com.dorrorio.app:id/playerControlsRow, is appended to the
    // message text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
