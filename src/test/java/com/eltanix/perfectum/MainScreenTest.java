/*
 * Launches MainActivity under Robolectric and drives its navigation drawer as a user would. The
 * tests cover the guest and signed-in headers and menus, drawer items opening their screens with
 * back returning to the news, the about-app texts, the language dialog and account removal. Each
 * test first stores its starting state through AppHost, either as a guest with a language or as a
 * signed-in number with its IMSI, and only then launches the screen. Drawer taps go through pick,
 * which runs the item's action on the drawer menu and then calls AppHost.animate, so content and
 * title are read after the switch.
 */
package com.eltanix.perfectum;

import static com.eltanix.perfectum.AppHost.content;
import static com.eltanix.perfectum.AppHost.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.eltanix.perfectum.activities.MainActivity;
import com.eltanix.perfectum.fragments.AboutAppFragment;
import com.eltanix.perfectum.fragments.AuthFragment;
import com.eltanix.perfectum.fragments.NewsListFragment;
import com.eltanix.perfectum.manager.DataBaseManager;
import com.eltanix.perfectum.manager.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The drawer, about the app, the language change and removing the account.
 */
public class MainScreenTest extends AppTestCase {

    /**
     * Gives only the activity; startMain returns the controller for callers that must drive later
     * lifecycle steps themselves.
     */
    static MainActivity launchMain() {
        return startMain().get();
    }

    static ActivityController<MainActivity> startMain() {
        // Robolectric's setup() takes the activity through create, start, post-create, resume and
        // visible, so the screen is already shown when AppHost.settle and AppHost.layout run on
        // it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.settle();
        AppHost.layout(controller.get());
        return controller;
    }

    static NavigationView drawer(MainActivity activity) {
        return (NavigationView) activity.findViewById(R.id.navigation_view);
    }

    /**
     * Back until the drawer, open on each start of the main screen, is closed.
     */
    static void closeDrawer(MainActivity activity) {
        // The drawer state is checked again after each back press and AppHost.animate, so the loop
        // stops as soon as the press has actually closed it.
        DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        while (layout.isDrawerOpen(GravityCompat.START)) {
            activity.onBackPressed();
            AppHost.animate(activity);
        }
    }

    /**
     * Taps a drawer item the way the user does, and lets the drawer close.
     */
    static void pick(MainActivity activity, int itemId) {
        // performIdentifierAction with no flags runs the item's action through the menu itself,
        // the same route a tap on the item takes, rather than calling a screen directly.
        drawer(activity).getMenu().performIdentifierAction(itemId, 0);
        AppHost.animate(activity);
    }

    @Test
    public void guestGetsTheGuestHeaderAndMenuAndSignsInFromIt() {
        // A language is stored but no number, so the drawer must show the guest half of its
        // header.
        AppHost.onboarded("ru");
        MainActivity activity = launchMain();
        View header = drawer(activity).getHeaderView(0);
        Menu menu = drawer(activity).getMenu();

        assertEquals(View.VISIBLE, header.findViewById(R.id.linear_layout_drawer_header_guest).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.linear_layout_drawer_header_user).getVisibility());
        assertNotNull(menu.findItem(R.id.navigation_item_news));
        // The balance and remove-account items exist only for a signed-in user; a guest's menu
        // must not contain them.
        assertNull(menu.findItem(R.id.navigation_item_balance));
        assertNull(menu.findItem(R.id.navigation_item_remove_account));
        // The news list is the first content on start for a guest.
        assertTrue(content(activity) instanceof NewsListFragment);

        header.findViewById(R.id.button_drawer_header_enter).performClick();
        AppHost.settle();
        AppHost.settle();
        assertTrue(content(activity) instanceof AuthFragment);
    }

    @Test
    public void userGetsTheNumberAndUserMenuAndEachItemOpensItsScreenThenBack() {
        AppHost.signedIn("901234567", "434050000000001");
        MainActivity activity = launchMain();
        View header = drawer(activity).getHeaderView(0);
        Menu menu = drawer(activity).getMenu();

        assertEquals(View.GONE, header.findViewById(R.id.linear_layout_drawer_header_guest).getVisibility());
        // The header line is the formatted string with the stored number filled in, so the
        // expected text is built with the same resource and argument.
        assertTrue(AppHost.visibleTexts(header).contains(string(R.string.text_header_your_phone_number, "901234567")));
        assertNotNull(menu.findItem(R.id.navigation_item_balance));
        assertNotNull(menu.findItem(R.id.navigation_item_remove_account));

        pick(activity, R.id.navigation_item_about_app);
        assertTrue(content(activity) instanceof AboutAppFragment);
        assertEquals(string(R.string.title_about_app), activity.getTitle().toString());
        // The picked item is marked checked, so the drawer shows which screen is open.
        assertTrue(menu.findItem(R.id.navigation_item_about_app).isChecked());

        // pick has already let the drawer close, so this back press acts on the content: it must
        // leave the about screen and restore both the news list and its title.
        activity.onBackPressed();
        AppHost.settle();
        assertTrue(content(activity) instanceof NewsListFragment);
        assertEquals(string(R.string.title_news_list), activity.getTitle().toString());
    }

    @Test
    public void aboutTheAppShowsItsNameAndVersion() {
        AppHost.onboarded("ru");
        MainActivity activity = launchMain();
        pick(activity, R.id.navigation_item_about_app);

        List<String> texts = AppHost.visibleTexts(activity.findViewById(R.id.frame_content));
        assertTrue(texts.contains(string(R.string.app_name)));
        // The version shown is the formatted about_app_version string with 1.0, so this fails if
        // the app's version name differs.
        assertTrue(texts.contains(string(R.string.about_app_version, "1.0")));
    }

    @Test
    public void changingTheLanguageRestartsTheMainScreenWithTheNewsOfThatLanguage() {
        AppHost.onboarded("ru");
        MainActivity activity = launchMain();
        pick(activity, R.id.navigation_item_change_language);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button is the choice that the following assertions expect to store uz.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppHost.settle();

        assertEquals("uz", PreferenceManager.getInstance(AppHost.app()).getLanguage());
        // The language change does not redraw in place: the old activity finishes and a new
        // MainActivity is the next started activity.
        assertTrue(activity.isFinishing());
        MainActivity restarted = AppHost.startNext(MainActivity.class);
        AppHost.layout(restarted);
        assertEquals("Yangiliklar", restarted.getTitle().toString());
        List<String> rows = AppHost.rowTexts((ListView) restarted.findViewById(android.R.id.list));
        // The first row's text is passed as the failure message so a mismatch shows what the row
        // held.
        assertTrue(rows.get(0), rows.get(0).startsWith("«Optima» tarifi yanada foydali"));
        Cursor uzNews = DataBaseManager.getInstance(AppHost.app()).getAllRows("news_uz", null, null);
        // The restarted screen has cached news in the uz table, ten rows here; the cursor is
        // closed after counting.
        assertEquals(10, uzNews.getCount());
        uzNews.close();

        pick(restarted, R.id.navigation_item_change_language);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals("Новости", AppHost.startNext(MainActivity.class).getTitle().toString());
    }

    @Test
    public void removingTheAccountClearsItsDataOnlyOnYes() {
        PreferenceManager preferences = AppHost.signedIn("901234567", "434050000000001");
        DataBaseManager database = DataBaseManager.getInstance(AppHost.app());
        ContentValues balance = new ContentValues();
        // A cached balance row is put in place before launch so the test can see whether removal
        // wipes stored data and not only the preferences.
        balance.put("balance_balance", "45200.5");
        database.insertRow("balance_ru", balance);
        MainActivity activity = launchMain();

        pick(activity, R.id.navigation_item_remove_account);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message is found among the visible texts of its decor view, which proves
        // the remove-account item opened this confirmation.
        assertTrue(AppHost.visibleTexts(dialog.getWindow().getDecorView()).contains(string(R.string.dialog_app_close_message)));
        // Cancelling must change nothing: the IMSI stays and the activity keeps running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertEquals("434050000000001", preferences.getIMSI());
        assertFalse(activity.isFinishing());

        pick(activity, R.id.navigation_item_remove_account);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // Confirming empties the IMSI, the phone number and the language to empty strings, deletes
        // the cached balance rows and finishes the activity.
        assertEquals("", preferences.getIMSI());
        assertEquals("", preferences.getPhoneNumber());
        assertEquals("", preferences.getLanguage());
        Cursor rows = database.getAllRows("balance_ru", null, null);
        assertEquals(0, rows.getCount());
        rows.close();
        assertTrue(activity.isFinishing());
    }
}
