package com.eltanix.perfectum.activities;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.eltanix.perfectum.R;
import com.eltanix.perfectum.manager.PreferenceManager;

/**
 * Base of the screens with a Toolbar and a navigation drawer. The layout from getLayoutId must hold
 * R.id.toolbar and R.id.drawer_layout.
 */
public abstract class BasicActivity extends AppCompatActivity {

    protected DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaders and AppService build table names and URLs from getLocale, which stays null until
        // the saved language is applied.
        PreferenceManager.getInstance(this).loadLocale();
        setContentView(getLayoutId());
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        initView();
    }

    protected abstract int getLayoutId();

    /**
     * Runs once the layout is set and mDrawerLayout is found.
     */
    protected abstract void initView();
}
