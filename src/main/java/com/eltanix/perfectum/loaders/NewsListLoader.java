/*
 * Loads all news rows for the current locale newest first by sorting on news_date descending, from
 * the table named news_ plus the locale code.
 */
package com.eltanix.perfectum.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.eltanix.perfectum.manager.DataBaseManager;
import com.eltanix.perfectum.manager.PreferenceManager;

public class NewsListLoader extends CursorLoader {
    public NewsListLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        String lang = PreferenceManager.getInstance(getContext()).getLocale();
        DataBaseManager dbManager = DataBaseManager.getInstance(getContext());
        return dbManager.getAllRows("news_" + lang,
                "news_date", "DESC");
    }
}
