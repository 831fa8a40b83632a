package com.belririo.crapplication.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belririo.crapplication.R;
import com.daprlabs.cardstack.SwipeFrameLayout;

/**
 * Binds SeekActivity's card area and distance spinner.
 */
public class SeekActivity_ViewBinding implements Unbinder {
  private SeekActivity target;

  @UiThread
  public SeekActivity_ViewBinding(SeekActivity target, View source) {
    this.target = target;

    target._viewCards = Utils.findRequiredViewAsType(source, R.id.view_cards, "field '_viewCards'", SwipeFrameLayout.class);
    target._spinnerDistance = Utils.findRequiredViewAsType(source, R.id.spinner_distance, "field '_spinnerDistance'", AppCompatSpinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SeekActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._viewCards = null;
    target._spinnerDistance = null;
  }
}
