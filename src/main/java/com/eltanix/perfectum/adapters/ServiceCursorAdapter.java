package com.eltanix.perfectum.adapters;

import android.content.Context;
import android.database.Cursor;

/**
 * <p>
 *     A <code>CursorAdapter</code> implementation to fetch and bind data from database and show in a list.
 * </p>
 * <p>
 *     Fetches and binds data from <code>service_icon</code> and <code>service_name</code> columns.
 * </p>
 * @see TariffServiceCursorAdapter
 *
 */
public class ServiceCursorAdapter extends TariffServiceCursorAdapter {
    /**
     * @param context The context used while inflating the layout
     * @param c The cursor from which to get the data.
     * @param flags Flags used to determine the behavior of the adapter.
     */
    public ServiceCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    protected String getIcon(Cursor cursor) {
        // Column names must match the projection of the cursor given to this adapter. The parent
        // uses these values to bind each row.
        return getCursorString(cursor, "service_icon");
    }

    @Override
    protected String getTitle(Cursor cursor) {
        // This supplies the row title, read from service_name.
        return getCursorString(cursor, "service_name");
    }
}
