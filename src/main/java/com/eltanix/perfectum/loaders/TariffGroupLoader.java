/*
 * Loads the current locale's tariffs table through getAllRowsGroup. tariff_category_id is passed
 * as both the grouping column and the ascending sort column, so categories come back in id order.
 */
package com.eltanix.perfectum.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.eltanix.perfectum.manager.DataBaseManager;
import com.eltanix.perfectum.manager.PreferenceManager;

public class TariffGroupLoader extends CursorLoader {
    public TariffGroupLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        String lang = PreferenceManager.getInstance(getContext()).getLocale();
        DataBaseManager dbManager = DataBaseManager.getInstance(getContext());
        return dbManager.getAllRowsGroup("tariffs_" + lang,
                "tariff_category_id", "tariff_category_id", "ASC");
    }
}
