/*
 * Binds news rows from a cursor to list rows. newView inflates the row layout whenever the list
 * needs a new view, and bindView fills that view's three texts from the cursor's current row, so
 * recycled views only get new text and are not inflated again.
 */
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
 * Forms the news list: title, date and announce of each row of a news_ table.
 */
public class NewsCursorAdapter extends CursorAdapter {

    public NewsCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_news, parent, false);
    }

    /**
     * The columns are looked up by name on every bind; getColumnIndex gives -1 for a column the
     * cursor lacks, so the query behind this adapter must select news_title, news_date and
     * news_announce.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.text_news_title))
                .setText(cursor.getString(cursor.getColumnIndex("news_title")));
        ((TextView) view.findViewById(R.id.text_news_date))
                .setText(cursor.getString(cursor.getColumnIndex("news_date")));
        ((TextView) view.findViewById(R.id.text_news_announce))
                .setText(cursor.getString(cursor.getColumnIndex("news_announce")));
    }
}
