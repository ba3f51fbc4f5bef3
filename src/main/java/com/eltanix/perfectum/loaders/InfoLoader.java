/*
 * Loads the single info row whose name matches the one given at construction and whose language
 * matches the current locale, from the TABLE_INFO table declared in ITablesColumns.
 */
package com.eltanix.perfectum.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.eltanix.perfectum.ITablesColumns;
import com.eltanix.perfectum.manager.DataBaseManager;
import com.eltanix.perfectum.manager.PreferenceManager;

public class InfoLoader extends CursorLoader implements ITablesColumns {

    private String mName;

    public InfoLoader(Context context, String name) {
        super(context);
        mName = name;
    }

    @Override
    public Cursor loadInBackground() {
        String lang = PreferenceManager.getInstance(getContext()).getLocale();
        DataBaseManager dbManager = DataBaseManager.getInstance(getContext());
        // The two placeholders are bound from args in order: the name fills info_name and the
        // locale fills info_lang.
        String query = "info_name = ? and info_lang = ?";
        String[] args = {mName, lang};
        return dbManager.getRow(TABLE_INFO, query, args);
    }
}
