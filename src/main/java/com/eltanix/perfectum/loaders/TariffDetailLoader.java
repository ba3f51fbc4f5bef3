/*
 * Loads one of five parts of a tariff's detail for the tariff id given at construction. The loader
 * id chooses between the tariff row itself, its voice, preferential-limit and mobile-internet
 * rows, and its titles. Every table name ends in the current locale code, and an id matching no
 * case yields a null cursor.
 */
package com.eltanix.perfectum.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.eltanix.perfectum.fragments.TariffDetailFragment;
import com.eltanix.perfectum.manager.DataBaseManager;
import com.eltanix.perfectum.manager.PreferenceManager;

public class TariffDetailLoader extends CursorLoader {

    /**
     * Matched against TariffDetailFragment's loader constants to pick the branch.
     */
    private int mLoaderId;
    /**
     * Read by every branch, either as a row key or as the filter for the tariff's related rows.
     */
    private int mTariffId;

    public TariffDetailLoader(Context context, int id, int tariffId) {
        super(context);
        mLoaderId = id;
        mTariffId = tariffId;
    }

    @Override
    public Cursor loadInBackground() {
        String lang = PreferenceManager.getInstance(getContext()).getLocale();
        DataBaseManager dbManager = DataBaseManager.getInstance(getContext());
        Cursor cursor = null;
        switch (mLoaderId) {
            case TariffDetailFragment.LOADER_ID_TARIFF_INFO:
                cursor = dbManager.getRow("tariffs_" + lang, mTariffId);
                break;
            case TariffDetailFragment.LOADER_ID_TARIFF_VOICE:
                // The voice, limit and internet branches share getAllTariffRows and differ only in
                // the table prefix.
                cursor = dbManager.getAllTariffRows("tariff_voices_" + lang, mTariffId);
                break;
            case TariffDetailFragment.LOADER_ID_TARIFF_PREFERENTIAL_LIMIT:
                cursor = dbManager.getAllTariffRows("tariff_preferential_limit_" + lang, mTariffId);
                break;
            case TariffDetailFragment.LOADER_ID_TARIFF_MOBILE_INTERNET:
                cursor = dbManager.getAllTariffRows("tariff_mobile_internet_" + lang, mTariffId);
                break;
            case TariffDetailFragment.LOADER_ID_TARIFF_TITLES:
                // Titles are filtered with an explicit clause instead, binding the id as text (7
                // becomes "7"); the null sort arguments leave ordering to the manager.
                cursor = dbManager.getAllRows("tariff_titles_" + lang,
                        "tariff = ?",
                        new String[]{String.valueOf(mTariffId)}, null, null);
                break;
        }
        return cursor;
    }
}
