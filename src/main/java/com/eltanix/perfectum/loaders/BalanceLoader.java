/*
 * Loads one of five balance-screen cursors on the loader's worker thread. The loader id given at
 * construction picks which one, and the current locale from the preference manager picks the
 * table. Each table name is a fixed prefix plus the locale code, so every language has its own
 * copy.
 */
package com.eltanix.perfectum.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.eltanix.perfectum.fragments.BalanceFragment;
import com.eltanix.perfectum.manager.DataBaseManager;
import com.eltanix.perfectum.manager.PreferenceManager;

public class BalanceLoader extends CursorLoader {

    /**
     * Picks the branch in loadInBackground and is matched against BalanceFragment's loader
     * constants.
     */
    private int mLoaderId;

    public BalanceLoader(Context context, int id) {
        super(context);
        mLoaderId = id;
    }

    @Override
    public Cursor loadInBackground() {
        String lang = PreferenceManager.getInstance(getContext()).getLocale();
        DataBaseManager dbManager = DataBaseManager.getInstance(getContext());
        Cursor cursor = null;
        switch (mLoaderId) {
            case BalanceFragment.LOADER_BALANCE:
                cursor = dbManager.getRow("balance_" + lang);
                break;
            case BalanceFragment.LOADER_LAST_CALL_INFO:
                cursor = dbManager.getRow("last_call_info_" + lang);
                break;
            case BalanceFragment.LOADER_LAST_PAY_INFO:
                cursor = dbManager.getRow("last_pay_info_" + lang);
                break;
            case BalanceFragment.LOADER_CHARGES:
                cursor = dbManager.getAllRows("charges_" + lang, null, null);
                break;
            case BalanceFragment.LOADER_LIMITS:
                cursor = dbManager.getAllRows("limits_" + lang, null, null);
        }
        // An id matching none of the five cases leaves the cursor null, and that null is the
        // loader's result.
        return cursor;
    }
}
