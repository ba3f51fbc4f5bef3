/*
 * A splash screen: the logo plays an animation, and 3.5 seconds later nextStep routes by
 * preferences. It shows the language picker if no language is stored, then the agreement screen if
 * it is not accepted, InstructionActivity if the instruction is not hidden, and MainActivity
 * otherwise. After a language is picked, LanguageFragment follows the same order for the last
 * three checks.
 */
package com.eltanix.perfectum.fragments.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.eltanix.perfectum.R;
import com.eltanix.perfectum.activities.InstructionActivity;
import com.eltanix.perfectum.activities.MainActivity;
import com.eltanix.perfectum.manager.PreferenceManager;

public class SplashFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.translate);
        // The animation is reset and the logo's previous one is cleared, so it always starts from
        // its first frame.
        anim.reset();
        ImageView imageView = (ImageView)view.findViewById(R.id.image_view_logo);
        imageView.clearAnimation();
        imageView.startAnimation(anim);
        // DELAYED EXECUTE NEXT STEP. It may come after the activity saved its state in the
        // background, so the fragment transactions below allow that; a state restored without them
        // shows this fragment, which delays again.
        Handler handler = new Handler();
        // The delay is 3500 ms from view creation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // getActivity is null once the fragment is detached; the step is skipped then
                // instead of routing without a context.
                if (getActivity() != null) {
                    nextStep();
                }
            }
        }, 3500);
    }

    private void nextStep() {
        PreferenceManager preferenceManager = PreferenceManager.getInstance(getActivity());
        String lang = preferenceManager.getLanguage();
        // Both a null and an empty stored language count as none chosen.
        if (lang == null || lang.equals("")) {
            // CHOOSE LANGUAGE
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_content, new LanguageFragment())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commitAllowingStateLoss();
        } else if (!preferenceManager.getAgreement()) {
            // AGREEMENT
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_content, new AgreementFragment())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commitAllowingStateLoss();
        } else if (!preferenceManager.getHideInstruction()) {
            // INSTRUCTION
            Intent intent = new Intent(getActivity(), InstructionActivity.class);
            // Activity routes clear the splash task, so Back does not return to the splash.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            // MAIN
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
