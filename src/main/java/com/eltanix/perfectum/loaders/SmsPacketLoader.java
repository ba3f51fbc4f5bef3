/*
 * Loads every SMS packet row for the current locale, ordered by _id ascending, from the table
 * named sms_packets_ plus the locale code.
 */
package com.eltanix.perfectum.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.eltanix.perfectum.manager.DataBaseManager;
import com.eltanix.perfectum.manager.PreferenceManager;

public class SmsPacketLoader extends CursorLoader {
    public SmsPacketLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        String lang = PreferenceManager.getInstance(getContext()).getLocale();
        DataBaseManager dbManager = DataBaseManager.getInstance(getContext());
        return dbManager.getAllRows("sms_packets_" + lang,
                "_id", "ASC");
    }
}
