/*
 * Lists the services of one category, read by a cursor loader built from the category string in
 * the fragment arguments. When a loaded cursor is empty and the last result code is not the
 * service-list finished status, it starts a background request for the service list and keeps the
 * progress bar up. Otherwise it shows the rows or the empty text. The refresh menu item requests
 * the list again only when the device is online, and tapping a row opens the service detail
 * fragment for that row.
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
import com.eltanix.perfectum.adapters.ServiceCursorAdapter;
import com.eltanix.perfectum.loaders.ServicesListLoader;
import com.eltanix.perfectum.manager.NetworkManager;

public class ServiceListFragment extends CustomCursorListFragment {
    // Fields
    public static final String ARGUMENT_CATEGORY = "arg_category";

    // Override
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_list, container, false);
    }

    @Override
    protected void startService() {
        // Create request
        Intent intent = getIntent(ACTION_SERVICE_LIST);
        // Start request
        getActivity().startService(intent);
    }

    @Override
    protected void setAdapter() {
        // The adapter starts with no cursor; onLoadFinished swaps in each cursor the loader
        // delivers.
        mAdapter = new ServiceCursorAdapter(getActivity(), null, 0);
    }

    @Override
    public int getTitle() {
        return R.string.title_services;
    }

    @Override
    public int getDrawerListItem() {
        return R.id.navigation_item_services;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_content_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_menu_item_refresh:
                // Check Internet
                if (NetworkManager.getInstance(getActivity()).isOnline()) {
                    // When offline, a toast is shown and the current rows stay on screen; the item
                    // counts as handled either way.
                    startService();
                } else {
                    // Toast
                    Toast.makeText(getActivity(), R.string.error_value_no_internet_access, Toast.LENGTH_LONG).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The bundle is built from the "_id" column of the clicked row, under the detail
        // fragment's service-id key.
        Bundle bundle = getIntItemBundle(position, ServiceDetailFragment.ARGUMENT_SERVICE_ID, "_id");
        // Launch detail content
        replaceFragment(R.id.frame_content, ServiceDetailFragment.class.getName(), bundle);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Show progress bar
        mProgressBar.setVisibility(View.VISIBLE);
        // Hide list
        mListView.setVisibility(View.GONE);

        // Get category
        String category = getArguments().getString(ARGUMENT_CATEGORY);

        // getArguments() is dereferenced, so this fragment must be created with an arguments
        // bundle; the category read under ARGUMENT_CATEGORY filters the loader.
        return new ServicesListLoader(getActivity(), category);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cursor is swapped in first so that getCount below reflects the new data when
        // choosing what to show.
        mAdapter.swapCursor(data);
        mAdapter.notifyDataSetChanged();

        // Show data or start service
        if (mAdapter.getCount() == 0 && mResultCode != STATUS_SERVICE_LIST_FINISHED) {
            // An empty cursor before the list request has finished is treated as data not yet
            // fetched, so the progress bar stays and a request starts. Once mResultCode equals the
            // finished status, an empty cursor falls through to the empty text instead of
            // requesting again.
            mProgressBar.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mTextViewEmpty.setVisibility(View.GONE);
            // Create request
            Intent intent = getIntent(ACTION_SERVICE_LIST);
            // Start request
            getActivity().startService(intent);
        } else {
            mProgressBar.setVisibility(View.GONE);

            if (mAdapter.getCount() > 0) {
                mListView.setVisibility(View.VISIBLE);
                mTextViewEmpty.setVisibility(View.GONE);
            } else {
                // Reached only when the list request has finished and the cursor still has no
                // rows.
                mTextViewEmpty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        }
    }
}
