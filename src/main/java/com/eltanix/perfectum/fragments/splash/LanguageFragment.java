/*
 * A language picker: tapping a row records its position, highlights it and enables Next. Next maps
 * that position to an entry of the region array and switches the locale, then routes onward in
 * this order: the agreement screen if it has not been accepted, InstructionActivity if the
 * instruction is not hidden, otherwise MainActivity. The list and button get listeners in onResume
 * and lose them in onPause.
 */
package com.eltanix.perfectum.fragments.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.eltanix.perfectum.R;
import com.eltanix.perfectum.activities.InstructionActivity;
import com.eltanix.perfectum.activities.MainActivity;
import com.eltanix.perfectum.adapters.LanguageAdapter;
import com.eltanix.perfectum.manager.PreferenceManager;

public class LanguageFragment extends Fragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * -1 means nothing picked yet; onClick refuses to continue in that state.
     */
    private int mLangPosition = -1;
    private ListView mListView;
    private LanguageAdapter mAdapter;
    private Button mButton;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_language, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mListView = (ListView)view.findViewById(R.id.list_view_language);
        mButton = (Button)view.findViewById(R.id.button_next);
        mAdapter = new LanguageAdapter(getActivity());
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The views are null until onViewCreated, so the listeners are attached only once they
        // exist.
        if (mListView != null && mButton != null) {
            mListView.setOnItemClickListener(this);
            mButton.setOnClickListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mListView != null && mButton != null) {
            mListView.setOnItemClickListener(null);
            mButton.setOnClickListener(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mLangPosition = position;
        mListView.setSelection(position);
        mListView.setItemChecked(position, true);
        // The adapter is told the selected row and notified so the rows redraw with the new
        // highlight.
        mAdapter.setSelectedItem(position);
        mAdapter.notifyDataSetChanged();
        mButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Shows an error toast and stays on this screen when no row has been tapped.
        if (mLangPosition == -1) {
            Toast.makeText(getActivity(), getString(R.string.error_no_language),
                    Toast.LENGTH_LONG).show();
        } else {
            // The row position indexes lang_list_region directly, so that array must follow the
            // adapter's row order; tapping the third row passes languages[2].
            String[] languages = getResources().getStringArray(R.array.lang_list_region);
            PreferenceManager preferenceManager = PreferenceManager.getInstance(getActivity());
            // The locale is switched before any of the three routes is taken.
            preferenceManager.switchLocale(languages[mLangPosition]);
            if (!preferenceManager.getAgreement()) {
                // A plain commit is used; clicks arrive only while the listeners are attached,
                // between onResume and onPause.
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_content, new AgreementFragment())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
            } else if (!preferenceManager.getHideInstruction()) {
                Intent intent = new Intent(getActivity(), InstructionActivity.class);
                // The new activity starts in a fresh task, clearing the splash screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }
}
