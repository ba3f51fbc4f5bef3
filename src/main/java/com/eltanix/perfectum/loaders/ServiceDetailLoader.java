/*
 * Loads one service row, by the id given at construction, from the current locale's services
 * table, the same table the service group and service list loaders read.
 */
package com.eltanix.perfectum.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.eltanix.perfectum.manager.DataBaseManager;
import com.eltanix.perfectum.manager.PreferenceManager;

public class ServiceDetailLoader extends CursorLoader {

    /**
     * Passed unchanged to getRow as the key of the wanted row.
     */
    private int mServiceId;

    public ServiceDetailLoader(Context context, int id) {
        super(context);
        mServiceId = id;
    }

    @Override
    public Cursor loadInBackground() {
        String lang = PreferenceManager.getInstance(getContext()).getLocale();
        DataBaseManager dbManager = DataBaseManager.getInstance(getContext());
        return dbManager.getRow("services_" + lang, mServiceId);
    }
}
