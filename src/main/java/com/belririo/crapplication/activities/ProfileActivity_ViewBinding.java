package com.belririo.crapplication.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belririo.crapplication.R;

/**
 * Binds ProfileActivity's views and sends clicks on the see-profile button to seeProfile.
 */
public class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  private View buttonSeeProfile;

  @UiThread
  public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
    this.target = target;

    View view;
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
    target.iconLoading = Utils.findRequiredViewAsType(source, R.id.icon_loading, "field 'iconLoading'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.button_see_profile, "method 'seeProfile'");
    buttonSeeProfile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.seeProfile();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.iconLoading = null;

    buttonSeeProfile.setOnClickListener(null);
    buttonSeeProfile = null;
  }
}
