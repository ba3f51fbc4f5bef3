/*
 * Loads the services of the one category named at construction from the current locale's services
 * table, ordered by _id ascending.
 */
package com.eltanix.perfectum.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.eltanix.perfectum.manager.DataBaseManager;
import com.eltanix.perfectum.manager.PreferenceManager;

public class ServicesListLoader extends CursorLoader {

    private String mCategory;

    public ServicesListLoader(Context context, String category) {
        super(context);
        mCategory = category;
    }

    @Override
    public Cursor loadInBackground() {
        String lang = PreferenceManager.getInstance(getContext()).getLocale();
        DataBaseManager dbManager = DataBaseManager.getInstance(getContext());
        // The category is bound to the placeholder from args, so the name is matched as a value
        // and never spliced into the SQL text.
        String where = "service_category_name = ?";
        String[] args = {mCategory};
        return dbManager.getAllRows("services_" + lang, where, args,
                "_id", "ASC");
    }
}
