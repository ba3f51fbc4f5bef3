package com.eltanix.perfectum.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.eltanix.perfectum.R;
import com.eltanix.perfectum.manager.PreferenceManager;

/**
 * Asks whether to enter another phone number at the sign-in's code step.
 */
public class ResetPhoneDialogFragment extends DialogFragment {

    /**
     * Yes forgets the sent number and its code, then rebuilds the sign-in screen in frame_content,
     * which shows the phone step again. No changes nothing.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_reset_phone_title);
        builder.setMessage(R.string.dialog_reset_phone_message);
        builder.setPositiveButton(R.string.dialog_button_close_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceManager preferenceManager = PreferenceManager.getInstance(getActivity());
                preferenceManager.setPhoneNumber("");
                preferenceManager.setAuthCode(-1);
                preferenceManager.setNumberEntered(false);

                // The sign-in fragment builds its step from the stored state when its view is made;
                // the field keeps its text through that, so the typed code is cleared first.
                Fragment authFragment = getFragmentManager().findFragmentById(R.id.frame_content);
                ((EditText) authFragment.getView().findViewById(R.id.edit_auth)).setText("");
                getFragmentManager()
                        .beginTransaction()
                        .detach(authFragment)
                        .attach(authFragment)
                        .commit();
            }
        });
        builder.setNegativeButton(R.string.dialog_button_close_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return builder.create();
    }
}
