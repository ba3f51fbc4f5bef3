package com.eltanix.perfectum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.OperatorServer;

/**
 * The app's start here (see the README): launches the manifest's launcher activity under
 * Robolectric with the operator server stand-in from stubs/, plays the host's part, and prints the
 * title and the visible texts of each screen it reaches, ending at the first that waits for a tap.
 * Left out of the test run; run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.resetSingletons();
        OperatorServer server = AppHost.startServer();
        try {
            Intent launch = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
            Activity activity = build(launch);
            String screen = "";
            while (true) {
                AppHost.settle();
                String now = screen(activity);
                if (now.equals(screen)) {
                    break;
                }
                screen = now;
                print(activity);
                AppHost.settleAfter(Duration.ofSeconds(5));
                Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
                if (next != null) {
                    activity = build(next);
                    screen = "";
                }
            }
            System.out.println("== waits for a tap");
        } finally {
            server.stop();
        }
    }

    private static Activity build(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String screen(Activity activity) {
        Fragment fragment = activity instanceof FragmentActivity ? AppHost.content((FragmentActivity) activity) : null;
        return activity.getClass().getSimpleName() + (fragment == null ? "" : " / " + fragment.getClass().getSimpleName());
    }

    private static void print(Activity activity) {
        AppHost.layout(activity);
        System.out.println("== " + screen(activity) + ": " + activity.getTitle());
        for (String text : AppHost.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
    }
}
