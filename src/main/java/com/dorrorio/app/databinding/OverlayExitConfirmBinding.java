/*
 * Binds the overlay_exit_confirm layout to typed fields: both inflate overloads build the tree and
 * end in bind, which finds the two buttons by ID and casts the LinearLayout root into both
 * rootView and exitConfirmOverlay.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;

/**
 * ViewBinding de overlay_exit_confirm.xml
 */
public final class OverlayExitConfirmBinding implements ViewBinding {

    @NonNull private final LinearLayout rootView;

    @NonNull public final Button       btnExitNo;
    @NonNull public final Button       btnExitYes;
    @NonNull public final LinearLayout exitConfirmOverlay;

    /**
     * Reached only from bind, after both buttons were found.
     */
    private OverlayExitConfirmBinding(
            @NonNull LinearLayout rootView,
            @NonNull Button       btnExitNo,
            @NonNull Button       btnExitYes,
            @NonNull LinearLayout exitConfirmOverlay) {
        this.rootView            = rootView;
        this.btnExitNo           = btnExitNo;
        this.btnExitYes          = btnExitYes;
        this.exitConfirmOverlay  = exitConfirmOverlay;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() { return rootView; }

    @NonNull
    public static OverlayExitConfirmBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OverlayExitConfirmBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup     parent,
            boolean                 attachToParent) {
        // Attaches by hand after inflating unattached; attachToParent true with a null parent
        // throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.overlay_exit_confirm, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static OverlayExitConfirmBinding bind(@NonNull View v) {
        // An absent button aborts binding with its resource name in the message; btnExitNo is
        // checked first, so if both are missing only it is named.
        Button btnExitNo = ViewBindings.findChildViewById(v, R.id.btnExitNo);
        if (btnExitNo == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.btnExitNo));
        Button btnExitYes = ViewBindings.findChildViewById(v, R.id.btnExitYes);
        if (btnExitYes == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.btnExitYes));
        // The root is v itself, so it is cast rather than looked up; a root that is not a
        // LinearLayout throws ClassCastException.
        LinearLayout exitConfirmOverlay = (LinearLayout) v;
        return new OverlayExitConfirmBinding((LinearLayout) v, btnExitNo, btnExitYes, exitConfirmOverlay);
    }
}
