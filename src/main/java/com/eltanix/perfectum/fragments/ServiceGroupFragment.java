/*
 * Shows the service categories from ServiceGroupLoader under a header row, and requests
 * ACTION_SERVICE_LIST while the cursor is empty, unless the result code is
 * STATUS_SERVICE_LIST_FINISHED. Tapping a category queries the locale-specific services table for
 * that category. If there is more than one service, ServiceListFragment opens with the category;
 * otherwise ServiceDetailFragment opens with the single service's id. Resume also starts the
 * registration check in "user" entry mode.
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
import com.eltanix.perfectum.adapters.ServiceGroupCursorAdapter;
import com.eltanix.perfectum.loaders.ServiceGroupLoader;
import com.eltanix.perfectum.manager.DataBaseManager;
import com.eltanix.perfectum.manager.NetworkManager;
import com.eltanix.perfectum.manager.PreferenceManager;

/**
 * Class {@code ServiceGroupFragment} implements fragment for showing services category list.
 *
 * @see CustomCursorListFragment
 */
public class ServiceGroupFragment extends CustomCursorListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_group_custom_list for this list.
        return inflater.inflate(R.layout.fragment_group_custom_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // As in the other list screens, only "user" entry mode triggers the registration check.
        if (PreferenceManager.getInstance(getActivity()).getEnterLike().equals("user")) {
            Intent intent = getIntent(ACTION_CHECK_REGISTRATION);
            getActivity().startService(intent);
        }
    }


    @Override
    protected void startService() {
        Intent intent = getIntent(ACTION_SERVICE_LIST);
        getActivity().startService(intent);
    }

    @Override
    protected void setAdapter() {
        mAdapter = new ServiceGroupCursorAdapter(getActivity(), null, 0);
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
        boolean result;

        switch (item.getItemId()) {
            case R.id.action_menu_item_refresh:
                if (NetworkManager.getInstance(getActivity()).isOnline()) {
                    startService();
                } else {
                    Toast.makeText(getActivity(), R.string.error_value_no_internet_access, Toast.LENGTH_LONG).show();
                }
                result = true;

                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void initListHeaderOrFooter() {
        View header = View.inflate(getActivity(), R.layout.include_group_header, null);
        // The header takes list position 0, so every category row sits one position after its
        // cursor row.
        mListView.addHeaderView(header);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // position 0 is the list header
        if (position != 0) {

            Cursor cursor = mAdapter.getCursor();
            // Subtracting 1 removes the header offset; for example, a tap at position 3 reads
            // cursor row 2.
            cursor.moveToPosition(position - 1);

            Bundle arguments = new Bundle();
            String category = cursor.getString(cursor.getColumnIndex("service_category_name"));

            // The table name is "services_" followed by the stored locale string, so each locale
            // has its own table.
            String lang = PreferenceManager.getInstance(getActivity()).getLocale();

            String selection = "service_category_name = ?";
            // The category is bound as a selection argument instead of being pasted into the SQL
            // text.
            String[] selectionArgs = {category};
            Cursor servicesCursor = DataBaseManager.getInstance(getActivity())
                    .getAllRows("services_" + lang,
                                selection,
                                selectionArgs,
                                "_id",
                                "ASC");

            // several services in the category: show the list, otherwise open the single service
            if (servicesCursor.getCount() > 1) {
                // With more than one service, only the category name is passed, and
                // ServiceListFragment shows that category's services.
                arguments.putString(ServiceListFragment.ARGUMENT_CATEGORY, category);

                replaceFragment(R.id.frame_content, ServiceListFragment.class.getName(), arguments);
            } else {
                // This branch is reached when the category has at most one service; the first
                // row's _id opens its detail screen directly.
                servicesCursor.moveToFirst();
                int serviceId = servicesCursor
                        .getInt(servicesCursor.getColumnIndex("_id"));

                arguments.putInt(ServiceDetailFragment.ARGUMENT_SERVICE_ID, serviceId);

                replaceFragment(R.id.frame_content, ServiceDetailFragment.class.getName(), arguments);

            }
            // The query cursor is closed here; what the next fragment needs has already been
            // copied into the bundle.
            servicesCursor.close();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return new ServiceGroupLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
        mAdapter.notifyDataSetChanged();

        // This branch is empty, so a non-empty cursor goes straight to the view switch below.
        if (mAdapter.getCount() > 0) {

        } else {
            // Result code 13300 skips the refetch and falls through to the empty view, so an empty
            // result after it does not start another request.
            if (mAdapter.getCount() == 0 && mResultCode != STATUS_SERVICE_LIST_FINISHED) {
                mProgressBar.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mTextViewEmpty.setVisibility(View.GONE);

                Intent intent = getIntent(ACTION_SERVICE_LIST);
                getActivity().startService(intent);
                return;
            }
        }

        // Reached with rows, or with an empty cursor after the finished result code.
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
