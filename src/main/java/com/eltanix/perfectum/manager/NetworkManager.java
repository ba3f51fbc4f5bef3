package com.eltanix.perfectum.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Network state and GET requests. Like the other managers, one instance holds the application
 * context.
 */
public class NetworkManager {

    private static NetworkManager sInstance;

    private final Context mContext;

    private NetworkManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static NetworkManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkManager(context);
        }
        return sInstance;
    }

    /**
     * Whether the device has a connected network.
     */
    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Requests the url with GET and returns the body of its answer. An error status, or a failed
     * request, gives null.
     */
    public InputStream getInputStream(String url) {
        try {
            return new URL(url).openConnection().getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
