/*
 * Binds the settings_buysupport layout: a ScrollView root with three plan buttons and three
 * payment rows that are LinearLayouts, not buttons. inflate builds the tree and defers to bind.
 * bind requires all six children and throws on the first absent one, so a returned instance never
 * has a null field.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;

public final class SettingsBuysupportBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnDonationPlan;

  @NonNull
  public final Button btnFreePlan;

  @NonNull
  public final Button btnLifetimePlan;

  /**
   * The payment rows are containers. The layout must declare each one as a LinearLayout or a
   * subclass, or binding throws ClassCastException at this field's lookup.
   */
  @NonNull
  public final LinearLayout paymentBitcoin;

  @NonNull
  public final LinearLayout paymentCashApp;

  @NonNull
  public final LinearLayout paymentWhatsApp;

  /**
   * Private, so instances come only from bind after every child has been found.
   */
  private SettingsBuysupportBinding(@NonNull ScrollView rootView, @NonNull Button btnDonationPlan,
      @NonNull Button btnFreePlan, @NonNull Button btnLifetimePlan,
      @NonNull LinearLayout paymentBitcoin, @NonNull LinearLayout paymentCashApp,
      @NonNull LinearLayout paymentWhatsApp) {
    this.rootView = rootView;
    this.btnDonationPlan = btnDonationPlan;
    this.btnFreePlan = btnFreePlan;
    this.btnLifetimePlan = btnLifetimePlan;
    this.paymentBitcoin = paymentBitcoin;
    this.paymentCashApp = paymentCashApp;
    this.paymentWhatsApp = paymentWhatsApp;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout attributes are not resolved against a container, and the
   * caller must add getRoot() to one.
   */
  @NonNull
  public static SettingsBuysupportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, since addView is called on it without a check.
   */
  @NonNull
  public static SettingsBuysupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_buysupport, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBuysupportBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its ID.
    int id;
    // The order is fixed: the three plan buttons, then the three payment rows. For example, with
    // btnFreePlan and paymentBitcoin both absent, the message names btnFreePlan, because it is
    // checked second.
    missingId: {
      id = R.id.btnDonationPlan;
      Button btnDonationPlan = ViewBindings.findChildViewById(rootView, id);
      if (btnDonationPlan == null) {
        break missingId;
      }

      id = R.id.btnFreePlan;
      Button btnFreePlan = ViewBindings.findChildViewById(rootView, id);
      if (btnFreePlan == null) {
        break missingId;
      }

      id = R.id.btnLifetimePlan;
      Button btnLifetimePlan = ViewBindings.findChildViewById(rootView, id);
      if (btnLifetimePlan == null) {
        break missingId;
      }

      id = R.id.paymentBitcoin;
      LinearLayout paymentBitcoin = ViewBindings.findChildViewById(rootView, id);
      if (paymentBitcoin == null) {
        break missingId;
      }

      id = R.id.paymentCashApp;
      LinearLayout paymentCashApp = ViewBindings.findChildViewById(rootView, id);
      if (paymentCashApp == null) {
        break missingId;
      }

      id = R.id.paymentWhatsApp;
      LinearLayout paymentWhatsApp = ViewBindings.findChildViewById(rootView, id);
      if (paymentWhatsApp == null) {
        break missingId;
      }

      // The ScrollView cast of the root runs last, so a wrong root type surfaces only after all
      // six lookups pass.
      return new SettingsBuysupportBinding((ScrollView) rootView, btnDonationPlan, btnFreePlan,
          btnLifetimePlan, paymentBitcoin, paymentCashApp, paymentWhatsApp);
    }
    // Reached only by a break, with id holding the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
