/*
 * Base class for detail screens that show data read through one or more Cursor loaders and react
 * to status codes a background service sends back through a result receiver. onReceiveResult
 * stores each code and passes it to actionsWithResult. That method switches the progress bar,
 * content layout and error panel, and reloads the loaders after a fetch finishes. It also reports
 * tariff and service setup or shut-off progress through toasts and the showSetupButtons hook. The
 * last result is saved with the instance state and replayed in onResume, and the receiver points
 * at this fragment only between onResume and onPause.
 */
package com.eltanix.perfectum.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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
 * Subclasses supply the layout, the remaining views through initView, and the service start used
 * by the retry button. They may override initLoaders and forceLoaders to work with loaders other
 * than id 0.
 */
public abstract class CustomDetailFragment extends Fragment implements IResultReceiverFragment, AppResultReceiver
        .Receiver, LoaderManager.LoaderCallbacks<Cursor>, IResultCodes {
    /**
     * Created in onResume if absent and put into every Intent built by getIntent.
     */
    protected AppResultReceiver mResultReceiver;
    protected int mResultCode;
    protected Bundle mResultData;
    protected LinearLayout mLinearLayoutError;
    protected Button mButtonRepeat;
    protected TextView mTextViewError;
    protected LinearLayout mLinearLayout;
    protected ProgressBar mProgressBar;
    /**
     * Read by onPrepareOptionsMenu to show or hide the refresh item.
     */
    protected boolean mShowMenuItem = true;
    /**
     * Non-null only between onCreate and the first onResume after recreation.
     */
    private Bundle mSavedState;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(RECEIVER, mResultReceiver);
        outState.putInt(RESULT_CODE, mResultCode);
        outState.putBundle(RESULT_DATA, mResultData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so a saved bundle reaches onCreate mainly after
        // process recreation.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            // Kept for onResume, where the views and loaders exist to re-apply the last result to.
            mSavedState = savedInstanceState;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // By default this only starts loader 0; because it runs on every start, an override should
        // reuse existing loaders, as initLoader does.
        initLoaders();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSavedState != null) {
            // Replayed here because the views and loaders needed by actionsWithResult exist only
            // after onViewCreated and onStart.
            returnValues(mSavedState);
            mSavedState = null;
        }
        if (mResultReceiver == null) {
            mResultReceiver = new AppResultReceiver(new Handler());
        }
        // Cleared again in onPause, so the listener is attached only while resumed.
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The subclass layout must contain every id looked up in onViewCreated, or those lookups
        // return null and the later calls on them fail.
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_content);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.linear_layout_detail);
        mLinearLayoutError = (LinearLayout) view.findViewById(R.id.linear_layout_error_content);
        mLinearLayoutError.setVisibility(View.GONE);
        mTextViewError = (TextView) view.findViewById(R.id.text_view_content_error_description);
        mButtonRepeat = (Button) view.findViewById(R.id.button_content_error_repeat);
        // Runs after the shared views are found, so a subclass can already use them inside
        // initView.
        initView(view);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItemRefresh = menu.findItem(R.id.action_menu_item_refresh);
        if (menuItemRefresh != null) {
            menuItemRefresh.setVisible(mShowMenuItem);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void actionsWithResult(int resultCode, Bundle resultData) {
        // Codes are grouped like the list screens, plus setup and shut-off actions that only show
        // toasts. A code that matches no case changes nothing.
        switch (resultCode) {
            case STATUS_NEWS_DETAIL_RUNNING:
            case STATUS_TARIFF_DETAIL_RUNNING:
            case STATUS_SERVICE_DETAIL_RUNNING:
            case STATUS_BALANCE_ALL_RUNNING:
            case STATUS_FREE_NUMBERS_DICTIONARY_RUNNING:
            case STATUS_INFO_RUNNING:
                showContent(true, false);
                showOptionMenu(false);
                break;
            case STATUS_NEWS_DETAIL_ERROR:
            case STATUS_TARIFF_DETAIL_ERROR:
            case STATUS_SERVICE_DETAIL_ERROR:
            case STATUS_BALANCE_ALL_ERROR:
            case STATUS_FREE_NUMBERS_DICTIONARY_ERROR:
            case STATUS_INFO_ERROR:
                // Unlike the list screens, an error here always shows a toast, then hides the
                // content and may also show the error panel.
                ToastUtils.showToastError(getActivity(), resultData);
                showContent(false, false);
                showErrorContent(resultData);
                break;
            case STATUS_NEWS_DETAIL_FINISHED:
            case STATUS_TARIFF_DETAIL_FINISHED:
            case STATUS_SERVICE_DETAIL_FINISHED:
            case STATUS_BALANCE_ALL_FINISHED:
            case STATUS_FREE_NUMBERS_DICTIONARY_FINISHED:
            case STATUS_INFO_FINISHED:
                // The loaders re-query in the background while the layout is shown at once, so it
                // displays whatever the subclass last bound until the new cursor arrives.
                forceLoaders();
                showContent(false, true);
                showOptionMenu(true);
                break;
            case STATUS_TARIFF_SETUP_RUNNING:
                ToastUtils.showToast(getActivity(), R.string.toast_tariff_setup);
                break;
            case STATUS_TARIFF_SETUP_ERROR:
            case STATUS_SERVICE_SETUP_ERROR:
            case STATUS_SERVICE_SHUT_OFF_ERROR:
                ToastUtils.showToastError(getActivity(), resultData);
                break;
            case STATUS_TARIFF_SETUP_FINISHED:
            case STATUS_SERVICE_SETUP_FINISHED:
            case STATUS_SERVICE_SHUT_OFF_FINISHED:
                ToastUtils.showToastStatusCode(getActivity(), resultData);
                // Lets a subclass update its action buttons from the result bundle after setup or
                // shut-off finishes.
                showSetupButtons(resultData);
                break;
            case STATUS_SERVICE_SETUP_RUNNING:
                ToastUtils.showToast(getActivity(), R.string.toast_service_setup);
                break;
            case STATUS_SERVICE_SHUT_OFF_RUNNING:
                ToastUtils.showToast(getActivity(), R.string.toast_service_shut_off);
                break;
            case STATUS_CHECK_REGISTRATION_FINISHED:
                int statusCode = resultData.getInt(ARGUMENT_STATUS_CODE, -1);
                // App was activated on another device: wipe local data and restart from the splash screen
                if (statusCode == 14) {
                    PreferenceManager preferenceManager = PreferenceManager.getInstance(getActivity());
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
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().finish();
                    startActivity(intent);
                    Toast.makeText(getActivity().getApplication().getApplicationContext(), R.string.error_app_in_other_device, Toast.LENGTH_LONG).show();
                }

                // Checked separately from the code-14 branch; either code shows the status message
                // and hides both the spinner and the content.
                if (statusCode == 19
                        || statusCode == 20) {
                    ToastUtils.showToastStatusCode(getActivity(), resultData);
                    showContent(false, false);
                }
                break;
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        mResultCode = resultCode;
        mResultData = resultData;
        actionsWithResult(mResultCode, mResultData);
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
    public Intent getIntent(int action) {
        // The caller must start the returned Intent; results then come back to onReceiveResult
        // through the receiver it carries.
        Intent intent = new Intent(getActivity(), AppService.class);
        intent.putExtra(RECEIVER, mResultReceiver);
        intent.putExtra(SERVICE_ACTION, action);
        return intent;
    }

    /**
     * Reads from the cursor's current row, so the caller must position it first; a column the
     * cursor lacks gives index -1, and reading it fails.
     */
    protected String getCursorString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    protected int getCursorInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndex(column));
    }

    @Override
    public void replaceFragment(int fragmentContainerId, String fragmentName, Bundle bundle) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment fragment = Fragment.instantiate(getActivity(), fragmentName, bundle);
        fragmentTransaction.replace(fragmentContainerId, fragment);
        fragmentTransaction.addToBackStack(null);
        // Uses a fade transition, while the list screens use the open transition; Back returns to
        // this screen.
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.commit();
    }

    /**
     * The two flags act independently, so (true, false) shows only the spinner and (false, true)
     * shows only the content.
     */
    protected void showContent(boolean isLoading, boolean isDataLoaded) {
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        mLinearLayout.setVisibility(isDataLoaded ? View.VISIBLE : View.GONE);
    }

    protected void initLoaders() {
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Works only if loader 0 exists, so a subclass that overrides initLoaders with other ids must
     * override this method too.
     */
    protected void forceLoaders() {
        getLoaderManager().getLoader(0).forceLoad();
    }

    protected void resume() {
    }

    protected void pause() {
    }

    protected void showSetupButtons(Bundle resultData) {
    }

    /**
     * The retry listener is cleared first, so an unknown error code leaves the button without a
     * stale action. Unlike the list version, this runs whatever content is on screen, and a null
     * bundle does nothing.
     */
    private void showErrorContent(Bundle resultData) {
        if (resultData != null) {
            mButtonRepeat.setOnClickListener(null);
            int errorCode = resultData.getInt(RECEIVER_ERROR, -1);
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
                // A retry hides the panel and asks the subclass to run the service again.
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

    protected void showOptionMenu(boolean isShow) {
        mShowMenuItem = isShow;
        // Invalidating the menu makes the activity call onPrepareOptionsMenu again, which reads
        // the new flag.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Layout resource inflated in onCreateView; it must contain the shared ids looked up in
     * onViewCreated.
     */
    protected abstract int getLayout();

    protected abstract void startService();

    /**
     * Called at the end of onViewCreated with the inflated root view.
     */
    protected abstract void initView(View view);
}
