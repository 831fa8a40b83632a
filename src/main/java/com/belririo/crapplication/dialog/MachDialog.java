/*
 * Builds the match dialog: the host passes the matched person through setPerson, and
 * onCreateDialog inflates a custom view with that person's name inside a formatted message and the
 * photo loaded by Glide. The view is wrapped in an AlertDialog whose OK button has no listener, so
 * it only dismisses the dialog.
 */
package com.belririo.crapplication.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belririo.crapplication.R;
import com.belririo.crapplication.models.SeekModel;
import com.bumptech.glide.Glide;

/**
 * Shown when a liked person had liked the user too: that person's name and photo, closed on OK.
 */
public class MachDialog extends DialogFragment {

    private SeekModel _person;

    public void setPerson(SeekModel person) {
        _person = person;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setPerson must have run before the dialog is created, because _person's name and
        // imagePath are read here without a null check.
        View view = View.inflate(getActivity(), R.layout.dialog_mach, null);
        ((TextView) view.findViewById(R.id.lbl_message)).setText(getString(R.string.match_message, _person.name));
        Glide.with(getActivity()).load(_person.imagePath).into((ImageView) view.findViewById(R.id.img_user));

        return new AlertDialog.Builder(getActivity(), R.style.Base_Theme_AppCompat_Light_Dialog)
                .setTitle(R.string.its_a_match)
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
