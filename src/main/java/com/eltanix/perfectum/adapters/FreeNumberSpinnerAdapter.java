package com.eltanix.perfectum.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

/**
 * Forms spinner for choosing the region of free numbers.
 */

public class FreeNumberSpinnerAdapter extends BaseAdapter {
    private Cursor mCursor;// to retrieve region names

    private int mDropdown, mLayout;// sources of UIs in drop-downs and spinner bar
    private String mTextAll;  // text of "All Regions" option
    private LayoutInflater mLayoutInflater;
    private String mColumnIndex; // column name to retrieve text from cursor

    /**
     *
     * @param cursor is to retrieve text from
     * @param context is to refer to while inflating drop-down and spinner layouts
     * @param columnIndex is the name of column in cursor that holds text
     * @param textAll is the text for "All Regions" option
     * @param layout is view to be shown in spinner bar
     * @param dropdown is view to be displayed in item list
     */
    public FreeNumberSpinnerAdapter(Cursor cursor, Context context, String columnIndex, String textAll, int layout,
                              int dropdown) {
        this.mLayout = layout;
        this.mDropdown = dropdown;
        this.mCursor = cursor;
        this.mColumnIndex = columnIndex;
        this.mTextAll = textAll;

        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Changes the adapter's cursor.
     *
     * @param cursor can be null.
     */
    public void swapCursor(Cursor cursor){
        // The previous cursor is neither closed nor reported as changed. The caller owns closing
        // it and calling notifyDataSetChanged.
        this.mCursor = cursor;
    }

    /**
     * Gets the current cursor
     *
     */
    public Cursor getCursor(){
        return this.mCursor;
    }

    @Override
    public int getCount() {
        // Position 0 is always the "All" entry, so a null cursor still yields one item. A cursor
        // with 5 rows gives 6 items.
        return mCursor == null? 1 : mCursor.getCount() + 1;
    }

    @Override
    public String getItem(int position) {
        String res;

        // Position 0 never touches the cursor, so it works even when mCursor is null.
        if(position == 0) {
            res = mTextAll;
        }else {
            // Positions are shifted by one: spinner position 3 reads cursor row 2.
            mCursor.moveToPosition(position - 1);
            res = mCursor.getString(mCursor.getColumnIndex(mColumnIndex));
        }

        return res;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, including 0 for the "All" entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // If we did not get a converted view to work, inflating is needed
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mLayout, parent, false);

            vh = new ViewHolder();
            // The mLayout resource must contain a TextView with android.R.id.text1.
            vh.mText = (TextView) convertView.findViewById(android.R.id.text1);

            convertView.setTag(vh);
        } else{
            vh = (ViewHolder) convertView.getTag();
        }

        vh.mText.setText(getItem(position));

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        DropDownViewHolder vh;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mDropdown, parent, false);

            vh = new DropDownViewHolder();
            // The mDropdown resource must contain a CheckedTextView with android.R.id.text1.
            // DropDownViewHolder is kept apart so drop-down and bar views never share tags.
            vh.mText = (CheckedTextView) convertView.findViewById(android.R.id.text1);

            convertView.setTag(vh);
        } else{
            vh = (DropDownViewHolder) convertView.getTag();
        }

        vh.mText.setText(getItem(position));

        return convertView;
    }

    private class ViewHolder{
        private TextView mText;
    }

    private class DropDownViewHolder{
        private CheckedTextView mText;
    }
}
