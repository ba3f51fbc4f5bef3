package com.eltanix.perfectum.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltanix.perfectum.R;
import com.eltanix.perfectum.activities.MainActivity;
import com.eltanix.perfectum.manager.PreferenceManager;

/**
 * Forms expandable list for the navigation drawer.
 * Supports only one-level expandability(i.e. only groups can be expanded)
 *
 * @see android.widget.BaseExpandableListAdapter
 *
 */
public class DrawerExpandableAdapter extends BaseExpandableListAdapter {
    private Context mContext;

    // Constants to store number of children to be shown by position of each differing group.
    // By 'group position' we mean the position of a group in the list.
    private static final int CHILDREN_GROUP_NOT_EXPANDABLE = 0;// not expandable
    private static final int CHILDREN_GROUP_ONE_CHILD = 1;// expandable, has one child

    // Position of currently selected item from group
    private int mSelectedItem;

    // Images to be displayed in group views
    private TypedArray mImagesWhite;

    // Titles to be displayed in group views
    private String[] mTitles;

    /**
     *
     * @param context is to refer to while inflating Group and Child view layouts
     */
    public DrawerExpandableAdapter(Context context) {
        mContext = context;

        Resources res = mContext.getResources();

        // mTitles and mImagesWhite are read by the same group position, so both arrays must have
        // the same order and length. The group count comes from mTitles alone.
        mTitles = res.getStringArray(R.array.nav_drawer_menu_titles_user);
        mImagesWhite = res.obtainTypedArray(R.array.nav_drawer_icons_white_user);
    }

    @Override
    public int getGroupCount() {
        return mTitles.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        switch (groupPosition){
            // Only group position 10 expands, with the single child built in getChildView.
            // Reordering the titles array moves which group expands.
            case 10:
                count = CHILDREN_GROUP_ONE_CHILD;
                break;
            default:
                count = CHILDREN_GROUP_NOT_EXPANDABLE;
                break;
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    /**
     * Every group and child id is 0. That is acceptable only while hasStableIds returns false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // If we did not get a converted view to work, inflating is needed
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.list_item_drawer, parent, false);
        }

        // Set the proper image and title
        ImageView image = (ImageView) convertView.findViewById(R.id.image_view_nav_list);
        // Falls back to 0 when the entry at this position holds no resource id.
        image.setImageResource(mImagesWhite.getResourceId(groupPosition, 0));
        TextView text = (TextView) convertView.findViewById(R.id.text_view_nav_list);
        text.setText(mTitles[groupPosition]);
        // If the item is selected, change title color to highlighted
        int color = mContext.getResources().getColor(R.color.primary_text);
        // mSelectedItem starts at 0, so the first group is highlighted until setSelectedItem is
        // called. The color is set on every bind, so a recycled view never keeps an old highlight.
        if (mSelectedItem == groupPosition){
            color = mContext.getResources().getColor(R.color.text_icons);
        }
        text.setTextColor(color);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // If we did not get a converted view to work, inflating is needed
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.drawer_child_lang, parent, false);
        }

        // Make Title of Russian language span-underlined
        TextView ruText = (TextView) convertView.findViewById(R.id.text_nav_value_ru);
        // toString drops any span already applied, so rebinding a recycled view underlines the
        // plain title once rather than stacking spans.
        String titleRu = ruText.getText().toString();
        SpannableString spanRu = new SpannableString(titleRu);
        spanRu.setSpan(new UnderlineSpan(), 0, titleRu.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ruText.setText(spanRu);
        ruText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set Russian language
                PreferenceManager preferenceManager = PreferenceManager.getInstance(mContext);
                // The adapter's context must be a MainActivity, or the cast below throws
                // ClassCastException on click. The locale is switched before it is loaded.
                preferenceManager.switchLocale("ru");
                preferenceManager.loadLocale();

                // Eliminate current activity to enable new language change for other activities

                ((MainActivity) mContext).finish();

                // Reopen MainActivity
                Intent intent = new Intent(mContext, MainActivity.class);
                // The activity is finished and immediately restarted, and this flag suppresses the
                // transition so the language change shows without an animation.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                mContext.startActivity(intent);
            }
        });

        // Make Title of Uzbek language span-underlined
        TextView uzText = (TextView) convertView.findViewById(R.id.text_nav_value_uz);
        String titleUz = uzText.getText().toString();
        SpannableString spanUz = new SpannableString(titleUz);
        spanUz.setSpan(new UnderlineSpan(), 0, titleUz.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        uzText.setText(spanUz);
        uzText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set Uzbek language
                PreferenceManager preferenceManager = PreferenceManager.getInstance(mContext);
                // Same sequence as the Russian handler, with the locale code "uz".
                preferenceManager.switchLocale("uz");
                preferenceManager.loadLocale();

                // Eliminate current activity to enable new language change for other activities
                ((MainActivity) mContext).finish();

                // Reopen MainActivity
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; the language TextViews handle clicks through their own
        // listeners.
        return false;
    }

    /**
     * Sets the selected item in drawer item list
     *
     * @param selectedItem is the selected item
     */
    public void setSelectedItem(int selectedItem){
        // Values are not checked. A position outside the group range leaves every group
        // unhighlighted. The caller must trigger a redraw for the change to show.
        mSelectedItem = selectedItem;
    }
}
