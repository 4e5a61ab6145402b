/*
 * Holds typed references to the views of the settings_epg layout, so callers reach each control
 * without their own findViewById calls. Both inflate overloads create the layout and pass its root
 * to bind. bind resolves each child by its R.id and hands them all to the private constructor, and
 * code that already holds an inflated view calls bind directly. A binding is built only when all
 * eighteen child lookups succeed, so every public field is non-null once one exists. The fields
 * are final, so one binding stays tied to one view tree for its whole life.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;

/**
 * Implementing ViewBinding lets generic code ask any binding for its root through getRoot without
 * knowing which layout it wraps.
 */
public final class SettingsEpgBinding implements ViewBinding {
  /**
   * The top-level LinearLayout of the layout, which is also the view that bind searched for every
   * child below.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnClearEpgCache;

  @NonNull
  public final TextView btnRefreshEpgNow;

  @NonNull
  public final TextView btnTestXmltv;

  @NonNull
  public final TextView epgRange12h;

  @NonNull
  public final TextView epgRange4h;

  @NonNull
  public final TextView epgRange6h;

  @NonNull
  public final TextView epgRefresh12h;

  @NonNull
  public final TextView epgRefresh1h;

  @NonNull
  public final TextView epgRefresh24h;

  @NonNull
  public final TextView epgRefresh6h;

  @NonNull
  public final TextView epgSourceDisabled;

  @NonNull
  public final TextView epgSourceXmltv;

  @NonNull
  public final TextView epgSourceXtream;

  /**
   * The only EditText here, so it is the one field through which free text enters this screen.
   */
  @NonNull
  public final EditText etXmltvUrl;

  @NonNull
  public final SwitchCompat switchEpgDescription;

  @NonNull
  public final SwitchCompat switchEpgProgress;

  @NonNull
  public final SwitchCompat switchEpgStartup;

  /**
   * A nested LinearLayout distinct from the root; it is found by id inside the root like the other
   * children.
   */
  @NonNull
  public final LinearLayout xmltvUrlContainer;

  /**
   * Private so that bind is the only way in, and bind calls it only after every lookup has
   * returned a non-null view.
   */
  private SettingsEpgBinding(@NonNull LinearLayout rootView, @NonNull TextView btnClearEpgCache,
      @NonNull TextView btnRefreshEpgNow, @NonNull TextView btnTestXmltv,
      @NonNull TextView epgRange12h, @NonNull TextView epgRange4h, @NonNull TextView epgRange6h,
      @NonNull TextView epgRefresh12h, @NonNull TextView epgRefresh1h,
      @NonNull TextView epgRefresh24h, @NonNull TextView epgRefresh6h,
      @NonNull TextView epgSourceDisabled, @NonNull TextView epgSourceXmltv,
      @NonNull TextView epgSourceXtream, @NonNull EditText etXmltvUrl,
      @NonNull SwitchCompat switchEpgDescription, @NonNull SwitchCompat switchEpgProgress,
      @NonNull SwitchCompat switchEpgStartup, @NonNull LinearLayout xmltvUrlContainer) {
    this.rootView = rootView;
    this.btnClearEpgCache = btnClearEpgCache;
    this.btnRefreshEpgNow = btnRefreshEpgNow;
    this.btnTestXmltv = btnTestXmltv;
    this.epgRange12h = epgRange12h;
    this.epgRange4h = epgRange4h;
    this.epgRange6h = epgRange6h;
    this.epgRefresh12h = epgRefresh12h;
    this.epgRefresh1h = epgRefresh1h;
    this.epgRefresh24h = epgRefresh24h;
    this.epgRefresh6h = epgRefresh6h;
    this.epgSourceDisabled = epgSourceDisabled;
    this.epgSourceXmltv = epgSourceXmltv;
    this.epgSourceXtream = epgSourceXtream;
    this.etXmltvUrl = etXmltvUrl;
    this.switchEpgDescription = switchEpgDescription;
    this.switchEpgProgress = switchEpgProgress;
    this.switchEpgStartup = switchEpgStartup;
    this.xmltvUrlContainer = xmltvUrlContainer;
  }

  /**
   * Returns exactly the view passed to bind, typed as LinearLayout rather than View so callers
   * need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflated root gets no layout params from a container, and nothing is
   * attached.
   */
  @NonNull
  public static SettingsEpgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsEpgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater's return value as the layout's own root rather than the
    // parent, so bind searches the right tree; the parent is used only to build layout params.
    View root = inflater.inflate(R.layout.settings_epg, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly and
    // appends the root as its last child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the root of this layout (or one with the same ids) and must be a
   * LinearLayout, because of the cast before construction.
   */
  @NonNull
  public static SettingsEpgBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first one missing ends in the exception below.
    int id;
    // A break from this labeled block skips the return and falls through to the throw, with id
    // still holding the lookup that failed; for example, if only btnTestXmltv is absent, the first
    // two lookups pass, id is left at R.id.btnTestXmltv, and the message names that view.
    missingId: {
      // The order of these lookups decides which id is reported when several views are missing,
      // since only the first failure is seen.
      id = R.id.btnClearEpgCache;
      TextView btnClearEpgCache = ViewBindings.findChildViewById(rootView, id);
      if (btnClearEpgCache == null) {
        break missingId;
      }

      id = R.id.btnRefreshEpgNow;
      TextView btnRefreshEpgNow = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshEpgNow == null) {
        break missingId;
      }

      id = R.id.btnTestXmltv;
      TextView btnTestXmltv = ViewBindings.findChildViewById(rootView, id);
      if (btnTestXmltv == null) {
        break missingId;
      }

      id = R.id.epgRange12h;
      TextView epgRange12h = ViewBindings.findChildViewById(rootView, id);
      if (epgRange12h == null) {
        break missingId;
      }

      id = R.id.epgRange4h;
      TextView epgRange4h = ViewBindings.findChildViewById(rootView, id);
      if (epgRange4h == null) {
        break missingId;
      }

      id = R.id.epgRange6h;
      TextView epgRange6h = ViewBindings.findChildViewById(rootView, id);
      if (epgRange6h == null) {
        break missingId;
      }

      id = R.id.epgRefresh12h;
      TextView epgRefresh12h = ViewBindings.findChildViewById(rootView, id);
      if (epgRefresh12h == null) {
        break missingId;
      }

      id = R.id.epgRefresh1h;
      TextView epgRefresh1h = ViewBindings.findChildViewById(rootView, id);
      if (epgRefresh1h == null) {
        break missingId;
      }

      id = R.id.epgRefresh24h;
      TextView epgRefresh24h = ViewBindings.findChildViewById(rootView, id);
      if (epgRefresh24h == null) {
        break missingId;
      }

      id = R.id.epgRefresh6h;
      TextView epgRefresh6h = ViewBindings.findChildViewById(rootView, id);
      if (epgRefresh6h == null) {
        break missingId;
      }

      id = R.id.epgSourceDisabled;
      TextView epgSourceDisabled = ViewBindings.findChildViewById(rootView, id);
      if (epgSourceDisabled == null) {
        break missingId;
      }

      id = R.id.epgSourceXmltv;
      TextView epgSourceXmltv = ViewBindings.findChildViewById(rootView, id);
      if (epgSourceXmltv == null) {
        break missingId;
      }

      id = R.id.epgSourceXtream;
      TextView epgSourceXtream = ViewBindings.findChildViewById(rootView, id);
      if (epgSourceXtream == null) {
        break missingId;
      }

      id = R.id.etXmltvUrl;
      EditText etXmltvUrl = ViewBindings.findChildViewById(rootView, id);
      if (etXmltvUrl == null) {
        break missingId;
      }

      id = R.id.switchEpgDescription;
      SwitchCompat switchEpgDescription = ViewBindings.findChildViewById(rootView, id);
      if (switchEpgDescription == null) {
        break missingId;
      }

      id = R.id.switchEpgProgress;
      SwitchCompat switchEpgProgress = ViewBindings.findChildViewById(rootView, id);
      if (switchEpgProgress == null) {
        break missingId;
      }

      id = R.id.switchEpgStartup;
      SwitchCompat switchEpgStartup = ViewBindings.findChildViewById(rootView, id);
      if (switchEpgStartup == null) {
        break missingId;
      }

      id = R.id.xmltvUrlContainer;
      LinearLayout xmltvUrlContainer = ViewBindings.findChildViewById(rootView, id);
      if (xmltvUrlContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, even when every
      // child was found.
      return new SettingsEpgBinding((LinearLayout) rootView, btnClearEpgCache, btnRefreshEpgNow,
          btnTestXmltv, epgRange12h, epgRange4h, epgRange6h, epgRefresh12h, epgRefresh1h,
          epgRefresh24h, epgRefresh6h, epgSourceDisabled, epgSourceXmltv, epgSourceXtream,
          etXmltvUrl, switchEpgDescription, switchEpgProgress, switchEpgStartup, xmltvUrlContainer);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
