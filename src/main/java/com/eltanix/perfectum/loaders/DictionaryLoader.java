/*
 * Loads lookup data for the free-numbers screen in the current locale. Regions, prices and
 * footnotes come back whole, ordered by _id ascending, while prefixes are narrowed to the region
 * id passed at construction. The loader id chooses the table, and an id matching no case yields a
 * null cursor.
 */
package com.eltanix.perfectum.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.eltanix.perfectum.fragments.FreeNumbersFragment;
import com.eltanix.perfectum.manager.DataBaseManager;
import com.eltanix.perfectum.manager.PreferenceManager;

public class DictionaryLoader extends CursorLoader {

    private int mLoaderId;
    /**
     * Only the prefixes branch reads this; the initial 0 is always overwritten by the constructor.
     */
    private int mRegionId = 0;

    public DictionaryLoader(Context context, int id, int regionId) {
        super(context);
        mLoaderId = id;
        mRegionId = regionId;
    }

    @Override
    public Cursor loadInBackground() {
        // The locale is read on every load, so a language change takes effect when the loader next
        // reloads.
        String lang = PreferenceManager.getInstance(getContext()).getLocale();
        DataBaseManager dbManager = DataBaseManager.getInstance(getContext());
        Cursor cursor = null;
        switch (mLoaderId) {
            case FreeNumbersFragment.LOADER_ID_REGIONS:
                cursor = dbManager.getAllRows("dictionary_regions_" + lang,
                        "_id", "ASC");
                break;
            case FreeNumbersFragment.LOADER_ID_PREFIXES:
                cursor = dbManager.getAllRegionPrefix("dictionary_prefixes_" + lang, mRegionId);
                break;
            case FreeNumbersFragment.LOADER_ID_PRICES:
                cursor = dbManager.getAllRows("dictionary_prices_" + lang, "_id",
                        "ASC");
                break;
            case FreeNumbersFragment.LOADER_ID_FOOTNOTES:
                cursor = dbManager.getAllRows(
                        "dictionary_footnotes_" + lang, "_id", "ASC");
                break;
        }
        return cursor;
    }
}
