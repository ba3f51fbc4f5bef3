package com.eltanix.perfectum.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltanix.perfectum.IResultCodes;
import com.eltanix.perfectum.R;
import com.eltanix.perfectum.activities.MainActivity;
import com.eltanix.perfectum.adapters.FreeNumbersAdapter;
import com.eltanix.perfectum.models.FreeNumber;
import com.eltanix.perfectum.receivers.AppResultReceiver;
import com.eltanix.perfectum.services.AppService;
import com.eltanix.perfectum.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Class for creating FreeNumbersList Fragment
 */
public class FreeNumbersListFragment extends Fragment implements AppResultReceiver.Receiver, AbsListView.OnScrollListener, IResultCodes {

    /** Arguments */
    public static final String ARGUMENT_REGION = "arg_region";
    public static final String ARGUMENT_PREFIX = "arg_prefix";
    public static final String ARGUMENT_PRICE = "arg_price";
    public static final String ARGUMENT_NUMBER = "arg_number";
    public static final String ARGUMENT_PAGE = "arg_page";
    public static final String ARGUMENT_PAGE_LIST = "arg_page_list";
    public static final String ARGUMENT_NUMBERS_COUNT = "arg_numbers_count";
    public static final String ARGUMENT_ERROR = "arg_err";
    public static final String ARGUMENT_REGION_NAME = "arg_region_name";
    public static final String ARGUMENT_PRICE_VALUE = "arg_price_value";

    /** Fields */
    private LinearLayout mLayoutFooter;
    private FreeNumbersAdapter mAdapter;
    private ProgressBar mProgressBar;
    private ListView mListView;
    private TextView mTextView;
    private AppResultReceiver mResultReceiver;
    private int mRegion;
    private String mPrefix;
    private int mPrice;
    private String mNumber;
    private int mPage = 1;
    private int mPagesCount;
    private int mResultCode;
    private Bundle mResultData;
    private Bundle mSavedState;

    /**
     * Save instance state of fragment
     *
     * @param outState - To save the Fragment state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The receiver is parcelled with the state so the recreated fragment keeps receiving from
        // the same service request.
        outState.putParcelable(RECEIVER, mResultReceiver);
        outState.putInt(RESULT_CODE, mResultCode);
        outState.putBundle(RESULT_DATA, mResultData);
    }

    /**
     * Called to do initial creation of a fragment, this is called after onAttach(Activity) and before onCreateView(LayoutInflater, ViewGroup, Bundle)
     *
     * @param state - in this state save instance state
     */
    @Override
    public void onCreate(Bundle state) {

        super.onCreate(state);

        // The retained instance keeps the adapter rows, mPage and the filters across configuration
        // changes. The saved bundle only carries the receiver and the last result.
        setRetainInstance(true);

        /*
        Return values in onResume, once the views and the adapter exist
         */
        if (state != null)
            mSavedState = state;
    }

    /**
     * Called when the fragment is visible to the user
     */
    @Override
    public void onResume() {

        super.onResume();

        getActivity().setTitle(R.string.title_free_numbers);

        ((MainActivity)getActivity()).selectedItem(R.id.navigation_item_free_numbers);

        if (mSavedState != null) {
            returnValues(mSavedState);
            mSavedState = null;
        }

        /*
        Create receiver for service
         */
        if (mResultReceiver == null)
            mResultReceiver = new AppResultReceiver(new Handler());

        /*
        Set receiver
         */
        // Results are routed here while resumed. onPause always detaches the receiver.
        mResultReceiver.setReceiver(this);

        // The service is asked for mPage with the current filters only while no rows are listed, so
        // a resume adds no rows twice.
        if (mAdapter.getCount() == 0) {
            getNumberList(ACTION_FREE_NUMBERS_LIST);
        }

        mListView.setOnScrollListener(this);

    }

    /**
     * Called when the fragment is no longer resumed
     */
    @Override
    public void onPause() {
        super.onPause();

        mResultReceiver.setReceiver(null);
    }

    /**
     * Get fragment view
     *
     * @param inflater - The layout inflater that can be used in the Fragment creation more easily
     * @param container - The main app Container, where the Fragment will be placed
     * @param state - Used to save the Fragment state
     *
     * @return fragment view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {

        return inflater.inflate(R.layout.fragment_free_numbers_list, container, false);
    }

    /**
     * Fill Fragment View fields with data
     *
     * @param view - The fragment view
     * @param state - Used to save the Fragment state
     */
    @Override
    public void onViewCreated(View view, Bundle state) {

        Bundle bundle = getArguments();

        // Missing int arguments default to 0, and missing strings are null.
        mRegion = bundle.getInt(ARGUMENT_REGION, 0);
        mPrefix = bundle.getString(ARGUMENT_PREFIX);
        mPrice = bundle.getInt(ARGUMENT_PRICE, 0);
        mNumber = bundle.getString(ARGUMENT_NUMBER);

        // The retained adapter keeps the rows of the pages already loaded when the view is rebuilt.
        if (mAdapter == null)
            mAdapter = new FreeNumbersAdapter(getActivity(), new ArrayList<FreeNumber>());

        mProgressBar = (ProgressBar)view.findViewById(R.id.progress_bar_content);

        mListView = (ListView)view.findViewById(R.id.list_view_free_numbers);
        mTextView = (TextView)view.findViewById(R.id.text_free_numbers_empty);

        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated against the list for layout params but not attached. It is added
        // only when a page request begins, or below API 19, where a footer can only be added before
        // setAdapter, here once for good.
        View v = inflater.inflate(R.layout.footer_listv_view, mListView, false);

        mLayoutFooter = (LinearLayout)v.findViewById(R.id.footer_list_view);
        mLayoutFooter.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            mListView.addFooterView(mLayoutFooter);

        mListView.setEmptyView(mTextView);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        int count = mListView.getCount();

        // Paging starts only once at least one full page of 50 rows is listed, scrolling has
        // stopped, and the last row is visible.
        if (count >= 50) {
            if (scrollState == SCROLL_STATE_IDLE) {
                if (mListView.getLastVisiblePosition() >= count - 1) {
                    // mPage starts at 1 and only advances while below mPagesCount. With 3 pages,
                    // only pages 2 and 3 are requested this way.
                    if(mPage < mPagesCount) {
                        mPage++;
                        mLayoutFooter.setVisibility(View.VISIBLE);
                        getNumberList(ACTION_FREE_NUMBERS_LIST_NEXT);
                    }
                }
            }
        }
    }

    /**
     * Receiver result from service
     *
     * @param resultCode - Result code of broadcasting an intent
     * @param resultData - Result data of broadcasting an intent
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        mResultCode = resultCode;
        mResultData = resultData;

        actionsWithResult(mResultCode, mResultData);
    }

    /**
     *
     * @param resultCode - Result code of broadcasting an intent
     * @param resultData - Result data of broadcasting an intent
     */
    @Override
    public void actionsWithResult(int resultCode, Bundle resultData) {

        int totalCount = resultData.getInt(ARGUMENT_NUMBERS_COUNT);
        // Page count is the ceiling of total/50, where 50 is the page size also used in
        // onScrollStateChanged. For example, 120 numbers give 2.4, which rounds up to 3 pages, and
        // 0 numbers give 0 pages. This runs for every result code, so resultData must be non-null.
        // A missing count reads as 0.
        double pages = (double)totalCount/50;
        mPagesCount = (int) Math.ceil(pages);

        switch (resultCode)
        {
            case STATUS_FREE_NUMBERS_LIST_RUNNING:
                showContent(true, false);
                break;
            case STATUS_FREE_NUMBERS_LIST_ERROR:
                ToastUtils.showToastError(getActivity(), resultData);
                showContent(false, true);
                break;
            case STATUS_FREE_NUMBERS_LIST_FINISHED:

                ArrayList<FreeNumber> numbers = resultData.getParcelableArrayList(ARGUMENT_PAGE_LIST);

                // Rows are appended, not replaced, so pages accumulate in the adapter.
                mAdapter.addAll(numbers);
                mAdapter.notifyDataSetChanged();

                showContent(false, true);

                break;
            case STATUS_FREE_NUMBERS_LIST_NEXT_RUNNING:

                mLayoutFooter.setVisibility(View.VISIBLE);


                // From API 19 the footer is attached only when this result arrives, and later results
                // hide or detach it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    mListView.addFooterView(mLayoutFooter);

                break;
            case STATUS_FREE_NUMBERS_LIST_NEXT_ERROR:
                ToastUtils.showToastError(getActivity(), resultData);

                mLayoutFooter.setVisibility(View.GONE);

                // The footer is removed from the list only on API 19 and above. Below that it
                // stays attached and is just hidden.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    mListView.removeFooterView(mLayoutFooter);

                break;
            case STATUS_FREE_NUMBERS_LIST_NEXT_FINISHED:

                /*
                Save data
                 */
                ArrayList<FreeNumber> numbersNext = resultData.getParcelableArrayList(ARGUMENT_PAGE_LIST);

                mAdapter.addAll(numbersNext);
                mAdapter.notifyDataSetChanged();

                mLayoutFooter.setVisibility(View.GONE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    mListView.removeFooterView(mLayoutFooter);

                break;
        }
    }

    /**
     * Return saved values from state bundle
     * @param state - Used to save the Fragment state
     */
    public void returnValues(Bundle state)
    {
        // The receiver and the last result come back from the saved state, and that result is
        // applied again immediately. Once parcelled, the receiver comes back as a plain
        // ResultReceiver that nothing listens to, so onResume makes a new one.
        Parcelable receiver = state.getParcelable(RECEIVER);
        mResultReceiver = receiver instanceof AppResultReceiver ? (AppResultReceiver) receiver : null;
        mResultCode = state.getInt(RESULT_CODE);
        mResultData = state.getBundle(RESULT_DATA);

        // Before any result there is nothing to apply again.
        if (mResultData != null)
            actionsWithResult(mResultCode, mResultData);
    }

    /**
     *  Show/Hide progress or list view
     *
     * @param showProgress - Whether to show progress view
     * @param data - Whether to show list view
     */
    private void showContent(boolean showProgress, boolean data)
    {
        mProgressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        mListView.setVisibility(data ? View.VISIBLE : View.GONE);

        // An empty adapter shows the empty-text view instead of the list, even when the list was
        // asked to show.
        if (mListView.getVisibility() == View.VISIBLE && mAdapter.getCount() < 1)
        {
            mListView.setVisibility(View.GONE);
            mTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            mTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Create and start service for loading data
     * @param action - Type of the action what needs service
     */
    private void getNumberList(int action)
    {
        Intent intent = new Intent(getActivity(), AppService.class);
        // The receiver travels in the intent so the service can report results back to this
        // fragment.
        intent.putExtra(RECEIVER, mResultReceiver);
        intent.putExtra(SERVICE_ACTION, action);
        intent.putExtra(ARGUMENT_REGION, mRegion);
        intent.putExtra(ARGUMENT_PREFIX, mPrefix);
        intent.putExtra(ARGUMENT_PRICE, mPrice);
        intent.putExtra(ARGUMENT_PAGE, mPage);
        intent.putExtra(ARGUMENT_NUMBER, mNumber);

        getActivity().startService(intent);
    }
}
