package com.eltanix.perfectum.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltanix.perfectum.R;

/**
 * Forms a list of packets, internet or SMS: a name line and a price line a row. Subclasses format
 * both from their own columns.
 */
public abstract class PacketsCursorAdapter extends CursorAdapter {

    public PacketsCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_packet, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.text_packet_name)).setText(getName(context, cursor));
        ((TextView) view.findViewById(R.id.text_packet_price)).setText(getPrice(context, cursor));
    }

    protected abstract String getName(Context context, Cursor cursor);

    protected abstract String getPrice(Context context, Cursor cursor);
}
