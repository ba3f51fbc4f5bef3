/*
 * Shows a search form for free phone numbers, with region, prefix and price spinners filled from
 * local dictionary cursors and a field for the number. Four loaders, told apart by the LOADER_ID
 * constants, deliver cursors to onLoadFinished. It swaps each cursor into its spinner's adapter or
 * builds the footnote text, and starts the background service when a cursor is empty. Picking a
 * region replaces the prefix list with a direct database query for that region. The button reads
 * the selections, refuses some filter combinations with a toast, and otherwise opens
 * FreeNumbersListFragment with the chosen filters as arguments.
 */
package com.eltanix.perfectum.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.eltanix.perfectum.R;
import com.eltanix.perfectum.adapters.FreeNumberSpinnerAdapter;
import com.eltanix.perfectum.loaders.DictionaryLoader;
import com.eltanix.perfectum.manager.DataBaseManager;
import com.eltanix.perfectum.manager.NetworkManager;
import com.eltanix.perfectum.manager.PreferenceManager;
import com.eltanix.perfectum.services.AppService;
import com.eltanix.perfectum.utils.ServiceUtil;

/**
 * Class for creating FreeNumbers Fragment
 */
public class FreeNumbersFragment extends CustomDetailFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {


    /** Constants */
    public static final int LOADER_ID_REGIONS = 0;
    /**
     * Each id is passed to DictionaryLoader and picks the branch in onLoadFinished that receives
     * that loader's cursor.
     */
    public static final int LOADER_ID_PREFIXES = 1;
    public static final int LOADER_ID_PRICES = 2;
    public static final int LOADER_ID_FOOTNOTES = 3;

    /** Fields */
    private Spinner mSpinnerPrefixes;
    private Spinner mSpinnerRegions;
    private Spinner mSpinnerPrices;
    private FreeNumberSpinnerAdapter mAdapterPrefixes;
    private FreeNumberSpinnerAdapter mAdapterRegions;
    private FreeNumberSpinnerAdapter mAdapterPrices;
    private EditText mEditTextNumber;
    private Button mButton;
    private TextView mTextView;
    /**
     * Region passed to every DictionaryLoader that onCreateLoader builds; 0 stands for all
     * regions, and a region pick replaces it with that region's _id.
     */
    private int mRegionId = 0;
    /**
     * Prefix cursor opened by onItemSelected and owned by this fragment, kept so it can be closed
     * once the next region's cursor replaces it.
     */
    private Cursor mPrefixesCursor;

    @Override
    protected void resume() {

        // The null checks skip views that initView has not created yet.
        if (mSpinnerRegions != null)
            mSpinnerRegions.setOnItemSelectedListener(this);

        if (mButton != null)
            mButton.setOnClickListener(this);
    }

    @Override
    protected void pause() {
        // Detached so that no selection or click reaches the fragment while it is paused.
        if (mSpinnerRegions != null)
            mSpinnerRegions.setOnItemSelectedListener(null);

        if (mButton != null)
            mButton.setOnClickListener(null);
    }

    @Override
    protected void initLoaders() {
        // This fragment is the callback for all four loaders, so onCreateLoader and onLoadFinished
        // tell them apart only by id.
        getLoaderManager().initLoader(LOADER_ID_REGIONS, null, this);
        getLoaderManager().initLoader(LOADER_ID_PREFIXES, null, this);
        getLoaderManager().initLoader(LOADER_ID_PRICES, null, this);
        getLoaderManager().initLoader(LOADER_ID_FOOTNOTES, null, this);
    }

    @Override
    protected void forceLoaders() {

        // getLoader returns only loaders that initLoaders has created, so this must run after
        // initLoaders.
        getLoaderManager().getLoader(LOADER_ID_REGIONS).forceLoad();
        getLoaderManager().getLoader(LOADER_ID_PREFIXES).forceLoad();
        getLoaderManager().getLoader(LOADER_ID_PRICES).forceLoad();
        getLoaderManager().getLoader(LOADER_ID_FOOTNOTES).forceLoad();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_free_numbers;
    }

    @Override
    public int getTitle() {
        return R.string.title_free_numbers;
    }

    @Override
    public int getDrawerListItem() {
        return R.id.navigation_item_free_numbers;
    }

    @Override
    protected void startService() {

        // These flags are the reverse of the ones onLoadFinished passes once a non-empty cursor
        // arrives.
        showContent(true, false);

        Intent intent = getIntent(ACTION_FREE_NUMBERS_DICTIONARY);
        getActivity().startService(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_content_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItems) {

        boolean success;

        switch (menuItems.getItemId()) {
            case R.id.action_menu_item_refresh:

                // Offline, refresh only shows a toast and starts nothing; either way the item is
                // reported as handled.
                if (!NetworkManager.getInstance(getActivity()).isOnline())
                    Toast.makeText(getActivity(), R.string.error_value_no_internet_access, Toast.LENGTH_LONG).show();
                else
                    startService();

                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(menuItems);
                break;
        }

        return success;
    }

    @Override
    protected void initView(View fragmentView) {

        /*
        All regions
         */
        int simpleSpinnerItem = android.R.layout.simple_spinner_item;
        int simpleSpinnerDropdownItem = android.R.layout.simple_spinner_dropdown_item;

        // Each adapter starts with no cursor. onClick reads spinner position 0 as no filter and
        // position p as cursor row p - 1, so the fourth argument labels that extra first entry.
        mAdapterRegions = new FreeNumberSpinnerAdapter(null, getActivity(),
                                                       "dictionary_region_name",
                                                       getString(R.string.all_regions),
                                                       simpleSpinnerItem,
                                                       simpleSpinnerDropdownItem);

        mSpinnerRegions = (Spinner)fragmentView.findViewById(R.id.spinner_regions);
        mSpinnerRegions.setAdapter(mAdapterRegions);

        /*
        All prefixes
         */
        mAdapterPrefixes = new FreeNumberSpinnerAdapter(null, getActivity(),
                                                       "dictionary_prefix_number",
                                                       getString(R.string.all_prefix),
                                                       simpleSpinnerItem,
                                                       simpleSpinnerDropdownItem);

        mSpinnerPrefixes = (Spinner)fragmentView.findViewById(R.id.spinner_prefixes);
        mSpinnerPrefixes.setAdapter(mAdapterPrefixes);

        /*
        All price
         */
        mAdapterPrices = new FreeNumberSpinnerAdapter(null, getActivity(),
                                                      "dictionary_price_val",
                                                      getString(R.string.all_cost),
                                                      simpleSpinnerItem,
                                                      simpleSpinnerDropdownItem);

        mSpinnerPrices = (Spinner)fragmentView.findViewById(R.id.spinner_prices);
        mSpinnerPrices.setAdapter(mAdapterPrices);

        mButton = (Button)fragmentView.findViewById(R.id.button_free_numbers);

        mTextView = (TextView)fragmentView.findViewById(R.id.text_view_footnotes);

        mEditTextNumber = (EditText)fragmentView.findViewById(R.id.et_number);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // mRegionId is read when the loader is created, so a loader built after a region pick
        // queries for that region.
        return new DictionaryLoader(getActivity(), id, mRegionId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // A null or empty cursor starts the service, unless AppService is already running, so
        // repeated empty results do not send it another request.
        if (data == null || !data.moveToFirst())
        {
            if (!ServiceUtil.isMyServiceRunning(AppService.class, getActivity()))
                startService();
        }
        else
        {
            if (data.getCount() > 0)
            {
                switch (loader.getId()) {
                    case LOADER_ID_REGIONS:
                        mAdapterRegions.swapCursor(data);
                        mAdapterRegions.notifyDataSetChanged();
                        break;
                    case LOADER_ID_PREFIXES:
                        mAdapterPrefixes.swapCursor(data);
                        mAdapterPrefixes.notifyDataSetChanged();
                        break;
                    case LOADER_ID_PRICES:
                        mAdapterPrices.swapCursor(data);
                        mAdapterPrices.notifyDataSetChanged();
                        break;
                    case LOADER_ID_FOOTNOTES:
                        data.moveToFirst();

                        // Joins the text of every row, each followed by a newline; rows "A" and
                        // "B" give "A\nB\n".
                        String footnoteText = "";
                        do
                        {
                            footnoteText += data.getString(data.getColumnIndex("dictionary_footnote_text")) + "\n";
                        } while (data.moveToNext());

                        mTextView.setText(footnoteText);
                        // The footnote view becomes visible only after at least one footnote row
                        // has arrived.
                        mTextView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

                // Runs after any non-empty cursor, whichever loader sent it.
                showContent(false, true);
            }
        }
    }

    @Override
    public void onClick(View v) {

        /*
        Hide keyboard when button is clicked
         */
        if (v != null) {
            // Hides the soft keyboard opened by the number field, using the clicked view's window
            // token.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        /*
        Prepare params
         */
        int regionId = 0;

        // Position 0 leaves regionId at 0. Position p reads the _id of cursor row p - 1; for
        // example, position 3 reads row 2.
        if (mSpinnerRegions.getSelectedItemPosition() != 0)
        {
            Cursor cursor = mAdapterRegions.getCursor();
            cursor.moveToPosition(mSpinnerRegions.getSelectedItemPosition() - 1);

            regionId = cursor.getInt(cursor.getColumnIndex("_id"));
        }

        // Stays "0" when no prefix is chosen; otherwise it holds the prefix text itself, not a row
        // id.
        String prefix = "0";

        if (mSpinnerPrefixes.getSelectedItemPosition() != 0)
        {
            Cursor cursor = mAdapterPrefixes.getCursor();
            cursor.moveToPosition(mSpinnerPrefixes.getSelectedItemPosition() - 1);

            prefix = cursor.getString(cursor.getColumnIndex("dictionary_prefix_number"));
        }

        // priceId is the _id of the chosen price row, so the checks below compare database ids,
        // not spinner positions.
        int priceId = 0;

        if (mSpinnerPrices.getSelectedItemPosition() != 0)
        {
            Cursor cursor = mAdapterPrices.getCursor();
            cursor.moveToPosition(mSpinnerPrices.getSelectedItemPosition() - 1);

            priceId = cursor.getInt(cursor.getColumnIndex("_id"));
        }

        String number = mEditTextNumber.getText().toString();

        // An empty field becomes "0", so a blank field and a typed 0 are treated alike.
        if(number.isEmpty())
            number = "0";

        /*
        Inform user, if option all is selected
         */
        if (regionId == 0 && prefix.equalsIgnoreCase("0") && number.equalsIgnoreCase("0") && priceId == 1 ||
            regionId == 0 && !prefix.equalsIgnoreCase("0") && number.equalsIgnoreCase("0") && priceId == 1 ||
            regionId == 0 && !prefix.equalsIgnoreCase("0") && number.equalsIgnoreCase("0") && priceId == 0 ||
            regionId != 0 && !prefix.equalsIgnoreCase("0") && number.equalsIgnoreCase("0") && priceId == 0 ||
            regionId != 0 && !prefix.equalsIgnoreCase("0") && number.equalsIgnoreCase("0") && priceId == 1 ||
            regionId != 0 && prefix.equalsIgnoreCase("0") && number.equalsIgnoreCase("0") && priceId == 1)
            Toast.makeText(getActivity(), R.string.error_value_number_finder_2, Toast.LENGTH_LONG).show();
        else if (regionId == 0 && prefix.equalsIgnoreCase("0") && number.equalsIgnoreCase("0") && priceId == 0)
            Toast.makeText(getActivity(), R.string.error_value_number_finder_1, Toast.LENGTH_LONG).show();
        else if (regionId != 0 && prefix.equalsIgnoreCase("0") && number.equalsIgnoreCase("0") && priceId == 0)
            Toast.makeText(getActivity(), R.string.error_value_number_finder_3, Toast.LENGTH_LONG).show();
        else {


            // Region name and price value are sent as empty strings; the region and price go as
            // ids, and the prefix and number go as text.
            Bundle arguments = new Bundle();

            arguments.putString(FreeNumbersListFragment.ARGUMENT_REGION_NAME, "");
            arguments.putString(FreeNumbersListFragment.ARGUMENT_NUMBER, number);
            arguments.putString(FreeNumbersListFragment.ARGUMENT_PRICE_VALUE, "");
            arguments.putInt(FreeNumbersListFragment.ARGUMENT_REGION, regionId);
            arguments.putString(FreeNumbersListFragment.ARGUMENT_PREFIX, prefix);
            arguments.putInt(FreeNumbersListFragment.ARGUMENT_PRICE, priceId);
            replaceFragment(R.id.frame_content, FreeNumbersListFragment.class.getName(), arguments);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        /*
        Need to load prefixes, when region changed
         */
        String lang = PreferenceManager.getInstance(getActivity()).getLocale();
        // The region cursor stays null until the regions loader delivers; until then a selection
        // changes nothing.
        Cursor cursor = mAdapterRegions.getCursor();

        if (cursor != null) {

            int regionId;

            // Position 0 means all regions, so the prefix query runs with region 0.
            if (position == 0)
                regionId = 0;
            else {
                cursor.moveToPosition(position - 1);
                regionId = cursor.getInt(cursor.getColumnIndex("_id"));
            }
            // Stored so that loaders created later filter by this region.
            mRegionId = regionId;

            // Bypasses the prefixes loader and queries the prefix table named after the language
            // stored in preferences.
            Cursor prefixesCursor = DataBaseManager.getInstance(getActivity()).getAllRegionPrefix("dictionary_prefixes_" + lang, regionId);

            mAdapterPrefixes.swapCursor(prefixesCursor);
            // The prefixes loader closes the cursor it delivered. The one opened here for the
            // previous region is out of the adapter now and is closed.
            if (mPrefixesCursor != null) {
                mPrefixesCursor.close();
            }
            mPrefixesCursor = prefixesCursor;

            // Resets the prefix spinner to its no-filter entry, so a prefix from the old region
            // does not stay selected.
            mSpinnerPrefixes.setSelection(0);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
