/*
 * Ties the views of the activity_multiview layout to typed final fields so callers reach them
 * without findViewById. Either inflate method builds the view tree and hands its root to bind.
 * bind looks up each of its 42 ids in a fixed order and passes the results, with the root, to the
 * private constructor. The object returned keeps those references for as long as it is held. If
 * any lookup comes back null, bind throws a NullPointerException naming that id instead of
 * returning a partly filled binding.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;
import com.dorrorio.app.widget.ScrollingBannerView;

/**
 * Silences every warning category for the whole class, including unchecked-conversion warnings
 * that the generic lookups in bind could raise.
 */
@SuppressWarnings("all")
public final class ActivityMultiviewBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which is what ViewBinding requires. Its declared type comes from
   * the cast in bind, so a layout whose root is not a FrameLayout fails there with
   * ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Every public field is final and set once by the constructor, so a binding always points at the
   * views found when bind ran; inflating the layout again needs a new binding.
   */
  @NonNull
  public final TextView btnChangeLayout;

  @NonNull
  public final Button btnCloseChannelSelection;

  @NonNull
  public final LinearLayout btnOptionChangeChannel;

  @NonNull
  public final LinearLayout btnOptionClearChannel;

  @NonNull
  public final LinearLayout btnOptionFullScreen;

  @NonNull
  public final LinearLayout btnOptionPlayPause;

  /**
   * The three pick entries are LinearLayouts, not Buttons, so only View and ViewGroup methods such
   * as setOnClickListener are available on them through this field.
   */
  @NonNull
  public final LinearLayout btnPick2;

  @NonNull
  public final LinearLayout btnPick3;

  @NonNull
  public final LinearLayout btnPick4;

  /**
   * Both RecyclerViews are bound bare: bind sets no adapter or layout manager, so the caller must
   * supply those before any rows appear.
   */
  @NonNull
  public final RecyclerView categoriesRecyclerView;

  /**
   * The overlay FrameLayouts are only found here, not shown or hidden; their visibility starts as
   * the layout sets it.
   */
  @NonNull
  public final FrameLayout channelSelectionOverlay;

  @NonNull
  public final TextView channelSelectionTitle;

  @NonNull
  public final RecyclerView channelsRecyclerView;

  @NonNull
  public final ImageView headerLogo;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final LinearLayout mainContainer;

  /**
   * This is the androidx GridLayout, not android.widget.GridLayout. The layout must name the same
   * class, or the typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final GridLayout multiviewGrid;

  @NonNull
  public final TextView optionsTargetScreenLabel;

  /**
   * Screens 1 to 4 each get the same five views with the same types: container, label,
   * placeholder, PlayerView and plus button, so per-screen code can treat the four groups alike.
   */
  @NonNull
  public final FrameLayout screen1Container;

  @NonNull
  public final TextView screen1Label;

  @NonNull
  public final FrameLayout screen1Placeholder;

  /**
   * A media3 PlayerView; bind does not attach a player to it, so it shows nothing until one is
   * set.
   */
  @NonNull
  public final PlayerView screen1Player;

  @NonNull
  public final ImageView screen1PlusBtn;

  @NonNull
  public final FrameLayout screen2Container;

  @NonNull
  public final TextView screen2Label;

  @NonNull
  public final FrameLayout screen2Placeholder;

  @NonNull
  public final PlayerView screen2Player;

  @NonNull
  public final ImageView screen2PlusBtn;

  @NonNull
  public final FrameLayout screen3Container;

  @NonNull
  public final TextView screen3Label;

  @NonNull
  public final FrameLayout screen3Placeholder;

  @NonNull
  public final PlayerView screen3Player;

  @NonNull
  public final ImageView screen3PlusBtn;

  @NonNull
  public final FrameLayout screen4Container;

  @NonNull
  public final TextView screen4Label;

  @NonNull
  public final FrameLayout screen4Placeholder;

  @NonNull
  public final PlayerView screen4Player;

  @NonNull
  public final ImageView screen4PlusBtn;

  /**
   * Another bare overlay; bind leaves its visibility as the layout defines it.
   */
  @NonNull
  public final FrameLayout screenCountPickerOverlay;

  @NonNull
  public final ImageView screenOptionsLogo;

  @NonNull
  public final FrameLayout screenOptionsOverlay;

  /**
   * The app's own widget class; the layout tag must name this exact class for the typed lookup to
   * succeed.
   */
  @NonNull
  public final ScrollingBannerView scrollingBanner;

  private ActivityMultiviewBinding(@NonNull FrameLayout rootView, @NonNull TextView btnChangeLayout,
      @NonNull Button btnCloseChannelSelection, @NonNull LinearLayout btnOptionChangeChannel,
      @NonNull LinearLayout btnOptionClearChannel, @NonNull LinearLayout btnOptionFullScreen,
      @NonNull LinearLayout btnOptionPlayPause, @NonNull LinearLayout btnPick2,
      @NonNull LinearLayout btnPick3, @NonNull LinearLayout btnPick4,
      @NonNull RecyclerView categoriesRecyclerView, @NonNull FrameLayout channelSelectionOverlay,
      @NonNull TextView channelSelectionTitle, @NonNull RecyclerView channelsRecyclerView,
      @NonNull ImageView headerLogo, @NonNull TextView headerTitle,
      @NonNull LinearLayout mainContainer, @NonNull GridLayout multiviewGrid,
      @NonNull TextView optionsTargetScreenLabel, @NonNull FrameLayout screen1Container,
      @NonNull TextView screen1Label, @NonNull FrameLayout screen1Placeholder,
      @NonNull PlayerView screen1Player, @NonNull ImageView screen1PlusBtn,
      @NonNull FrameLayout screen2Container, @NonNull TextView screen2Label,
      @NonNull FrameLayout screen2Placeholder, @NonNull PlayerView screen2Player,
      @NonNull ImageView screen2PlusBtn, @NonNull FrameLayout screen3Container,
      @NonNull TextView screen3Label, @NonNull FrameLayout screen3Placeholder,
      @NonNull PlayerView screen3Player, @NonNull ImageView screen3PlusBtn,
      @NonNull FrameLayout screen4Container, @NonNull TextView screen4Label,
      @NonNull FrameLayout screen4Placeholder, @NonNull PlayerView screen4Player,
      @NonNull ImageView screen4PlusBtn, @NonNull FrameLayout screenCountPickerOverlay,
      @NonNull ImageView screenOptionsLogo, @NonNull FrameLayout screenOptionsOverlay,
      @NonNull ScrollingBannerView scrollingBanner) {
    // Plain field assignments with no lookups, copies or checks; each field keeps the exact view
    // object passed in.
    this.rootView = rootView;
    this.btnChangeLayout = btnChangeLayout;
    this.btnCloseChannelSelection = btnCloseChannelSelection;
    this.btnOptionChangeChannel = btnOptionChangeChannel;
    this.btnOptionClearChannel = btnOptionClearChannel;
    this.btnOptionFullScreen = btnOptionFullScreen;
    this.btnOptionPlayPause = btnOptionPlayPause;
    this.btnPick2 = btnPick2;
    this.btnPick3 = btnPick3;
    this.btnPick4 = btnPick4;
    this.categoriesRecyclerView = categoriesRecyclerView;
    this.channelSelectionOverlay = channelSelectionOverlay;
    this.channelSelectionTitle = channelSelectionTitle;
    this.channelsRecyclerView = channelsRecyclerView;
    this.headerLogo = headerLogo;
    this.headerTitle = headerTitle;
    this.mainContainer = mainContainer;
    this.multiviewGrid = multiviewGrid;
    this.optionsTargetScreenLabel = optionsTargetScreenLabel;
    this.screen1Container = screen1Container;
    this.screen1Label = screen1Label;
    this.screen1Placeholder = screen1Placeholder;
    this.screen1Player = screen1Player;
    this.screen1PlusBtn = screen1PlusBtn;
    this.screen2Container = screen2Container;
    this.screen2Label = screen2Label;
    this.screen2Placeholder = screen2Placeholder;
    this.screen2Player = screen2Player;
    this.screen2PlusBtn = screen2PlusBtn;
    this.screen3Container = screen3Container;
    this.screen3Label = screen3Label;
    this.screen3Placeholder = screen3Placeholder;
    this.screen3Player = screen3Player;
    this.screen3PlusBtn = screen3PlusBtn;
    this.screen4Container = screen4Container;
    this.screen4Label = screen4Label;
    this.screen4Placeholder = screen4Placeholder;
    this.screen4Player = screen4Player;
    this.screen4PlusBtn = screen4PlusBtn;
    this.screenCountPickerOverlay = screenCountPickerOverlay;
    this.screenOptionsLogo = screenOptionsLogo;
    this.screenOptionsOverlay = screenOptionsOverlay;
    this.scrollingBanner = scrollingBanner;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same object bind received, so it can be passed to setContentView or added to
    // another parent.
    return rootView;
  }

  @NonNull
  public static ActivityMultiviewBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container and is attached nowhere;
    // the caller must place it, for example with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMultiviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root's layout_ attributes resolve against that parent's LayoutParams
    // type. The false keeps inflate from attaching it, so attachment happens only in the branch
    // below, when asked.
    View root = inflater.inflate(R.layout.activity_multiview, parent, false);
    // With attachToParent true, parent must be non-null or addView throws NullPointerException;
    // with false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attachment, so if a lookup fails, the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityMultiviewBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so the id of the failed lookup is still in scope for the
    // message after a break.
    int id;
    // The labelled block works as a forward jump: each null check breaks out to the single throw
    // below, and only a run through every lookup reaches the return inside.
    missingId: {
      // id is set before each lookup, not after, so a break leaves it holding the id that failed.
      // Lookups stop at the first null, so if screen2Label and screen4Player are both absent, only
      // screen2Label is reported.
      id = R.id.btnChangeLayout;
      // findChildViewById searches below rootView and is generic, so the assignment to TextView
      // inserts a cast. A view with this id but another class throws ClassCastException here
      // rather than giving null.
      TextView btnChangeLayout = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeLayout == null) {
        break missingId;
      }

      id = R.id.btnCloseChannelSelection;
      Button btnCloseChannelSelection = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseChannelSelection == null) {
        break missingId;
      }

      id = R.id.btnOptionChangeChannel;
      LinearLayout btnOptionChangeChannel = ViewBindings.findChildViewById(rootView, id);
      if (btnOptionChangeChannel == null) {
        break missingId;
      }

      id = R.id.btnOptionClearChannel;
      LinearLayout btnOptionClearChannel = ViewBindings.findChildViewById(rootView, id);
      if (btnOptionClearChannel == null) {
        break missingId;
      }

      id = R.id.btnOptionFullScreen;
      LinearLayout btnOptionFullScreen = ViewBindings.findChildViewById(rootView, id);
      if (btnOptionFullScreen == null) {
        break missingId;
      }

      id = R.id.btnOptionPlayPause;
      LinearLayout btnOptionPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnOptionPlayPause == null) {
        break missingId;
      }

      id = R.id.btnPick2;
      LinearLayout btnPick2 = ViewBindings.findChildViewById(rootView, id);
      if (btnPick2 == null) {
        break missingId;
      }

      id = R.id.btnPick3;
      LinearLayout btnPick3 = ViewBindings.findChildViewById(rootView, id);
      if (btnPick3 == null) {
        break missingId;
      }

      id = R.id.btnPick4;
      LinearLayout btnPick4 = ViewBindings.findChildViewById(rootView, id);
      if (btnPick4 == null) {
        break missingId;
      }

      id = R.id.categoriesRecyclerView;
      RecyclerView categoriesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (categoriesRecyclerView == null) {
        break missingId;
      }

      id = R.id.channelSelectionOverlay;
      FrameLayout channelSelectionOverlay = ViewBindings.findChildViewById(rootView, id);
      if (channelSelectionOverlay == null) {
        break missingId;
      }

      id = R.id.channelSelectionTitle;
      TextView channelSelectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (channelSelectionTitle == null) {
        break missingId;
      }

      id = R.id.channelsRecyclerView;
      RecyclerView channelsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (channelsRecyclerView == null) {
        break missingId;
      }

      id = R.id.headerLogo;
      ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
        break missingId;
      }

      id = R.id.headerTitle;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.mainContainer;
      LinearLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      // Same typed check as above: a plain android.widget.GridLayout under this id fails with
      // ClassCastException, not with the missing-view message.
      id = R.id.multiviewGrid;
      GridLayout multiviewGrid = ViewBindings.findChildViewById(rootView, id);
      if (multiviewGrid == null) {
        break missingId;
      }

      id = R.id.optionsTargetScreenLabel;
      TextView optionsTargetScreenLabel = ViewBindings.findChildViewById(rootView, id);
      if (optionsTargetScreenLabel == null) {
        break missingId;
      }

      // From here the four screen groups are checked in full, one after another, each as
      // container, label, placeholder, player and plus button.
      id = R.id.screen1Container;
      FrameLayout screen1Container = ViewBindings.findChildViewById(rootView, id);
      if (screen1Container == null) {
        break missingId;
      }

      id = R.id.screen1Label;
      TextView screen1Label = ViewBindings.findChildViewById(rootView, id);
      if (screen1Label == null) {
        break missingId;
      }

      id = R.id.screen1Placeholder;
      FrameLayout screen1Placeholder = ViewBindings.findChildViewById(rootView, id);
      if (screen1Placeholder == null) {
        break missingId;
      }

      id = R.id.screen1Player;
      PlayerView screen1Player = ViewBindings.findChildViewById(rootView, id);
      if (screen1Player == null) {
        break missingId;
      }

      id = R.id.screen1PlusBtn;
      ImageView screen1PlusBtn = ViewBindings.findChildViewById(rootView, id);
      if (screen1PlusBtn == null) {
        break missingId;
      }

      id = R.id.screen2Container;
      FrameLayout screen2Container = ViewBindings.findChildViewById(rootView, id);
      if (screen2Container == null) {
        break missingId;
      }

      id = R.id.screen2Label;
      TextView screen2Label = ViewBindings.findChildViewById(rootView, id);
      if (screen2Label == null) {
        break missingId;
      }

      id = R.id.screen2Placeholder;
      FrameLayout screen2Placeholder = ViewBindings.findChildViewById(rootView, id);
      if (screen2Placeholder == null) {
        break missingId;
      }

      id = R.id.screen2Player;
      PlayerView screen2Player = ViewBindings.findChildViewById(rootView, id);
      if (screen2Player == null) {
        break missingId;
      }

      id = R.id.screen2PlusBtn;
      ImageView screen2PlusBtn = ViewBindings.findChildViewById(rootView, id);
      if (screen2PlusBtn == null) {
        break missingId;
      }

      id = R.id.screen3Container;
      FrameLayout screen3Container = ViewBindings.findChildViewById(rootView, id);
      if (screen3Container == null) {
        break missingId;
      }

      id = R.id.screen3Label;
      TextView screen3Label = ViewBindings.findChildViewById(rootView, id);
      if (screen3Label == null) {
        break missingId;
      }

      id = R.id.screen3Placeholder;
      FrameLayout screen3Placeholder = ViewBindings.findChildViewById(rootView, id);
      if (screen3Placeholder == null) {
        break missingId;
      }

      id = R.id.screen3Player;
      PlayerView screen3Player = ViewBindings.findChildViewById(rootView, id);
      if (screen3Player == null) {
        break missingId;
      }

      id = R.id.screen3PlusBtn;
      ImageView screen3PlusBtn = ViewBindings.findChildViewById(rootView, id);
      if (screen3PlusBtn == null) {
        break missingId;
      }

      id = R.id.screen4Container;
      FrameLayout screen4Container = ViewBindings.findChildViewById(rootView, id);
      if (screen4Container == null) {
        break missingId;
      }

      id = R.id.screen4Label;
      TextView screen4Label = ViewBindings.findChildViewById(rootView, id);
      if (screen4Label == null) {
        break missingId;
      }

      id = R.id.screen4Placeholder;
      FrameLayout screen4Placeholder = ViewBindings.findChildViewById(rootView, id);
      if (screen4Placeholder == null) {
        break missingId;
      }

      id = R.id.screen4Player;
      PlayerView screen4Player = ViewBindings.findChildViewById(rootView, id);
      if (screen4Player == null) {
        break missingId;
      }

      id = R.id.screen4PlusBtn;
      ImageView screen4PlusBtn = ViewBindings.findChildViewById(rootView, id);
      if (screen4PlusBtn == null) {
        break missingId;
      }

      // The three trailing lookups after the screen groups follow the same break-on-null rule, so
      // a layout that lacks any one of them still fails before construction.
      id = R.id.screenCountPickerOverlay;
      FrameLayout screenCountPickerOverlay = ViewBindings.findChildViewById(rootView, id);
      if (screenCountPickerOverlay == null) {
        break missingId;
      }

      id = R.id.screenOptionsLogo;
      ImageView screenOptionsLogo = ViewBindings.findChildViewById(rootView, id);
      if (screenOptionsLogo == null) {
        break missingId;
      }

      id = R.id.screenOptionsOverlay;
      FrameLayout screenOptionsOverlay = ViewBindings.findChildViewById(rootView, id);
      if (screenOptionsOverlay == null) {
        break missingId;
      }

      // Last lookup; control reaches the return only when this and the 41 before it are all
      // non-null.
      id = R.id.scrollingBanner;
      ScrollingBannerView scrollingBanner = ViewBindings.findChildViewById(rootView, id);
      if (scrollingBanner == null) {
        break missingId;
      }

      // Arguments must line up one by one with the constructor. Several neighbours share a type,
      // such as the six LinearLayouts from btnOptionChangeChannel to btnPick4, so swapping two
      // would compile and bind the wrong view.
      return new ActivityMultiviewBinding((FrameLayout) rootView, btnChangeLayout,
          btnCloseChannelSelection, btnOptionChangeChannel, btnOptionClearChannel,
          btnOptionFullScreen, btnOptionPlayPause, btnPick2, btnPick3, btnPick4,
          categoriesRecyclerView, channelSelectionOverlay, channelSelectionTitle,
          channelsRecyclerView, headerLogo, headerTitle, mainContainer, multiviewGrid,
          optionsTargetScreenLabel, screen1Container, screen1Label, screen1Placeholder,
          screen1Player, screen1PlusBtn, screen2Container, screen2Label, screen2Placeholder,
          screen2Player, screen2PlusBtn, screen3Container, screen3Label, screen3Placeholder,
          screen3Player, screen3PlusBtn, screen4Container, screen4Label, screen4Placeholder,
          screen4Player, screen4PlusBtn, screenCountPickerOverlay, screenOptionsLogo,
          screenOptionsOverlay, scrollingBanner);
    }
    // getResourceName turns the numeric id into package:type/name form, so the message reads, for
    // example, "Missing required view with ID: com.dorrorio.app:id/screen3Player".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means a layout that lacks any of the 42 views fails at
    // bind time, not later at the first use of the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
