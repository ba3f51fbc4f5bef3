package com.eltanix.perfectum.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.eltanix.perfectum.R;
import com.eltanix.perfectum.fragments.splash.SplashFragment;

/**
 * The launcher. It holds the start screens in frame_content, beginning with the logo.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.frame_content, new SplashFragment())
                    .commit();
        }
    }
}
