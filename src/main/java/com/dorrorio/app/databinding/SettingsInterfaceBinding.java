/*
 * Holds typed references to the views of the settings_interface layout: five accent swatches, four
 * column choices, three home tabs, four language options, four switches and three theme options.
 * Both inflate overloads inflate the layout and delegate to bind, which finds each of the
 * twenty-three children by id and passes them to the private constructor. bind either returns a
 * complete binding or throws, so no partly filled binding can exist. Callers with an inflated view
 * skip inflate and call bind themselves, and getRoot hands back the root for display.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;

/**
 * Implementing ViewBinding exposes getRoot in the shared interface, so code that handles bindings
 * generically can reach the root of this one too.
 */
public final class SettingsInterfaceBinding implements ViewBinding {
  /**
   * The layout's top-level LinearLayout, kept as the view whose descendants bind searched.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The accent fields are typed as plain View, so bind accepts any kind of view under these ids,
   * and callers get only View methods without a cast.
   */
  @NonNull
  public final View accentBlue;

  @NonNull
  public final View accentGreen;

  @NonNull
  public final View accentOrange;

  @NonNull
  public final View accentPurple;

  @NonNull
  public final View accentRed;

  @NonNull
  public final TextView columns3;

  @NonNull
  public final TextView columns4;

  @NonNull
  public final TextView columns5;

  @NonNull
  public final TextView columns6;

  @NonNull
  public final TextView homeTabLive;

  @NonNull
  public final TextView homeTabMovies;

  @NonNull
  public final TextView homeTabSeries;

  @NonNull
  public final TextView langEnglish;

  @NonNull
  public final TextView langFrench;

  @NonNull
  public final TextView langGerman;

  @NonNull
  public final TextView langSpanish;

  /**
   * The four SwitchCompat fields are the only two-state controls in this layout; all other choices
   * are TextViews or plain views.
   */
  @NonNull
  public final SwitchCompat switchChannelNumbers;

  @NonNull
  public final SwitchCompat switchHdBadge;

  @NonNull
  public final SwitchCompat switchRecentWatched;

  @NonNull
  public final SwitchCompat switchShowFavorites;

  @NonNull
  public final TextView themeAuto;

  @NonNull
  public final TextView themeDark;

  @NonNull
  public final TextView themeLight;

  /**
   * Private so that instances come only from bind, which passes a non-null view for every argument
   * after all twenty-three lookups succeed.
   */
  private SettingsInterfaceBinding(@NonNull LinearLayout rootView, @NonNull View accentBlue,
      @NonNull View accentGreen, @NonNull View accentOrange, @NonNull View accentPurple,
      @NonNull View accentRed, @NonNull TextView columns3, @NonNull TextView columns4,
      @NonNull TextView columns5, @NonNull TextView columns6, @NonNull TextView homeTabLive,
      @NonNull TextView homeTabMovies, @NonNull TextView homeTabSeries,
      @NonNull TextView langEnglish, @NonNull TextView langFrench, @NonNull TextView langGerman,
      @NonNull TextView langSpanish, @NonNull SwitchCompat switchChannelNumbers,
      @NonNull SwitchCompat switchHdBadge, @NonNull SwitchCompat switchRecentWatched,
      @NonNull SwitchCompat switchShowFavorites, @NonNull TextView themeAuto,
      @NonNull TextView themeDark, @NonNull TextView themeLight) {
    this.rootView = rootView;
    this.accentBlue = accentBlue;
    this.accentGreen = accentGreen;
    this.accentOrange = accentOrange;
    this.accentPurple = accentPurple;
    this.accentRed = accentRed;
    this.columns3 = columns3;
    this.columns4 = columns4;
    this.columns5 = columns5;
    this.columns6 = columns6;
    this.homeTabLive = homeTabLive;
    this.homeTabMovies = homeTabMovies;
    this.homeTabSeries = homeTabSeries;
    this.langEnglish = langEnglish;
    this.langFrench = langFrench;
    this.langGerman = langGerman;
    this.langSpanish = langSpanish;
    this.switchChannelNumbers = switchChannelNumbers;
    this.switchHdBadge = switchHdBadge;
    this.switchRecentWatched = switchRecentWatched;
    this.switchShowFavorites = switchShowFavorites;
    this.themeAuto = themeAuto;
    this.themeDark = themeDark;
    this.themeLight = themeLight;
  }

  /**
   * Gives back the same LinearLayout that bind received, already typed, so no cast is needed
   * before adding it to a screen.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a container, so the root gets no layout params from a parent and stays
   * detached until the caller adds it.
   */
  @NonNull
  public static SettingsInterfaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsInterfaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so it returns this layout's root rather than the parent;
    // the parent still supplies layout params for the root.
    View root = inflater.inflate(R.layout.settings_interface, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is called on it
    // with no check; the root goes to the end of its children.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so a missing child throws while the root is already in the
    // parent.
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout holding all twenty-three ids below; otherwise bind throws
   * instead of returning.
   */
  @NonNull
  public static SettingsInterfaceBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first one missing ends in the exception below.
    int id;
    // Breaking out of this labeled block bypasses the return and reaches the throw, with id left
    // at the failed lookup; for instance, if accentBlue and accentGreen are found but accentOrange
    // is not, id equals R.id.accentOrange and that name appears in the message.
    missingId: {
      // Lookups run in this fixed order, and the first absent view stops the search, so with
      // several missing only the earliest is reported.
      id = R.id.accentBlue;
      View accentBlue = ViewBindings.findChildViewById(rootView, id);
      if (accentBlue == null) {
        break missingId;
      }

      id = R.id.accentGreen;
      View accentGreen = ViewBindings.findChildViewById(rootView, id);
      if (accentGreen == null) {
        break missingId;
      }

      id = R.id.accentOrange;
      View accentOrange = ViewBindings.findChildViewById(rootView, id);
      if (accentOrange == null) {
        break missingId;
      }

      id = R.id.accentPurple;
      View accentPurple = ViewBindings.findChildViewById(rootView, id);
      if (accentPurple == null) {
        break missingId;
      }

      id = R.id.accentRed;
      View accentRed = ViewBindings.findChildViewById(rootView, id);
      if (accentRed == null) {
        break missingId;
      }

      id = R.id.columns3;
      TextView columns3 = ViewBindings.findChildViewById(rootView, id);
      if (columns3 == null) {
        break missingId;
      }

      id = R.id.columns4;
      TextView columns4 = ViewBindings.findChildViewById(rootView, id);
      if (columns4 == null) {
        break missingId;
      }

      id = R.id.columns5;
      TextView columns5 = ViewBindings.findChildViewById(rootView, id);
      if (columns5 == null) {
        break missingId;
      }

      id = R.id.columns6;
      TextView columns6 = ViewBindings.findChildViewById(rootView, id);
      if (columns6 == null) {
        break missingId;
      }

      id = R.id.homeTabLive;
      TextView homeTabLive = ViewBindings.findChildViewById(rootView, id);
      if (homeTabLive == null) {
        break missingId;
      }

      id = R.id.homeTabMovies;
      TextView homeTabMovies = ViewBindings.findChildViewById(rootView, id);
      if (homeTabMovies == null) {
        break missingId;
      }

      id = R.id.homeTabSeries;
      TextView homeTabSeries = ViewBindings.findChildViewById(rootView, id);
      if (homeTabSeries == null) {
        break missingId;
      }

      id = R.id.langEnglish;
      TextView langEnglish = ViewBindings.findChildViewById(rootView, id);
      if (langEnglish == null) {
        break missingId;
      }

      id = R.id.langFrench;
      TextView langFrench = ViewBindings.findChildViewById(rootView, id);
      if (langFrench == null) {
        break missingId;
      }

      id = R.id.langGerman;
      TextView langGerman = ViewBindings.findChildViewById(rootView, id);
      if (langGerman == null) {
        break missingId;
      }

      id = R.id.langSpanish;
      TextView langSpanish = ViewBindings.findChildViewById(rootView, id);
      if (langSpanish == null) {
        break missingId;
      }

      id = R.id.switchChannelNumbers;
      SwitchCompat switchChannelNumbers = ViewBindings.findChildViewById(rootView, id);
      if (switchChannelNumbers == null) {
        break missingId;
      }

      id = R.id.switchHdBadge;
      SwitchCompat switchHdBadge = ViewBindings.findChildViewById(rootView, id);
      if (switchHdBadge == null) {
        break missingId;
      }

      id = R.id.switchRecentWatched;
      SwitchCompat switchRecentWatched = ViewBindings.findChildViewById(rootView, id);
      if (switchRecentWatched == null) {
        break missingId;
      }

      id = R.id.switchShowFavorites;
      SwitchCompat switchShowFavorites = ViewBindings.findChildViewById(rootView, id);
      if (switchShowFavorites == null) {
        break missingId;
      }

      id = R.id.themeAuto;
      TextView themeAuto = ViewBindings.findChildViewById(rootView, id);
      if (themeAuto == null) {
        break missingId;
      }

      id = R.id.themeDark;
      TextView themeDark = ViewBindings.findChildViewById(rootView, id);
      if (themeDark == null) {
        break missingId;
      }

      id = R.id.themeLight;
      TextView themeLight = ViewBindings.findChildViewById(rootView, id);
      if (themeLight == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after every child is found, so a root of another
      // type fails here with ClassCastException rather than with the missing-view message.
      return new SettingsInterfaceBinding((LinearLayout) rootView, accentBlue, accentGreen,
          accentOrange, accentPurple, accentRed, columns3, columns4, columns5, columns6, homeTabLive,
          homeTabMovies, homeTabSeries, langEnglish, langFrench, langGerman, langSpanish,
          switchChannelNumbers, switchHdBadge, switchRecentWatched, switchShowFavorites, themeAuto,
          themeDark, themeLight);
    }
    // The numeric id is turned into its resource name, in package:type/entry form, so the
    // exception text says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as a NullPointerException whose message is the fixed prefix joined
    // to that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
