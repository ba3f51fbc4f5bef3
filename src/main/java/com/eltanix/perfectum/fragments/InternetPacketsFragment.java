/*
 * Shows the internet packets delivered by InternetPacketLoader as a list, and requests them from
 * the service while the loaded cursor stays empty. When the cursor is empty and mResultCode is not
 * STATUS_INTERNET_PACKAGES_FINISHED, it starts ACTION_INTERNET_PACKETS and keeps the spinner up.
 * Tapping a row copies that row's columns into an InternetPackageDialogFragment whose target is
 * this fragment. That fragment is the dialog's ButtonDialogListener, so setupPacket can start
 * ACTION_INTERNET_PACKAGE_SETUP with the chosen id. When rows exist, the first row's footnote is
 * rendered as HTML in a WebView added as the list footer.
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
import android.widget.ListView;
import android.widget.Toast;

import com.eltanix.perfectum.R;
import com.eltanix.perfectum.adapters.InternetCursorAdapter;
import com.eltanix.perfectum.fragments.dialogs.CustomPackageDialog;
import com.eltanix.perfectum.fragments.dialogs.InternetPackageDialogFragment;
import com.eltanix.perfectum.loaders.InternetPacketLoader;
import com.eltanix.perfectum.manager.NetworkManager;
import com.eltanix.perfectum.manager.PreferenceManager;
import com.eltanix.perfectum.utils.TranscrypterUtils;

/**
 * Class {@code InternetPacketsFragment} implements fragment for showing application internet packets list.
 *
 * @see CustomCursorListFragment
 * @see CustomPackageDialog.ButtonDialogListener
 */
public class InternetPacketsFragment extends CustomCursorListFragment implements CustomPackageDialog.ButtonDialogListener {

    /**
     * Footer view for the footnote, created on a load that finds no footer on the list; later
     * loads remove this same view and add it again with the new footnote.
     */
    private WebView mWebView;

    @Override
    public void onResume() {
        super.onResume();
        // The registration check runs on every resume, but only when the entry mode is "user"; any
        // other value skips it.
        if (PreferenceManager.getInstance(getActivity()).getEnterLike().equals("user")) {
            Intent intent = getIntent(ACTION_CHECK_REGISTRATION);
            getActivity().startService(intent);
        }
    }

    @Override
    protected void startService() {
        Intent intent = getIntent(ACTION_INTERNET_PACKETS);
        getActivity().startService(intent);
    }

    @Override
    protected void setAdapter() {
        mAdapter = new InternetCursorAdapter(getActivity(), null, 0);
    }

    @Override
    public int getTitle() {
        return R.string.title_internet_packets;
    }

    @Override
    public int getDrawerListItem() {
        return R.id.navigation_item_internet_packets;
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
                // Refresh needs network. Offline, only a toast is shown and no request starts, yet
                // the item still counts as handled.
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
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Moves the adapter's cursor to the tapped position, so every column read below comes from
        // that row.
        Cursor cursor = mAdapter.getCursor();
        cursor.moveToPosition(position);

        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_ID, cursor.getInt(cursor.getColumnIndex("_id")));
        arguments.putString(CustomPackageDialog.ARGUMENT_NAME, cursor.getString(cursor.getColumnIndex("internet_packet_name")));
        arguments.putString(CustomPackageDialog.ARGUMENT_PRICE, cursor.getString(cursor.getColumnIndex("internet_packet_price")));
        arguments.putString(CustomPackageDialog.ARGUMENT_USSD, cursor.getString(cursor.getColumnIndex("internet_packet_cmd_ussd")));
        arguments.putString(CustomPackageDialog.ARGUMENT_SMS, cursor.getString(cursor.getColumnIndex("internet_packet_cmd_sms")));

        InternetPackageDialogFragment dialogFragment = new InternetPackageDialogFragment();
        // Sets this fragment, which implements ButtonDialogListener, as the dialog's target.
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.setArguments(arguments);
        dialogFragment.show(getFragmentManager(), "dialog-package-internet");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The spinner shows and the list hides until onLoadFinished decides which of them to show.
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

        return new InternetPacketLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
        mAdapter.notifyDataSetChanged();

        // With rows present, for example 5, only the views are switched here; the footnote work
        // happens further down.
        if (mAdapter.getCount() > 0) {
            mProgressBar.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mTextViewEmpty.setVisibility(View.GONE);

        } else {
            // No data yet and no network error: request the list from the service
            if (mAdapter.getCount() == 0 && mResultCode != STATUS_INTERNET_PACKAGES_FINISHED) {
                // The early return leaves the spinner up. The empty view below is reached only
                // when the result code is 18300.
                mProgressBar.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mTextViewEmpty.setVisibility(View.GONE);

                Intent intent = getIntent(ACTION_INTERNET_PACKETS);
                getActivity().startService(intent);
                return;
            }
        }

        // Reached either with rows, or with an empty cursor whose result code is
        // STATUS_INTERNET_PACKAGES_FINISHED.
        mProgressBar.setVisibility(View.GONE);

        if (mAdapter.getCount() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mTextViewEmpty.setVisibility(View.GONE);

            Cursor cursor1 = mAdapter.getCursor();
            cursor1.moveToFirst();

            // The footnote is read from the first row only; null, "" and "empty" all mean no
            // footer is added or replaced.
            String footnote = cursor1.getString(cursor1.getColumnIndex("internet_packet_footnote"));
            if (footnote != null && !footnote.equals("") && !footnote.equals("empty")) {
                if (mListView.getFooterViewsCount() == 0) {
                    mWebView = new WebView(getActivity());
                } else {
                    mListView.removeFooterView(mWebView);
                }

                String head = "<HTML><HEAD><LINK href=\"css/style-table.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body>";
                String tail = "</body></HTML>";

                // The footnote goes through TranscrypterUtils.getNormalHtml and is then wrapped in
                // a page that links the table stylesheet.
                String data = head + TranscrypterUtils.getNormalHtml(footnote) + tail;
                mWebView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null);

                mListView.addFooterView(mWebView);
                // Setting the adapter again after addFooterView matters before KitKat, where a
                // footer could only be added before setAdapter.
                mListView.setAdapter(mAdapter);
            }
        } else {
            // An empty cursor reaches this branch only after the finished result code, so the
            // empty text replaces the spinner.
            mTextViewEmpty.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setupPacket(int packageId) {
        // packageId is the row's _id that onListItemClick passed to the dialog; it is sent under
        // ARGUMENT_ID.
        Intent intent = getIntent(ACTION_INTERNET_PACKAGE_SETUP);
        intent.putExtra(ARGUMENT_ID, packageId);
        getActivity().startService(intent);
    }
}
