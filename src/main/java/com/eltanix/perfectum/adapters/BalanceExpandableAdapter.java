/*
 * Feeds an expandable list of balance sections. Group rows come from three parallel resource
 * arrays, titles, descriptions and icons, read by group index. Each group has one child, a detail
 * panel built from the cursor at the same index in an array given to the constructor or replaced
 * by addAll. The layout and columns are chosen by that index: tariff and balance, last call, last
 * payment, charges, limits. Column values are formatted into string resources by getCursorString,
 * which passes the sentinel word empty through so callers can drop or show it.
 */
package com.eltanix.perfectum.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltanix.perfectum.ITablesColumns;
import com.eltanix.perfectum.R;

public class BalanceExpandableAdapter extends BaseExpandableListAdapter implements ITablesColumns {

    private final Context mContext;
    /**
     * Title, description and icon at index i describe group i; the group count follows the titles,
     * so the other two arrays must be at least as long.
     */
    private String[] mTitles;
    private String[] mDescription;
    private TypedArray mIcons;
    /**
     * One cursor per group at the group's index; the array or any entry may be null before data
     * arrives.
     */
    private Cursor[] mCursors;
    private LayoutInflater mLayoutInflater;

    public BalanceExpandableAdapter(Context mContext, Cursor[] cursors) {
        this.mContext = mContext;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCursors = cursors;
        Resources res = mContext.getResources();
        mTitles = res.getStringArray(R.array.balance_title_list);
        mDescription = res.getStringArray(R.array.balance_title_text_list);
        mIcons = res.obtainTypedArray(R.array.balance_menu_icons);
    }

    @Override
    public int getGroupCount() {
        // Groups come from resources, not cursors, so all sections show before any data is loaded.
        return mTitles.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has exactly one child, its detail panel.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The view methods read the arrays and cursors directly, so no item objects are returned
        // and every id is 0.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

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
        // All group rows share one layout, so a recycled row is reused and only its contents are
        // rebound.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_group_balance, parent, false);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view_balance);
        TextView textViewTitle = (TextView) convertView.findViewById(R.id.text_group_balance_title);
        TextView textViewDescription = (TextView) convertView.findViewById(R.id.text_group_balance_description);

        // getResourceId returns the fallback 0 when the entry at this index is not a resource
        // reference.
        imageView.setImageResource(mIcons.getResourceId(groupPosition, 0));
        textViewTitle.setText(mTitles[groupPosition]);
        textViewDescription.setText(mDescription[groupPosition]);
        return convertView;
    }

    /**
     * Child views are inflated anew on each call because every group uses a different layout, so
     * convertView may belong to another group. Groups above 4 return convertView untouched.
     * A group whose cursor has not arrived yet gets an empty view.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Until addAll supplies cursors, and while this group's cursor is missing, the child is an
        // empty view.
        if(mCursors == null || mCursors.length == 0 || mCursors[groupPosition] == null)
            return new View(mContext);
        Cursor cursor = mCursors[groupPosition];
        // Rewinding on every bind matters: the charges and limits loops leave the cursor past its
        // last row, and the same cursor is bound again whenever the child is redrawn.
        cursor.moveToFirst();
        switch(groupPosition){
            case 0: {
                convertView = mLayoutInflater.inflate(R.layout.list_child_item_balance, parent, false);

                TextView textViewTariff = (TextView) convertView.findViewById(R.id.text_value_your_tariff);
                // Each field is its column value inside its own resource pattern, or the word
                // empty when the column holds it.
                textViewTariff.setText(getCursorString(cursor, BALANCE_COLUMN_TARIFF_NAME,R.string.value_your_tariff));

                TextView textViewBalance = (TextView) convertView.findViewById(R.id.text_value_your_balance);
                textViewBalance.setText(getCursorString(cursor, BALANCE_COLUMN_BALANCE,R.string.value_your_balance));
                break;
            }
            case 1:{
                convertView = mLayoutInflater.inflate(R.layout.list_child_item_last_call, parent, false);

                String[] callTypeArr = mContext.getResources().getStringArray(R.array.call_info_type);
                // The stored call type is 1-based: 1 picks callTypeArr[0], 2 picks callTypeArr[1].
                int indexType = cursor.getInt(cursor.getColumnIndex(LAST_CALL_INFO_CALL_TYPE)) - 1;

                TextView textViewType = (TextView) convertView.findViewById(R.id.text_value_call_type);
                textViewType.setText(mContext.getString(R.string.value_call_type, callTypeArr[indexType]));

                TextView textViewPhone = (TextView) convertView.findViewById(R.id.text_value_call_phone);
                textViewPhone.setText(getCursorString(cursor, LAST_CALL_INFO_PHONE,R.string.value_call_phone));

                TextView textViewZone = (TextView) convertView.findViewById(R.id.text_value_call_zone);
                textViewZone.setText(getCursorString(cursor, LAST_CALL_INFO_ZONE,R.string.value_call_zone));

                TextView textViewCharged = (TextView) convertView.findViewById(R.id.text_value_call_charged);
                textViewCharged.setText(getCursorString(cursor, LAST_CALL_INFO_CHARGED,R.string.value_call_charged));

                TextView textViewDuration = (TextView) convertView.findViewById(R.id.text_value_call_duration);
                textViewDuration.setText(getCursorString(cursor, LAST_CALL_INFO_DURATION,R.string.value_call_duration));

                TextView textViewQuantity = (TextView) convertView.findViewById(R.id.text_value_call_quantity);
                textViewQuantity.setText(getCursorString(cursor, LAST_CALL_INFO_QUANTITY,R.string.value_call_quantity));

                TextView textViewDateCall = (TextView) convertView.findViewById(R.id.text_value_call_date_time);
                textViewDateCall.setText(getCursorString(cursor, LAST_CALL_INFO_DATE_CALL,R.string.value_call_date_time));
                break;
            }
            case 2:{
                convertView = mLayoutInflater.inflate(R.layout.list_child_item_last_pay, parent, false);

                TextView textViewFrom = (TextView) convertView.findViewById(R.id.text_value_last_pay_info_from);
                textViewFrom.setText(getCursorString(cursor, LAST_PAY_INFO_FROM,R.string.value_last_pay_info_from));

                TextView textViewAmountSum = (TextView) convertView.findViewById(R.id.text_value_last_pay_info_amount_sum);
                textViewAmountSum.setText(getCursorString(cursor, LAST_PAY_INFO_AMOUNT_SUM,R.string.value_last_pay_info_amount_sum));

                TextView textViewDatePay = (TextView) convertView.findViewById(R.id.text_value_last_pay_info_date);
                textViewDatePay.setText(getCursorString(cursor, LAST_PAY_INFO_DATE,R.string.value_last_pay_info_date));
                break;
            }
            case 3:{
                convertView = mLayoutInflater.inflate(R.layout.list_child_item_charges, parent, false);
                TextView textViewCharges = (TextView) convertView.findViewById(R.id.text_value_charges);
                // Cleared first because the rows below are added with append.
                textViewCharges.setText("");
                // The flag is read from the first row only; 1 means no charges, so the empty-list
                // text is shown and no rows are walked.
                int isEmpty = cursor.getInt(cursor.getColumnIndex(CHARGES_COLUMN_IS_EMPTY));
                if(isEmpty == 1) {
                    textViewCharges.setText(mContext.getText(R.string.empty_text_list));
                } else  {
                    // Walks every row from the first. Each entry is the raw name, then each
                    // formatted field whose value is not the word empty, one per line; e.g. a row
                    // with only amount and limit set gives three lines: name, amount, limit.
                    do {
                        String s = cursor.getString(cursor.getColumnIndex(CHARGES_COLUMN_NAME)) + "\n";
                        String amount = getCursorString(cursor, CHARGES_COLUMN_AMOUNT,R.string.balance_charge_amount);
                        if(!amount.equalsIgnoreCase("empty")) {
                            s += amount;
                            s += "\n";
                        }
                        amount = getCursorString(cursor, CHARGES_COLUMN_MINUTES,R.string.balance_charge_minuts);
                        if(!amount.equalsIgnoreCase("empty")) {
                            s += amount;
                            s += "\n";
                        }
                        amount = getCursorString(cursor, CHARGES_COLUMN_QUANTITY,R.string.balance_charge_quantity);
                        if(!amount.equalsIgnoreCase("empty")) {
                            s += amount;
                            s += "\n";
                        }

                        amount = getCursorString(cursor, CHARGES_COLUMN_LIMIT,R.string.balance_charge_limit);
                        if(!amount.equalsIgnoreCase("empty")) {
                            s += amount;
                            s += "\n";
                        }
                        amount = getCursorString(cursor, CHARGES_COLUMN_DATA,R.string.balance_charge_data);
                        if(!amount.equalsIgnoreCase("empty")) {
                            s += amount;
                            s += "\n";
                        }
                        // Rows before the last get two more newlines, so entries are parted by
                        // blank lines without extra ones after the final entry.
                        if(!cursor.isLast()){
                            s += "\n\n";
                        }
                        textViewCharges.append(s);
                    }while(cursor.moveToNext());
                    
                }
                break;
            }
            case 4:{
                convertView = mLayoutInflater.inflate(R.layout.list_child_item_limits, parent, false);
                TextView textViewLimit = (TextView) convertView.findViewById(R.id.text_value_limits);
                textViewLimit.setText("");
                int isEmpty = cursor.getInt(cursor.getColumnIndex(LIMITS_COLUMN_IS_EMPTY));
                if(isEmpty == 1) {
                    textViewLimit.setText("empty");
                } else {
                    // Each limit adds name, balance and total on separate lines, all printed even
                    // when a value reads empty. The separator is decided before the total but
                    // appended after it, so it still follows the whole entry.
                    do{
                        String s  = cursor.getString(cursor.getColumnIndex(LIMITS_COLUMN_NAME)) + "\n";
                        s += getCursorString(cursor, LIMITS_COLUMN_BALANCE,R.string.value_limit_balance);
                        s += "\n";
                        String end = "";
                        if(!cursor.isLast()) {
                            end += "\n\n";
                        }
                        s += getCursorString(cursor, LIMITS_COLUMN_TOTAL, R.string.value_limit_total);
                        s += end;
                        textViewLimit.append(s);
                    }while(cursor.moveToNext());

                }
                break;
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children only display data, so they are not selectable.
        return false;
    }

    /**
     * Replaces every cursor at once; a null array is ignored and the old cursors stay. No
     * notifyDataSetChanged call is made here, so the list shows the new data only when it next
     * asks for views.
     */
    public void addAll(Cursor[] cursors) {
        if(cursors != null) {
            Log.i("info","add all cursor:" + cursors.length);
            mCursors = cursors;
        }
    }

    private String getCursorString(Cursor cursor, String key) {
        return cursor.getString(cursor.getColumnIndex(key));
    }

    private String getCursorString(Cursor cursor, String key, int messageId) {
        // value must be non-null, as equalsIgnoreCase is called on it. The sentinel in any letter
        // case comes back as lowercase empty, e.g. "EMPTY" gives "empty", so callers can compare
        // it; any other value fills the single argument of messageId.
        String value = cursor.getString(cursor.getColumnIndex(key));
        if(value.equalsIgnoreCase("empty")) {
            return "empty";
        }
        return mContext.getString(messageId, value);
    }
}
