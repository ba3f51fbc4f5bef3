/*
 * Drives AppService directly, without an activity. Each test builds an intent from an action
 * number and extras, attaches a result receiver, and runs the intent to its end on the test thread
 * through AppHost.runService. It then drains the main looper so the posted results reach the
 * receiver. Finally it checks the whole sequence of result codes and the error value in the last
 * result bundle. Network loss is simulated through the shadow ConnectivityManager, and server
 * answers through a FixedAnswerServer opened around each run.
 */
package com.eltanix.perfectum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.eltanix.perfectum.receivers.AppResultReceiver;
import com.eltanix.perfectum.services.AppService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * AppService's error paths, and how it turns the server's statuses into errors.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {

    /**
     * Holds every result code in delivery order, so assertEnds fails on any extra, missing or
     * reordered callback; tests that run more than once clear it between runs.
     */
    private final List<Integer> mCodes = new ArrayList<>();
    /**
     * Only the latest bundle is kept, so error() reads the error of the last result delivered, and
     * is null until the first one arrives.
     */
    private Bundle mLast;

    @Before
    public void setUp() throws Exception {
        // Reset first, so that PreferenceManager.getInstance in onboarded builds over this test's
        // application rather than one left from an earlier test.
        AppHost.resetSingletons();
        AppHost.onboarded("ru").loadLocale();
    }

    private void run(int action, Intent extras) {
        // The receiver's Handler is on the main looper, so results are posted there and arrive
        // only when that looper is idled after the run.
        AppResultReceiver receiver = new AppResultReceiver(new Handler(Looper.getMainLooper()));
        receiver.setReceiver(new AppResultReceiver.Receiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                mCodes.add(resultCode);
                mLast = resultData;
            }

            @Override
            public void actionsWithResult(int resultCode, Bundle resultData) {
            }
        });
        // Extras go in first, so the receiver and action keys put after them win over any
        // same-named keys in the extras.
        Intent intent = new Intent(AppHost.app(), AppService.class).putExtras(extras)
                .putExtra("com.eltanix.perfectum.result.receiver", receiver)
                .putExtra("service_action", action);
        AppHost.runService(intent);
        // Without this idle, the posted results would never reach the receiver, and mCodes would
        // stay empty.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertEnds(Integer... codes) {
        assertEquals(Arrays.asList(codes), mCodes);
    }

    /**
     * Bundle.getInt gives 0 when the key is absent.
     */
    private int error() {
        return mLast.getInt("com.eltanix.perfectum.result.receiver.error");
    }

    @Test
    public void offlineEndsAtOnceWithError11() {
        ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the run ends with a single result code and no second one.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        run(333, new Intent());
        assertEnds(11200);
        assertEquals(11, error());
    }

    @Test
    public void aMissingArgumentEndsWithError12() {
        // An intent with no extras at all, which still yields two result codes before the error.
        run(222, new Intent());
        assertEnds(10110, 10210);
        assertEquals(12, error());
    }

    @Test
    public void anUnreadableOrFailedAnswerEndsWithError13() throws Exception {
        // The server is closed when the try block ends, before the assertions run.
        try (FixedAnswerServer server = new FixedAnswerServer("Service Unavailable")) {
            run(444, new Intent().putExtra("arg_tariff_id", 2));
        }
        assertEnds(11110, 11210);
        assertEquals(13, error());

        // Cleared so that the second run's codes are compared alone.
        mCodes.clear();
        try (FixedAnswerServer server = new FixedAnswerServer("<response><pocket><id>1</id><name>100 SMS</name></pocket></response>")) {
            run(1100, new Intent());
        }
        assertEnds(19100, 19200);
        assertEquals(13, error());
    }

    @Test
    public void aStatusOnlyAnswerForTheNextPageOfFreeNumbersIsItsError() throws Exception {
        try (FixedAnswerServer server = new FixedAnswerServer("<response><status_code>6</status_code></response>")) {
            run(999, new Intent());
        }
        assertEnds(17400, 17500);
        assertEquals(6, error());
    }

    @Test
    public void signInStatus16IsTheIndividualsOnlyError17() throws Exception {
        try (FixedAnswerServer server = new FixedAnswerServer("<response><status_code>16</status_code><id>0</id></response>")) {
            run(1200, new Intent().putExtra("arg_phone_number", "901234567"));
            assertEnds(20100, 20200);
            assertEquals(17, error());
        }
    }

    @Test
    public void anActivationWithoutImsiIsError16() throws Exception {
        try (FixedAnswerServer server = new FixedAnswerServer("<response><status_code>0</status_code><imsi></imsi></response>")) {
            run(1600, new Intent());
        }
        assertEnds(24100, 24200);
        assertEquals(16, error());
    }

    @Test
    public void balanceStatus19Or20StopsTheBalanceWithThatError() throws Exception {
        // Runs once per status, clearing mCodes first each time.
        for (int status : new int[]{19, 20}) {
            mCodes.clear();
            try (FixedAnswerServer server = new FixedAnswerServer("<response><status_code>" + status + "</status_code></response>")) {
                run(777, new Intent());
                // Checked inside the try while the server is still open: the run made exactly one
                // request.
                assertEquals(1, server.mRequests.size());
            }
            assertEnds(15100, 15200);
            assertEquals(status, error());
        }
    }
}
