/*
 * Feeds the instruction pager: the page count is read once from the length of a string array, and
 * each position gets a new guide fragment for that index.
 */
package com.eltanix.perfectum.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.eltanix.perfectum.R;
import com.eltanix.perfectum.fragments.instruction.InstructionGuideFragment;

/**
 * One instruction page for each entry of R.array.instruction.
 */
public class InstructionPageAdapter extends FragmentPagerAdapter {

    private final int mCount;

    public InstructionPageAdapter(FragmentManager fm, Context context) {
        super(fm);
        // An empty array gives a count of zero and so a pager with no pages; positions passed to
        // getItem run from 0 to mCount - 1.
        mCount = context.getResources().getStringArray(R.array.instruction).length;
    }

    @Override
    public Fragment getItem(int position) {
        return InstructionGuideFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return mCount;
    }
}
