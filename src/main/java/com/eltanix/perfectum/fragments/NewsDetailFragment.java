/*
 * Shows one news item, chosen by the id in the fragment arguments: title, date, and the HTML text
 * in a WebView. If the loaded text column is null, startService switches to the loading state and
 * starts ACTION_NEWS_DETAIL for the same id. Once text is present, the content is shown.
 */
package com.eltanix.perfectum.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.eltanix.perfectum.R;
import com.eltanix.perfectum.loaders.NewsDetailLoader;
import com.eltanix.perfectum.utils.TranscrypterUtils;

/**
 * Class {@code NewsDetailFragment} implements fragment for showing news text.
 *
 * @see CustomDetailFragment
 */
public class NewsDetailFragment extends CustomDetailFragment {

    /**
     * Argument key that contain news id.
     */
    public static final String ARGUMENT_NEWS_ID = "arg_news_id";

    /**
     * Read from ARGUMENT_NEWS_ID in initView; if the key is absent it is -1, and that value goes
     * to both the loader and the service request.
     */
    private int mNewsId;

    private TextView mTextViewTitle;
    private TextView mTextViewDate;

    private WebView mWebView;

    @Override
    protected int getLayout() {
        return R.layout.fragment_news_detail;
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
    protected void startService() {
        // Loading state first; onLoadFinished calls showContent(false, true) once the text is
        // present.
        showContent(true, false);

        Intent intent = getIntent(ACTION_NEWS_DETAIL);
        intent.putExtra(ARGUMENT_NEWS_ID, mNewsId);
        getActivity().startService(intent);
    }

    @Override
    protected void initView(View view) {
        // initView must run before onCreateLoader and startService, since both use mNewsId.
        mNewsId = getArguments().getInt(ARGUMENT_NEWS_ID, -1);

        mTextViewTitle = (TextView) view.findViewById(R.id.text_news_detail_title);
        mTextViewDate = (TextView) view.findViewById(R.id.text_news_detail_date);

        mWebView = (WebView) view.findViewById(R.id.web_view_news_detail_text);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return new NewsDetailLoader(getActivity(), mNewsId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        cursor.moveToFirst();

        mTextViewTitle.setText(getCursorString(cursor, "news_title"));
        mTextViewDate.setText(getCursorString(cursor, "news_date"));

        String text = getCursorString(cursor, "news_text");
        if (text != null) {
            // The raw text is normalized by TranscrypterUtils.getNormalHtml before it is wrapped
            // with the asset stylesheet link.
            text = TranscrypterUtils.getNormalHtml(text);
            String head = "<HTML><HEAD><LINK href=\"css/style-table.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body>";
            String tail = "</body></HTML>";

            String data = head + text + tail;
            // The asset base URL is what resolves the relative css/style-table.css link.
            mWebView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null);

            showContent(false, true);
        } else {
            // News text not loaded yet: request it from the service
            startService();
        }
    }
}
