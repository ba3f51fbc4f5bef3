/*
 * Robolectric tests that drive the main screen as a user would: signing in, the balance, switching
 * tariffs, turning services and packets on and off, and the wipe when the number is activated on
 * another device. Each test sets the stored state through AppHost, as an onboarded guest or a
 * signed-in subscriber, launches MainActivity and then acts through the private helpers, which
 * settle after each action so the checks see finished work. Results are read from toasts, visible
 * texts, stored preferences and the database.
 */
package com.eltanix.perfectum;

import static com.eltanix.perfectum.AppHost.content;
import static com.eltanix.perfectum.AppHost.rowTexts;
import static com.eltanix.perfectum.AppHost.string;
import static com.eltanix.perfectum.AppHost.visibleTexts;
import static com.eltanix.perfectum.MainScreenTest.closeDrawer;
import static com.eltanix.perfectum.MainScreenTest.drawer;
import static com.eltanix.perfectum.MainScreenTest.launchMain;
import static com.eltanix.perfectum.MainScreenTest.pick;
import static com.eltanix.perfectum.MainScreenTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltanix.perfectum.activities.MainActivity;
import com.eltanix.perfectum.activities.SplashActivity;
import com.eltanix.perfectum.fragments.AuthFragment;
import com.eltanix.perfectum.fragments.BalanceFragment;
import com.eltanix.perfectum.manager.DataBaseManager;
import com.eltanix.perfectum.manager.NetworkManager;
import com.eltanix.perfectum.manager.ParserManager;
import com.eltanix.perfectum.manager.PreferenceManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What a subscriber does once signed in (setups, balance, the registration check), and signing in.
 */
public class AccountTest extends AppTestCase {

    /**
     * The number used for most sign-ins; signing in with it and the code sent for it stores IMSI,
     * as the first test checks.
     */
    private static final String PHONE = "901234567";
    /**
     * The IMSI expected after signing in with PHONE, and the one put into the signed-in state and
     * the service-detail URL.
     */
    private static final String IMSI = "434050000000001";

    /**
     * Set by each test when it launches or restores the main screen; every helper below acts on
     * this instance.
     */
    private MainActivity mActivity;

    /**
     * Lays the activity out before taking the view of the fragment now in the content frame, so
     * the finds and visibility checks see the current screen.
     */
    private View screen() {
        AppHost.layout(mActivity);
        return content(mActivity).getView();
    }

    private void tap(int viewId) {
        screen().findViewById(viewId).performClick();
        AppHost.settle();
    }

    /**
     * Clicks a row through performItemClick, with the view the adapter builds for that position,
     * then settles so the screen or dialog it opens is in place.
     */
    private void tapRow(int position) {
        ListView list = (ListView) screen().findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        AppHost.settle();
    }

    private EditText field() {
        return (EditText) screen().findViewById(R.id.edit_auth);
    }

    private void type(String text) {
        field().setText(text);
    }

    private static String[] array(int resId) {
        return AppHost.app().getResources().getStringArray(resId);
    }

    /**
     * The success toast carries today's date as LocalDate.toString writes it, in the form
     * yyyy-MM-dd.
     */
    private String success() {
        return string(R.string.status_code_success, LocalDate.now().toString());
    }

    /**
     * Starts as an onboarded guest with the language "ru", opens the sign-in from the drawer
     * header's enter button and checks that the content frame now shows it.
     */
    private MainActivity guestAtSignIn() {
        AppHost.onboarded("ru");
        mActivity = launchMain();
        drawer(mActivity).getHeaderView(0).findViewById(R.id.button_drawer_header_enter).performClick();
        AppHost.settle();
        assertTrue(content(mActivity) instanceof AuthFragment);
        return mActivity;
    }

    /**
     * The code step shows the call and reset buttons and the code header; the phone step hides
     * both buttons as GONE and shows the phone header.
     */
    private void assertCodeStep(boolean codeStep) {
        View screen = screen();
        assertEquals(codeStep ? View.VISIBLE : View.GONE, screen.findViewById(R.id.button_call).getVisibility());
        assertEquals(codeStep ? View.VISIBLE : View.GONE, screen.findViewById(R.id.button_reset_phone).getVisibility());
        assertEquals(string(codeStep ? R.string.header_auth_code : R.string.header_auth_phone),
                ((TextView) screen.findViewById(R.id.text_header_auth)).getText().toString());
    }

    @Test
    public void signInWithTheCodeTheServerSentMakesTheGuestAUser() {
        // The order matters: empty input, then a number that is not accepted, then PHONE; each
        // step is checked by its toast or by the step shown.
        guestAtSignIn();
        tap(R.id.button_next);
        assertEquals(string(R.string.error_empty_auth_field), ShadowToast.getTextOfLatestToast());

        type("900000000");
        tap(R.id.button_next);
        assertEquals(string(R.string.error_wrong_number), ShadowToast.getTextOfLatestToast());
        // A number that is not accepted leaves the form shown, with no progress bar, at the phone
        // step.
        assertEquals(View.VISIBLE, screen().findViewById(R.id.linear_layout_auth).getVisibility());
        assertEquals(View.GONE, screen().findViewById(R.id.progress_bar_content).getVisibility());
        assertCodeStep(false);

        type(PHONE);
        tap(R.id.button_next);
        assertCodeStep(true);
        PreferenceManager preferences = PreferenceManager.getInstance(AppHost.app());
        // The sent code is read back from the preferences, where the sign-in keeps it, so it can
        // be typed later.
        String sentCode = String.valueOf(preferences.getAuthCode());

        tap(R.id.button_call);
        assertEquals(string(R.string.wait_call_message), ShadowToast.getTextOfLatestToast());

        // The field takes digits only.
        field().onCreateInputConnection(new EditorInfo()).commitText("1-2", 1);
        // The dash is dropped by the field, so only 12 remains.
        assertEquals("12", field().getText().toString());
        tap(R.id.button_next);
        assertEquals(string(R.string.error_value_wrong_params), ShadowToast.getTextOfLatestToast());
        // The short code is refused with the wrong-parameters toast and nothing is stored.
        assertEquals("", preferences.getIMSI());
        // An eleven-digit code that is not the sent one gives the wrong-code toast instead.
        type("12345678901");
        tap(R.id.button_next);
        assertEquals(string(R.string.error_wrong_auth_code), ShadowToast.getTextOfLatestToast());

        type(sentCode);
        tap(R.id.button_next);
        // The right code stores the IMSI and the user role and finishes this activity, so that a
        // new main screen takes its place.
        assertEquals(IMSI, preferences.getIMSI());
        assertEquals("user", preferences.getEnterLike());
        assertTrue(mActivity.isFinishing());

        // The next started MainActivity is the signed-in one: its header names PHONE and its
        // drawer now has the balance item.
        MainActivity user = AppHost.startNext(MainActivity.class);
        assertTrue(visibleTexts(drawer(user).getHeaderView(0))
                .contains(string(R.string.text_header_your_phone_number, PHONE)));
        assertNotNull(drawer(user).getMenu().findItem(R.id.navigation_item_balance));
    }

    @Test
    public void anotherNumberReturnsToThePhoneStepOnlyOnYes() {
        // No on the dialog keeps the code step; Yes clears the typed code and the stored number,
        // code and flag, and goes back to the phone step.
        guestAtSignIn();
        type("931112233");
        tap(R.id.button_next);
        assertCodeStep(true);

        tap(R.id.button_reset_phone);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertCodeStep(true);

        // Text is typed before Yes so that the check below shows the field being emptied.
        type("12");
        tap(R.id.button_reset_phone);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertCodeStep(false);
        assertEquals("", field().getText().toString());
        PreferenceManager preferences = PreferenceManager.getInstance(AppHost.app());
        assertEquals("", preferences.getPhoneNumber());
        assertEquals(-1, preferences.getAuthCode());
        assertFalse(preferences.isNumberEntered());

        // The phone step works again.
        type(PHONE);
        tap(R.id.button_next);
        // The phone step takes a number again, as on a first visit.
        assertCodeStep(true);
        assertEquals(PHONE, preferences.getPhoneNumber());
    }

    /**
     * The main screen started again after its process was gone, and Back from the news it opens on.
     */
    private ActivityController<MainActivity> restoredAndBack(ActivityController<MainActivity> controller) throws Exception {
        controller = AppHost.restoreInNewProcess(controller);
        // The tests must use the new instance from here on, because the old one went with its
        // process.
        mActivity = controller.get();
        closeDrawer(mActivity);
        mActivity.onBackPressed();
        AppHost.settle();
        return controller;
    }

    @Test
    public void theSignInComesBackAtItsStepAfterTheProcessWasGone() throws Exception {
        AppHost.onboarded("ru");
        ActivityController<MainActivity> controller = startMain();
        mActivity = controller.get();
        drawer(mActivity).getHeaderView(0).findViewById(R.id.button_drawer_header_enter).performClick();
        AppHost.settle();

        controller = restoredAndBack(controller);
        assertTrue(content(mActivity) instanceof AuthFragment);
        // Restored, the sign-in shows again at the phone step.
        assertCodeStep(false);
        type(PHONE);
        tap(R.id.button_next);
        assertCodeStep(true);
        String sentCode = String.valueOf(PreferenceManager.getInstance(AppHost.app()).getAuthCode());

        controller = restoredAndBack(controller);
        // With the number still stored, the code step comes back after the restore, and the code
        // sent before still signs in.
        assertCodeStep(true);
        type(sentCode);
        tap(R.id.button_next);
        assertEquals(PHONE, PreferenceManager.getInstance(AppHost.app()).getPhoneNumber());
        assertEquals(IMSI, PreferenceManager.getInstance(AppHost.app()).getIMSI());
    }

    /**
     * Opens the balance and returns the texts shown with each of its five groups expanded.
     */
    private List<List<String>> balanceGroups() {
        pick(mActivity, R.id.navigation_item_balance);
        return shownBalanceGroups();
    }

    /**
     * Expands one group at a time and collapses it again, so each entry of the result holds the
     * visible texts while only that group is open.
     */
    private List<List<String>> shownBalanceGroups() {
        assertTrue(content(mActivity) instanceof BalanceFragment);
        ExpandableListView list = (ExpandableListView) screen().findViewById(R.id.expandable_list_balance);
        assertTrue(list.isShown());
        List<List<String>> groups = new ArrayList<>();
        for (int group = 0; group < 5; group++) {
            list.expandGroup(group);
            AppHost.layout(mActivity);
            groups.add(visibleTexts(list));
            list.collapseGroup(group);
        }
        return groups;
    }

    @Test
    public void balanceShowsTheSubscribersFiveGroups() {
        AppHost.signedIn(PHONE, IMSI);
        mActivity = launchMain();
        List<List<String>> groups = balanceGroups();

        // Group 0 holds the header texts, the tariff and the balance; group 1 the last call; group
        // 2 the last payment; group 3 all charges in one text; group 4 the limits.
        assertTrue(groups.get(0).containsAll(Arrays.asList(array(R.array.balance_title_list)[0],
                array(R.array.balance_title_text_list)[0],
                string(R.string.value_your_tariff, "Оптима"), string(R.string.value_your_balance, "45200.5"))));
        assertTrue(groups.get(1).containsAll(Arrays.asList(
                string(R.string.value_call_type, array(R.array.call_info_type)[0]),
                string(R.string.value_call_phone, "998935554433"), string(R.string.value_call_duration, "95"),
                string(R.string.value_call_date_time, "2026-12-15 18:42"))));
        assertTrue(groups.get(2).containsAll(Arrays.asList(string(R.string.value_last_pay_info_from, "Payme"),
                string(R.string.value_last_pay_info_amount_sum, "50 000"))));
        // In the charges text each charge gives its name, its amount and, where it has one, its
        // minutes or data, with blank lines between charges; the subscription fee has no usage
        // line.
        assertTrue(groups.get(3).contains("Абонентская плата\n" + string(R.string.balance_charge_amount, "35 000") + "\n\n\n"
                + "Звонки на другие сети\n" + string(R.string.balance_charge_amount, "4 200") + "\n"
                + string(R.string.balance_charge_minuts, "42") + "\n\n\n"
                + "Мобильный интернет\n" + string(R.string.balance_charge_amount, "1 800") + "\n"
                + string(R.string.balance_charge_data, "1.2 GB") + "\n"));
        assertTrue(groups.get(4).contains("Минуты внутри сети\n" + string(R.string.value_limit_balance, "412") + "\n"
                + string(R.string.value_limit_total, "600") + "\n\nSMS\n" + string(R.string.value_limit_balance, "87")
                + "\n" + string(R.string.value_limit_total, "100")));

        // Opened again, then left for another screen and come back to, it shows again.
        pick(mActivity, R.id.navigation_item_balance);
        pick(mActivity, R.id.navigation_item_about_app);
        mActivity.onBackPressed();
        AppHost.settle();
        assertTrue(shownBalanceGroups().get(0).contains(string(R.string.value_your_balance, "45200.5")));
    }

    @Test
    public void balanceOfAnUnknownSubscriberIsUnavailableAndOneWithoutChargesSaysSo() {
        // The server does not know this subscriber, so opening the balance toasts that the service
        // is unavailable.
        PreferenceManager preferences = AppHost.signedIn("931112233", "434059999999999");
        mActivity = launchMain();
        pick(mActivity, R.id.navigation_item_balance);
        assertEquals(string(R.string.error_service_unavailable), ShadowToast.getTextOfLatestToast());

        // A second IMSI that has no charges; the refresh queues service requests, and the test
        // runs them itself.
        preferences.setIMSI("434050000000002");
        shadowOf(mActivity).clickMenuItem(R.id.action_menu_item_refresh);
        for (Intent request : AppHost.takeServices()) {
            AppHost.runService(request);
        }
        // A group opened as soon as the answer shows the balance, before the loaders read it back.
        View detail = screen().findViewById(R.id.linear_layout_detail);
        // Main-looper tasks are run one at a time, so the loop stops at the first moment the
        // details show and does not run everything that is pending, as a full settle would.
        while (detail.getVisibility() != View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ((ExpandableListView) screen().findViewById(R.id.expandable_list_balance)).expandGroup(0);
        AppHost.layout(mActivity);
        AppHost.settle();
        List<List<String>> groups = shownBalanceGroups();
        assertTrue(groups.get(0).contains(string(R.string.value_your_balance, "1500.0")));
        // With no charges, the charges group shows the empty-list text.
        assertTrue(groups.get(3).contains(string(R.string.empty_text_list)));
    }

    @Test
    public void switchingToATariffReportsItsBeginDateAndTheBalanceNamesIt() {
        AppHost.signedIn(PHONE, IMSI);
        mActivity = launchMain();
        pick(mActivity, R.id.navigation_item_tariffs);
        // The second category, then its first tariff, whose screen offers an enabled setup button.
        tapRow(1);
        tapRow(0);
        Button setup = (Button) screen().findViewById(R.id.button_dialog_tariff_setup);
        assertTrue(setup.isShown());
        assertTrue(setup.isEnabled());

        tap(R.id.button_dialog_tariff_setup);
        assertEquals(success(), ShadowToast.getTextOfLatestToast());

        // The balance opened after the switch names the new tariff.
        List<List<String>> groups = balanceGroups();
        assertTrue(groups.get(0).contains(string(R.string.value_your_tariff, "Безлимит")));
    }

    /**
     * Asks the server for the service detail directly, using the app's own URL format, so the
     * state is checked apart from the screen; the test counts 1 as turned on.
     */
    private boolean serverSaysServiceOn(int serviceId) {
        String url = String.format(IApi.SERVICE_DETAIL, serviceId, "ru", IMSI);
        return ParserManager.getInstance().getServiceDetail(
                NetworkManager.getInstance(AppHost.app()).getInputStream(url)).getIsServiceActivate() == 1;
    }

    @Test
    public void aServiceTurnsOnThenOff() {
        AppHost.signedIn(PHONE, IMSI);
        mActivity = launchMain();
        pick(mActivity, R.id.navigation_item_services);
        // The third category, then its first service: it starts turned off, so only setup is
        // enabled.
        tapRow(2);
        tapRow(0);
        Button setup = (Button) screen().findViewById(R.id.button_dialog_service_setup);
        Button shutOff = (Button) screen().findViewById(R.id.button_dialog_service_shut_off);
        assertTrue(setup.isShown() && setup.isEnabled());
        assertFalse(shutOff.isEnabled());

        tap(R.id.button_dialog_service_setup);
        assertEquals(success(), ShadowToast.getTextOfLatestToast());
        assertFalse(setup.isEnabled());
        assertTrue(shutOff.isEnabled());
        assertTrue(serverSaysServiceOn(1));

        tap(R.id.button_dialog_service_shut_off);
        assertEquals(success(), ShadowToast.getTextOfLatestToast());
        assertTrue(setup.isEnabled());
        assertFalse(shutOff.isEnabled());
        assertFalse(serverSaysServiceOn(1));

        // With the server stopped, the setup gets no answer, which shows as the null-value toast.
        mServer.stop();
        tap(R.id.button_dialog_service_setup);
        assertEquals(string(R.string.error_value_api_value_null), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the packet's dialog and presses its neutral button, which is the one that sets the
     * packet up.
     */
    private void setUpPacket(int position) {
        tapRow(position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppHost.settle();
    }

    @Test
    public void packetSetupsReportTheServersStatus() {
        AppHost.signedIn(PHONE, IMSI);
        mActivity = launchMain();
        pick(mActivity, R.id.navigation_item_internet_packets);
        setUpPacket(1);
        assertEquals(success(), ShadowToast.getTextOfLatestToast());
        // The subscriber has the 1 GB packet on already.
        setUpPacket(0);
        // So setting it up again is refused with the service-info toast.
        assertEquals(string(R.string.error_value_service_info), ShadowToast.getTextOfLatestToast());

        pick(mActivity, R.id.navigation_item_sms_packets);
        // Each SMS row joins the name and the price with a bar, in the price format the content
        // tests use.
        assertEquals(Arrays.asList("100 SMS | " + ContentTest.price("3 000"), "500 SMS | " + ContentTest.price("10 000")),
                rowTexts((ListView) screen().findViewById(android.R.id.list)));
        setUpPacket(1);
        assertEquals(success(), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Signs PHONE in as another device would, by calling the registration and activation URLs
     * directly; the activation must answer with status 0.
     */
    private void activateOnAnotherPhone() {
        NetworkManager network = NetworkManager.getInstance(AppHost.app());
        Bundle sent = ParserManager.getInstance().authorize(network.getInputStream(String.format(IApi.REG_PHONE, PHONE)));
        Bundle activated = ParserManager.getInstance().activation(network.getInputStream(
                String.format(IApi.ACTIVATION, PHONE, sent.getInt("pref_auth_code"))));
        assertEquals(0, activated.getInt("arg_status_code"));
    }

    /**
     * After a wipe the IMSI and the role are empty, the cached balance table has no rows, the
     * activity is finishing with SplashActivity started next, and a toast says the app is in use
     * on another device.
     */
    private void assertWipedAndRestarted() {
        PreferenceManager preferences = PreferenceManager.getInstance(AppHost.app());
        assertEquals("", preferences.getIMSI());
        assertEquals("", preferences.getEnterLike());
        Cursor balance = DataBaseManager.getInstance(AppHost.app()).getAllRows("balance_ru", null, null);
        assertEquals(0, balance.getCount());
        balance.close();
        assertTrue(mActivity.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(string(R.string.error_app_in_other_device), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activatedElsewhereWipesTheAccountAndRestartsOnTheNextScreen() {
        AppHost.signedIn(PHONE, IMSI);
        // A cached balance row is stored first so the wipe has something to clear.
        ContentValues balance = new ContentValues();
        balance.put("balance_balance", "45200.5");
        DataBaseManager.getInstance(AppHost.app()).insertRow("balance_ru", balance);
        mActivity = launchMain();
        assertFalse(mActivity.isFinishing());

        activateOnAnotherPhone();
        // The other activation is caught when the next screen checks the account.
        pick(mActivity, R.id.navigation_item_tariffs);
        assertWipedAndRestarted();
    }

    @Test
    public void aDetailScreenWipesOnAnotherDeviceAndHidesItsContentForStatuses19And20() {
        AppHost.signedIn(PHONE, IMSI);
        mActivity = launchMain();
        pick(mActivity, R.id.navigation_item_balance);
        BalanceFragment balance = (BalanceFragment) content(mActivity);
        assertEquals(View.VISIBLE, screen().findViewById(R.id.linear_layout_detail).getVisibility());

        // Statuses 19 and 20 both hide the details without wiping or finishing; only their toasts
        // differ.
        for (int status : new int[]{19, 20}) {
            Bundle result = new Bundle();
            result.putInt("arg_status_code", status);
            // The result goes straight to the fragment, as AppService's results reach it, with the
            // result code as the test gives it.
            balance.onReceiveResult(23300, result);
            assertEquals(View.GONE, screen().findViewById(R.id.linear_layout_detail).getVisibility());
            assertEquals(string(status == 19 ? R.string.error_service_unavailable_8 : R.string.error_service_unavailable),
                    ShadowToast.getTextOfLatestToast());
            assertFalse(mActivity.isFinishing());
        }

        // About the app checks nothing, so the balance is the first screen to check again.
        pick(mActivity, R.id.navigation_item_about_app);
        activateOnAnotherPhone();
        pick(mActivity, R.id.navigation_item_balance);
        assertWipedAndRestarted();
    }
}
