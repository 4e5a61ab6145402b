/*
 * Binds the settings_network layout to typed fields. inflate builds the view tree and hands its
 * root to bind, which looks up each required child by id and passes them all to the private
 * constructor. The root itself is kept as a LinearLayout and returned by getRoot. bind checks the
 * ids in one fixed order and stops at the first absent one, throwing a NullPointerException that
 * names it, so an instance exists only when all eighteen child views were found.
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

public final class SettingsNetworkBinding implements ViewBinding {
  /**
   * The layout's outermost view; bind casts its argument to LinearLayout, so a root of any other
   * type fails with a ClassCastException and no instance is made.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnTestConnection;

  @NonNull
  public final TextView connectionStatus;

  @NonNull
  public final TextView dnsCloudflare;

  @NonNull
  public final TextView dnsDefault;

  @NonNull
  public final TextView dnsGoogle;

  @NonNull
  public final EditText etProxyPassword;

  @NonNull
  public final EditText etProxyUrl;

  @NonNull
  public final EditText etProxyUsername;

  @NonNull
  public final TextView networkLatency;

  @NonNull
  public final TextView networkSpeed;

  @NonNull
  public final LinearLayout proxySettingsContainer;

  @NonNull
  public final SwitchCompat switchIPv6;

  @NonNull
  public final SwitchCompat switchProxy;

  @NonNull
  public final SwitchCompat switchSSLVerification;

  @NonNull
  public final TextView timeout10s;

  @NonNull
  public final TextView timeout15s;

  @NonNull
  public final TextView timeout30s;

  @NonNull
  public final TextView timeout5s;

  /**
   * Private, so bind is the only way to get an instance; many parameters share the TextView type,
   * so a reordering here or in bind's call would still compile but wire views to the wrong fields.
   */
  private SettingsNetworkBinding(@NonNull LinearLayout rootView, @NonNull TextView btnTestConnection,
      @NonNull TextView connectionStatus, @NonNull TextView dnsCloudflare,
      @NonNull TextView dnsDefault, @NonNull TextView dnsGoogle, @NonNull EditText etProxyPassword,
      @NonNull EditText etProxyUrl, @NonNull EditText etProxyUsername,
      @NonNull TextView networkLatency, @NonNull TextView networkSpeed,
      @NonNull LinearLayout proxySettingsContainer, @NonNull SwitchCompat switchIPv6,
      @NonNull SwitchCompat switchProxy, @NonNull SwitchCompat switchSSLVerification,
      @NonNull TextView timeout10s, @NonNull TextView timeout15s, @NonNull TextView timeout30s,
      @NonNull TextView timeout5s) {
    this.rootView = rootView;
    this.btnTestConnection = btnTestConnection;
    this.connectionStatus = connectionStatus;
    this.dnsCloudflare = dnsCloudflare;
    this.dnsDefault = dnsDefault;
    this.dnsGoogle = dnsGoogle;
    this.etProxyPassword = etProxyPassword;
    this.etProxyUrl = etProxyUrl;
    this.etProxyUsername = etProxyUsername;
    this.networkLatency = networkLatency;
    this.networkSpeed = networkSpeed;
    this.proxySettingsContainer = proxySettingsContainer;
    this.switchIPv6 = switchIPv6;
    this.switchProxy = switchProxy;
    this.switchSSLVerification = switchSSLVerification;
    this.timeout10s = timeout10s;
    this.timeout15s = timeout15s;
    this.timeout30s = timeout30s;
    this.timeout5s = timeout5s;
  }

  /**
   * Returns the same root on every call, the view to place in a window or parent.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout attributes get no parent to resolve against and
   * the caller must attach the returned root itself.
   */
  @NonNull
  public static SettingsNetworkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true, parent.addView is called on
   * it and a null parent throws.
   */
  @NonNull
  public static SettingsNetworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so it returns the inflated root rather than
    // parent, while a non-null parent still supplies layout params; bind needs that root as its
    // argument.
    View root = inflater.inflate(R.layout.settings_network, parent, false);
    // Attaching after inflation, rather than through the inflater, keeps root as the value handed
    // to bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable on a tree inflated elsewhere, as long as its root is a LinearLayout and every one
   * of the eighteen ids is found under it.
   */
  @NonNull
  public static SettingsNetworkBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is set before each lookup so that, on a break, it still holds the id that was not
      // found; if dnsGoogle and timeout5s are both missing, the block stops at dnsGoogle and that
      // name is reported.
      id = R.id.btnTestConnection;
      TextView btnTestConnection = ViewBindings.findChildViewById(rootView, id);
      if (btnTestConnection == null) {
        break missingId;
      }

      id = R.id.connectionStatus;
      TextView connectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (connectionStatus == null) {
        break missingId;
      }

      id = R.id.dnsCloudflare;
      TextView dnsCloudflare = ViewBindings.findChildViewById(rootView, id);
      if (dnsCloudflare == null) {
        break missingId;
      }

      id = R.id.dnsDefault;
      TextView dnsDefault = ViewBindings.findChildViewById(rootView, id);
      if (dnsDefault == null) {
        break missingId;
      }

      id = R.id.dnsGoogle;
      TextView dnsGoogle = ViewBindings.findChildViewById(rootView, id);
      if (dnsGoogle == null) {
        break missingId;
      }

      id = R.id.etProxyPassword;
      EditText etProxyPassword = ViewBindings.findChildViewById(rootView, id);
      if (etProxyPassword == null) {
        break missingId;
      }

      id = R.id.etProxyUrl;
      EditText etProxyUrl = ViewBindings.findChildViewById(rootView, id);
      if (etProxyUrl == null) {
        break missingId;
      }

      id = R.id.etProxyUsername;
      EditText etProxyUsername = ViewBindings.findChildViewById(rootView, id);
      if (etProxyUsername == null) {
        break missingId;
      }

      id = R.id.networkLatency;
      TextView networkLatency = ViewBindings.findChildViewById(rootView, id);
      if (networkLatency == null) {
        break missingId;
      }

      id = R.id.networkSpeed;
      TextView networkSpeed = ViewBindings.findChildViewById(rootView, id);
      if (networkSpeed == null) {
        break missingId;
      }

      id = R.id.proxySettingsContainer;
      LinearLayout proxySettingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (proxySettingsContainer == null) {
        break missingId;
      }

      id = R.id.switchIPv6;
      SwitchCompat switchIPv6 = ViewBindings.findChildViewById(rootView, id);
      if (switchIPv6 == null) {
        break missingId;
      }

      id = R.id.switchProxy;
      SwitchCompat switchProxy = ViewBindings.findChildViewById(rootView, id);
      if (switchProxy == null) {
        break missingId;
      }

      id = R.id.switchSSLVerification;
      SwitchCompat switchSSLVerification = ViewBindings.findChildViewById(rootView, id);
      if (switchSSLVerification == null) {
        break missingId;
      }

      id = R.id.timeout10s;
      TextView timeout10s = ViewBindings.findChildViewById(rootView, id);
      if (timeout10s == null) {
        break missingId;
      }

      id = R.id.timeout15s;
      TextView timeout15s = ViewBindings.findChildViewById(rootView, id);
      if (timeout15s == null) {
        break missingId;
      }

      id = R.id.timeout30s;
      TextView timeout30s = ViewBindings.findChildViewById(rootView, id);
      if (timeout30s == null) {
        break missingId;
      }

      id = R.id.timeout5s;
      TextView timeout5s = ViewBindings.findChildViewById(rootView, id);
      if (timeout5s == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; rootView is cast only here, after the child
      // checks.
      return new SettingsNetworkBinding((LinearLayout) rootView, btnTestConnection,
          connectionStatus, dnsCloudflare, dnsDefault, dnsGoogle, etProxyPassword, etProxyUrl,
          etProxyUsername, networkLatency, networkSpeed, proxySettingsContainer, switchIPv6,
          switchProxy, switchSSLVerification, timeout10s, timeout15s, timeout30s, timeout5s);
    }
    // The message carries the full resource name, for example "com.dorrorio.app:id/timeout5s" when
    // only that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException rather than a resource exception, so callers
    // catching it must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
