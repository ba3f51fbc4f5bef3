/*
 * Lists SMS packages from a loader and opens a package dialog when a row is tapped; setupPacket,
 * from the dialog listener interface, starts a setup request for a chosen package id. On each
 * resume, a login stored as "user" triggers a registration check request. When the cursor has
 * rows, the first row's footnote is shown as HTML in a WebView footer under the list. An empty
 * cursor before the packages request has finished starts that request instead. The refresh item
 * requests the packages only when online.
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
import com.eltanix.perfectum.adapters.SmsCursorAdapter;
import com.eltanix.perfectum.fragments.dialogs.CustomPackageDialog;
import com.eltanix.perfectum.fragments.dialogs.SmsPackageDialogFragment;
import com.eltanix.perfectum.loaders.SmsPacketLoader;
import com.eltanix.perfectum.manager.NetworkManager;
import com.eltanix.perfectum.manager.PreferenceManager;
import com.eltanix.perfectum.utils.TranscrypterUtils;

public class SmsPacketsFragment extends CustomCursorListFragment implements CustomPackageDialog.ButtonDialogListener {
    // Fields
    private WebView mWebView;

    // Override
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
        Intent intent = getIntent(ACTION_SMS_PACKAGES);
        // Start request
        getActivity().startService(intent);
    }

    @Override
    protected void setAdapter() {
        // The adapter starts with no cursor; onLoadFinished swaps in each loaded one.
        mAdapter = new SmsCursorAdapter(getActivity(), null, 0);
    }

    @Override
    public int getTitle() {
        return R.string.title_sms_packets;
    }

    @Override
    public int getDrawerListItem() {
        return R.id.navigation_item_sms_packets;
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
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The shared adapter cursor is moved to the clicked row so the reads below come from it;
        // list positions match cursor rows because this list adds no header.
        Cursor cursor = mAdapter.getCursor();

        // Move to position
        cursor.moveToPosition(position);

        // Prepare dialog
        Bundle bundle = new Bundle();
        bundle.putInt(ARGUMENT_ID, cursor.getInt(cursor.getColumnIndex("_id")));
        bundle.putString(CustomPackageDialog.ARGUMENT_NAME, cursor.getString(cursor.getColumnIndex("sms_packet_name")));
        bundle.putString(CustomPackageDialog.ARGUMENT_PRICE, cursor.getString(cursor.getColumnIndex("sms_packet_price")));
        bundle.putString(CustomPackageDialog.ARGUMENT_USSD, cursor.getString(cursor.getColumnIndex("sms_packet_cmd_ussd")));
        bundle.putString(CustomPackageDialog.ARGUMENT_SMS, cursor.getString(cursor.getColumnIndex("sms_packet_cmd_sms")));
        // "sms" tells the dialog which kind of package these arguments describe.
        bundle.putString(CustomPackageDialog.ARGUMENT_PACKAGE, "sms");

        // Call dialog
        SmsPackageDialogFragment dialogFragment = new SmsPackageDialogFragment();
        // Making this fragment the target gives the dialog a reference to it, and this class
        // implements ButtonDialogListener with setupPacket.
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getFragmentManager(), "dialog-package-sms");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Show progress bar
        mProgressBar.setVisibility(View.VISIBLE);
        // Hide list
        mListView.setVisibility(View.GONE);

        // The progress bar shown above stays until onLoadFinished decides between rows, a request
        // or the empty text.
        return new SmsPacketLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cursor is swapped before counting, so the branches below see the new data.
        mAdapter.swapCursor(data);
        mAdapter.notifyDataSetChanged();

        // Show data or start service
        if (mAdapter.getCount() > 0) {
            mProgressBar.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            // Footnote
            Cursor cursor = mAdapter.getCursor();
            // moveToFirst is needed because a row click may have left the cursor at another
            // position.
            cursor.moveToFirst();
            // The footnote is read from the first row only.
            String s = cursor.getString(cursor.getColumnIndex("sms_packet_footnote"));

            // Null, "" and "empty" all mean no footnote, and the list keeps whatever footer it
            // already had. Otherwise a WebView is created the first time, when the list has no
            // footer. On later loads that same WebView is removed and reloaded, so at most one
            // footer is added. The text passes through TranscrypterUtils.getNormalHtml and is
            // wrapped in a page that links css/style-table.css from the app assets. The adapter is
            // set again after the footer is added.
            if (s != null && !s.equals("") && !s.equals("empty")) {
                // Add footnote
                if (mListView.getFooterViewsCount() == 0) {
                    // Add view
                    mWebView = new WebView(getActivity());
                } else {
                    // Remove all views
                    mListView.removeFooterView(mWebView);
                }

                // Set data
                mWebView.loadDataWithBaseURL("file:///android_asset/",
                        "<HTML><HEAD><LINK href=\"css/style-table.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body>" +
                                TranscrypterUtils.getNormalHtml(s) + "</body></HTML>",
                        "text/html",
                        "UTF-8",
                        null);
                // Add footer
                mListView.addFooterView(mWebView);
                // Set adapter
                mListView.setAdapter(mAdapter);
            }
        } else if (mAdapter.getCount() == 0 && mResultCode != STATUS_SMS_PACKAGES_FINISHED) {
            // Show progress bar
            mProgressBar.setVisibility(View.VISIBLE);
            // Hide list
            mListView.setVisibility(View.GONE);
            // Hide empty text view
            mTextViewEmpty.setVisibility(View.GONE);

            // Create request
            Intent intent = getIntent(ACTION_SMS_PACKAGES);
            // Start request
            getActivity().startService(intent);

            // Returning keeps the progress bar visible; the shared code below would hide it.
            return;
        }

        // Reached with rows, or with an empty cursor when mResultCode is 19300, which shows the
        // empty text.
        mProgressBar.setVisibility(View.GONE);

        if (mAdapter.getCount() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mTextViewEmpty.setVisibility(View.GONE);
        } else {
            // Reached with no rows only after the packages request has finished.
            mTextViewEmpty.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * The chosen package id travels as the ARGUMENT_ID extra of a package-setup request.
     */
    @Override
    public void setupPacket(int packageId) {
        // Create request
        Intent intent = getIntent(ACTION_SMS_PACKAGE_SETUP);

        // Add argument
        intent.putExtra(ARGUMENT_ID, packageId);

        // Start request
        getActivity().startService(intent);
    }
}
