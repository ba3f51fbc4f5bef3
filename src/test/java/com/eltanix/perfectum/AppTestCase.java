package com.eltanix.perfectum;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.OperatorServer;

/**
 * Each test gets fresh managers and its own operator server stand-in, which the app reaches through
 * the proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected OperatorServer mServer;
    private final List<Throwable> mCrashes = new CopyOnWriteArrayList<>();

    @Before
    public void startHost() throws Exception {
        AppHost.resetSingletons();
        mServer = AppHost.startServer();
        // A crash on one of the app's own threads (a loader, say) ends the app on a device.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> mCrashes.add(e));
    }

    @After
    public void stopHost() {
        mServer.stop();
        Thread.setDefaultUncaughtExceptionHandler(null);
        if (!mCrashes.isEmpty()) {
            throw new AssertionError("the app crashed on a background thread", mCrashes.get(0));
        }
    }
}
