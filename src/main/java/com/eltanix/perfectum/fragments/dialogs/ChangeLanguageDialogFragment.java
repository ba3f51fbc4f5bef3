/*
 * Lets the user pick Russian or Uzbek as the app language. Each language button stores its code
 * through PreferenceManager and applies it. It then finishes the current activity and starts
 * MainActivity, so the screens are rebuilt in the new locale. The close button only dismisses the
 * dialog.
 */
package com.eltanix.perfectum.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.eltanix.perfectum.R;
import com.eltanix.perfectum.activities.MainActivity;
import com.eltanix.perfectum.manager.PreferenceManager;

/**
 * Dialog for change application language
 */
public class ChangeLanguageDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.title_change_language));
        builder.setPositiveButton(R.string.language_ru, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceManager preferenceManager = PreferenceManager.getInstance(getActivity());
                // The locale code is passed as a literal, "ru" here and "uz" in the neutral
                // button. switchLocale stores it and loadLocale applies it.
                preferenceManager.switchLocale("ru");
                preferenceManager.loadLocale();
                // The old activity is finished before the new one is started, so only the
                // relaunched MainActivity stays in the back stack.
                getActivity().finish();
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // With no animation, the restart looks like an in-place language switch rather
                // than a screen transition.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });
        builder.setNeutralButton(R.string.language_uz, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceManager preferenceManager = PreferenceManager.getInstance(getActivity());
                preferenceManager.switchLocale("uz");
                preferenceManager.loadLocale();
                getActivity().finish();
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });
        // The listener is empty because an AlertDialog button already dismisses the dialog when
        // clicked.
        builder.setNegativeButton(R.string.dialog_button_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return builder.create();
    }
}
