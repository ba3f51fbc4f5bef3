/*
 * Base dialog for SMS and Internet package items; subclasses supply only the title. It reads the
 * package id, name, price and USSD code from the arguments and shows name and price as the
 * message. The positive button opens the dialer with the USSD code. The neutral button is added
 * only when the device is online at creation time, and it hands the id to the target fragment
 * through ButtonDialogListener. Button text is shrunk once the dialog is shown.
 */
package com.eltanix.perfectum.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.eltanix.perfectum.IResultCodes;
import com.eltanix.perfectum.R;
import com.eltanix.perfectum.manager.NetworkManager;

/**
 * Superclass for {@link SmsPackageDialogFragment} and {@link InternetPackageDialogFragment}
 */
public abstract class CustomPackageDialog extends DialogFragment {

    /**
     * This is the target fragment cast to the listener, so the caller must call setTargetFragment
     * before showing.
     */
    private ButtonDialogListener mCallbackListener;

    public static final String ARGUMENT_PACKAGE = "arg_package";
    /**
     * These keys name the string arguments read in onCreateDialog. The id is read under
     * IResultCodes.ARGUMENT_ID instead.
     */
    public static final String ARGUMENT_NAME = "arg_name";
    public static final String ARGUMENT_PRICE = "arg_price";
    public static final String ARGUMENT_USSD = "arg_ussd";
    public static final String ARGUMENT_SMS = "arg_sms";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the target fragment does not implement the listener, the exception is only
            // printed and the field stays null.
            mCallbackListener = (ButtonDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getDialogTitle());
        Bundle bundle = getArguments();
        // The id is -1 when no id argument was supplied.
        final int id = bundle.getInt(IResultCodes.ARGUMENT_ID, -1);
        final String name = bundle.getString(ARGUMENT_NAME);
        final String price = bundle.getString(ARGUMENT_PRICE);
        final String ussd = bundle.getString(ARGUMENT_USSD);

        // Name and price are formatting arguments of two string resources. The newline places them
        // on separate lines.
        String text = getString(R.string.dialog_message_limit_internet_packet, name) + "\n";
        text += getString(R.string.dialog_message_price_internet_price, price);
        builder.setMessage(text);
        builder.setPositiveButton(R.string.dialog_positive_sms_internet_packet, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the dialer prefilled with the ussd code. The user still has to place the
                // call. Encoded, the code's closing # stays part of the number.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(ussd)));
                startActivity(intent);
            }
        });
        // Connectivity is checked once, when the dialog is built. It is not checked again while
        // the dialog is open.
        if (NetworkManager.getInstance(getActivity()).isOnline()) {
            builder.setNeutralButton(R.string.dialog_neutral_setup, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mCallbackListener.setupPacket(id);
                }
            });
        }
        builder.setNegativeButton(R.string.dialog_negative_sms_internet_packet, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        final AlertDialog alertDialog = builder.create();
        // Buttons can be fetched only after the dialog is shown, so text sizes are set in onShow
        // rather than right after create.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // setTextSize(float) takes scaled pixels, so 12 means 12sp for each button.
                btnPositive.setTextSize(12);

                Button btnNeutral = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                btnNeutral.setTextSize(12);

                Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                btnNegative.setTextSize(12);
            }
        });
        return alertDialog;
    }

    protected abstract String getDialogTitle();

    /**
     * setupPacket receives the package id taken from the arguments.
     */
    public interface ButtonDialogListener {
        void setupPacket(int id);
    }
}
