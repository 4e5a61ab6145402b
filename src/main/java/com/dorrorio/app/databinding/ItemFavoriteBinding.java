/*
 * Binds the item_favorite layout, rooted in a FrameLayout, to a delete button, a poster image and
 * two text views. inflate creates the view tree and hands it to bind. bind checks
 * btnDeleteFavorite, favoritePosterImage, favoriteTitle and favoriteType in that order and builds
 * the binding only when all four exist. A missing one ends in a NullPointerException whose message
 * carries the full resource name of the first missing id.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;

public final class ItemFavoriteBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnDeleteFavorite;

  @NonNull
  public final ImageView favoritePosterImage;

  @NonNull
  public final TextView favoriteTitle;

  @NonNull
  public final TextView favoriteType;

  private ItemFavoriteBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnDeleteFavorite, @NonNull ImageView favoritePosterImage,
      @NonNull TextView favoriteTitle, @NonNull TextView favoriteType) {
    this.rootView = rootView;
    this.btnDeleteFavorite = btnDeleteFavorite;
    this.favoritePosterImage = favoritePosterImage;
    this.favoriteTitle = favoriteTitle;
    this.favoriteType = favoriteType;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout parameters; attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.item_favorite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFavoriteBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnDeleteFavorite;
      // A view with this id that is not an ImageButton gives ClassCastException here instead of
      // the missing-view error, because the generic lookup is cast on assignment.
      ImageButton btnDeleteFavorite = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteFavorite == null) {
        break missingId;
      }

      id = R.id.favoritePosterImage;
      ImageView favoritePosterImage = ViewBindings.findChildViewById(rootView, id);
      if (favoritePosterImage == null) {
        break missingId;
      }

      id = R.id.favoriteTitle;
      TextView favoriteTitle = ViewBindings.findChildViewById(rootView, id);
      if (favoriteTitle == null) {
        break missingId;
      }

      id = R.id.favoriteType;
      TextView favoriteType = ViewBindings.findChildViewById(rootView, id);
      if (favoriteType == null) {
        break missingId;
      }

      // The cast to FrameLayout throws ClassCastException if the bound root is some other view
      // type.
      return new ItemFavoriteBinding((FrameLayout) rootView, btnDeleteFavorite, favoritePosterImage,
          favoriteTitle, favoriteType);
    }
    // For example, a missing title produces "Missing required view with ID:
    // com.dorrorio.app:id/favoriteTitle".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
