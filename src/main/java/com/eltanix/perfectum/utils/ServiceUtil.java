/*
 * Tells whether a service of a given class is running by comparing its class name with each entry
 * that ActivityManager lists as running.
 */
package com.eltanix.perfectum.utils;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceUtil {

    /**
     * Whether a service of this class is running, as ActivityManager reports it.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on the list; the first name that matches returns true, and
        // no match returns false.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
