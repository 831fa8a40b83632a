/*
 * Shows the sign-in form and turns its three buttons into UserAction events for the host activity,
 * which is captured as an OnActionListener in onAttach and dropped in onDetach. The enter button
 * validates both fields and sends their trimmed values under the LoginActivity.EMAIL and PASSWORD
 * keys. The register and forgotten-password buttons send only their action names with a null data
 * map, so the host must accept null data.
 */
package com.belririo.crapplication.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.belririo.crapplication.R;
import com.belririo.crapplication.actions.UserAction;
import com.belririo.crapplication.activities.LoginActivity;
import com.belririo.crapplication.interfaces.OnActionListener;
import com.belririo.crapplication.utils.Validator;

import java.util.HashMap;
import java.util.Map;

/**
 * Login form. A valid e-mail and password go to the host as a "login" action; the register and
 * forgotten-password links send "register" and "requestPassword" with no data.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

    private EditText _inputEmail;

    private EditText _inputPassword;

    private OnActionListener _listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        _inputEmail = ButterKnife.findById(rootView, R.id.input_email);
        _inputPassword = ButterKnife.findById(rootView, R.id.input_password);
        rootView.findViewById(R.id.button_enter).setOnClickListener(this);
        rootView.findViewById(R.id.button_register).setOnClickListener(this);
        rootView.findViewById(R.id.button_forgotten_password).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without OnActionListener is rejected here with a RuntimeException, so every later
        // call to _listener reaches the expected type.
        if (context instanceof OnActionListener)
            _listener = (OnActionListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnActionListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _listener = null;
    }

    @Override
    public void onClick(View v) {
        // After onDetach _listener is null, so clicks from a view that outlives its host are
        // dropped.
        if (_listener == null)
            return;

        switch (v.getId()) {
            case R.id.button_enter:
                Validator.clearErrorMessages(_inputEmail, _inputPassword);
                // Both fields are validated into separate variables before the check, so an
                // invalid e-mail still lets the password field show its own error; a single &&
                // expression would stop at the first failure.
                boolean validEmail = Validator.validateField(_inputEmail, Validator.EMAIL_ADDRESS, getString(R.string.invalid_email));
                boolean validPassword = Validator.validateField(_inputPassword, Validator.NOT_EMPTY, getString(R.string.required_field));

                if (validEmail && validPassword) {
                    Map<String, String> data = new HashMap<>();
                    data.put(LoginActivity.EMAIL, _inputEmail.getText().toString().trim());
                    // The password is trimmed like the e-mail, so leading or trailing spaces typed
                    // by the user are not sent.
                    data.put(LoginActivity.PASSWORD, _inputPassword.getText().toString().trim());
                    _listener.onAction(new UserAction("login", data));
                }
                break;

            case R.id.button_register:
                _listener.onAction(new UserAction("register", null));
                break;

            case R.id.button_forgotten_password:
                _listener.onAction(new UserAction("requestPassword", null));
                break;
        }
    }
}
