/*
 * Loads the current locale's services table through getAllRowsGroup. service_category_name is
 * passed as both the grouping column and the ascending sort column, so categories come back in
 * name order.
 */
package com.eltanix.perfectum.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.eltanix.perfectum.manager.DataBaseManager;
import com.eltanix.perfectum.manager.PreferenceManager;

public class ServiceGroupLoader extends CursorLoader {
    public ServiceGroupLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        String lang = PreferenceManager.getInstance(getContext()).getLocale();
        DataBaseManager dbManager = DataBaseManager.getInstance(getContext());
        return dbManager.getAllRowsGroup("services_" + lang,
                "service_category_name", "service_category_name", "ASC");
    }
}
