/*
 * Shows the cached news list from NewsListLoader and fetches further pages as the user scrolls.
 * After each load, mPage is recomputed from the row count at ten news per page. When scrolling
 * stops on the last row of a list of at least ten, mPage is incremented and ACTION_NEWS_NEXT_LIST
 * is started for that page. Resume (when online) and refresh request page 1. An empty cursor
 * requests mPage, unless the result code is the list error or finished status. The scroll listener
 * is set in resume and cleared in pause.
 */
package com.eltanix.perfectum.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.eltanix.perfectum.R;
import com.eltanix.perfectum.adapters.NewsCursorAdapter;
import com.eltanix.perfectum.loaders.NewsListLoader;
import com.eltanix.perfectum.manager.NetworkManager;
import com.eltanix.perfectum.manager.PreferenceManager;

/**
 * Class {@code NewsListFragment} implements fragment for showing application news list.
 *
 * @see CustomCursorListFragment
 * @see AbsListView.OnScrollListener
 */
public class NewsListFragment extends CustomCursorListFragment implements AbsListView.OnScrollListener {

    /**
     * Argument key which contain news list page.
     */
    public static final String ARGUMENT_NEWS_LIST_PAGE = "arg_news_list_page";

    /**
     * Argument key which contain count of news list pages.
     */
    public static final String ARGUMENT_NEWS_PAGES_COUNT = "arg_news_pages_count";



    /**
     * Number of pages currently held. It starts at 1, is recalculated from the row count on each
     * load, and goes up by one for each end-of-list scroll request.
     */
    private int mPage = 1;

    @Override
    protected void startService() {
        Intent intent = getIntent(ACTION_NEWS_LIST);
        intent.putExtra(ARGUMENT_NEWS_LIST_PAGE, 1);
        getActivity().startService(intent);
    }

    @Override
    protected void setAdapter() {
        mAdapter = new NewsCursorAdapter(getActivity(), null, 0);
    }

    @Override
    protected void initListHeaderOrFooter() {
        // The footer is inflated and hidden here but not added to the list by this method.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.footer_listv_view, null);
        mLinearLayoutFooter = (LinearLayout) view.findViewById(R.id.footer_list_view);
        mLinearLayoutFooter.setVisibility(View.GONE);
    }

    @Override
    protected void removeListHeaderOrFooter() {
        mLinearLayoutFooter.setVisibility(View.GONE);
        // The footer is detached only on KitKat and later; on older platforms it stays attached,
        // hidden by the line above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mListView.removeFooterView(mLinearLayoutFooter);
        }
    }

    @Override
    protected void resume() {
        // Paired with pause, which clears the listener, so scroll paging only happens while the
        // fragment is resumed.
        mListView.setOnScrollListener(this);

        if (PreferenceManager.getInstance(getActivity()).getEnterLike().equals("user")) {
            Intent intent = getIntent(ACTION_CHECK_REGISTRATION);
            getActivity().startService(intent);
        }

        // Resume always asks for page 1 when online, whatever mPage holds.
        if (NetworkManager.getInstance(getActivity()).isOnline()) {
            Intent intent = getIntent(ACTION_NEWS_LIST);
            intent.putExtra(ARGUMENT_NEWS_LIST_PAGE, 1);
            getActivity().startService(intent);
        }
    }

    @Override
    protected void pause() {
        mListView.setOnScrollListener(null);
    }

    @Override
    public int getTitle() {
        return R.string.title_news_list;
    }

    @Override
    public int getDrawerListItem() {
        return R.id.navigation_item_news;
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
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The bundle carries the tapped row's _id under ARGUMENT_NEWS_ID, which NewsDetailFragment
        // reads in initView.
        Bundle arguments = getIntItemBundle(position, NewsDetailFragment.ARGUMENT_NEWS_ID, "_id");

        replaceFragment(R.id.frame_content, NewsDetailFragment.class.getName(), arguments);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A threshold of 1 means the last visible position must reach count - 1. For example, with
        // 20 rows it must reach 19, the final row.
        int threshold = 1;
        int countNews = mListView.getCount();

        // Load the next page when scrolling stops at the end of the list
        if (countNews >= 10 && scrollState == SCROLL_STATE_IDLE) {
            if (mListView.getLastVisiblePosition() >= countNews - threshold) {
                // Each time scrolling stops at the end, the page goes up by one more, so repeated
                // stops request successive pages.
                mPage++;
                Log.d("mPage", ""+mPage);

                Intent intent = getIntent(ACTION_NEWS_NEXT_LIST);
                intent.putExtra(ARGUMENT_NEWS_LIST_PAGE, mPage);
                getActivity().startService(intent);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mTextViewEmpty.setVisibility(View.GONE);

        return new NewsListLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
        mAdapter.notifyDataSetChanged();

        if (mAdapter.getCount() > 0) {
            // 10 news per page
            double dNews = (double) mAdapter.getCount() / 10;
            // Example: 23 rows give 2.3, rounded up to 3. mPage becomes 3, and the next
            // end-of-list scroll requests page 4.
            mPage = (int) Math.ceil(dNews);

        }else {
            // The request uses the current mPage, which is 1 until a load with rows has set it.
            // The early return leaves the spinner showing.
            if (mAdapter.getCount() == 0 && mResultCode != STATUS_NEWS_LIST_ERROR && mResultCode != STATUS_NEWS_LIST_FINISHED) {
                mProgressBar.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mTextViewEmpty.setVisibility(View.GONE);

                Intent intent = getIntent(ACTION_NEWS_LIST);
                intent.putExtra(ARGUMENT_NEWS_LIST_PAGE, mPage);

                getActivity().startService(intent);
                return;
            }
        }

        mProgressBar.setVisibility(View.GONE);

        // An empty cursor gets here only after the error or finished result code, so the empty
        // text is shown.
        if (mAdapter.getCount() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mTextViewEmpty.setVisibility(View.GONE);
        } else {
            mTextViewEmpty.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }
}
