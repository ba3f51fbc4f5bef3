/*
 * Shows one tariff's details, gathered from five loaders that all use TariffDetailLoader, keyed by
 * loader id and by the tariff id from the arguments. The info loader fills the name, category and
 * fees and keeps the info text. When that text is null, it starts a detail request and stops
 * there. The voice, preferential-limit and mobile-internet loaders each rebuild one table of
 * "name: price" rows, and the titles loader sets the three table labels. One button opens a dialog
 * with the info text and the other starts a setup request. Their listeners are attached in resume
 * and cleared in pause.
 */
package com.eltanix.perfectum.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.eltanix.perfectum.R;
import com.eltanix.perfectum.fragments.dialogs.TariffDetailDialogFragment;
import com.eltanix.perfectum.loaders.TariffDetailLoader;
import com.eltanix.perfectum.manager.PreferenceManager;

public class TariffDetailFragment extends CustomDetailFragment implements View.OnClickListener {
    // Constants
    public static final String ARGUMENT_TARIFF_ID = "arg_tariff_id";
    /**
     * These ids are passed to TariffDetailLoader and read back in onLoadFinished's switch, so each
     * value must stay distinct.
     */
    public static final int LOADER_ID_TARIFF_INFO = 0;
    public static final int LOADER_ID_TARIFF_VOICE = 1;
    public static final int LOADER_ID_TARIFF_PREFERENTIAL_LIMIT = 2;
    public static final int LOADER_ID_TARIFF_MOBILE_INTERNET = 3;
    public static final int LOADER_ID_TARIFF_TITLES = 4;

    // Interface elements
    // - Text View
    private TextView mTextViewName;
    private TextView mTextViewCategory;
    private TextView mTextViewFee;
    private TextView mTextViewSetupFee;
    private TextView mTextViewLabelVoices;
    private TextView mTextViewLabelLimitCalls;
    private TextView mTextViewLabelInternet;
    // - Button
    private Button mButtonInfo;
    private Button mButtonSetup;
    // - Table layout
    private TableLayout mTableLayoutVoices;
    private TableLayout mTableLayoutLimitCalls;
    private TableLayout mTableLayoutInternet;
    // Fields
    // - Id, info
    private int mTariffId;
    /**
     * Info text from the last info load; it stays null until then, and the info button passes it
     * to the dialog.
     */
    private String mInfo;

    // Override - base
    @Override
    protected void initLoaders() {
        // initLoader reuses an existing loader with the same id, for example after a configuration
        // change, rather than creating a new one. All five loaders report to this fragment's
        // callbacks.
        getLoaderManager().initLoader(LOADER_ID_TARIFF_INFO, null, this);
        getLoaderManager().initLoader(LOADER_ID_TARIFF_VOICE, null, this);
        getLoaderManager().initLoader(LOADER_ID_TARIFF_PREFERENTIAL_LIMIT, null, this);
        getLoaderManager().initLoader(LOADER_ID_TARIFF_MOBILE_INTERNET, null, this);
        getLoaderManager().initLoader(LOADER_ID_TARIFF_TITLES, null, this);
    }

    @Override
    protected void forceLoaders() {
        // getLoader returns null for an id that was never initialized, so this must run after
        // initLoaders.
        getLoaderManager().getLoader(LOADER_ID_TARIFF_INFO).forceLoad();
        getLoaderManager().getLoader(LOADER_ID_TARIFF_VOICE).forceLoad();
        getLoaderManager().getLoader(LOADER_ID_TARIFF_PREFERENTIAL_LIMIT).forceLoad();
        getLoaderManager().getLoader(LOADER_ID_TARIFF_MOBILE_INTERNET).forceLoad();
        getLoaderManager().getLoader(LOADER_ID_TARIFF_TITLES).forceLoad();
    }

    @Override
    protected void resume() {
        // Both buttons are found together in initView, so a non-null mButtonInfo is taken as the
        // sign that the views exist.
        if (mButtonInfo != null) {
            mButtonInfo.setOnClickListener(this);
            mButtonSetup.setOnClickListener(this);
        }
    }

    @Override
    protected void pause() {
        // With the listeners cleared while paused, clicks neither show the dialog nor start a
        // request.
        if (mButtonInfo != null) {
            mButtonInfo.setOnClickListener(null);
            mButtonSetup.setOnClickListener(null);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tariffs_detail;
    }

    @Override
    public int getTitle() {
        return R.string.title_tariffs;
    }

    @Override
    public int getDrawerListItem() {
        return R.id.navigation_item_tariffs;
    }

    /**
     * Hides the content behind the progress bar and requests the detail for mTariffId; a later
     * info load that finds the info text calls showContent again.
     */
    @Override
    protected void startService() {
        // Show progress bar, hide main content
        showContent(true, false);

        // Create request
        Intent intent = getIntent(ACTION_TARIFF_DETAIL);
        // Add argument
        intent.putExtra(ARGUMENT_TARIFF_ID, mTariffId);
        // Start request
        getActivity().startService(intent);
    }

    /**
     * mTariffId falls back to -1 when the argument is missing, and that value reaches every loader
     * and request.
     */
    @Override
    protected void initView(View view) {
        // Get tariff Id
        mTariffId = getArguments().getInt(ARGUMENT_TARIFF_ID, -1);

        // Find views
        mTextViewName = (TextView) view.findViewById(R.id.text_tariff_detail_name);
        mTextViewCategory = (TextView) view.findViewById(R.id.text_tariff_detail_category);
        mTextViewFee = (TextView) view.findViewById(R.id.text_tariff_detail_fee);
        mTextViewSetupFee = (TextView) view.findViewById(R.id.text_tariff_detail_setup_fee);
        mTextViewLabelVoices = (TextView) view.findViewById(R.id.text_label_tariff_detail_voices);
        mTextViewLabelLimitCalls = (TextView) view.findViewById(R.id.text_label_tariff_detail_limit_calls);
        mTextViewLabelInternet = (TextView) view.findViewById(R.id.text_label_tariff_detail_internet);

        mTableLayoutVoices = (TableLayout) view.findViewById(R.id.table_layout_tariff_detail_voices);
        mTableLayoutLimitCalls = (TableLayout) view.findViewById(R.id.table_layout_tariff_limit_calls);
        mTableLayoutInternet = (TableLayout) view.findViewById(R.id.table_layout_tariff_internet);

        // These buttons get their click listeners only in resume.
        mButtonInfo = (Button) view.findViewById(R.id.button_dialog_tariff_detail);
        mButtonSetup = (Button) view.findViewById(R.id.button_dialog_tariff_setup);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference to tell the buttons apart. The setup request puts the id
        // under ARGUMENT_ID, while startService uses ARGUMENT_TARIFF_ID.
        if (v == mButtonInfo) {
            // Prepare dialog
            Bundle bundle = new Bundle();
            // The dialog receives the info text last read by the info loader.
            bundle.putString(TariffDetailDialogFragment.ARGUMENT_TARIFF_INFO, mInfo);

            // Call dialog
            TariffDetailDialogFragment dialogFragment = new TariffDetailDialogFragment();
            dialogFragment.setArguments(bundle);
            dialogFragment.show(getFragmentManager(), "tariff-detail-info");
        } else if (v == mButtonSetup) {
            // Create request
            Intent intent = getIntent(ACTION_TARIFF_SETUP);
            // Add argument
            intent.putExtra(ARGUMENT_ID, mTariffId);
            // Start request
            getActivity().startService(intent);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // One loader class serves all five ids; the id passed along selects what it queries.
        return new TariffDetailLoader(getActivity(), id, mTariffId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Move cursor
        data.moveToFirst();

        // Every case reads from the first row, which moveToFirst selects above; for the tables,
        // initTableLayout walks forward from there.
        switch (loader.getId()) {
            case LOADER_ID_TARIFF_INFO:
                mTextViewName.setText(getCursorString(data, "tariff_name"));

                // Category
                mTextViewCategory.setText(getCursorString(data,
                        "tariff_category_name"));

                // Fee
                String feeType = getCursorString(data, "tariff_fee_type");
                String feePrice = getCursorString(data, "tariff_fee_price");
                // Setup fee
                String setupFee = getCursorString(data, "tariff_setup_fee");

                // Setup fee
                if (setupFee != null && !setupFee.trim().equals("") && !setupFee.trim().equals("empty")) {
                    // Shown only when the value is not null, blank or "empty" after trimming; for
                    // example, " empty " stays hidden.
                    mTextViewSetupFee.setText(String.format(getString(R.string.setup_fee), setupFee));
                    mTextViewSetupFee.setVisibility(View.VISIBLE);
                }

                // Setup service
                boolean setup =
                        (getCursorInt(data, "tariff_can_setup") == 1 ? true :
                                false);

                // Detail info
                mInfo = getCursorString(data, "tariff_info");

                // Check get content
                if (mInfo == null) {
                    // A null info text is taken to mean the detail is not fetched yet. Returning
                    // skips showContent, so the progress bar from startService stays up until the
                    // reload.
                    startService();
                    return;
                }

                // An empty info string leaves both buttons as the layout defines them; a non-empty
                // one enables the info button.
                if (!mInfo.equals("")) {
                    mButtonInfo.setEnabled(true);

                    // Check user login
                    if (PreferenceManager.getInstance(getActivity()).getEnterLike().equals(
                            "user") && setup) {
                        // Setup is enabled only for a "user" login with tariff_can_setup equal to
                        // 1. Otherwise the button is made invisible but keeps its space in the
                        // layout.
                        mButtonSetup.setEnabled(true);
                    } else {
                        mButtonSetup.setVisibility(View.INVISIBLE);
                    }
                }

                // Fee
                if (feeType != null && feePrice != null) {
                    // The fee type is lowercased and formatted after the price; for example,
                    // "Month" becomes "month".
                    feeType = feeType.toLowerCase();
                    mTextViewFee.setText(String.format(getString(R.string.fee_type), feePrice, feeType));
                    mTextViewFee.setVisibility(View.VISIBLE);
                }
                break;
            case LOADER_ID_TARIFF_VOICE:
                // Clear table layout
                mTableLayoutVoices.removeAllViews();
                // The old rows are removed first so a repeated delivery, such as after
                // forceLoaders, does not append duplicates.
                initTableLayout(LOADER_ID_TARIFF_VOICE, mTextViewLabelVoices, mTableLayoutVoices, data);
                break;
            case LOADER_ID_TARIFF_PREFERENTIAL_LIMIT:
                // Clear table layout
                mTableLayoutLimitCalls.removeAllViews();
                initTableLayout(LOADER_ID_TARIFF_PREFERENTIAL_LIMIT, mTextViewLabelLimitCalls, mTableLayoutLimitCalls, data);
                break;
            case LOADER_ID_TARIFF_MOBILE_INTERNET:
                // Clear table layout
                mTableLayoutInternet.removeAllViews();
                initTableLayout(LOADER_ID_TARIFF_MOBILE_INTERNET, mTextViewLabelInternet, mTableLayoutInternet, data);
                break;
            case LOADER_ID_TARIFF_TITLES:
                // An empty titles cursor returns before showContent, so the labels keep their
                // layout text.
                if (data.getCount() != 0) {
                    mTextViewLabelVoices.setText(getCursorString(data, "voices"));
                    mTextViewLabelLimitCalls.setText(getCursorString(data, "preferential"));
                    mTextViewLabelInternet.setText(getCursorString(data, "internet"));
                } else {
                    return;
                }
                break;
        }

        // Show main content, hide progress bar
        showContent(false, true);
    }

    // Method that initialize table layout
    private void initTableLayout(int loaderID, TextView textViewLabel, TableLayout tableLayout, Cursor cursor) {
        // Does it exists content to show
        boolean isShow = (cursor.getCount() > 0);

        // Hide table layout and for empty content TextView
        if (!isShow) {
            // With no rows, both the label and its table are hidden.
            textViewLabel.setVisibility(View.GONE);
            tableLayout.setVisibility(View.GONE);
        } else {
            // Show table layout and label
            textViewLabel.setVisibility(View.VISIBLE);
            // The do-while starts at the row already selected by moveToFirst in onLoadFinished and
            // adds one TableRow with one TextView for each cursor row.
            tableLayout.setVisibility(View.VISIBLE);

            // Populate table
            do {
                String s = "";

                switch (loaderID) {
                    // Voice and internet rows share the format; for example, name "Calls" and
                    // price "0.5" give "Calls: 0.5".
                    case LOADER_ID_TARIFF_VOICE:
                    case LOADER_ID_TARIFF_MOBILE_INTERNET:
                        s += getCursorString(cursor, "name");
                        s += ": " + getCursorString(cursor, "price");
                        break;
                    case LOADER_ID_TARIFF_PREFERENTIAL_LIMIT:
                        s += getCursorString(cursor, "name");
                        s += ": " + getCursorString(cursor, "price");

                        String footNote = getCursorString(cursor, "foot_note");

                        // A null foot note or "0" is left out; for example, "Local", "0" and "*"
                        // give "Local: 0 *".
                        if (footNote != null && !footNote.equals("0")) {
                            s += " " + footNote;
                        }
                        break;
                }

                // Create row
				TableRow tableRow = new TableRow(getActivity());

				// The view is inflated without a parent, so the layout_ attributes on the root of
				// text_view_tariff are not applied.
				TextView textView = (TextView) View.inflate(getActivity(), R.layout.text_view_tariff, null);
                textView.setText(s);
                // Rows wrap to at most two lines.
                // setSingleLine(false) lifts the line limit, so it comes first.
                textView.setSingleLine(false);
                textView.setMaxLines(2);
                // Padding is in pixels: 20 on the left and right, 5 at the top and none at the
                // bottom.
                textView.setPadding(20, 5, 20, 0);


				tableRow.addView(textView);
				tableLayout.addView(tableRow);

            } while (cursor.moveToNext());
        }
    }
}
