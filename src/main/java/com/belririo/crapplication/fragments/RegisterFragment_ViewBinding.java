/*
 * Binds RegisterFragment's fields and click handler for ButterKnife. The constructor runs from
 * ButterKnife.bind in onCreateView, and unbind runs from onDestroyView. The constructor looks up
 * each view by id in the inflated layout and assigns it to the matching fragment field. It also
 * routes clicks on the enter button to enterHandler. unbind reverses all of this and can run only
 * once.
 */
package com.belririo.crapplication.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belririo.crapplication.R;

public class RegisterFragment_ViewBinding implements Unbinder {
  private RegisterFragment target;

  private View buttonEnter;

  @UiThread
  public RegisterFragment_ViewBinding(final RegisterFragment target, View source) {
    this.target = target;

    // Each lookup requires the view to exist with the given type; the quoted text names the field
    // in the error raised otherwise.
    target.inputUserName = Utils.findRequiredViewAsType(source, R.id.input_username, "field 'inputUserName'", EditText.class);
    target.inputEmail = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'inputEmail'", EditText.class);
    target.inputPassword = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'inputPassword'", EditText.class);
    target._spinnerProfileType = Utils.findRequiredViewAsType(source, R.id.spinner_profile_type, "field '_spinnerProfileType'", AppCompatSpinner.class);
    target._spinnerStates = Utils.findRequiredViewAsType(source, R.id.spinner_states, "field '_spinnerStates'", AppCompatSpinner.class);
    target._spinnerCities = Utils.findRequiredViewAsType(source, R.id.spinner_cities, "field '_spinnerCities'", AppCompatSpinner.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button_enter, "method 'enterHandler'");
    buttonEnter = view;
    // A debouncing listener, so rapid repeated taps on the button do not run enterHandler several
    // times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.enterHandler();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterFragment target = this.target;
    // Clearing target first makes any second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputUserName = null;
    target.inputEmail = null;
    target.inputPassword = null;
    target._spinnerProfileType = null;
    target._spinnerStates = null;
    target._spinnerCities = null;

    // The button keeps no listener that refers to the fragment.
    buttonEnter.setOnClickListener(null);
    buttonEnter = null;
  }
}
