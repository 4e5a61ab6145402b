/*
 * Gives typed, non-null access to the views of the login layout. Callers get an instance from
 * inflate, which inflates R.layout.activity_login, optionally adds it to a parent and passes the
 * root to bind. They can also call bind directly on a root that is already inflated. bind looks up
 * every child view by id in a fixed order and builds the binding only once all are found; the
 * first missing one aborts with a NullPointerException naming that id. After construction each
 * field keeps referring to the same view, and getRoot returns the RelativeLayout the lookups ran
 * under.
 */
package com.dorrorio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrorio.app.R;
import com.dorrorio.app.widget.ScrollingBannerView;

/**
 * Holds one final reference per looked-up view; instances come only from bind, since the
 * constructor is private.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * The layout root is kept private and exposed through getRoot, so the ViewBinding contract
   * returns it as its declared RelativeLayout type.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * There are four login buttons, with suffixes M3uFile, M3uUrl, VodApi and Xtream, matching the
   * four form containers and four progress bars declared below.
   */
  @NonNull
  public final Button btnLoginM3uFile;

  @NonNull
  public final Button btnLoginM3uUrl;

  @NonNull
  public final Button btnLoginVodApi;

  @NonNull
  public final Button btnLoginXtream;

  @NonNull
  public final TextView btnM3uFile;

  @NonNull
  public final TextView btnM3uUrl;

  /**
   * There are three save-credentials checkboxes: the unsuffixed one pairs with
   * saveCredentialsContainer, and the M3uFile and M3uUrl ones pair with their same-suffix
   * containers; no checkbox carries a VodApi suffix.
   */
  @NonNull
  public final CheckBox btnSaveCredentials;

  @NonNull
  public final CheckBox btnSaveCredentialsM3uFile;

  @NonNull
  public final CheckBox btnSaveCredentialsM3uUrl;

  @NonNull
  public final Button btnSelectFile;

  @NonNull
  public final TextView btnTogglePassword;

  @NonNull
  public final TextView btnVodApi;

  @NonNull
  public final TextView btnXtream;

  /**
   * There are seven text inputs: one M3U URL field, a server URL, username and password set, and a
   * second such set with Vod in the name.
   */
  @NonNull
  public final EditText etM3uUrl;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etServerUrl;

  @NonNull
  public final EditText etUsername;

  @NonNull
  public final EditText etVodPassword;

  @NonNull
  public final EditText etVodServerUrl;

  @NonNull
  public final EditText etVodUsername;

  @NonNull
  public final FrameLayout logoContainer;

  /**
   * This is one of four form containers, with m3uUrlForm, vodApiForm and xtreamForm; each suffix
   * matches a login button and a progress bar.
   */
  @NonNull
  public final LinearLayout m3uFileForm;

  @NonNull
  public final LinearLayout m3uUrlForm;

  /**
   * There is one progress bar per login button, with the same four suffixes.
   */
  @NonNull
  public final ProgressBar progressBarM3uFile;

  @NonNull
  public final ProgressBar progressBarM3uUrl;

  @NonNull
  public final ProgressBar progressBarVodApi;

  @NonNull
  public final ProgressBar progressBarXtream;

  /**
   * These are the containers of the three save-credentials checkboxes, paired by the same
   * suffixes.
   */
  @NonNull
  public final LinearLayout saveCredentialsContainer;

  @NonNull
  public final LinearLayout saveCredentialsContainerM3uFile;

  @NonNull
  public final LinearLayout saveCredentialsContainerM3uUrl;

  @NonNull
  public final ScrollingBannerView scrollingBanner;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final LinearLayout vodApiForm;

  @NonNull
  public final TextView welcomeText;

  @NonNull
  public final LinearLayout xtreamForm;

  /**
   * Only bind calls this, after every lookup has succeeded, so each argument is non-null. The
   * argument order must match the call at the end of bind: many parameters share a type, so a swap
   * would still compile.
   */
  private ActivityLoginBinding(@NonNull RelativeLayout rootView, @NonNull Button btnLoginM3uFile,
      @NonNull Button btnLoginM3uUrl, @NonNull Button btnLoginVodApi, @NonNull Button btnLoginXtream,
      @NonNull TextView btnM3uFile, @NonNull TextView btnM3uUrl,
      @NonNull CheckBox btnSaveCredentials, @NonNull CheckBox btnSaveCredentialsM3uFile,
      @NonNull CheckBox btnSaveCredentialsM3uUrl, @NonNull Button btnSelectFile,
      @NonNull TextView btnTogglePassword, @NonNull TextView btnVodApi, @NonNull TextView btnXtream,
      @NonNull EditText etM3uUrl, @NonNull EditText etPassword, @NonNull EditText etServerUrl,
      @NonNull EditText etUsername, @NonNull EditText etVodPassword,
      @NonNull EditText etVodServerUrl, @NonNull EditText etVodUsername,
      @NonNull FrameLayout logoContainer, @NonNull LinearLayout m3uFileForm,
      @NonNull LinearLayout m3uUrlForm, @NonNull ProgressBar progressBarM3uFile,
      @NonNull ProgressBar progressBarM3uUrl, @NonNull ProgressBar progressBarVodApi,
      @NonNull ProgressBar progressBarXtream, @NonNull LinearLayout saveCredentialsContainer,
      @NonNull LinearLayout saveCredentialsContainerM3uFile,
      @NonNull LinearLayout saveCredentialsContainerM3uUrl,
      @NonNull ScrollingBannerView scrollingBanner, @NonNull TextView subtitleText,
      @NonNull TextView tvFileName, @NonNull TextView tvMessage, @NonNull LinearLayout vodApiForm,
      @NonNull TextView welcomeText, @NonNull LinearLayout xtreamForm) {
    // These are plain assignments; no view is touched here, so construction has no side effects on
    // the hierarchy.
    this.rootView = rootView;
    this.btnLoginM3uFile = btnLoginM3uFile;
    this.btnLoginM3uUrl = btnLoginM3uUrl;
    this.btnLoginVodApi = btnLoginVodApi;
    this.btnLoginXtream = btnLoginXtream;
    this.btnM3uFile = btnM3uFile;
    this.btnM3uUrl = btnM3uUrl;
    this.btnSaveCredentials = btnSaveCredentials;
    this.btnSaveCredentialsM3uFile = btnSaveCredentialsM3uFile;
    this.btnSaveCredentialsM3uUrl = btnSaveCredentialsM3uUrl;
    this.btnSelectFile = btnSelectFile;
    this.btnTogglePassword = btnTogglePassword;
    this.btnVodApi = btnVodApi;
    this.btnXtream = btnXtream;
    this.etM3uUrl = etM3uUrl;
    this.etPassword = etPassword;
    this.etServerUrl = etServerUrl;
    this.etUsername = etUsername;
    this.etVodPassword = etVodPassword;
    this.etVodServerUrl = etVodServerUrl;
    this.etVodUsername = etVodUsername;
    this.logoContainer = logoContainer;
    this.m3uFileForm = m3uFileForm;
    this.m3uUrlForm = m3uUrlForm;
    this.progressBarM3uFile = progressBarM3uFile;
    this.progressBarM3uUrl = progressBarM3uUrl;
    this.progressBarVodApi = progressBarVodApi;
    this.progressBarXtream = progressBarXtream;
    this.saveCredentialsContainer = saveCredentialsContainer;
    this.saveCredentialsContainerM3uFile = saveCredentialsContainerM3uFile;
    this.saveCredentialsContainerM3uUrl = saveCredentialsContainerM3uUrl;
    this.scrollingBanner = scrollingBanner;
    this.subtitleText = subtitleText;
    this.tvFileName = tvFileName;
    this.tvMessage = tvMessage;
    this.vodApiForm = vodApiForm;
    this.welcomeText = welcomeText;
    this.xtreamForm = xtreamForm;
  }

  /**
   * Returns the root passed to bind, which for inflate is the freshly inflated layout root.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout attributes get no parent-derived params and
   * the root is not attached.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When a parent is given, its layout params are applied to the root even if attachToParent is
   * false. attachToParent true requires a non-null parent, because addView is called on it
   * directly.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false and attaches by hand afterwards, so the view returned here is the layout
    // root itself rather than the parent, which is what bind expects.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // Adding after inflation lets the inflater still use parent for layout params while attachment
    // stays under this method's control.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on a view from any source, such as one inflated elsewhere. The root must be a
   * RelativeLayout for the final cast, and each id is searched for below the root.
   */
  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    // The label shares its name with the String declared after the block; Java keeps labels and
    // variables in separate namespaces, so both compile. Any break jumps to the error path with id
    // still holding the id that failed, while full success returns from inside the block.
    missingId: {
      id = R.id.btnLoginM3uFile;
      // findChildViewById is generic and its result is cast on assignment, so an element whose
      // class does not match the field type fails with ClassCastException rather than being
      // reported as missing.
      Button btnLoginM3uFile = ViewBindings.findChildViewById(rootView, id);
      // Stops at the first null: with two views missing, only the one checked earlier in this
      // order is named in the exception.
      if (btnLoginM3uFile == null) {
        break missingId;
      }

      id = R.id.btnLoginM3uUrl;
      Button btnLoginM3uUrl = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginM3uUrl == null) {
        break missingId;
      }

      id = R.id.btnLoginVodApi;
      Button btnLoginVodApi = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginVodApi == null) {
        break missingId;
      }

      id = R.id.btnLoginXtream;
      Button btnLoginXtream = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginXtream == null) {
        break missingId;
      }

      id = R.id.btnM3uFile;
      TextView btnM3uFile = ViewBindings.findChildViewById(rootView, id);
      if (btnM3uFile == null) {
        break missingId;
      }

      id = R.id.btnM3uUrl;
      TextView btnM3uUrl = ViewBindings.findChildViewById(rootView, id);
      if (btnM3uUrl == null) {
        break missingId;
      }

      id = R.id.btnSaveCredentials;
      CheckBox btnSaveCredentials = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveCredentials == null) {
        break missingId;
      }

      id = R.id.btnSaveCredentialsM3uFile;
      CheckBox btnSaveCredentialsM3uFile = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveCredentialsM3uFile == null) {
        break missingId;
      }

      id = R.id.btnSaveCredentialsM3uUrl;
      CheckBox btnSaveCredentialsM3uUrl = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveCredentialsM3uUrl == null) {
        break missingId;
      }

      id = R.id.btnSelectFile;
      Button btnSelectFile = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectFile == null) {
        break missingId;
      }

      id = R.id.btnTogglePassword;
      TextView btnTogglePassword = ViewBindings.findChildViewById(rootView, id);
      if (btnTogglePassword == null) {
        break missingId;
      }

      id = R.id.btnVodApi;
      TextView btnVodApi = ViewBindings.findChildViewById(rootView, id);
      if (btnVodApi == null) {
        break missingId;
      }

      id = R.id.btnXtream;
      TextView btnXtream = ViewBindings.findChildViewById(rootView, id);
      if (btnXtream == null) {
        break missingId;
      }

      // The remaining lookups follow the same pattern; reordering blocks changes only which
      // missing id is reported first, not the result on success.
      id = R.id.etM3uUrl;
      EditText etM3uUrl = ViewBindings.findChildViewById(rootView, id);
      if (etM3uUrl == null) {
        break missingId;
      }

      id = R.id.etPassword;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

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

      id = R.id.etVodPassword;
      EditText etVodPassword = ViewBindings.findChildViewById(rootView, id);
      if (etVodPassword == null) {
        break missingId;
      }

      id = R.id.etVodServerUrl;
      EditText etVodServerUrl = ViewBindings.findChildViewById(rootView, id);
      if (etVodServerUrl == null) {
        break missingId;
      }

      id = R.id.etVodUsername;
      EditText etVodUsername = ViewBindings.findChildViewById(rootView, id);
      if (etVodUsername == null) {
        break missingId;
      }

      id = R.id.logoContainer;
      FrameLayout logoContainer = ViewBindings.findChildViewById(rootView, id);
      if (logoContainer == null) {
        break missingId;
      }

      id = R.id.m3uFileForm;
      LinearLayout m3uFileForm = ViewBindings.findChildViewById(rootView, id);
      if (m3uFileForm == null) {
        break missingId;
      }

      id = R.id.m3uUrlForm;
      LinearLayout m3uUrlForm = ViewBindings.findChildViewById(rootView, id);
      if (m3uUrlForm == null) {
        break missingId;
      }

      id = R.id.progressBarM3uFile;
      ProgressBar progressBarM3uFile = ViewBindings.findChildViewById(rootView, id);
      if (progressBarM3uFile == null) {
        break missingId;
      }

      id = R.id.progressBarM3uUrl;
      ProgressBar progressBarM3uUrl = ViewBindings.findChildViewById(rootView, id);
      if (progressBarM3uUrl == null) {
        break missingId;
      }

      id = R.id.progressBarVodApi;
      ProgressBar progressBarVodApi = ViewBindings.findChildViewById(rootView, id);
      if (progressBarVodApi == null) {
        break missingId;
      }

      id = R.id.progressBarXtream;
      ProgressBar progressBarXtream = ViewBindings.findChildViewById(rootView, id);
      if (progressBarXtream == null) {
        break missingId;
      }

      id = R.id.saveCredentialsContainer;
      LinearLayout saveCredentialsContainer = ViewBindings.findChildViewById(rootView, id);
      if (saveCredentialsContainer == null) {
        break missingId;
      }

      id = R.id.saveCredentialsContainerM3uFile;
      LinearLayout saveCredentialsContainerM3uFile = ViewBindings.findChildViewById(rootView, id);
      if (saveCredentialsContainerM3uFile == null) {
        break missingId;
      }

      id = R.id.saveCredentialsContainerM3uUrl;
      LinearLayout saveCredentialsContainerM3uUrl = ViewBindings.findChildViewById(rootView, id);
      if (saveCredentialsContainerM3uUrl == null) {
        break missingId;
      }

      id = R.id.scrollingBanner;
      ScrollingBannerView scrollingBanner = ViewBindings.findChildViewById(rootView, id);
      if (scrollingBanner == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.tvFileName;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.vodApiForm;
      LinearLayout vodApiForm = ViewBindings.findChildViewById(rootView, id);
      if (vodApiForm == null) {
        break missingId;
      }

      id = R.id.welcomeText;
      TextView welcomeText = ViewBindings.findChildViewById(rootView, id);
      if (welcomeText == null) {
        break missingId;
      }

      id = R.id.xtreamForm;
      LinearLayout xtreamForm = ViewBindings.findChildViewById(rootView, id);
      if (xtreamForm == null) {
        break missingId;
      }

      // This is reached only when all lookups passed. The root is not cast until here, so a root
      // that is not a RelativeLayout fails now with ClassCastException, after every lookup has
      // run.
      return new ActivityLoginBinding((RelativeLayout) rootView, btnLoginM3uFile, btnLoginM3uUrl,
          btnLoginVodApi, btnLoginXtream, btnM3uFile, btnM3uUrl, btnSaveCredentials,
          btnSaveCredentialsM3uFile, btnSaveCredentialsM3uUrl, btnSelectFile, btnTogglePassword,
          btnVodApi, btnXtream, etM3uUrl, etPassword, etServerUrl, etUsername, etVodPassword,
          etVodServerUrl, etVodUsername, logoContainer, m3uFileForm, m3uUrlForm, progressBarM3uFile,
          progressBarM3uUrl, progressBarVodApi, progressBarXtream, saveCredentialsContainer,
          saveCredentialsContainerM3uFile, saveCredentialsContainerM3uUrl, scrollingBanner,
          subtitleText, tvFileName, tvMessage, vodApiForm, welcomeText, xtreamForm);
    }
    // Builds a readable name in the form package:type/entry, such as
    // com.dorrorio.app:id/etPassword, which is clearer than the raw integer id in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the layout mismatch as a NullPointerException; no binding is partially built,
    // because the constructor was never reached.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
