/*
 * Connects a FriendshipViewHolder to its row view. It fills the holder's viewButtons and
 * iconLoading fields and sends clicks on the refuse button, the accept button and the user area to
 * the holder's clickHandler through debouncing listeners. unbind undoes this and may run only once
 * per binding.
 */
package com.belririo.crapplication.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belririo.crapplication.R;

public class FriendshipRecycleAdapter$FriendshipViewHolder_ViewBinding implements Unbinder {
  private FriendshipRecycleAdapter.FriendshipViewHolder target;

  private View buttonRefuse;

  private View buttonAccept;

  private View viewUser;

  @UiThread
  public FriendshipRecycleAdapter$FriendshipViewHolder_ViewBinding(
      final FriendshipRecycleAdapter.FriendshipViewHolder target, View source) {
    this.target = target;

    View view;
    // The findRequired calls fail with the given description when an id is missing from source, so
    // the row layout must contain all five ids.
    target.viewButtons = Utils.findRequiredView(source, R.id.view_buttons, "field 'viewButtons'");
    target.iconLoading = Utils.findRequiredViewAsType(source, R.id.icon_loading, "field 'iconLoading'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.button_refuse, "method 'clickHandler'");
    buttonRefuse = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap reaches
    // clickHandler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickHandler(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_accept, "method 'clickHandler'");
    buttonAccept = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickHandler(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_user, "method 'clickHandler'");
    viewUser = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickHandler(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FriendshipRecycleAdapter.FriendshipViewHolder target = this.target;
    // A second unbind finds target already null and throws, so the views below are not cleared
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewButtons = null;
    target.iconLoading = null;

    // Removing the listeners means the row views no longer reach the holder through these
    // callbacks.
    buttonRefuse.setOnClickListener(null);
    buttonRefuse = null;
    buttonAccept.setOnClickListener(null);
    buttonAccept = null;
    viewUser.setOnClickListener(null);
    viewUser = null;
  }
}
