/*
 * Ties seven views of the activity_player layout, plus its FrameLayout root, to typed final
 * fields. inflate builds the tree and passes the root to bind. bind looks up each id in turn and
 * then either constructs the binding or throws NullPointerException naming the first id it could
 * not find.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;
import com.dorrorio.app.widget.ScrollingBannerView;

@SuppressWarnings("all")
public final class ActivityPlayerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final LinearLayout errorContainer;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final ProgressBar playerProgress;

  /**
   * Two video outputs are bound side by side, a media3 PlayerView and a plain SurfaceView; bind
   * requires both to exist in the layout.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ScrollingBannerView scrollingBanner;

  @NonNull
  public final SurfaceView vlcSurfaceView;

  private ActivityPlayerBinding(@NonNull FrameLayout rootView, @NonNull Button btnRetry,
      @NonNull LinearLayout errorContainer, @NonNull TextView errorMessage,
      @NonNull ProgressBar playerProgress, @NonNull PlayerView playerView,
      @NonNull ScrollingBannerView scrollingBanner, @NonNull SurfaceView vlcSurfaceView) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.errorContainer = errorContainer;
    this.errorMessage = errorMessage;
    this.playerProgress = playerProgress;
    this.playerView = playerView;
    this.scrollingBanner = scrollingBanner;
    this.vlcSurfaceView = vlcSurfaceView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attachment happens below, and attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checks run from btnRetry to vlcSurfaceView. If errorMessage and playerView are both
      // absent, the exception names errorMessage because its check comes first.
      id = R.id.btnRetry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.errorContainer;
      LinearLayout errorContainer = ViewBindings.findChildViewById(rootView, id);
      if (errorContainer == null) {
        break missingId;
      }

      id = R.id.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.playerProgress;
      ProgressBar playerProgress = ViewBindings.findChildViewById(rootView, id);
      if (playerProgress == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.scrollingBanner;
      ScrollingBannerView scrollingBanner = ViewBindings.findChildViewById(rootView, id);
      if (scrollingBanner == null) {
        break missingId;
      }

      id = R.id.vlcSurfaceView;
      SurfaceView vlcSurfaceView = ViewBindings.findChildViewById(rootView, id);
      if (vlcSurfaceView == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed. No two constructor parameters share a type,
      // so a swapped argument would not compile; the FrameLayout cast throws ClassCastException
      // for any other root type.
      return new ActivityPlayerBinding((FrameLayout) rootView, btnRetry, errorContainer,
          errorMessage, playerProgress, playerView, scrollingBanner, vlcSurfaceView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // When reached through inflate with attachToParent true, the root is already in parent as this
    // exception leaves, and no binding exists to reach it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
