package com.eltanix.perfectum.adapters;

import android.content.Context;
import android.database.Cursor;

/**
 * <p>
 *     A <code>CursorAdapter</code> implementation to fetch and bind data from database and show in a list.
 * </p>
 * <p>
 *     Fetches and binds data from <code>tariff_icon</code> and <code>tariff_name</code> columns.
 * </p>
 * @see TariffServiceCursorAdapter
 *
 */
public class TariffCursorAdapter extends TariffServiceCursorAdapter {
    /**
     * @param context The context used while inflating the layout
     * @param c The cursor from which to get the data.
     * @param flags Flags used to determine the behavior of the adapter.
     */
    public TariffCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    protected String getIcon(Cursor cursor) {
        // Column names must match the projection of the cursor given to this adapter. The parent
        // uses these values to bind each row.
        return getCursorString(cursor, "tariff_icon");
    }

    @Override
    protected String getTitle(Cursor cursor) {
        // This supplies the row title, read from tariff_name.
        return getCursorString(cursor, "tariff_name");
    }
}
