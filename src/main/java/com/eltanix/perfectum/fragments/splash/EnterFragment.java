/*
 * Lets the user enter as a guest or as a user; the buttons get their listener in onResume and lose
 * it in onPause. Either choice records the entry mode in preferences. A guest goes straight to
 * MainActivity in a new task; a user who is not yet authorized is sent to AuthFragment with the
 * stored IMSI and code, and an authorized user goes to MainActivity.
 */
package com.eltanix.perfectum.fragments.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.eltanix.perfectum.R;
import com.eltanix.perfectum.activities.MainActivity;
import com.eltanix.perfectum.activities.SplashActivity;
import com.eltanix.perfectum.manager.PreferenceManager;

public class EnterFragment extends Fragment implements View.OnClickListener {
    private Button mButtonGuest, mButtonUser;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the button fields across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The buttons are null until onViewCreated has run, so listeners are attached only once
        // they exist.
        if (mButtonGuest != null && mButtonUser != null) {
            mButtonGuest.setOnClickListener(this);
            mButtonUser.setOnClickListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mButtonGuest != null && mButtonUser != null) {
            mButtonGuest.setOnClickListener(null);
            mButtonUser.setOnClickListener(null);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_enter, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((SplashActivity) getActivity()).setSupportActionBar(toolbar);
            toolbar.setTitle(R.string.app_name);
        }
        mButtonGuest = (Button)view.findViewById(R.id.button_enter_guest);
        mButtonUser = (Button)view.findViewById(R.id.button_enter_user);
    }

    @Override
    public void onClick(View v) {
        PreferenceManager preferenceManager = PreferenceManager.getInstance(getActivity());
        // Stays false for the guest button and unknown ids, which then fall through to
        // MainActivity.
        boolean isUser = false;
        switch (v.getId()) {
            case R.id.button_enter_guest:
                preferenceManager.setEnterLike("guest");
                break;
            case R.id.button_enter_user:
                preferenceManager.setEnterLike("user");
                isUser = true;
                break;
            default: break;
        }

        if (isUser) {
            String imsi = preferenceManager.getIMSI();
            int code = preferenceManager.getAuthCode();
            boolean status = preferenceManager.getAuthorizeStatus();

            // Already authorized users skip AuthFragment and go to MainActivity below.
            if (!status) {
                Bundle bundle = new Bundle();
                // The stored IMSI and code let AuthFragment open directly in code entry after an
                // earlier phone registration.
                bundle.putString(AuthFragment.ARGUMENT_IMSI, imsi);
                bundle.putInt(AuthFragment.ARGUMENT_AUTH_CODE, code);

                // Fragment.instantiate sets the bundle as the new fragment's arguments, where
                // AuthFragment reads them.
                Fragment fragment = Fragment.instantiate(getActivity(),
                        AuthFragment.class.getName(), bundle);

                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_content, fragment)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
                // Returning here keeps MainActivity from starting while AuthFragment is shown.
                return;
            }
        }

        Intent intent = new Intent(getActivity(), MainActivity.class);
        // Starts MainActivity in a fresh task, clearing the splash screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
