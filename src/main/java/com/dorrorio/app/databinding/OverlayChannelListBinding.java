/*
 * Holds typed references to the views of the overlay_channel_list layout so callers reach them
 * without findViewById. Both inflate overloads inflate R.layout.overlay_channel_list and hand the
 * root to bind. bind resolves seven child views by ID, throws NullPointerException on the first
 * one absent, and only then calls the private constructor. The root FrameLayout itself fills two
 * fields, rootView and channelListOverlayRoot, which always refer to the same object.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;

/**
 * ViewBinding de overlay_channel_list.xml
 */
public final class OverlayChannelListBinding implements ViewBinding {

    /**
     * Returned by getRoot; set from the same view v as channelListOverlayRoot.
     */
    @NonNull private final FrameLayout rootView;

    /**
     * All fields are final and non-null once built, because bind throws before construction if any
     * lookup fails, so readers need no null checks.
     */
    @NonNull public final LinearLayout  channelListContainer;
    @NonNull public final TextView      channelListDateText;
    @NonNull public final View          channelListGradientOverlayLeft;
    @NonNull public final TextView      channelListHeader;
    @NonNull public final FrameLayout   channelListOverlayRoot;
    @NonNull public final RecyclerView  channelListRecyclerView;
    @NonNull public final LinearLayout  channelListTimeContainer;
    @NonNull public final TextView      channelListTimeText;

    /**
     * Private so that bind is the only way to obtain an instance, which ensures every argument was
     * found and cast first.
     */
    private OverlayChannelListBinding(
            @NonNull FrameLayout  rootView,
            @NonNull LinearLayout channelListContainer,
            @NonNull TextView     channelListDateText,
            @NonNull View         channelListGradientOverlayLeft,
            @NonNull TextView     channelListHeader,
            @NonNull FrameLayout  channelListOverlayRoot,
            @NonNull RecyclerView channelListRecyclerView,
            @NonNull LinearLayout channelListTimeContainer,
            @NonNull TextView     channelListTimeText) {
        this.rootView                       = rootView;
        this.channelListContainer           = channelListContainer;
        this.channelListDateText            = channelListDateText;
        this.channelListGradientOverlayLeft = channelListGradientOverlayLeft;
        this.channelListHeader              = channelListHeader;
        this.channelListOverlayRoot         = channelListOverlayRoot;
        this.channelListRecyclerView        = channelListRecyclerView;
        this.channelListTimeContainer       = channelListTimeContainer;
        this.channelListTimeText            = channelListTimeText;
    }

    /**
     * Narrows the interface's View return type to FrameLayout, so callers can use FrameLayout
     * methods on the root without a cast.
     */
    @NonNull
    @Override
    public FrameLayout getRoot() { return rootView; }

    /**
     * With a null parent the inflater has no container to build LayoutParams from, so layout_*
     * attributes on the layout's root are dropped until the caller supplies params.
     */
    @NonNull
    public static OverlayChannelListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OverlayChannelListBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup     parent,
            boolean                 attachToParent) {
        // The inflater is always told not to attach, and attaching is done by hand afterwards;
        // parent still shapes the root's LayoutParams. When attachToParent is true, parent must be
        // non-null or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.overlay_channel_list, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static OverlayChannelListBinding bind(@NonNull View v) {
        // findChildViewById searches the descendants of v, so IDs resolve inside this tree only; a
        // null means the layout lacks the view, and the exception message carries the name
        // returned by getResourceName. Checks run in field order, so only the first missing view
        // is reported.
        LinearLayout channelListContainer = ViewBindings.findChildViewById(v, R.id.channelListContainer);
        if (channelListContainer == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.channelListContainer));
        TextView channelListDateText = ViewBindings.findChildViewById(v, R.id.channelListDateText);
        if (channelListDateText == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.channelListDateText));
        View channelListGradientOverlayLeft = ViewBindings.findChildViewById(v, R.id.channelListGradientOverlayLeft);
        if (channelListGradientOverlayLeft == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.channelListGradientOverlayLeft));
        TextView channelListHeader = ViewBindings.findChildViewById(v, R.id.channelListHeader);
        if (channelListHeader == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.channelListHeader));
        // Taken from v by cast, not by lookup, because the search skips v itself; a root that is
        // not a FrameLayout throws ClassCastException here.
        FrameLayout channelListOverlayRoot = (FrameLayout) v;
        RecyclerView channelListRecyclerView = ViewBindings.findChildViewById(v, R.id.channelListRecyclerView);
        if (channelListRecyclerView == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.channelListRecyclerView));
        LinearLayout channelListTimeContainer = ViewBindings.findChildViewById(v, R.id.channelListTimeContainer);
        if (channelListTimeContainer == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.channelListTimeContainer));
        TextView channelListTimeText = ViewBindings.findChildViewById(v, R.id.channelListTimeText);
        if (channelListTimeText == null) throw new NullPointerException("Missing required view with ID: " + v.getResources().getResourceName(R.id.channelListTimeText));
        // v is passed twice, once as rootView and once as channelListOverlayRoot.
        return new OverlayChannelListBinding((FrameLayout) v, channelListContainer, channelListDateText, channelListGradientOverlayLeft, channelListHeader, channelListOverlayRoot, channelListRecyclerView, channelListTimeContainer, channelListTimeText);
    }
}
