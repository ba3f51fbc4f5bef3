/*
 * Shows the app name and its package's version name. On each resume it sets the activity title and
 * marks its drawer item from the two IFragment methods below, so the fragment must live in
 * MainActivity.
 */
package com.eltanix.perfectum.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltanix.perfectum.IFragment;
import com.eltanix.perfectum.R;
import com.eltanix.perfectum.activities.MainActivity;

/**
 * Shows the app's name and the version name of its package.
 */
public class AboutAppFragment extends Fragment implements IFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_app, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.text_about_app_name)).setText(R.string.app_name);
        // The lookup is of the app's own package. If it throws, only the stack trace is printed
        // and the version line keeps whatever text the layout gave it.
        try {
            String versionName = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
            ((TextView) view.findViewById(R.id.text_about_app_version))
                    .setText(getString(R.string.about_app_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done on resume, not at creation, so that coming back to this screen, as through Back,
        // sets the title and drawer selection again; the cast below needs MainActivity as the
        // host.
        getActivity().setTitle(getTitle());
        ((MainActivity) getActivity()).selectedItem(getDrawerListItem());
    }

    @Override
    public int getTitle() {
        return R.string.title_about_app;
    }

    @Override
    public int getDrawerListItem() {
        return R.id.navigation_item_about_app;
    }
}
