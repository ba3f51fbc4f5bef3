/*
 * Base class for list screens that fill a ListView from a Cursor loaded by loader 0 and react to
 * status codes a background service sends back through a result receiver. Each code passes through
 * onReceiveResult, which stores it as the last result and hands it to actionsWithResult. That
 * method switches the progress bar, error panel, empty text, paging footer and refresh menu item,
 * and forces loader 0 to re-query once a load has finished. The last code and data are saved with
 * the instance state and replayed in onResume, so a recreated screen returns to the same visible
 * state. The receiver points at this fragment only between onResume and onPause.
 */
package com.eltanix.perfectum.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eltanix.perfectum.IResultCodes;
import com.eltanix.perfectum.IResultReceiverFragment;
import com.eltanix.perfectum.R;
import com.eltanix.perfectum.activities.MainActivity;
import com.eltanix.perfectum.activities.SplashActivity;
import com.eltanix.perfectum.manager.DataBaseManager;
import com.eltanix.perfectum.manager.PreferenceManager;
import com.eltanix.perfectum.receivers.AppResultReceiver;
import com.eltanix.perfectum.services.AppService;
import com.eltanix.perfectum.utils.ToastUtils;

/**
 * Subclasses must provide setAdapter, which assigns mAdapter, and startService, which the retry
 * button calls; the header, footer, resume and pause hooks do nothing by default.
 */
public abstract class CustomCursorListFragment extends ListFragment implements IResultReceiverFragment, AppResultReceiver
        .Receiver, LoaderManager.LoaderCallbacks<Cursor>, IResultCodes {
    /**
     * Created in onResume if absent and put into every Intent built by getIntent, which is how
     * service results reach onReceiveResult.
     */
    protected AppResultReceiver mResultReceiver;
    /**
     * Last status code received, kept so that onSaveInstanceState can store it and returnValues
     * can replay it.
     */
    protected int mResultCode;
    protected Bundle mResultData;
    protected CursorAdapter mAdapter;
    protected ListView mListView;
    protected TextView mTextViewEmpty;
    protected TextView mTextViewError;
    protected Button mButtonRepeat;
    protected LinearLayout mLinearLayoutError;
    protected LinearLayout mLinearLayoutFooter;
    protected ProgressBar mProgressBar;
    /**
     * Read by onPrepareOptionsMenu; set to false while a load is running, which hides the refresh
     * item.
     */
    protected boolean mShowMenuItem = true;
    /**
     * Non-null only between onCreate and the first onResume after recreation.
     */
    private Bundle mSavedState;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same keys that returnValues reads back.
        outState.putParcelable(RECEIVER, mResultReceiver);
        outState.putInt(RESULT_CODE, mResultCode);
        outState.putBundle(RESULT_DATA, mResultData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes, so onCreate gets a
        // saved bundle mainly after the process itself has been recreated.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            // Kept for onResume, where the views and loader 0 exist to re-apply the last result to.
            mSavedState = savedInstanceState;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // initLoader reuses loader 0 if it already exists, so calling it on every start does not
        // restart the query. The subclass's onCreateLoader must handle id 0, because
        // actionsWithResult calls forceLoad on that id.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSavedState != null) {
            // Replayed here rather than in onCreate because actionsWithResult touches views and
            // loader 0, which exist only after onViewCreated and onStart.
            returnValues(mSavedState);
            mSavedState = null;
        }
        if (mResultReceiver == null) {
            mResultReceiver = new AppResultReceiver(new Handler());
        }
        // Paired with setReceiver(null) in onPause, so the listener is attached only while this
        // fragment is resumed.
        mResultReceiver.setReceiver(this);
        getActivity().setTitle(getTitle());
        ((MainActivity) getActivity()).selectedItem(getDrawerListItem());
        resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mResultReceiver.setReceiver(null);
        pause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_cursor_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setAdapter();
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_content);
        mLinearLayoutError = (LinearLayout) view.findViewById(R.id.linear_layout_error_content);
        mLinearLayoutError.setVisibility(View.GONE);
        mTextViewError = (TextView) view.findViewById(R.id.text_view_content_error_description);
        mButtonRepeat = (Button) view.findViewById(R.id.button_content_error_repeat);
        mListView = getListView();
        mTextViewEmpty = (TextView) view.findViewById(R.id.text_view_empty_list);
        mTextViewEmpty.setVisibility(View.GONE);
        // Runs before the adapter is set, so a subclass can add header or footer views here; older
        // ListView versions accepted header views only before an adapter was attached.
        initListHeaderOrFooter();
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItemRefresh = menu.findItem(R.id.action_menu_item_refresh);
        if (menuItemRefresh != null) {
            // A menu without the refresh item is ignored, so this also works for menus that lack
            // it.
            menuItemRefresh.setVisible(mShowMenuItem);
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        mResultCode = resultCode;
        mResultData = resultData;
        // Storing the code before acting on it means a save that happens during handling still
        // records the newest result.
        actionsWithResult(mResultCode, mResultData);
    }

    @Override
    public void actionsWithResult(int resultCode, Bundle resultData) {
        // Codes are grouped by phase: RUNNING shows the spinner and hides refresh, ERROR shows the
        // error panel, and FINISHED re-queries the local data. A code that matches no case changes
        // nothing.
        switch (resultCode) {
            case STATUS_NEWS_LIST_RUNNING:
            case STATUS_TARIFF_LIST_RUNNING:
            case STATUS_SERVICE_LIST_RUNNING:
            case STATUS_INTERNET_PACKAGES_RUNNING:
            case STATUS_SMS_PACKAGES_RUNNING:
                showContent(true, false);
                showOptionMenu(false);
                break;
            case STATUS_NEWS_LIST_ERROR:
            case STATUS_TARIFF_LIST_ERROR:
            case STATUS_SERVICE_LIST_ERROR:
            case STATUS_INTERNET_PACKAGES_ERROR:
            case STATUS_SMS_PACKAGES_ERROR:
                showContent(false, false);
                showErrorContent(resultData);
                showOptionMenu(true);
                break;
            case STATUS_NEWS_NEXT_LIST_RUNNING:
                // mLinearLayoutFooter is not assigned in this class, so a subclass that receives
                // next-page codes must create it in initListHeaderOrFooter.
                mLinearLayoutFooter.setVisibility(View.VISIBLE);
                mListView.addFooterView(mLinearLayoutFooter);
                break;
            case STATUS_NEWS_NEXT_LIST_ERROR:
                // A failed next-page load only shows a toast and drops the footer; the rows
                // already shown stay.
                ToastUtils.showToastError(getActivity(), resultData);
                removeListHeaderOrFooter();
                break;
            case STATUS_NEWS_LIST_FINISHED:
            case STATUS_TARIFF_LIST_FINISHED:
            case STATUS_SERVICE_LIST_FINISHED:
            case STATUS_INTERNET_PACKAGES_FINISHED:
            case STATUS_SMS_PACKAGES_FINISHED:
                // forceLoad re-queries in the background, so showContent runs on the adapter's
                // current cursor. For example, on a first load with 0 rows the empty text shows
                // until the subclass swaps in the new cursor.
                getLoaderManager().getLoader(0).forceLoad();
                showContent(false, true);
                showOptionMenu(true);
                break;
            case STATUS_NEWS_NEXT_LIST_FINISHED:
                getLoaderManager().getLoader(0).forceLoad();
                removeListHeaderOrFooter();
                break;
            case STATUS_INTERNET_SETUP_PACKAGE_RUNNING:
            case STATUS_SMS_SETUP_PACKAGE_RUNNING:
                Toast.makeText(getActivity(), getString(R.string.toast_package_setup), Toast.LENGTH_LONG).show();
                break;
            case STATUS_INTERNET_SETUP_PACKAGE_ERROR:
            case STATUS_SMS_SETUP_PACKAGE_ERROR:
                ToastUtils.showToastError(getActivity(), resultData);
                break;
            case STATUS_INTERNET_SETUP_PACKAGE_FINISHED:
            case STATUS_SMS_SETUP_PACKAGE_FINISHED:
                ToastUtils.showToastStatusCode(getActivity(), resultData);
                break;
            case STATUS_CHECK_REGISTRATION_FINISHED:
                // Defaults to -1 when the bundle lacks a status code, which matches no branch
                // below.
                int statusCode = resultData.getInt(ARGUMENT_STATUS_CODE, -1);
                // App was activated on another device: wipe local data and restart from the splash screen
                if (statusCode == 14) {
                    PreferenceManager preferenceManager = PreferenceManager.getInstance(getActivity());
                    // Preferences are cleared before the database tables, and every table is
                    // cleared in its _ru and _uz variants.
                    preferenceManager.clear();

                    DataBaseManager dataBaseManager = DataBaseManager.getInstance(getActivity());
                    dataBaseManager.clearTable("balance_ru");
                    dataBaseManager.clearTable("balance_uz");
                    dataBaseManager.clearTable("dollar_course_ru");
                    dataBaseManager.clearTable("dollar_course_uz");
                    dataBaseManager.clearTable("last_call_info_ru");
                    dataBaseManager.clearTable("last_call_info_uz");
                    dataBaseManager.clearTable("last_pay_info_ru");
                    dataBaseManager.clearTable("last_pay_info_uz");
                    dataBaseManager.clearTable("charges_ru");
                    dataBaseManager.clearTable("charges_uz");
                    dataBaseManager.clearTable("limits_ru");
                    dataBaseManager.clearTable("limits_uz");

                    Intent intent = new Intent(getActivity(), SplashActivity.class);
                    // Together the two flags clear the existing task, leaving the splash screen as
                    // its only activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().finish();
                    startActivity(intent);
                    // Uses the application context because the activity has already been told to
                    // finish.
                    Toast.makeText(getActivity().getApplication().getApplicationContext(), R.string.error_app_in_other_device, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void returnValues(Bundle bundle) {
        // Once parcelled, the receiver comes back as a plain ResultReceiver that nothing listens to,
        // so onResume makes a new one.
        Parcelable receiver = bundle.getParcelable(RECEIVER);
        mResultReceiver = receiver instanceof AppResultReceiver ? (AppResultReceiver) receiver : null;
        mResultCode = bundle.getInt(RESULT_CODE);
        mResultData = bundle.getBundle(RESULT_DATA);
        // Re-applies the saved code so the views match the state they had before recreation.
        actionsWithResult(mResultCode, mResultData);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public Intent getIntent(int action) {
        // The caller must start the returned Intent; the service's status codes then arrive at
        // onReceiveResult through the receiver it carries.
        Intent intent = new Intent(getActivity(), AppService.class);
        intent.putExtra(RECEIVER, mResultReceiver);
        intent.putExtra(SERVICE_ACTION, action);
        return intent;
    }

    @Override
    public void replaceFragment(int fragmentContainerId, String fragmentName, Bundle bundle) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment fragment = Fragment.instantiate(getActivity(), fragmentName, bundle);
        fragmentTransaction.replace(fragmentContainerId, fragment);
        // Added to the back stack, so Back returns to this list; the new fragment is created by
        // class name with the bundle as its arguments.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

    /**
     * Moves the adapter's shared cursor to position and reads one int column into a bundle under
     * arg. The position must be a cursor row, for example row 3 for the fourth row. A column
     * missing from the cursor gives index -1, and reading it fails.
     */
    protected Bundle getIntItemBundle(int position, String arg, String column) {
        Cursor cursor = mAdapter.getCursor();
        cursor.moveToPosition(position);
        Bundle bundle = new Bundle();
        bundle.putInt(arg, cursor.getInt(cursor.getColumnIndex(column)));
        return bundle;
    }

    /**
     * Same as getIntItemBundle but reads a String column; it also moves the adapter's shared
     * cursor.
     */
    protected Bundle getStringItemBundle(int position, String arg, String column) {
        Cursor cursor = mAdapter.getCursor();
        cursor.moveToPosition(position);
        Bundle bundle = new Bundle();
        bundle.putString(arg, cursor.getString(cursor.getColumnIndex(column)));
        return bundle;
    }

    /**
     * With isDataSourceFound true, a count of 5 shows the list and hides the empty text, while a
     * count of 0 does the opposite. With it false, both are hidden. The error panel is hidden only
     * when data was found.
     */
    protected void showContent(boolean isLoading, boolean isDataSourceFound) {
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        if (isDataSourceFound) {
            mLinearLayoutError.setVisibility(View.GONE);
        }
        if (mAdapter.getCount() > 0 && isDataSourceFound) {
            mListView.setVisibility(View.VISIBLE);
            mTextViewEmpty.setVisibility(View.GONE);
        } else if (mAdapter.getCount() == 0 && isDataSourceFound) {
            mTextViewEmpty.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            // Reached only when isDataSourceFound is false, because a count is always either above
            // 0 or 0, so both views end up GONE.
            mListView.setVisibility(isDataSourceFound ? View.VISIBLE : View.GONE);
            mTextViewEmpty.setVisibility(isDataSourceFound ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * When the adapter still holds rows, the error is dropped and the cached list stays visible.
     * Otherwise the error code is mapped to a message, and an unknown code leaves the panel hidden
     * and the screen blank.
     */
    private void showErrorContent(Bundle bundle) {
        if (bundle != null) {
            if (mAdapter.getCount() > 0) {
                showContent(false, true);
            } else {
                int errorCode = bundle.getInt(RECEIVER_ERROR, -1);
                int errorMessageResId = -1;
                switch (errorCode) {
                    case ERROR_NO_INTERNET_ACCESS:
                        errorMessageResId = R.string.content_load_error_check_connection;
                        break;
                    case ERROR_API_VALUE_NULL:
                        errorMessageResId = R.string.error_value_api_value_null;
                        break;
                    case ERROR_INSERT_DB:
                        errorMessageResId = R.string.error_value_insert_in_db;
                        break;
                }
                if (errorMessageResId != -1) {
                    mLinearLayoutError.setVisibility(View.VISIBLE);
                    mTextViewError.setText(errorMessageResId);
                    // Each error replaces the previous listener; a retry hides the panel and asks
                    // the subclass to run the service again.
                    mButtonRepeat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mLinearLayoutError.setVisibility(View.GONE);
                            startService();
                        }
                    });
                }
            }
        }
    }

    protected void showOptionMenu(boolean isShow) {
        mShowMenuItem = isShow;
        // Invalidating the menu makes the activity call onPrepareOptionsMenu again, which reads
        // the new flag.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Called from onViewCreated before any views are looked up; it must assign mAdapter.
     */
    protected abstract void setAdapter();

    /**
     * Called when the retry button is pressed after a load error.
     */
    protected abstract void startService();

    protected void initListHeaderOrFooter() {
    }

    /**
     * Called after a next-page load finishes or fails, so it is where a subclass removes the
     * footer it added.
     */
    protected void removeListHeaderOrFooter() {
    }

    /**
     * Called at the end of onResume, after the receiver has been attached.
     */
    protected void resume() {
    }

    protected void pause() {
    }
}
