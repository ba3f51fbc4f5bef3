/*
 * Hosts the drawer navigation and a content frame that shows one fragment at a time. initView
 * builds the drawer header and menu from the stored phone number and login mode, opens the drawer
 * and puts the news list in the frame. Tapping a drawer item maps its id to a fragment class and
 * swaps it into the frame with a back-stack entry, or shows a dialog for language change and
 * account removal. Back closes the drawer, then pops fragments down to the first one, then
 * finishes. onDestroy closes the shared database manager.
 */
package com.eltanix.perfectum.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltanix.perfectum.R;
import com.eltanix.perfectum.fragments.AboutAppFragment;
import com.eltanix.perfectum.fragments.AuthFragment;
import com.eltanix.perfectum.fragments.BalanceFragment;
import com.eltanix.perfectum.fragments.FreeNumbersFragment;
import com.eltanix.perfectum.fragments.InfoFragment;
import com.eltanix.perfectum.fragments.InternetPacketsFragment;
import com.eltanix.perfectum.fragments.NewsListFragment;
import com.eltanix.perfectum.fragments.ServiceGroupFragment;
import com.eltanix.perfectum.fragments.SmsPacketsFragment;
import com.eltanix.perfectum.fragments.TariffGroupFragment;
import com.eltanix.perfectum.fragments.dialogs.ChangeLanguageDialogFragment;
import com.eltanix.perfectum.fragments.dialogs.ExitDialogFragment;
import com.eltanix.perfectum.manager.DataBaseManager;
import com.eltanix.perfectum.manager.PreferenceManager;

public class MainActivity extends BasicActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Null until initView runs, hence the null checks in onResume and onPause.
     */
    private NavigationView mNavigationView;

    @Override
    protected void onResume() {
        super.onResume();
        if (mNavigationView != null) {
            mNavigationView.setNavigationItemSelectedListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNavigationView != null) {
            mNavigationView.setNavigationItemSelectedListener(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Otherwise it pops only while more than one entry is
        // stacked, so the first entry, pushed by displayView, stays and the activity finishes
        // instead; e.g. news then tariffs gives a count of 2, one back returns to news, the next
        // finishes.
        if (mDrawerLayout.isDrawerOpen(mNavigationView)) {
            mDrawerLayout.closeDrawers();
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataBaseManager.getInstance(this).close();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        mNavigationView = (NavigationView) findViewById(R.id.navigation_view);

        // The header is inflated with no parent and attached later by addHeaderView; both blocks
        // start hidden and exactly one is made visible below.
        View headerView = View.inflate(this, R.layout.header_drawer, null);
        LinearLayout linearLayoutGuest = (LinearLayout) headerView.findViewById(R.id.linear_layout_drawer_header_guest);
        LinearLayout linearLayoutUser = (LinearLayout) headerView.findViewById(R.id.linear_layout_drawer_header_user);
        linearLayoutUser.setVisibility(View.GONE);
        linearLayoutGuest.setVisibility(View.GONE);

        PreferenceManager preferenceManager = PreferenceManager.getInstance(this);
        String phoneNumber = preferenceManager.getPhoneNumber();
        String enterLike = preferenceManager.getEnterLike();

        int rID = R.menu.drawer_menu_guest;

        // User mode needs a non-empty stored number and the login mode exactly "user"; any other
        // pair, such as a saved number with another mode, gets the guest header and guest menu.
        if (!phoneNumber.equals("") && enterLike.equals("user")) {
            String message = getString(R.string.text_header_your_phone_number);
            // The resource string is a format pattern that takes the phone number as its one
            // argument.
            message = String.format(message, phoneNumber);
            ((TextView) headerView.findViewById(R.id.text_header_phone_number)).setText(message);
            linearLayoutUser.setVisibility(View.VISIBLE);
            rID = R.menu.drawer_menu_user;
        } else {
            Button button = (Button) headerView.findViewById(R.id.button_drawer_header_enter);
            // The enter button stacks AuthFragment over the current content, so back returns to
            // it, and closes the drawer.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null);
                    fragmentTransaction.replace(R.id.frame_content, new AuthFragment());
                    fragmentTransaction.commit();
                    mDrawerLayout.closeDrawers();
                }
            });
            linearLayoutGuest.setVisibility(View.VISIBLE);
        }
        mNavigationView.addHeaderView(headerView);
        mNavigationView.inflateMenu(rID);
        // The drawer opens whenever initView runs, over the news list that displayView places in
        // the frame.
        mDrawerLayout.openDrawer(mNavigationView);
        displayView();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Most items only pick a fragment class name; about and contacts share InfoFragment and
        // differ by the argument string. Language change and account removal show a dialog and
        // return true early, leaving the item unchecked and the content unchanged.
        mDrawerLayout.closeDrawers();
        String fClassName = "";
        boolean isShow = true;
        Bundle bundle = new Bundle();
        switch (item.getItemId()) {
            case R.id.navigation_item_news:
                fClassName = NewsListFragment.class.getName();
                break;
            case R.id.navigation_item_services:
                fClassName = ServiceGroupFragment.class.getName();
                break;
            case R.id.navigation_item_tariffs:
                fClassName = TariffGroupFragment.class.getName();
                break;
            case R.id.navigation_item_internet_packets:
                fClassName = InternetPacketsFragment.class.getName();
                break;
            case R.id.navigation_item_sms_packets:
                fClassName = SmsPacketsFragment.class.getName();
                break;
            case R.id.navigation_item_free_numbers:
                fClassName = FreeNumbersFragment.class.getName();
                break;
            case R.id.navigation_item_about_us:
                fClassName = InfoFragment.class.getName();
                bundle.putString(InfoFragment.ARGUMENT_INFO_NAME, "about");
                break;
            case R.id.navigation_item_contacts:
                fClassName = InfoFragment.class.getName();
                bundle.putString(InfoFragment.ARGUMENT_INFO_NAME, "contacts");
                break;
            case R.id.navigation_item_about_app:
                fClassName = AboutAppFragment.class.getName();
                break;
            case R.id.navigation_item_change_language:
                ChangeLanguageDialogFragment changeLanguageDialogFragment = new ChangeLanguageDialogFragment();
                changeLanguageDialogFragment.show(getSupportFragmentManager(), "change-language");
                return isShow;
            case R.id.navigation_item_balance:
                fClassName = BalanceFragment.class.getName();
                break;
            case R.id.navigation_item_remove_account:
                ExitDialogFragment exitDialogFragment = new ExitDialogFragment();
                exitDialogFragment.show(getSupportFragmentManager(), "exit-dialog");
                return isShow;

        }
        // An id that no case matches leaves the name empty: the item is still checked, nothing is
        // shown and false is returned.
        item.setChecked(true);
        if (fClassName.equals("")) {
            isShow = false;
        } else {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null);
            // replace is used when the frame already holds a fragment and add when it is empty;
            // each switch adds a back-stack entry, so back walks through the earlier screens.
            Fragment baseFragment = getSupportFragmentManager().findFragmentById(R.id.frame_content);
            Fragment frag = Fragment.instantiate(this, fClassName, bundle);
            if (baseFragment != null) {
                fragmentTransaction.replace(R.id.frame_content, frag);
            } else {
                fragmentTransaction.add(R.id.frame_content, frag);
            }
            fragmentTransaction.commit();
        }
        return isShow;
    }

    /**
     * Checks a drawer item by id; the id must be in the inflated menu, since findItem returns null
     * otherwise.
     */
    public void selectedItem(int id) {
        Menu menu = mNavigationView.getMenu();
        MenuItem menuItem = menu.findItem(id);
        menuItem.setChecked(true);
    }

    private void displayView() {
        // Shows the news list as starting content with the same replace-or-add choice and a
        // back-stack entry, which onBackPressed keeps as the last one.
        String fClassName = NewsListFragment.class.getName();
        Bundle bundle = new Bundle();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null);
        Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.frame_content);
        Fragment frag = Fragment.instantiate(this, fClassName, bundle);
        if (oldFragment != null) {
            fragmentTransaction.replace(R.id.frame_content, frag);
        } else {
            fragmentTransaction.add(R.id.frame_content, Fragment.instantiate(this, fClassName, bundle));
        }
        fragmentTransaction.commit();
    }

}
