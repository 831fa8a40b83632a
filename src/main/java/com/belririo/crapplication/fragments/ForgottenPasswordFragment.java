/*
 * Shows one e-mail field and a send button, and keeps the host activity as an OnActionListener
 * between onAttach and onDetach. On each click it validates the address, and if it passes it gives
 * the host a UserAction carrying the trimmed e-mail under the LoginActivity.EMAIL key.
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
 * Password recovery form. A valid e-mail goes to the host as a "requestPassword" action.
 */
public class ForgottenPasswordFragment extends Fragment implements View.OnClickListener {

    private EditText _inputEmail;

    private OnActionListener _listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forgotten_password, container, false);
        _inputEmail = ButterKnife.findById(rootView, R.id.input_email);
        rootView.findViewById(R.id.button_send).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnActionListener fails with a RuntimeException as soon as
        // the fragment attaches, not on the first click.
        if (context instanceof OnActionListener)
            _listener = (OnActionListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnActionListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes the null check in onClick ignore a click that arrives after
        // detach, so it never reaches a host that has gone.
        _listener = null;
    }

    @Override
    public void onClick(View v) {
        // Old error messages are cleared on every click. Because _listener is checked first, a
        // detached fragment also skips validation and shows no new error.
        Validator.clearErrorMessages(_inputEmail);
        if (_listener != null && Validator.validateField(_inputEmail, Validator.EMAIL_ADDRESS, getString(R.string.invalid_email))) {
            Map<String, String> data = new HashMap<>();
            data.put(LoginActivity.EMAIL, _inputEmail.getText().toString().trim());
            _listener.onAction(new UserAction("requestPassword", data));
        }
    }
}
