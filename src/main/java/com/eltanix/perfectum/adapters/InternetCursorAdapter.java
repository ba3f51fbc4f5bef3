/*
 * Supplies PacketsCursorAdapter with the display name and price of each internet packet row,
 * reading the internet_packet_name and internet_packet_price columns and inserting each value into
 * its own format string resource.
 */
package com.eltanix.perfectum.adapters;

import android.content.Context;
import android.database.Cursor;

import com.eltanix.perfectum.R;

/**
 * Forms list for available internet packets.
 * Fields should be bind from cursor.
 *
 * @see PacketsCursorAdapter
 *
 */

public class InternetCursorAdapter extends PacketsCursorAdapter {

    public InternetCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    protected String getName(Context context, Cursor cursor) {
        // Reads from whatever row the cursor is on, so the caller must position the cursor before
        // asking for the name.
        String name = cursor
                .getString(cursor.getColumnIndex("internet_packet_name"));

        return String.format(context.getString(R.string.value_list_item_packet_internet), name);
    }

    @Override
    protected String getPrice(Context context, Cursor cursor) {
        String price = cursor
                .getString(cursor.getColumnIndex("internet_packet_price"));

        return String.format(context.getString(R.string.value_list_item_packet_price), price);
    }
}
