package com.belririo.crapplication.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belririo.crapplication.R;

/**
 * Binds LoginActivity's views. ButterKnife.bind creates it, and onDestroy undoes it through unbind.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.mButtonBack = Utils.findRequiredViewAsType(source, R.id.button_back, "field 'mButtonBack'", ImageButton.class);
    target.mViewTryAgain = Utils.findRequiredView(source, R.id.view_try_again, "field 'mViewTryAgain'");
    target.mIconLoading = Utils.findRequiredViewAsType(source, R.id.icon_loading, "field 'mIconLoading'", ProgressBar.class);
    target.mButtonTryAgain = Utils.findRequiredViewAsType(source, R.id.button_try_again, "field 'mButtonTryAgain'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mButtonBack = null;
    target.mViewTryAgain = null;
    target.mIconLoading = null;
    target.mButtonTryAgain = null;
  }
}
