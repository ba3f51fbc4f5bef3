/*
 * Shows long toasts to the user, either from a string resource or from a message chosen by an int
 * code read out of a result Bundle. showToastError reads the RECEIVER_ERROR key and
 * showToastStatusCode reads ARGUMENT_STATUS_CODE. Both fall back to -1 when the key is absent,
 * which lands in their default branch. The two methods map codes 19 and 20 to the same strings, so
 * changing one mapping without the other makes the same code read differently depending on which
 * key carried it.
 */
package com.eltanix.perfectum.utils;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.eltanix.perfectum.IResultCodes;
import com.eltanix.perfectum.R;

public class ToastUtils {

    /**
     * Resolves the id through the given context, so it must be a string resource id.
     */
    public static void showToast(Context context, int resStrId) {
        Toast.makeText(context, context.getString(resStrId), Toast.LENGTH_LONG).show();
    }

    /**
     * resultData must not be null, because it is read before anything else is done.
     */
    public static void showToastError(Context context, Bundle resultData) {
        String errorMessage;

        // The -1 default means a Bundle without this key shows the generic fallback message. Case
        // labels must be distinct, so an IResultCodes constant equal to 19 or 20 would stop this
        // switch compiling.
        int errorCode = resultData.getInt(IResultCodes.RECEIVER_ERROR, -1);

        switch (errorCode) {
            case IResultCodes.ERROR_NO_INTERNET_ACCESS:
                errorMessage = context.getString(R.string.error_value_no_internet_access);
                break;
            // The literal codes 20 and 19 reuse the same strings as status codes 20 and 19 in
            // showToastStatusCode.
            case 20:
                errorMessage = context.getString(R.string.error_service_unavailable);
                break;
            case IResultCodes.ERROR_INSERT_DB:
                errorMessage = context.getString(R.string.error_value_insert_in_db);
                break;
            case IResultCodes.ERROR_AUTH_INDIVIDUAL_ONLY:
                errorMessage = context.getString(R.string.error_value_individual_only);
                break;
            case 19:
                errorMessage = context.getString(R.string.error_service_unavailable_8);
                break;
            default:
                errorMessage = context.getString(R.string.error_value_api_value_null);
                break;
        }

        // Every branch assigns errorMessage, and the compiler requires that before this use, so a
        // new case must assign it too.
        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
    }

    public static void showToastStatusCode(Context context, Bundle resultData) {
        String errorMessage;

        // Code 0 is the only success path. Every other value, including the -1 fallback for a
        // missing key, yields an error string.
        int errorCode = resultData.getInt(IResultCodes.ARGUMENT_STATUS_CODE, -1);

        switch (errorCode) {
            case 0:
                // getString gives null when the begin date is absent, and String.format then
                // prints the word null wherever the resource places this argument.
                String beginDate = resultData.getString(IResultCodes.ARGUMENT_BEGIN_DATE);
                errorMessage = String.format(context.getString(R.string.status_code_success),
                        beginDate);
                break;
            case 1:
                errorMessage = context.getString(R.string.error_value_system_error);
                break;
            case 2:
                errorMessage = context.getString(R.string.error_value_wrong_imsi);
                break;
            case 3:
                errorMessage = context.getString(R.string.error_value_tariff_closed);
                break;
            case 4:
                errorMessage = context.getString(R.string.error_value_payment_was_not_made);
                break;
            case 5:
                errorMessage = context.getString(R.string.error_value_bad_balance);
                break;
            case 6:
                errorMessage = context.getString(R.string.error_value_wrong_params);
                break;
            case 7:
                errorMessage = context
                        .getString(R.string.error_value_cannot_bee_two_active_packets);
                break;
            case 8:
                errorMessage = context
                        .getString(R.string.error_value_service_cannot_enabled_in_app);
                break;
            case 9:
                errorMessage = context.getString(R.string.error_value_service_info);
                break;
            case 10:
                errorMessage = context.getString(R.string.error_value_cannot_active_or_not_cmd);
                break;
            case 11:
                errorMessage = context.getString(R.string.error_wrong_number);
                break;
            case 12:
                errorMessage = context.getString(R.string.error_service_cannot_setup);
                break;
            case 13:
                errorMessage = context.getString(R.string.error_timeout_auth_code);
                break;
            case 14:
                errorMessage = context.getString(R.string.error_app_used_on_other_devices);
                break;
            case 15:
                errorMessage = context.getString(R.string.error_app_try_later);
                break;
            // Code 16 shows the same message as ERROR_AUTH_INDIVIDUAL_ONLY in showToastError.
            case 16:
                errorMessage = context.getString(R.string.error_value_individual_only);
                break;
            case 17:
                errorMessage = context
                        .getString(R.string.error_service_cannot_setup_often_month);
                break;
            case 18:
                errorMessage = context.getString(R.string.error_code_18);
                break;
            case 19:
                errorMessage = context.getString(R.string.error_service_unavailable_8);
                break;
            case 20:
                errorMessage = context.getString(R.string.error_service_unavailable);
                break;
            // Any code outside 0 to 20, such as -1 from a missing key, gets this catch-all string,
            // which differs from the fallback in showToastError.
            default:
                errorMessage = context.getString(R.string.error_wtf);
        }

        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
    }
}
