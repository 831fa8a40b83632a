/*
 * Checks text against regular expressions and shows or clears an error on the field. validateField
 * trims the view's text, tests it with validate, and puts the message on the parent
 * TextInputLayout when the view sits directly inside one, otherwise on the view itself;
 * clearErrorMessages removes errors by the same choice.
 */
package com.belririo.crapplication.utils;

import android.support.design.widget.TextInputLayout;
import android.util.Patterns;
import android.widget.TextView;

import java.util.regex.Pattern;

public class Validator {

    public static final String EMAIL_ADDRESS = Patterns.EMAIL_ADDRESS.pattern();
    /**
     * Pattern.matches needs the whole string to match: PHONE accepts "(21)98765-4321" or
     * "2198765-4321", and CPF accepts "123.456.789-09".
     */
    public static final String PHONE = "\\(?([0-9]{2})\\)?([0-9]{4,5})-([0-9]{4})";
    public static final String CPF = "([0-9]{3})\\.([0-9]{3})\\.([0-9]{3})-([0-9]{2})";
    /**
     * Rejects strings that are empty or only whitespace, since the lookahead fails when nothing
     * but spaces reaches the end.
     */
    public static final String NOT_EMPTY = "^(?!\\s*$).+";


    public static boolean validate(String text, String regEx) {
        return Pattern.matches(regEx, text);
    }

    public static boolean validateField(TextView textView, String regEx, String message) {
        boolean res = false;
        String textFieldValue = textView.getText().toString().trim();

        TextInputLayout textInputLayout = (textView.getParent() instanceof TextInputLayout) ? (TextInputLayout) textView.getParent() : null;

        if(validate(textFieldValue, regEx)) {
            res = true;
            if(textInputLayout != null) {
                // Disabling the error as well as nulling it removes the error area under the
                // field, not just its text.
                textInputLayout.setErrorEnabled(false);
                textInputLayout.setError(null);
            } else {
                textView.setError(null);
            }

        } else {
            if(textInputLayout != null) {
                textInputLayout.setErrorEnabled(true);
                textInputLayout.setError(message);
            } else {
                textView.setError(message);
            }
        }

        return res;
    }

    public static void clearErrorMessages(TextView... messageToClear) {
        for(TextView textView : messageToClear) {
            TextInputLayout textInputLayout = (textView.getParent() instanceof TextInputLayout) ? (TextInputLayout) textView.getParent() : null;

            if(textInputLayout != null) {
                textInputLayout.setErrorEnabled(false);
                textInputLayout.setError(null);
            } else {
                textView.setError(null);
            }
        }
    }
}
