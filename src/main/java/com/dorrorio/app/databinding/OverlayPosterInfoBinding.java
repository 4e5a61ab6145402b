/*
 * Binds overlay_poster_info to typed fields: four ImageButtons, a SeekBar, an ImageView, TextViews
 * and LinearLayout containers. Both inflate overloads end in bind, which looks up seventeen
 * children by ID in alphabetical order and throws NullPointerException naming the first one
 * missing. bind also casts the root FrameLayout into both rootView and posterInfoOverlay. The
 * private constructor then stores them; nothing is looked up again, so the fields stay tied to the
 * tree bind received.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;

/**
 * ViewBinding de overlay_poster_info.xml
 */
public final class OverlayPosterInfoBinding implements ViewBinding {

    /**
     * Same object as posterInfoOverlay; getRoot returns it.
     */
    @NonNull private final FrameLayout rootView;

    /**
     * Only the containers are captured; this class adds no child views to audioTrackList or
     * audioTrackPanel and changes no visibility.
     */
    @NonNull public final LinearLayout audioTrackList;
    @NonNull public final LinearLayout audioTrackPanel;
    @NonNull public final TextView     audioTrackTitle;
    /**
     * The four buttons are bound without listeners; bind only finds them.
     */
    @NonNull public final ImageButton  btnAudioTrack;
    @NonNull public final ImageButton  btnFastForward;
    @NonNull public final ImageButton  btnPlayPause;
    @NonNull public final ImageButton  btnRewind;
    /**
     * The two time labels and playbackSeekBar keep whatever text and range the layout declares;
     * this class sets none of them.
     */
    @NonNull public final TextView     currentTimeLabel;
    @NonNull public final TextView     durationTimeLabel;
    @NonNull public final LinearLayout playbackControlsBar;
    @NonNull public final LinearLayout playbackProgressSection;
    @NonNull public final SeekBar      playbackSeekBar;
    @NonNull public final TextView     posterContentType;
    /**
     * posterImage keeps whatever drawable the layout gives it; this class loads no image into it.
     */
    @NonNull public final ImageView    posterImage;
    @NonNull public final FrameLayout  posterInfoOverlay;
    @NonNull public final TextView     posterRating;
    @NonNull public final TextView     posterTitle;
    @NonNull public final TextView     posterYear;

    /**
     * Nineteen parameters matching the fields in order; bind passes them positionally, so
     * reordering one list without the other would swap same-typed views, such as posterTitle and
     * posterYear, with no compile error.
     */
    private OverlayPosterInfoBinding(
            @NonNull FrameLayout  rootView,
            @NonNull LinearLayout audioTrackList,
            @NonNull LinearLayout audioTrackPanel,
            @NonNull TextView     audioTrackTitle,
            @NonNull ImageButton  btnAudioTrack,
            @NonNull ImageButton  btnFastForward,
            @NonNull ImageButton  btnPlayPause,
            @NonNull ImageButton  btnRewind,
            @NonNull TextView     currentTimeLabel,
            @NonNull TextView     durationTimeLabel,
            @NonNull LinearLayout playbackControlsBar,
            @NonNull LinearLayout playbackProgressSection,
            @NonNull SeekBar      playbackSeekBar,
            @NonNull TextView     posterContentType,
            @NonNull ImageView    posterImage,
            @NonNull FrameLayout  posterInfoOverlay,
            @NonNull TextView     posterRating,
            @NonNull TextView     posterTitle,
            @NonNull TextView     posterYear) {
        this.rootView                  = rootView;
        this.audioTrackList            = audioTrackList;
        this.audioTrackPanel           = audioTrackPanel;
        this.audioTrackTitle           = audioTrackTitle;
        this.btnAudioTrack             = btnAudioTrack;
        this.btnFastForward            = btnFastForward;
        this.btnPlayPause              = btnPlayPause;
        this.btnRewind                 = btnRewind;
        this.currentTimeLabel          = currentTimeLabel;
        this.durationTimeLabel         = durationTimeLabel;
        this.playbackControlsBar       = playbackControlsBar;
        this.playbackProgressSection   = playbackProgressSection;
        this.playbackSeekBar           = playbackSeekBar;
        this.posterContentType         = posterContentType;
        this.posterImage               = posterImage;
        this.posterInfoOverlay         = posterInfoOverlay;
        this.posterRating              = posterRating;
        this.posterTitle               = posterTitle;
        this.posterYear                = posterYear;
    }

    /**
     * Covariant return lets callers treat the root as a FrameLayout without casting.
     */
    @NonNull
    @Override
    public FrameLayout getRoot() { return rootView; }

    /**
     * Inflates with no parent, so the root's layout_* attributes yield no LayoutParams; the caller
     * must supply them when it adds the root.
     */
    @NonNull
    public static OverlayPosterInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OverlayPosterInfoBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup     parent,
            boolean                 attachToParent) {
        // The inflater never attaches; parent only shapes LayoutParams, and when attachToParent is
        // true it must be non-null or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.overlay_poster_info, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static OverlayPosterInfoBinding bind(@NonNull View v) {
        // findChildViewById searches v's descendants only; a null result means the layout lacks
        // the ID and bind throws NullPointerException with the name from getResourceName. With two
        // IDs missing, say audioTrackList and posterYear, only audioTrackList is reported because
        // checks stop at the first failure.
        LinearLayout audioTrackList = ViewBindings.findChildViewById(v, R.id.audioTrackList);
        if (audioTrackList == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.audioTrackList));
        LinearLayout audioTrackPanel = ViewBindings.findChildViewById(v, R.id.audioTrackPanel);
        if (audioTrackPanel == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.audioTrackPanel));
        TextView audioTrackTitle = ViewBindings.findChildViewById(v, R.id.audioTrackTitle);
        if (audioTrackTitle == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.audioTrackTitle));
        // Found views are assigned through the generic return type, so a view with this ID of
        // another class throws ClassCastException rather than the missing-view exception.
        ImageButton btnAudioTrack = ViewBindings.findChildViewById(v, R.id.btnAudioTrack);
        if (btnAudioTrack == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.btnAudioTrack));
        ImageButton btnFastForward = ViewBindings.findChildViewById(v, R.id.btnFastForward);
        if (btnFastForward == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.btnFastForward));
        ImageButton btnPlayPause = ViewBindings.findChildViewById(v, R.id.btnPlayPause);
        if (btnPlayPause == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.btnPlayPause));
        ImageButton btnRewind = ViewBindings.findChildViewById(v, R.id.btnRewind);
        if (btnRewind == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.btnRewind));
        TextView currentTimeLabel = ViewBindings.findChildViewById(v, R.id.currentTimeLabel);
        if (currentTimeLabel == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.currentTimeLabel));
        TextView durationTimeLabel = ViewBindings.findChildViewById(v, R.id.durationTimeLabel);
        if (durationTimeLabel == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.durationTimeLabel));
        LinearLayout playbackControlsBar = ViewBindings.findChildViewById(v, R.id.playbackControlsBar);
        if (playbackControlsBar == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.playbackControlsBar));
        LinearLayout playbackProgressSection = ViewBindings.findChildViewById(v, R.id.playbackProgressSection);
        if (playbackProgressSection == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.playbackProgressSection));
        // playbackSeekBar must be a SeekBar or a subclass; any other view under this ID fails the
        // assignment with ClassCastException.
        SeekBar playbackSeekBar = ViewBindings.findChildViewById(v, R.id.playbackSeekBar);
        if (playbackSeekBar == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.playbackSeekBar));
        TextView posterContentType = ViewBindings.findChildViewById(v, R.id.posterContentType);
        if (posterContentType == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.posterContentType));
        ImageView posterImage = ViewBindings.findChildViewById(v, R.id.posterImage);
        if (posterImage == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.posterImage));
        // The root is v itself, since the search skips v. The cast sits between lookups, so
        // missing views earlier in the order are reported before a wrong-class root raises
        // ClassCastException, and in that case later ones are never checked.
        FrameLayout posterInfoOverlay = (FrameLayout) v;
        TextView posterRating = ViewBindings.findChildViewById(v, R.id.posterRating);
        if (posterRating == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.posterRating));
        TextView posterTitle = ViewBindings.findChildViewById(v, R.id.posterTitle);
        if (posterTitle == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.posterTitle));
        TextView posterYear = ViewBindings.findChildViewById(v, R.id.posterYear);
        if (posterYear == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.posterYear));
        // v fills rootView and, through posterInfoOverlay, the sixteenth slot; the order must
        // match the constructor exactly.
        return new OverlayPosterInfoBinding(
                (FrameLayout) v,
                audioTrackList,
                audioTrackPanel,
                audioTrackTitle,
                btnAudioTrack,
                btnFastForward,
                btnPlayPause,
                btnRewind,
                currentTimeLabel,
                durationTimeLabel,
                playbackControlsBar,
                playbackProgressSection,
                playbackSeekBar,
                posterContentType,
                posterImage,
                posterInfoOverlay,
                posterRating,
                posterTitle,
                posterYear);
    }
}
