/*
 * Gives typed access to the views of overlay_live_mini_player, among them a media3 PlayerView.
 * Every inflate path ends in bind, which resolves seven child views by ID and throws
 * NullPointerException at the first one absent. bind also casts the root to FrameLayout to fill
 * both rootView and liveMiniPlayerContainer. The fields are captured once, so they stay tied to
 * the view tree bind received.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;

/**
 * ViewBinding de overlay_live_mini_player.xml
 */
public final class OverlayLiveMiniPlayerBinding implements ViewBinding {

    /**
     * The same object as liveMiniPlayerContainer; getRoot returns it.
     */
    @NonNull private final FrameLayout rootView;

    @NonNull public final TextView      liveMiniPlayerBadge;
    @NonNull public final FrameLayout   liveMiniPlayerContainer;
    @NonNull public final ImageView     liveMiniPlayerLogo;
    @NonNull public final ProgressBar   liveMiniPlayerProgress;
    @NonNull public final View          liveMiniPlayerScrim;
    @NonNull public final TextView      liveMiniPlayerTitle;
    @NonNull public final LinearLayout  liveMiniPlayerTitleBar;
    /**
     * Held only; this class never sets a player on it.
     */
    @NonNull public final PlayerView    liveMiniPlayerView;

    /**
     * Private, so instances come only from bind with every view already checked.
     */
    private OverlayLiveMiniPlayerBinding(
            @NonNull FrameLayout rootView,
            @NonNull TextView    liveMiniPlayerBadge,
            @NonNull FrameLayout liveMiniPlayerContainer,
            @NonNull ImageView   liveMiniPlayerLogo,
            @NonNull ProgressBar liveMiniPlayerProgress,
            @NonNull View        liveMiniPlayerScrim,
            @NonNull TextView    liveMiniPlayerTitle,
            @NonNull LinearLayout liveMiniPlayerTitleBar,
            @NonNull PlayerView  liveMiniPlayerView) {
        this.rootView                  = rootView;
        this.liveMiniPlayerBadge       = liveMiniPlayerBadge;
        this.liveMiniPlayerContainer   = liveMiniPlayerContainer;
        this.liveMiniPlayerLogo        = liveMiniPlayerLogo;
        this.liveMiniPlayerProgress    = liveMiniPlayerProgress;
        this.liveMiniPlayerScrim       = liveMiniPlayerScrim;
        this.liveMiniPlayerTitle       = liveMiniPlayerTitle;
        this.liveMiniPlayerTitleBar    = liveMiniPlayerTitleBar;
        this.liveMiniPlayerView        = liveMiniPlayerView;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() { return rootView; }

    @NonNull
    public static OverlayLiveMiniPlayerBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the root's layout_* attributes get no LayoutParams until the caller
        // adds it somewhere with params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OverlayLiveMiniPlayerBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup     parent,
            boolean                 attachToParent) {
        // Inflation never attaches; attaching is a separate addView, which needs a non-null parent
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.overlay_live_mini_player, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static OverlayLiveMiniPlayerBinding bind(@NonNull View v) {
        // Each lookup searches v's descendants; a null result throws NullPointerException naming
        // the ID via getResourceName, and later views are not checked.
        TextView liveMiniPlayerBadge = ViewBindings.findChildViewById(v, R.id.liveMiniPlayerBadge);
        if (liveMiniPlayerBadge == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.liveMiniPlayerBadge));
        // Cast from v instead of looked up, since the search does not include v; a root of another
        // class throws ClassCastException.
        FrameLayout liveMiniPlayerContainer = (FrameLayout) v;
        ImageView liveMiniPlayerLogo = ViewBindings.findChildViewById(v, R.id.liveMiniPlayerLogo);
        if (liveMiniPlayerLogo == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.liveMiniPlayerLogo));
        ProgressBar liveMiniPlayerProgress = ViewBindings.findChildViewById(v, R.id.liveMiniPlayerProgress);
        if (liveMiniPlayerProgress == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.liveMiniPlayerProgress));
        View liveMiniPlayerScrim = ViewBindings.findChildViewById(v, R.id.liveMiniPlayerScrim);
        if (liveMiniPlayerScrim == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.liveMiniPlayerScrim));
        TextView liveMiniPlayerTitle = ViewBindings.findChildViewById(v, R.id.liveMiniPlayerTitle);
        if (liveMiniPlayerTitle == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.liveMiniPlayerTitle));
        // Whether the type comes from this explicit cast or from inference, a view with this ID of
        // a different class throws ClassCastException.
        LinearLayout liveMiniPlayerTitleBar = (LinearLayout) ViewBindings.findChildViewById(v, R.id.liveMiniPlayerTitleBar);
        if (liveMiniPlayerTitleBar == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.liveMiniPlayerTitleBar));
        // Fails the same way if the view under this ID is not a PlayerView.
        PlayerView liveMiniPlayerView = (PlayerView) ViewBindings.findChildViewById(v, R.id.liveMiniPlayerView);
        if (liveMiniPlayerView == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.liveMiniPlayerView));
        // Arguments follow the constructor's parameter order; v appears both as the root and, via
        // liveMiniPlayerContainer, as the same object.
        return new OverlayLiveMiniPlayerBinding(
                (FrameLayout) v,
                liveMiniPlayerBadge,
                liveMiniPlayerContainer,
                liveMiniPlayerLogo,
                liveMiniPlayerProgress,
                liveMiniPlayerScrim,
                liveMiniPlayerTitle,
                liveMiniPlayerTitleBar,
                liveMiniPlayerView);
    }
}
