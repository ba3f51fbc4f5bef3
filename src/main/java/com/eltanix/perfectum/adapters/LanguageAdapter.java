package com.eltanix.perfectum.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltanix.perfectum.R;

/**
 * Forms selection list with views displayed in ListItemLanguage
 * If an item will be selected, it should be highlighted.
 *
 */

public class LanguageAdapter extends BaseAdapter {
    private Context mContext; // reference for inflating list views and getting localized resources

    // Stores selected item for highlighting. (-1 ensures showing unselected list from start, without
    // any item selected)
    private int mSelectedItem = -1;

    private String[] mLanguages; // language titles to be shown

    /**
     *
     * @param context is to refer to while inflating view layout and getting localized resources
     */
    public LanguageAdapter(Context context) {
        // Titles come from this context's resources, so they follow its current locale.
        mContext = context;
        // Get localized resources
        mLanguages = mContext.getResources().getStringArray(R.array.lang_list);
    }

    @Override
    public int getCount() {
        return mLanguages.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the title string at the position, matching what getView displays.
        return mLanguages[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // If we did not get a converted view to work, inflating is needed
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.list_item_language, parent, false);
        }

        // Set name from localized resources
        TextView textViewLanguage = (TextView) convertView.findViewById(R.id.text_language);
        textViewLanguage.setText(mLanguages[position]);

        // If selected item will be highlighted with other title color
        Resources res = mContext.getResources();
        // Only the position equal to mSelectedItem gets text_icons. Every other row is reset to
        // primary_text, so recycled views never keep a stale highlight.
        textViewLanguage.setTextColor(mSelectedItem == position?
                res.getColor(R.color.text_icons) : res.getColor(R.color.primary_text));

        return convertView;
    }

    /**
     * Sets the selected item in order to highlight when it will be displayed

     * @param selectedItem is the selected item
     */
    public void setSelectedItem(int selectedItem){
        // Passing -1 clears the highlight. The list only repaints once the caller notifies it of
        // the change.
        mSelectedItem = selectedItem;
    }
}
