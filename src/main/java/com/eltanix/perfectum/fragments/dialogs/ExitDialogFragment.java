/*
 * Asks the user to confirm leaving the app. On yes, it clears all stored preferences and empties
 * twelve cached tables: balance, dollar course, last call, last payment, charges and limits, each
 * in a ru and a uz variant. It then finishes the hosting activity. On no, the dialog simply
 * closes.
 */
package com.eltanix.perfectum.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.eltanix.perfectum.R;
import com.eltanix.perfectum.manager.DataBaseManager;
import com.eltanix.perfectum.manager.PreferenceManager;

/**
 * Dialog that appears when user exits from app
 */
public class ExitDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_close_app_title));
        builder.setMessage(getString(R.string.dialog_app_close_message));
        builder.setPositiveButton(R.string.dialog_button_close_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                PreferenceManager preferenceManager = PreferenceManager.getInstance(getActivity());
                // The preferences are cleared before the tables, all inside the yes click handler.
                preferenceManager.clear();
                DataBaseManager dataBaseManager = DataBaseManager.getInstance(getActivity());
                // Each cached table is kept in two language copies with _ru and _uz suffixes. Both
                // copies must be emptied, or data from the unused language would remain.
                dataBaseManager.clearTable("balance_ru");
                dataBaseManager.clearTable("balance_uz");
                dataBaseManager.clearTable("dollar_course_ru");
                dataBaseManager.clearTable("dollar_course_uz");
                dataBaseManager.clearTable("last_call_info_ru");
                dataBaseManager.clearTable("last_call_info_uz");
                dataBaseManager.clearTable("last_pay_info_ru");
                dataBaseManager.clearTable("last_pay_info_uz");
                dataBaseManager.clearTable("charges_ru");
                dataBaseManager.clearTable("charges_uz");
                dataBaseManager.clearTable("limits_ru");
                dataBaseManager.clearTable("limits_uz");
                // finish is called only after every clear has been issued, so the activity ends
                // after the clearing calls.
                getActivity().finish();
            }
        });
        builder.setNegativeButton(R.string.dialog_button_close_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        return builder.create();
    }
}
