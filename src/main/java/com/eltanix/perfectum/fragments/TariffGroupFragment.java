/*
 * Lists tariff categories below a header view, and tapping a category opens TariffListFragment for
 * that category name. On each resume, a login stored as "user" triggers a registration check
 * request. An empty cursor before the tariff-list request has finished starts that request and
 * keeps the progress bar up. After that, the rows or the empty text are shown. The refresh item
 * requests the tariff list only when online.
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
import com.eltanix.perfectum.adapters.TariffGroupCursorAdapter;
import com.eltanix.perfectum.loaders.TariffGroupLoader;
import com.eltanix.perfectum.manager.NetworkManager;
import com.eltanix.perfectum.manager.PreferenceManager;

public class TariffGroupFragment extends CustomCursorListFragment {
    // Override

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the group list layout, which differs from the fragment_custom_list layout used by
        // the service list.
        return inflater.inflate(R.layout.fragment_group_custom_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logged in as user
        if (PreferenceManager.getInstance(getActivity()).getEnterLike().equals("user")) {
            // Create request
            Intent intent = getIntent(ACTION_CHECK_REGISTRATION);

            // Start request
            getActivity().startService(intent);
        }
    }

    @Override
    protected void startService() {
        // Create request
        Intent intent = getIntent(ACTION_TARIFF_LIST);
        // Start request
        getActivity().startService(intent);
    }

    @Override
    protected void setAdapter() {
        // The adapter starts with no cursor; onLoadFinished swaps in each loaded one.
        mAdapter = new TariffGroupCursorAdapter(getActivity(), null, 0);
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
        switch (item.getItemId()) {
            case R.id.action_menu_item_refresh:
                // Check Internet
                if (NetworkManager.getInstance(getActivity()).isOnline()) {
                    // When offline, a toast is shown and the item still counts as handled.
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
    protected void initListHeaderOrFooter() {
        // View
        View header = View.inflate(getActivity(), R.layout.include_group_header, null);
        // The header takes list position 0, so every category row sits one position below its
        // cursor row.
        mListView.addHeaderView(header);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Position 0 is the header and opens nothing. For example, position 3 maps to cursor row
        // 2, whose tariff_category_name is passed under TariffListFragment.ARGUMENT_CATEGORY.
        if (position != 0) {
            Bundle bundle = getStringItemBundle(position - 1, TariffListFragment.ARGUMENT_CATEGORY,
                    "tariff_category_name");
            // Launch group content
            replaceFragment(R.id.frame_content, TariffListFragment.class.getName(), bundle);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Unlike the service list, creating the loader here does not change the visibility of the
        // progress bar or the list.
        return new TariffGroupLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cursor is swapped first so getCount below reflects the new data.
        mAdapter.swapCursor(data);
        mAdapter.notifyDataSetChanged();

        // Show data or start service
        if (mAdapter.getCount() == 0 && mResultCode != STATUS_TARIFF_LIST_FINISHED) {
            // An empty cursor before the tariff-list request has finished starts a request and
            // keeps the progress bar. After the finished status, an empty cursor shows the empty
            // text instead of requesting again.
            mProgressBar.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mTextViewEmpty.setVisibility(View.GONE);
            // Create request
            Intent intent = getIntent(ACTION_TARIFF_LIST);
            // Start request
            getActivity().startService(intent);
        } else {
            mProgressBar.setVisibility(View.GONE);

            if (mAdapter.getCount() > 0) {
                mListView.setVisibility(View.VISIBLE);
                mTextViewEmpty.setVisibility(View.GONE);
            } else {
                // Reached with no rows only after the tariff-list request has finished.
                mTextViewEmpty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        }
    }
}
