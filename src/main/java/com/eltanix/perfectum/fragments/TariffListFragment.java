/*
 * Shows the tariffs of one category in a list backed by a cursor loader, with category taken from
 * the fragment arguments. When a load returns no rows and the superclass's result code does not
 * yet mark the tariff list as finished, it shows the progress bar and starts the service that
 * fetches the list. Otherwise it shows either the list or the empty text. The refresh menu item
 * restarts the same service only when the device is online. Tapping a row opens
 * TariffDetailFragment in the content frame.
 */
package com.eltanix.perfectum.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.eltanix.perfectum.R;
import com.eltanix.perfectum.adapters.TariffCursorAdapter;
import com.eltanix.perfectum.loaders.TariffListLoader;
import com.eltanix.perfectum.manager.NetworkManager;

/**
 * List of tariffs
 */
public class TariffListFragment extends CustomCursorListFragment {

    /**
     * Arguments key for the category string read in onCreateLoader; callers must set it, because
     * getArguments() is read without a null check.
     */
    public static final String ARGUMENT_CATEGORY = "arg_category";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_list, container, false);
    }

    @Override
    protected void startService() {
        // The intent comes from the superclass for ACTION_TARIFF_LIST and is started as a service,
        // not an activity.
        Intent intent = getIntent(ACTION_TARIFF_LIST);
        getActivity().startService(intent);
    }

    @Override
    protected void setAdapter() {
        // The adapter starts with a null cursor; rows arrive only when onLoadFinished swaps in the
        // loader's cursor.
        mAdapter = new TariffCursorAdapter(getActivity(), null, 0);
    }

    @Override
    public int getTitle() {
        return R.string.title_tariffs;
    }

    @Override
    public int getDrawerListItem() {
        return R.id.navigation_item_tariffs;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_content_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only refresh is consumed here. Every other item goes to the superclass, whose answer is
        // returned unchanged.
        boolean success = true;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_menu_item_refresh:
                //check network first
                if(!NetworkManager.getInstance(getActivity()).isOnline()) {
                    Toast.makeText(getActivity(), R.string.error_value_no_internet_access, Toast.LENGTH_LONG).show();
                } else {
                    startService();
                }
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Builds the detail arguments from the clicked position, the detail fragment's tariff-id
        // key and the column name "_id".
        Bundle bundle = getIntItemBundle(position, TariffDetailFragment.ARGUMENT_TARIFF_ID, "_id");
        replaceFragment(R.id.frame_content, TariffDetailFragment.class.getName(), bundle);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader queries only tariffs of this category.
        String category = getArguments().getString(ARGUMENT_CATEGORY);
        return new TariffListLoader(getActivity(), category);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor replaces the old cursor without closing it.
        mAdapter.swapCursor(data);
        mAdapter.notifyDataSetChanged();

        // Example: the first load returns 0 rows while the result code is not
        // STATUS_TARIFF_LIST_FINISHED, so the progress bar shows and a fetch starts. A later empty
        // load after the code reaches that status shows the empty text instead. Without the status
        // check, every empty load would start the service again.
        if(mAdapter.getCount() == 0 && (mResultCode != STATUS_TARIFF_LIST_FINISHED)) {
            mProgressBar.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mTextViewEmpty.setVisibility(View.GONE);
            Intent intent = getIntent(ACTION_TARIFF_LIST);
            getActivity().startService(intent);
        } else {
            mProgressBar.setVisibility(View.GONE);
            if (mAdapter.getCount() > 0) {
                mListView.setVisibility(View.VISIBLE);
                mTextViewEmpty.setVisibility(View.GONE);
            } else {
                mTextViewEmpty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        }
    }
}
