/*
 * Shows the balance screen as an expandable list built from five cursors, one for each loader id
 * from 0 to 4, all produced by BalanceLoader. Starting the screen or choosing refresh asks
 * AppService for ACTION_ALL_BALANCE and resets the cursor count. onLoadFinished stores each cursor
 * that has data in mCursors at its loader id and fills the adapter once five have arrived and no
 * slot is null. An empty result starts the service again unless it is already running, and in
 * "user" mode every resume also asks the service to check the registration.
 */
package com.eltanix.perfectum.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.eltanix.perfectum.R;
import com.eltanix.perfectum.adapters.BalanceExpandableAdapter;
import com.eltanix.perfectum.loaders.BalanceLoader;
import com.eltanix.perfectum.manager.AppManager;
import com.eltanix.perfectum.manager.PreferenceManager;
import com.eltanix.perfectum.services.AppService;
import com.eltanix.perfectum.utils.ServiceUtil;

import java.util.Arrays;

public class BalanceFragment extends CustomDetailFragment {

    /**
     * Loader ids double as indexes into mCursors, so they must stay within 0 to 4 to fit its
     * length of 5.
     */
    public static final int LOADER_BALANCE = 0;
    public static final int LOADER_LAST_CALL_INFO = 1;
    public static final int LOADER_LAST_PAY_INFO = 2;
    public static final int LOADER_CHARGES = 3;
    public static final int LOADER_LIMITS = 4;

    private BalanceExpandableAdapter mAdapter;
    /**
     * The same array is passed to the adapter in initView and again through addAll.
     */
    private Cursor[] mCursors = new Cursor[5];
    /**
     * Counts cursors with data since the last reset; every new balance request sets it back to 0.
     */
    private int mCursorsCount = 0;

    @Override
    protected int getLayout() {
        return R.layout.fragment_balance;
    }

    @Override
    public int getTitle() {
        return R.string.title_balance;
    }

    @Override
    public int getDrawerListItem() {
        return R.id.navigation_item_balance;
    }

    @Override
    protected void startService() {
        mCursorsCount = 0;
        showContent(true, false);
        Intent intent = getIntent(ACTION_ALL_BALANCE);
        getActivity().startService(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        String enterMode = PreferenceManager.getInstance(getActivity()).getEnterLike();
        // Compares against "user", which AuthFragment stores after a successful activation;
        // getEnterLike must not return null here.
        if (enterMode.equals("user")) {
            Intent intent = getIntent(ACTION_CHECK_REGISTRATION);
            getActivity().startService(intent);
        }
    }

    @Override
    protected void initView(View view) {
        mAdapter = new BalanceExpandableAdapter(getActivity(), mCursors);
        ExpandableListView expandableListView = (ExpandableListView) view.findViewById(R.id
                .expandable_list_balance);
        AppManager.getInstance(getActivity()).indicatorRightSide(expandableListView);
        expandableListView.setAdapter(mAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_content_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_menu_item_refresh:
                mCursorsCount = 0;
                Intent intent = getIntent(ACTION_ALL_BALANCE);
                getActivity().startService(intent);
                showContent(true, false);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initLoaders() {
        // initLoader reuses an existing loader with the same id instead of creating a new one.
        getLoaderManager().initLoader(LOADER_BALANCE, null, this);
        getLoaderManager().initLoader(LOADER_LAST_CALL_INFO, null, this);
        getLoaderManager().initLoader(LOADER_LAST_PAY_INFO, null, this);
        getLoaderManager().initLoader(LOADER_CHARGES, null, this);
        getLoaderManager().initLoader(LOADER_LIMITS, null, this);
    }

    @Override
    protected void forceLoaders() {
        // getLoader returns null for an id that was never initialised, so initLoaders must run
        // before this.
        getLoaderManager().getLoader(LOADER_BALANCE).forceLoad();
        getLoaderManager().getLoader(LOADER_LAST_CALL_INFO).forceLoad();
        getLoaderManager().getLoader(LOADER_LAST_PAY_INFO).forceLoad();
        getLoaderManager().getLoader(LOADER_CHARGES).forceLoad();
        getLoaderManager().getLoader(LOADER_LIMITS).forceLoad();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader id is passed to BalanceLoader, so one class serves all five ids.
        return new BalanceLoader(getActivity(), id);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A full count of 5 is reset before this load is counted, so a new batch of loads counts
        // from the start.
        if (mCursorsCount >= 5) {
            mCursorsCount = 0;
        }
        // moveToFirst is false for an empty cursor, so an empty result takes the same path as
        // null.
        if (data != null && data.moveToFirst()) {
            mCursorsCount++;
            // A repeated id overwrites its slot but still counts. If id 0 reports twice before id
            // 4 ever has, the count reaches 5 with slot 4 still null, nothing is shown, and the
            // next arrival resets the count to 0.
            mCursors[loader.getId()] = data;
            // The adapter is filled when the fifth cursor with data arrives and every loader has
            // one, for example after loaders 0, 1, 2, 3 and 4 have each reported once.
            if (mCursorsCount == 5 && !Arrays.asList(mCursors).contains(null)) {
                mAdapter.addAll(mCursors);
                mAdapter.notifyDataSetChanged();
                showContent(false, true);
            }
        } else {
            // no data yet: request it unless the service is already loading it
            if (!ServiceUtil.isMyServiceRunning(AppService.class, getActivity())) {
                // The reset lets the loads started by this new service run count from zero.
                mCursorsCount = 0;
                Intent intent = getIntent(ACTION_ALL_BALANCE);
                getActivity().startService(intent);
                showContent(true, false);
            }
        }
    }
}
