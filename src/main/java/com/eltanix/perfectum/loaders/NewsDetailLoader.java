/*
 * Loads one news item, by the id given at construction, from the current locale's news table,
 * named news_ followed by the locale code.
 */
package com.eltanix.perfectum.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.eltanix.perfectum.manager.DataBaseManager;
import com.eltanix.perfectum.manager.PreferenceManager;

public class NewsDetailLoader extends CursorLoader {

    /**
     * Passed unchanged to getRow as the key of the wanted row.
     */
    private int mNewsId;

    public NewsDetailLoader(Context context, int id) {
        super(context);
        mNewsId = id;
    }

    @Override
    public Cursor loadInBackground() {
        String lang = PreferenceManager.getInstance(getContext()).getLocale();
        DataBaseManager dbManager = DataBaseManager.getInstance(getContext());
        return dbManager.getRow("news_" + lang, mNewsId);
    }
}
