package com.eltanix.perfectum.receivers;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries AppService's results to the screen that is attached at the time. With no receiver
 * attached, a result is dropped.
 */
public class AppResultReceiver extends ResultReceiver {

    private Receiver mReceiver;

    /**
     * Results are delivered on the handler's thread.
     */
    public AppResultReceiver(Handler handler) {
        super(handler);
    }

    /**
     * Null detaches the current receiver.
     */
    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }

    /**
     * Implemented by the screens that start AppService.
     */
    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);

        void actionsWithResult(int resultCode, Bundle resultData);
    }
}
