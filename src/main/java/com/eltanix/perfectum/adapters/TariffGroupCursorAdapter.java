package com.eltanix.perfectum.adapters;

import android.content.Context;
import android.database.Cursor;

/**
 * <p>
 *     A <code>CursorAdapter</code> implementation to fetch and bind data from database and show in a list.
 * </p>
 * <p>
 *     Fetches and binds data from <code>tariff_category_name</code> column.
 * </p>
 * @see TariffServiceGroupCursorAdapter
 *
 */
public class TariffGroupCursorAdapter extends TariffServiceGroupCursorAdapter {
    /**
     * @param context The context used while inflating the layout
     * @param c The cursor from which to get the data.
     * @param flags Flags used to determine the behavior of the adapter.
     */
    public TariffGroupCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    protected String getCategory(Cursor cursor) {
        // The column name must match the projection of the cursor given to this adapter. It
        // supplies the group header text.
        return getCursorString(cursor, "tariff_category_name");
    }
}
