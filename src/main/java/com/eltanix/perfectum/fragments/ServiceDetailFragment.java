/*
 * Shows one service's category, name and HTML description, and for users offers setup and shut-off
 * buttons. The service is chosen by the id in the fragment arguments. A missing row or a null
 * description makes startService show the loading state and start ACTION_SERVICE_DETAIL. The
 * buttons appear only in "user" entry mode and when service_can_setup is 1; which of them is
 * enabled follows service_is_active, or later the bundle given to showSetupButtons. Click
 * listeners are attached in resume and removed in pause.
 */
package com.eltanix.perfectum.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltanix.perfectum.R;
import com.eltanix.perfectum.loaders.ServiceDetailLoader;
import com.eltanix.perfectum.manager.PreferenceManager;
import com.eltanix.perfectum.utils.TranscrypterUtils;

/**
 * Class {@code ServiceDetailFragment} implements fragment for showing service description.
 *
 * @see CustomDetailFragment
 * @see View.OnClickListener
 */
public class ServiceDetailFragment extends CustomDetailFragment implements View.OnClickListener {

    /**
     * Argument key that contain service id.
     */
    public static final String ARGUMENT_SERVICE_ID = "arg_service_id";

    /**
     * Argument key to show setup button.
     */
    public static final String ARGUMENT_SHOW_SETUP = "arg_show_setup";

    /**
     * Argument key to show shut off button.
     */
    public static final String ARGUMENT_SHOW_SHUT_OFF = "arg_show_shut_off";

    /**
     * Read from ARGUMENT_SERVICE_ID in initView; -1 if the key is absent. It is used for the
     * loader, the detail request and both button actions.
     */
    private int mServiceId;

    private TextView mTextViewCategory;
    private TextView mTextViewName;

    private WebView mWebView;

    private LinearLayout mLinearLayout;
    private Button mButtonSetup;
    private Button mButtonShutOff;

    @Override
    protected void resume() {
        // Listeners are wired only once both buttons have been looked up; pause clears them under
        // the same check.
        if (mButtonSetup != null && mButtonShutOff != null) {
            mButtonSetup.setOnClickListener(this);
            mButtonShutOff.setOnClickListener(this);
        }
    }

    @Override
    protected void pause() {
        if (mButtonSetup != null && mButtonShutOff != null) {
            mButtonSetup.setOnClickListener(null);
            mButtonShutOff.setOnClickListener(null);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_service_detail;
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
    protected void startService() {
        showContent(true, false);

        Intent intent = getIntent(ACTION_SERVICE_DETAIL);
        intent.putExtra(ARGUMENT_SERVICE_ID, mServiceId);
        getActivity().startService(intent);
    }

    @Override
    protected void initView(View view) {
        mServiceId = getArguments().getInt(ARGUMENT_SERVICE_ID, -1);

        mTextViewCategory = (TextView) view.findViewById(R.id.text_service_detail_category);
        mTextViewName = (TextView) view.findViewById(R.id.text_service_detail_name);

        mWebView = (WebView) view.findViewById(R.id.web_view_service_detail_text);
        // SINGLE_COLUMN lays the description out in one column to fit the view width.
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mLinearLayout = (LinearLayout) view.findViewById(R.id.linear_layout_setup);
        mButtonSetup = (Button) view.findViewById(R.id.button_dialog_service_setup);
        mButtonShutOff = (Button) view.findViewById(R.id.button_dialog_service_shut_off);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return new ServiceDetailLoader(getActivity(), mServiceId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Without the service's row there is nothing to show yet: the service is requested again,
        // as for a missing text below.
        if (!cursor.moveToFirst()) {
            startService();
            return;
        }

        mTextViewCategory.setText(getCursorString(cursor, "service_category_name"));
        mTextViewName.setText(getCursorString(cursor, "service_name"));

        // Both flags count as set only when equal to 1; any other stored value is treated as not
        // set.
        int isCanSetup = cursor.getInt(cursor.getColumnIndex("service_can_setup"));
        int isActive = cursor.getInt(cursor.getColumnIndex("service_is_active"));
        // Example: user mode, can_setup 1, active 1 leaves setup disabled and shut off enabled.
        // With active 0 it is the reverse. Non-user mode, or can_setup other than 1, hides the
        // whole button row.
        if (PreferenceManager.getInstance(getActivity()).getEnterLike().equals("user")) {
            if (isCanSetup == 1) {
                mLinearLayout.setVisibility(View.VISIBLE);
                mButtonSetup.setVisibility(View.VISIBLE);
                mButtonShutOff.setVisibility(View.VISIBLE);

                if (isActive == 1) {
                    mButtonSetup.setEnabled(false);
                    mButtonShutOff.setEnabled(true);
                } else {
                    mButtonSetup.setEnabled(true);
                    mButtonShutOff.setEnabled(false);
                }

            } else {
                mLinearLayout.setVisibility(View.GONE);
                mButtonSetup.setVisibility(View.GONE);
                mButtonShutOff.setVisibility(View.GONE);
            }
        } else {
            mLinearLayout.setVisibility(View.GONE);
            mButtonSetup.setVisibility(View.GONE);
            mButtonShutOff.setVisibility(View.GONE);
        }

        String text = getCursorString(cursor, "service_text");

        // A null description means the detail has not been fetched yet, so the request is repeated
        // instead of showing content.
        if (text != null) {
            text = TranscrypterUtils.getNormalHtml(text);

            String head = "<html><head><link href=\"css/style-table.css\" type=\"text/css\" rel=\"stylesheet\"/></head><body>";
            String tail = "</body></html>";

            String data = head + text + tail;
            // The asset base URL resolves the stylesheet link in the head above.
            mWebView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null);

            showContent(false, true);
        } else {
            startService();
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by reference against the views found in initView.
        if (v == mButtonSetup) {
            // set up the service
            Intent intent = getIntent(ACTION_SERVICE_SETUP);
            // The id travels under ARGUMENT_ID here, not ARGUMENT_SERVICE_ID.
            intent.putExtra(ARGUMENT_ID, mServiceId);
            getActivity().startService(intent);
        } else if (v == mButtonShutOff) {
            // shut off the service
            Intent intent = getIntent(ACTION_SERVICE_SHUT_OFF);
            intent.putExtra(ARGUMENT_ID, mServiceId);
            getActivity().startService(intent);
        }
    }

    @Override
    protected void showSetupButtons(Bundle data) {
        // A missing key counts as false and disables the button. This method changes only enabled
        // state, never visibility.
        boolean showSetup = data.getBoolean(ARGUMENT_SHOW_SETUP, false);
        mButtonSetup.setEnabled(showSetup);
        boolean showShutOff = data.getBoolean(ARGUMENT_SHOW_SHUT_OFF, false);
        mButtonShutOff.setEnabled(showShutOff);
    }
}
