/*
 * Binds the views of overlay_mini_player, whose video surface is a plain TextureView rather than a
 * player widget. Both inflate overloads funnel into bind, which first casts the root to
 * FrameLayout for rootView and vodMiniPlayerContainer. It then resolves six children by ID,
 * stopping with NullPointerException at the first absent one.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;

/**
 * ViewBinding de overlay_mini_player.xml
 */
public final class OverlayMiniPlayerBinding implements ViewBinding {

    /**
     * getRoot returns this; it is the same object as vodMiniPlayerContainer.
     */
    @NonNull private final FrameLayout rootView;

    @NonNull public final FrameLayout  vodMiniPlayerContainer;
    @NonNull public final View         vodMiniPlayerPlayDot;
    @NonNull public final ProgressBar  vodMiniPlayerProgress;
    @NonNull public final View         vodMiniPlayerScrim;
    @NonNull public final TextView     vodMiniPlayerTitle;
    @NonNull public final LinearLayout vodMiniPlayerTitleBar;
    /**
     * Only a surface; nothing in this class connects it to playback.
     */
    @NonNull public final TextureView  vodMiniPlayerView;

    /**
     * Only bind calls this, so every argument has passed its null check.
     */
    private OverlayMiniPlayerBinding(
            @NonNull FrameLayout  rootView,
            @NonNull FrameLayout  vodMiniPlayerContainer,
            @NonNull View         vodMiniPlayerPlayDot,
            @NonNull ProgressBar  vodMiniPlayerProgress,
            @NonNull View         vodMiniPlayerScrim,
            @NonNull TextView     vodMiniPlayerTitle,
            @NonNull LinearLayout vodMiniPlayerTitleBar,
            @NonNull TextureView  vodMiniPlayerView) {
        this.rootView                = rootView;
        this.vodMiniPlayerContainer  = vodMiniPlayerContainer;
        this.vodMiniPlayerPlayDot    = vodMiniPlayerPlayDot;
        this.vodMiniPlayerProgress   = vodMiniPlayerProgress;
        this.vodMiniPlayerScrim      = vodMiniPlayerScrim;
        this.vodMiniPlayerTitle      = vodMiniPlayerTitle;
        this.vodMiniPlayerTitleBar   = vodMiniPlayerTitleBar;
        this.vodMiniPlayerView       = vodMiniPlayerView;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() { return rootView; }

    @NonNull
    public static OverlayMiniPlayerBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attaching, so the caller owns placing the root and
        // giving it LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OverlayMiniPlayerBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup     parent,
            boolean                 attachToParent) {
        // Parent only guides LayoutParams here; attaching is a separate addView that throws
        // NullPointerException if attachToParent is true and parent is null.
        View root = inflater.inflate(R.layout.overlay_mini_player, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static OverlayMiniPlayerBinding bind(@NonNull View v) {
        // The cast runs before any lookup, so a root of the wrong class fails with
        // ClassCastException before any missing-view check.
        FrameLayout vodMiniPlayerContainer = (FrameLayout) v;
        // findChildViewById searches v's descendants; a missing view ends bind with a
        // NullPointerException naming the ID through getResourceName.
        View vodMiniPlayerPlayDot = ViewBindings.findChildViewById(v, R.id.vodMiniPlayerPlayDot);
        if (vodMiniPlayerPlayDot == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.vodMiniPlayerPlayDot));
        ProgressBar vodMiniPlayerProgress = ViewBindings.findChildViewById(v, R.id.vodMiniPlayerProgress);
        if (vodMiniPlayerProgress == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.vodMiniPlayerProgress));
        View vodMiniPlayerScrim = ViewBindings.findChildViewById(v, R.id.vodMiniPlayerScrim);
        if (vodMiniPlayerScrim == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.vodMiniPlayerScrim));
        TextView vodMiniPlayerTitle = ViewBindings.findChildViewById(v, R.id.vodMiniPlayerTitle);
        if (vodMiniPlayerTitle == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.vodMiniPlayerTitle));
        LinearLayout vodMiniPlayerTitleBar = (LinearLayout) ViewBindings.findChildViewById(v, R.id.vodMiniPlayerTitleBar);
        if (vodMiniPlayerTitleBar == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.vodMiniPlayerTitleBar));
        // A view under this ID that is not a TextureView throws ClassCastException rather than the
        // missing-view exception.
        TextureView vodMiniPlayerView = (TextureView) ViewBindings.findChildViewById(v, R.id.vodMiniPlayerView);
        if (vodMiniPlayerView == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.vodMiniPlayerView));
        // v is passed as rootView and again, through vodMiniPlayerContainer, in the next slot;
        // both are the same view.
        return new OverlayMiniPlayerBinding(
                (FrameLayout) v,
                vodMiniPlayerContainer,
                vodMiniPlayerPlayDot,
                vodMiniPlayerProgress,
                vodMiniPlayerScrim,
                vodMiniPlayerTitle,
                vodMiniPlayerTitleBar,
                vodMiniPlayerView);
    }
}
