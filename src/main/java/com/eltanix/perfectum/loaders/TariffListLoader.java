/*
 * Loads the tariffs of the one category named at construction from the current locale's tariffs
 * table.
 */
package com.eltanix.perfectum.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.eltanix.perfectum.manager.DataBaseManager;
import com.eltanix.perfectum.manager.PreferenceManager;

public class TariffListLoader extends CursorLoader {

    private String mCategory;

    public TariffListLoader(Context context, String category) {
        super(context);
        mCategory = category;
    }

    @Override
    public Cursor loadInBackground() {
        String lang = PreferenceManager.getInstance(getContext()).getLocale();
        DataBaseManager dbManager = DataBaseManager.getInstance(getContext());
        String where = "tariff_category_name = ?";
        String[] args = {mCategory};
        // The category is bound to the placeholder, and rows are sorted alphabetically by
        // tariff_name, unlike the services list, which sorts by _id.
        return dbManager.getAllRows("tariffs_" + lang, where, args, "tariff_name", "ASC");
    }
}
