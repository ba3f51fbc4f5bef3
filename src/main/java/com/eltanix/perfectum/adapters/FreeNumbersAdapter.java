package com.eltanix.perfectum.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltanix.perfectum.R;
import com.eltanix.perfectum.manager.DataBaseManager;
import com.eltanix.perfectum.manager.PreferenceManager;
import com.eltanix.perfectum.models.FreeNumber;

import java.util.ArrayList;

/**
 * Forms list of free numbers with their regions and prices.
 *
 */

public class FreeNumbersAdapter extends BaseAdapter {
    private final Context mContext;// reference for inflating the layout
    private DataBaseManager dataBaseManager; // to retrieve region names
    private String lang;// to retrieve region names
    // Free numbers objects to be used as list data source
    private ArrayList<FreeNumber> mFreeNumbers;

    public FreeNumbersAdapter(Context context, ArrayList<FreeNumber> freeNumbers) {
        this.mContext = context;

        dataBaseManager = DataBaseManager.getInstance(context);
        // The locale is read once here. It picks the table suffix, for example
        // "dictionary_regions_ru", and is not refreshed until a new adapter is built.
        lang = PreferenceManager.getInstance(context).getLocale();
        // The caller's list is held directly, so addAll also grows that same list.
        mFreeNumbers = freeNumbers;
    }

    @Override
    public int getCount() {
        return mFreeNumbers.size();
    }

    @Override
    public Object getItem(int position) {
        return mFreeNumbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // If we did not get a converted view to work, inflating is needed
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.list_item_free_number, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.mTextViewNumber = (TextView) convertView.findViewById(R.id.text_item_free_number);
            viewHolder.mTextViewRegion = (TextView) convertView.findViewById(R.id.text_item_free_number_region);
            viewHolder.mTextViewPrice = (TextView) convertView.findViewById(R.id.text_item_free_number_price);

            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FreeNumber current = mFreeNumbers.get(position);

        // Retrieve region name of current item number from the database
        // and set it to the region view
        String selection = "_id" + " = ?";
        String[] selectionArgs = {current.getRegion()};
        // One database query runs for every row bind, including rebinds while scrolling.
        Cursor cursor = dataBaseManager.getRow("dictionary_regions_" + lang, selection, selectionArgs);

        // Stays empty when no region row matches the number's region id.
        String region = "";

        if(cursor.moveToFirst()){
            region = cursor.getString(cursor
                    .getColumnIndex("dictionary_region_name"));
        }

        // The cursor is closed right after reading, before any view is updated.
        cursor.close();

        viewHolder.mTextViewNumber.setText(current.getNumber());
        viewHolder.mTextViewRegion.setText(region);
        // For example, a price of 5000 shows as "5000 " followed by the R.string.sum text.
        viewHolder.mTextViewPrice.setText(current.getPrice() + " " + mContext.getString(R.string.sum));

        return convertView;
    }

    /**
     * Lets data source has more data to be shown.
     *
     * @param data is new data to be appended to the current
     */
    public void addAll(ArrayList<FreeNumber> data){
        // Appends rather than replaces; the notify call makes the list redraw with the added rows.
        mFreeNumbers.addAll(data);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        // Number, region and price views
        private TextView mTextViewNumber, mTextViewRegion, mTextViewPrice;
    }
}
