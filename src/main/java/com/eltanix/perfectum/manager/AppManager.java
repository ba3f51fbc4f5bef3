/*
 * Moves the expand/collapse indicator of an ExpandableListView to the right edge of the screen,
 * through one shared instance that holds the application context. indicatorRightSide reads the
 * display width in pixels, converts fixed dip offsets into pixels for this screen's density, and
 * sets the indicator bounds from both.
 */
package com.eltanix.perfectum.manager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ExpandableListView;

public class AppManager {
	
    private static AppManager sInstance;

    private final Context mContext;

    private AppManager(final Context pContext){
    	// Holding the application context means the shared instance keeps no reference to the
    	// Activity or View context the caller passed in.
    	mContext = pContext.getApplicationContext();
    }

    public static AppManager getInstance(final Context pContext){
        // Only the first call's context is used; contexts passed on later calls are ignored.
        if(sInstance == null){
            sInstance = new AppManager(pContext);
        }
        return sInstance;
    }
	
	public void indicatorRightSide(ExpandableListView listView) {
        // Get display width
        int width = getScreenWidth();

        // Set the indicator bounds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The indicator spans from 50 dip to 10 dip before the right edge: width 1080 at
            // density 3 gives 1080-150=930 to 1080-30=1050. The relative variant, from API 18,
            // takes the bounds as start and end.
            listView.setIndicatorBoundsRelative(width - getPixelFromDips(50),
                    width - getPixelFromDips(10));
        } else {
            listView.setIndicatorBounds(width - getPixelFromDips(50),
                    width - getPixelFromDips(10));
        }
    }
	
	private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // getMetrics fills the empty metrics object from the default display.
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
    
    /**
     * Converts dips to pixel.
     *
     * @param dps The value in dips
     * @return The pixels.
     */
    private int getPixelFromDips(float dps) {
        // Get resources
        Resources r = mContext.getResources();

        // Screen density scale factor
        float px = r.getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dip at density 0.75 is
        // 7.5, plus 0.5 is 8.0, giving 8 rather than 7.
        return (int) (dps * px + 0.5f);
    }
}
