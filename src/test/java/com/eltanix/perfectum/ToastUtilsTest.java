/*
 * Calls ToastUtils with Bundles of error codes and server status codes and reads the last shown
 * toast through ShadowToast, comparing it with the expected string resource. Each loop passes the
 * code as the assertion message, so a failure names the code whose text was wrong.
 */
package com.eltanix.perfectum;

import static com.eltanix.perfectum.AppHost.string;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.eltanix.perfectum.utils.ToastUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The messages for AppService's error codes and for the server's status codes.
 */
@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    private static Bundle bundle(String key, int code) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, code);
        return bundle;
    }

    @Test
    public void errorCodesMapToTheirMessagesAndAnyOtherToTheUnreadableAnswer() {
        // Pairs of code and expected message; 16 and -1 are not explicit cases and must fall back
        // to the api_value_null text.
        int[][] codes = {{11, R.string.error_value_no_internet_access}, {13, R.string.error_value_api_value_null},
                {14, R.string.error_value_insert_in_db}, {17, R.string.error_value_individual_only},
                {19, R.string.error_service_unavailable_8}, {20, R.string.error_service_unavailable},
                {16, R.string.error_value_api_value_null}, {-1, R.string.error_value_api_value_null}};
        for (int[] code : codes) {
            ToastUtils.showToastError(AppHost.app(), bundle("com.eltanix.perfectum.result.receiver.error", code[0]));
            assertEquals("error " + code[0], string(code[1]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void statusCodesMapToTheirMessagesAndSuccessNamesTheBeginDate() {
        // Indexed by status code, from 1 to 20; index 0 is a placeholder because success needs a
        // begin date and is tested separately below.
        int[] messages = {0, R.string.error_value_system_error, R.string.error_value_wrong_imsi,
                R.string.error_value_tariff_closed, R.string.error_value_payment_was_not_made,
                R.string.error_value_bad_balance, R.string.error_value_wrong_params,
                R.string.error_value_cannot_bee_two_active_packets, R.string.error_value_service_cannot_enabled_in_app,
                R.string.error_value_service_info, R.string.error_value_cannot_active_or_not_cmd,
                R.string.error_wrong_number, R.string.error_service_cannot_setup, R.string.error_timeout_auth_code,
                R.string.error_app_used_on_other_devices, R.string.error_app_try_later,
                R.string.error_value_individual_only, R.string.error_service_cannot_setup_often_month,
                R.string.error_code_18, R.string.error_service_unavailable_8, R.string.error_service_unavailable};
        for (int status = 1; status < messages.length; status++) {
            ToastUtils.showToastStatusCode(AppHost.app(), bundle("arg_status_code", status));
            assertEquals("status " + status, string(messages[status]), ShadowToast.getTextOfLatestToast());
        }
        // 21 is one past the table, and any unknown status must give the error_wtf text.
        ToastUtils.showToastStatusCode(AppHost.app(), bundle("arg_status_code", 21));
        assertEquals(string(R.string.error_wtf), ShadowToast.getTextOfLatestToast());

        Bundle success = bundle("arg_status_code", 0);
        // Status 0 formats the success message with the begin date from arg_begin_date.
        success.putString("arg_begin_date", "2026-12-17");
        ToastUtils.showToastStatusCode(AppHost.app(), success);
        assertEquals(string(R.string.status_code_success, "2026-12-17"), ShadowToast.getTextOfLatestToast());
    }
}
