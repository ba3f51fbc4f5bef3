/*
 * Loads every internet packet row for the current locale, ordered by _id ascending. The table is
 * the fixed prefix plus the locale code, so switching language reads a different table on the next
 * load.
 */
package com.eltanix.perfectum.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.eltanix.perfectum.manager.DataBaseManager;
import com.eltanix.perfectum.manager.PreferenceManager;

public class InternetPacketLoader extends CursorLoader {
    public InternetPacketLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        String lang = PreferenceManager.getInstance(getContext()).getLocale();
        DataBaseManager dbManager = DataBaseManager.getInstance(getContext());
        return dbManager.getAllRows("internet_packets_" + lang,
                "_id", "ASC");
    }
}
