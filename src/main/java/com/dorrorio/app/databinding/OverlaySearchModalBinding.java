/*
 * Holds direct references to the search overlay's close button, text input and results list, plus
 * the root frame, so callers do not look them up again. Both inflate overloads build the view tree
 * from the overlay_search_modal layout and pass it to bind. bind resolves each child and either
 * returns a filled instance or throws an exception naming the first absent ID.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;

public final class OverlaySearchModalBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnCloseSearch;

  @NonNull
  public final EditText searchInput;

  /**
   * Same object as rootView, because bind assigns the root itself here instead of looking up a
   * child.
   */
  @NonNull
  public final FrameLayout searchModal;

  @NonNull
  public final RecyclerView searchResultsRecyclerView;

  private OverlaySearchModalBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnCloseSearch, @NonNull EditText searchInput,
      @NonNull FrameLayout searchModal, @NonNull RecyclerView searchResultsRecyclerView) {
    this.rootView = rootView;
    this.btnCloseSearch = btnCloseSearch;
    this.searchInput = searchInput;
    this.searchModal = searchModal;
    this.searchResultsRecyclerView = searchResultsRecyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout attributes from the XML are not resolved against any
   * container, and nothing is attached.
   */
  @NonNull
  public static OverlaySearchModalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, because addView is called on it directly. The
   * inflater gets false so that parent only supplies layout params, and the attach happens here
   * before binding.
   */
  @NonNull
  public static OverlaySearchModalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.overlay_search_modal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlaySearchModalBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.btnCloseSearch;
      ImageButton btnCloseSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseSearch == null) {
        break missingId;
      }

      id = R.id.searchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      // The root is only cast, not searched, so this field cannot be the missing one. A root that
      // is not a FrameLayout raises ClassCastException here instead.
      FrameLayout searchModal = (FrameLayout) rootView;

      id = R.id.searchResultsRecyclerView;
      RecyclerView searchResultsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (searchResultsRecyclerView == null) {
        break missingId;
      }

      return new OverlaySearchModalBinding((FrameLayout) rootView, btnCloseSearch, searchInput,
          searchModal, searchResultsRecyclerView);
    }
    // id still holds the last ID tried, which is the one that failed. getResourceName turns it
    // into the package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
