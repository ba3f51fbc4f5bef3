/*
 * Turns each row of a category cursor into a list row with a single text. The base class inflates
 * and binds, and the subclass only supplies the value through getCategory, which can read a column
 * by name with getCursorString.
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
 * Forms a list of categories, one row a category, for tariffs and services alike. Subclasses tell
 * which column holds the category.
 */
public abstract class TariffServiceGroupCursorAdapter extends CursorAdapter {

    public TariffServiceGroupCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list adds the row to itself.
        return LayoutInflater.from(context).inflate(R.layout.list_item_group, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.text_group_category)).setText(getCategory(cursor));
    }

    /**
     * The index is looked up by name on each call, and getColumnIndex gives -1 for a missing
     * column, so the subclass's column must be in the query.
     */
    protected String getCursorString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    protected abstract String getCategory(Cursor cursor);
}
