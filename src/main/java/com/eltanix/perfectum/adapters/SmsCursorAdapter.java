/*
 * Supplies PacketsCursorAdapter with the display name and price of each sms packet row; the name
 * text is built from the sms_packet_limit_quantity column, not a name column, and each value is
 * inserted into its format resource.
 */
package com.eltanix.perfectum.adapters;

import android.content.Context;
import android.database.Cursor;

import com.eltanix.perfectum.R;

/**
 * Forms list for available sms packets.
 * Fields should be bind from cursor.
 *
 * @see PacketsCursorAdapter
 *
 */

public class SmsCursorAdapter extends PacketsCursorAdapter {

    public SmsCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    protected String getName(Context context, Cursor cursor) {
        // Read as a string, so String.format receives the stored value unchanged as its argument.
        String name = cursor
                .getString(cursor.getColumnIndex("sms_packet_limit_quantity"));

        return String.format(context.getString(R.string.value_list_item_packet_sms), name);
    }

    @Override
    protected String getPrice(Context context, Cursor cursor) {
        String price = cursor
                .getString(cursor.getColumnIndex("sms_packet_price"));

        return String.format(context.getString(R.string.value_list_item_packet_price), price);
    }
}
