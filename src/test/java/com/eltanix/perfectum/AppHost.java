package com.eltanix.perfectum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eltanix.perfectum.manager.AppManager;
import com.eltanix.perfectum.manager.DataBaseManager;
import com.eltanix.perfectum.manager.NetworkManager;
import com.eltanix.perfectum.manager.PreferenceManager;
import com.eltanix.perfectum.services.AppService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.OperatorServer;

/**
 * Plays the host's part for the app under Robolectric: runs the AppService intents the app starts
 * (the way IntentService would, one after another), lets loaders and posted work finish, and starts
 * the operator server stand-in from stubs/ with the JVM's proxy setting pointed at it.
 */
public final class AppHost {

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The managers are process-wide singletons: each test gets them anew over its own application.
     */
    public static void resetSingletons() throws Exception {
        for (Class<?> manager : new Class<?>[]{PreferenceManager.class, DataBaseManager.class,
                NetworkManager.class, AppManager.class}) {
            for (Field field : manager.getDeclaredFields()) {
                if (field.getType() == manager) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * A fresh operator server on a free loopback port, with the app's requests going to it.
     */
    public static OperatorServer startServer() throws Exception {
        OperatorServer server = new OperatorServer(new File("stubs/operator-data.xml"), 0);
        useProxy(server.getPort());
        return server;
    }

    public static void useProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * Stored state of an install that went through the language, agreement and instruction.
     */
    public static PreferenceManager onboarded(String lang) {
        PreferenceManager preferences = PreferenceManager.getInstance(app());
        preferences.saveLocale(lang);
        preferences.setAgreement(true);
        preferences.setHideInstruction(true);
        return preferences;
    }

    /**
     * Stored state of a subscriber signed in on this phone.
     */
    public static PreferenceManager signedIn(String phone, String imsi) {
        PreferenceManager preferences = onboarded("ru");
        preferences.setPhoneNumber(phone);
        preferences.setIMSI(imsi);
        preferences.setAuthCode(1234);
        preferences.setNumberEntered(true);
        preferences.saveAuthorizeStatus(true);
        preferences.setEnterLike("user");
        return preferences;
    }

    /**
     * Runs one AppService intent to its end on this thread.
     */
    public static void runService(Intent intent) {
        try {
            AppService service = Robolectric.buildService(AppService.class, intent).create().get();
            Method onHandleIntent = AppService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            onHandleIntent.invoke(service, intent);
            service.onDestroy();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Takes the AppService intents started so far without running them.
     */
    public static List<Intent> takeServices() {
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            intents.add(intent);
        }
        return intents;
    }

    /**
     * Runs the main looper, the loaders and every AppService intent started meanwhile until the app
     * waits for the user.
     */
    public static void settle() {
        settle(true);
    }

    /**
     * As settle, but with runServices false the AppService intents stay queued, as while the
     * server has not answered yet; a later settle runs them in order.
     */
    public static void settle(boolean runServices) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 3) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the app did not settle");
            }
            looper.idle();
            // As on a device, where the service waits on the network, local loads finish first.
            if (!loadersIdle() || !looper.isIdle()) {
                sleep(5);
                quiet = 0;
                continue;
            }
            Intent service = runServices ? shadowOf(app()).getNextStartedService() : null;
            if (service != null) {
                runService(service);
                quiet = 0;
            } else {
                quiet++;
                sleep(10);
            }
        }
    }

    /**
     * Lets delayed work come due (the splash screen's 3.5 s), then settles.
     */
    public static void settleAfter(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    /**
     * Starts the activity the app started last, the way the system would.
     */
    public static <T extends Activity> T startNext(Class<T> expected) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected a start of " + expected.getSimpleName() + ", got " + intent);
        }
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Ends the activity the way the system ends a process in the background, then starts it again
     * from the state it saved, which goes through a Parcel as on a device.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> restoreInNewProcess(ActivityController<T> controller) throws Exception {
        Class<T> type = (Class<T>) controller.get().getClass();
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state).destroy();
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(AppHost.class.getClassLoader());
        parcel.recycle();
        resetSingletons();
        ActivityController<T> restarted = Robolectric.buildActivity(type, controller.getIntent()).setup(restored);
        animate(restarted.get());
        return restarted;
    }

    public static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    /**
     * Lays the activity's views out on a phone-sized screen, so lists make their rows.
     */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Plays a second of frames (layout and draw), so animations such as the drawer's closing end.
     */
    public static void animate(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout(activity);
            activity.getWindow().getDecorView().draw(canvas);
        }
        settle();
    }

    /**
     * The texts of the visible rows of a list, header and footer views left out.
     */
    public static List<String> rowTexts(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getFirstVisiblePosition() + i;
            if (position >= list.getHeaderViewsCount() && position < list.getCount() - list.getFooterViewsCount()) {
                rows.add(String.join(" | ", visibleTexts(list.getChildAt(i))));
            }
        }
        return rows;
    }

    /**
     * The texts of the visible TextViews (and so Buttons) under view, in layout order.
     */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * The first view of that type under view, depth first.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String string(int resId, Object... args) {
        return app().getString(resId, args);
    }

    private static boolean loadersIdle() {
        try {
            Field field = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
            ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
            return executor.getActiveCount() == 0 && executor.getQueue().isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
