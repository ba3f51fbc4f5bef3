/*
 * Runs a paged introduction whose radio-button indicator follows the selected page, with one
 * button that ends it at any point. onCreate binds the pager, indicator and button. The page and
 * click listeners are attached in onResume and removed in onPause, so events are handled only
 * while the activity is in the foreground. A click stores the hide flag in preferences and opens
 * MainActivity in a fresh task.
 */
package com.eltanix.perfectum.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eltanix.perfectum.R;
import com.eltanix.perfectum.adapters.InstructionPageAdapter;
import com.eltanix.perfectum.manager.PreferenceManager;

public class InstructionActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;
    private Button mButton;

    @Override
    protected void onResume() {
        super.onResume();
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(this);
        }
        if (mButton != null) {
            mButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        if (mButton != null) {
            mButton.setOnClickListener(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);

        InstructionPageAdapter instructionPageAdapter = new InstructionPageAdapter(getSupportFragmentManager(), this);
        mViewPager = (ViewPager) findViewById(R.id.view_pager_instruction);
        mViewPager.setAdapter(instructionPageAdapter);
        mViewPager.setCurrentItem(0);

        // The page listener is only added in onResume, so the indicator for the first page is
        // checked here directly.
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group_instruction);
        ((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);

        mButton = (Button) findViewById(R.id.button_instruction_next);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Clearing first keeps a single checked button; the group needs a RadioButton child at
        // every page index.
        mRadioGroup.clearCheck();
        ((RadioButton) mRadioGroup.getChildAt(position)).setChecked(true);
        int text = R.string.button_instruction_skip;
        // Page index 5, the sixth page, shows the finish label; every other index, including a
        // swipe back from 5, resets it to skip.
        if (position == 5) {
            text = R.string.button_instruction_finish;
        }
        mButton.setText(text);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        if (v == mButton) {
            PreferenceManager.getInstance(this).setHideInstruction(true);
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TASK with NEW_TASK empties the current task, so back from MainActivity does
            // not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
