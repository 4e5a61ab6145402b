/*
 * Binds the settings_account layout, whose ScrollView root holds three text fields (server URL,
 * username, password) and save and logout buttons. inflate creates the tree and delegates to bind.
 * bind checks the five children in a fixed order and builds the instance only when all of them are
 * present.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;

public final class SettingsAccountBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnLogout;

  @NonNull
  public final Button btnSaveAccount;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etServerUrl;

  @NonNull
  public final EditText etUsername;

  /**
   * Private, so instances come only from bind, and every field is non-null once an instance
   * exists.
   */
  private SettingsAccountBinding(@NonNull ScrollView rootView, @NonNull Button btnLogout,
      @NonNull Button btnSaveAccount, @NonNull EditText etPassword, @NonNull EditText etServerUrl,
      @NonNull EditText etUsername) {
    this.rootView = rootView;
    this.btnLogout = btnLogout;
    this.btnSaveAccount = btnSaveAccount;
    this.etPassword = etPassword;
    this.etServerUrl = etServerUrl;
    this.etUsername = etUsername;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent is required only when attachToParent is true. Otherwise it may be null and
   * is used just for layout params.
   */
  @NonNull
  public static SettingsAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsAccountBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its ID.
    int id;
    // Lookups run in alphabetical field order. If both etPassword and etUsername are absent, the
    // exception names etPassword, because it is checked third and etUsername fifth.
    missingId: {
      id = R.id.btnLogout;
      Button btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnSaveAccount;
      Button btnSaveAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveAccount == null) {
        break missingId;
      }

      id = R.id.etPassword;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      // Each field's declared type decides the cast. An etServerUrl that is not an EditText throws
      // ClassCastException here rather than being skipped.
      id = R.id.etServerUrl;
      EditText etServerUrl = ViewBindings.findChildViewById(rootView, id);
      if (etServerUrl == null) {
        break missingId;
      }

      id = R.id.etUsername;
      EditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      // If the root is not a ScrollView, this cast fails after all five lookups have succeeded.
      return new SettingsAccountBinding((ScrollView) rootView, btnLogout, btnSaveAccount,
          etPassword, etServerUrl, etUsername);
    }
    // id was overwritten before each lookup, so it holds the failed one. For example, a missing
    // btnSaveAccount leaves id at R.id.btnSaveAccount.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
