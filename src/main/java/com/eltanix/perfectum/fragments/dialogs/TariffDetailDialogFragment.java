/*
 * Shows one tariff's details in a dialog. The tariff info string is taken from the arguments,
 * passed through TranscrypterUtils.getNormalHtml, and wrapped in an HTML page that links a
 * stylesheet. That page is rendered in a WebView used as the dialog's content. The dialog's only
 * button closes it.
 */
package com.eltanix.perfectum.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.eltanix.perfectum.R;
import com.eltanix.perfectum.utils.TranscrypterUtils;

/**
 * Displays detail info about corresponding tariff
 */
public class TariffDetailDialogFragment extends DialogFragment {

    /**
     * Arguments key for the HTML fragment placed inside the page body.
     */
    public static final String ARGUMENT_TARIFF_INFO = "arg_tariff_info";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arg = getArguments();
        String info = arg.getString(ARGUMENT_TARIFF_INFO);
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_tariff_detail);
        // The string is converted before being inserted between the body tags.
        info = TranscrypterUtils.getNormalHtml(info);
        WebView w = new WebView(getActivity());
        w.loadDataWithBaseURL("file:///android_asset/", "<HTML><HEAD><LINK href=\"css/style-table.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body>" + info + "</body></HTML>" , "text/html", "UTF-8", null);
        builder.setView(w);
        builder.setNegativeButton(R.string.dialog_button_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return builder.create();
    }
}
