/*
 * Records that the agreement was accepted and starts the next activity as a fresh task. The button
 * is found when the view is made, and its click listener is set only between onResume and onPause,
 * so a click is handled only while the fragment is resumed.
 */
package com.eltanix.perfectum.fragments.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.eltanix.perfectum.R;
import com.eltanix.perfectum.activities.InstructionActivity;
import com.eltanix.perfectum.activities.MainActivity;
import com.eltanix.perfectum.manager.PreferenceManager;

/**
 * Shows the user agreement. Only accepting it leads on: to the instruction while it has not been
 * seen, else to the main screen.
 */
public class AgreementFragment extends Fragment implements View.OnClickListener {
    private Button mButton;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_agreement, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mButton = (Button) view.findViewById(R.id.button_accept_agreement);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mButton is set in onViewCreated, which runs before the first onResume; the check only
        // matters if the layout has no such button.
        if (mButton != null) {
            mButton.setOnClickListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mButton != null) {
            mButton.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        PreferenceManager preferenceManager = PreferenceManager.getInstance(getActivity());
        // The flag is stored before the next screen is chosen and started.
        preferenceManager.setAgreement(true);
        Intent intent;
        if (!preferenceManager.getHideInstruction()) {
            intent = new Intent(getActivity(), InstructionActivity.class);
        } else {
            intent = new Intent(getActivity(), MainActivity.class);
        }
        // CLEAR_TASK together with NEW_TASK removes the splash activity from the back stack, so
        // Back from the next screen does not return to the agreement.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
