/*
 * Shows an info page stored as HTML in a local table inside a WebView, choosing the page by the
 * info name passed in the arguments. An InfoLoader reads the row for that name. When there is no
 * row, or its text is null, the service is started with the same name. The refresh menu item does
 * the same whenever the device is online.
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
import android.webkit.WebView;
import android.widget.Toast;

import com.eltanix.perfectum.R;
import com.eltanix.perfectum.loaders.InfoLoader;
import com.eltanix.perfectum.manager.NetworkManager;
import com.eltanix.perfectum.utils.TranscrypterUtils;

/**
 * Class for creating Info Fragment
 */
public class InfoFragment extends CustomDetailFragment {

    /** Arguments */
    public static final String ARGUMENT_INFO_NAME = "arg_info_name";

    /** Fields */
    private WebView mWebView;
    /**
     * Set in initView. getTitle, getDrawerListItem, onCreateLoader and startService all read it,
     * so they depend on initView having run first.
     */
    private String mName;

    /**
     * @return fragment layout id
     */
    @Override
    protected int getLayout() {
        return R.layout.fragment_info;
    }

    @Override
    protected void initView(View fragmentView) {

        mName =  getArguments().getString(ARGUMENT_INFO_NAME);

        mWebView = (WebView)fragmentView.findViewById(R.id.web_view_info);
    }

    @Override
    protected void startService()
    {
        Intent intent = getIntent(ACTION_INFO);
        intent.putExtra(ARGUMENT_INFO_NAME, mName);

        getActivity().startService(intent);
    }

    @Override
    public int getTitle() {
        // Only the exact name "about" selects the company title; any other name, including one in
        // a different case, gets the contacts title.
        return mName.equals("about") ? R.string.title_info_company : R.string.title_info_contacts;
    }

    @Override
    public int getDrawerListItem() {
        return mName.equals("about") ? R.id.navigation_item_about_us : R.id.navigation_item_contacts;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        return new InfoLoader(getActivity(), mName);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // An empty cursor, or a null info column, starts the service instead of showing anything.
        data.moveToFirst();

        if (data.getCount() > 0) {

            String info = getCursorString(data, "info_info");

            if(info != null)
            {
                info = TranscrypterUtils.getNormalHtml(info);
                // The stylesheet link is relative, so with the base URL below it resolves to
                // css/style-table.css in the app's assets.
                String dataToDisplay = "<html><head><link href=\"css/style-table.css\" type=\"text/css\" rel=\"stylesheet\"/></head><body>" + info + "</body></html>";
                mWebView.loadDataWithBaseURL("file:///android_asset/", dataToDisplay, "text/html", "UTF-8", null);
                showContent(false, true);
            }
            else
            {
                startService();
            }
        }
        else
            startService();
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

                // Offline, refresh only shows a toast; the item is reported as handled in both
                // cases.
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

}
