/*
 * Checks, as a guest who finished onboarding but never signed in, what the main activity's screens
 * show from the operator data served by mServer from AppTestCase. Each test calls guest, navigates
 * with MainScreenTest's pick and the local helpers, and lets AppHost settle so the AppService
 * requests each step starts are answered. The view texts, web pages, dialogs, toasts and started
 * intents are then read back through AppHost. Some tests take the network away or stop the server
 * to reach the error panels, and then bring it back to check the retry.
 */
package com.eltanix.perfectum;

import static com.eltanix.perfectum.AppHost.content;
import static com.eltanix.perfectum.AppHost.rowTexts;
import static com.eltanix.perfectum.AppHost.string;
import static com.eltanix.perfectum.AppHost.visibleTexts;
import static com.eltanix.perfectum.MainScreenTest.closeDrawer;
import static com.eltanix.perfectum.MainScreenTest.pick;
import static com.eltanix.perfectum.MainScreenTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.eltanix.perfectum.activities.MainActivity;
import com.eltanix.perfectum.fragments.FreeNumbersListFragment;
import com.eltanix.perfectum.fragments.InfoFragment;
import com.eltanix.perfectum.fragments.NewsDetailFragment;
import com.eltanix.perfectum.fragments.ServiceDetailFragment;
import com.eltanix.perfectum.fragments.ServiceListFragment;
import com.eltanix.perfectum.fragments.TariffDetailFragment;
import com.eltanix.perfectum.fragments.TariffListFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;

/**
 * As a guest: what each screen shows from the operator's data, and its errors.
 */
public class ContentTest extends AppTestCase {

    /**
     * Set by guest and replaced when a test recreates or restores the activity; mActivity must
     * follow it.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    /**
     * Stores onboarding before the activity starts, so the main screen opens directly; no phone
     * number or authorization is saved.
     */
    private MainActivity guest() {
        AppHost.onboarded("ru");
        mController = startMain();
        mActivity = mController.get();
        return mActivity;
    }

    private void back() {
        mActivity.onBackPressed();
        // Sixty frames and a settle, so the fragment change and any drawer animation finish before
        // the next check.
        AppHost.animate(mActivity);
    }

    private ListView list() {
        // Laid out first, because an unlaid ListView has no child rows for rowTexts to read.
        AppHost.layout(mActivity);
        return (ListView) content(mActivity).getView().findViewById(android.R.id.list);
    }

    private void tapRow(ListView list, int position) {
        // The clicked view is made fresh by the adapter rather than taken from the screen, so
        // positions outside the visible rows work too. The settle runs the requests the tap
        // starts, and the layout gives the next screen's list its rows.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        AppHost.settle();
        AppHost.layout(mActivity);
    }

    /**
     * Scrolls the list to its end and stops there, as a fling would.
     */
    static void scrollToEnd(Activity activity, ListView list) throws Exception {
        // Selecting the last position moves the list to its end, and the layout makes that end the
        // visible rows.
        list.setSelection(list.getCount() - 1);
        AppHost.layout(activity);
        // The list's scroll listener is private to AbsListView, so it is read by reflection and
        // given the idle state directly. This fails with a NullPointerException if no listener was
        // set.
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        ((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppHost.settle();
        AppHost.layout(activity);
    }

    static String price(String sum) {
        return string(R.string.value_list_item_packet_price, sum);
    }

    /**
     * Whether the row's icon, fetched on a thread of its own, arrives within a few seconds.
     */
    private static boolean showsItsIcon(View row) throws InterruptedException {
        ImageView icon = (ImageView) row.findViewById(R.id.image_view_icon);
        // At most 100 polls of 50 ms, about 5 s. Each poll idles the main looper so that work
        // posted from the fetching thread can set the drawable.
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return icon.getDrawable() != null;
    }

    private static String webPage(View webView) {
        // Reads the data of the most recent loadDataWithBaseURL call on that WebView.
        return shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
    }

    private static String footnote(ListView list) {
        // The last adapter position is taken as the footnote row and cast to WebView.
        WebView footer = (WebView) list.getAdapter().getView(list.getCount() - 1, null, list);
        return webPage(footer);
    }

    @Test
    public void newsListsTheFirstPageNewestFirstThenTheNextOnScrollAndRefreshAsksAgain() throws Exception {
        guest();
        ListView list = list();
        // The first page holds 10 rows; each row's texts are joined with " | " as title, date and
        // text.
        assertEquals(10, list.getCount());
        List<String> rows = rowTexts(list);
        assertEquals("Тариф «Оптима» стал выгоднее | 2026-12-10 | Больше минут за ту же абонентскую плату.", rows.get(0));
        assertTrue(rows.get(1).startsWith("Зимние скидки на смартфоны | 2026-12-01"));

        // The stand-in answers one request at a time: while the watcher holds it, the next page
        // can't come in.
        CountDownLatch holding = new CountDownLatch(1);
        int[] footer = {-1};
        Thread watcher = new Thread(() -> {
            synchronized (mServer) {
                holding.countDown();
                // Waits at most 500 × 10 ms, about 5 s, for the loading footer to be added, and
                // reads its visibility while still holding the monitor.
                for (int i = 0; i < 500 && list.getFooterViewsCount() == 0; i++) {
                    LockSupport.parkNanos(10_000_000);
                }
                if (list.getFooterViewsCount() == 1) {
                    footer[0] = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).getVisibility();
                }
            }
        });
        watcher.start();
        holding.await();
        // The settle inside scrollToEnd goes on until the watcher lets go and the page is
        // answered; join then makes footer[0] safe to read.
        scrollToEnd(mActivity, list);
        watcher.join();
        assertEquals("the footer while the next page was fetched", View.VISIBLE, footer[0]);
        // Once the second page is in, the footer is removed and the two new rows bring the count
        // from 10 to 12.
        assertEquals(0, list.getFooterViewsCount());
        assertEquals(12, list.getCount());
        assertTrue(rowTexts(list).get(rowTexts(list).size() - 1).startsWith("Мы открылись | 2026-08-15"));

        shadowOf(mActivity).clickMenuItem(R.id.action_menu_item_refresh);
        // Refresh only queues its intent: takeServices removes it without running it, so its
        // extras can be checked as sent.
        List<Intent> requests = AppHost.takeServices();
        assertEquals(1, requests.size());
        assertEquals(111, requests.get(0).getIntExtra("service_action", -1));
        assertEquals(1, requests.get(0).getIntExtra("arg_news_list_page", -1));
    }

    @Test
    public void aTappedNewsOpensItsArticle() {
        guest();
        tapRow(list(), 0);

        assertTrue(content(mActivity) instanceof NewsDetailFragment);
        View screen = content(mActivity).getView();
        List<String> texts = visibleTexts(screen);
        assertTrue(texts.contains("Тариф «Оптима» стал выгоднее"));
        assertTrue(texts.contains("2026-12-10"));
        assertTrue(webPage(screen.findViewById(R.id.web_view_news_detail_text))
                .contains("<p>С 10 декабря в тариф <b>«Оптима»</b> входит 600 минут внутри сети вместо 500.</p>"));
    }

    @Test
    public void tariffsGoFromCategoriesToTariffsToADetailWithItsTablesAndInfo() throws Exception {
        guest();
        pick(mActivity, R.id.navigation_item_tariffs);
        ListView categories = list();
        assertEquals(Arrays.asList("Для частных лиц", "Для бизнеса"), rowTexts(categories));

        tapRow(categories, 1);
        assertTrue(content(mActivity) instanceof TariffListFragment);
        assertEquals(Arrays.asList("Безлимит", "Оптима", "Старт"), rowTexts(list()));
        assertTrue(showsItsIcon(list().getChildAt(0)));

        // Opened, left and opened again before the server answered: both answers come in.
        ListView tariffs = list();
        // A click with no settle, then settle(false), leaves the detail request queued and
        // unanswered while back is pressed. Reopening queues a second request, and tapRow's settle
        // runs both in order.
        tariffs.performItemClick(tariffs.getAdapter().getView(1, null, tariffs), 1, tariffs.getItemIdAtPosition(1));
        AppHost.settle(false);
        mActivity.onBackPressed();
        AppHost.settle(false);
        tapRow(list(), 1);
        assertTrue(content(mActivity) instanceof TariffDetailFragment);
        View screen = content(mActivity).getView();
        List<String> texts = visibleTexts(screen);
        // Both queued answers reach the screen, yet the call row appears once rather than twice.
        assertEquals(1, texts.stream().filter("Внутри сети: 0 сум"::equals).count());
        assertTrue(texts.containsAll(Arrays.asList("Оптима", "Для частных лиц",
                string(R.string.fee_type, "35 000", "месяц"), string(R.string.setup_fee, "5 000"),
                "Звонки", "Внутри сети: 0 сум", "На другие сети: 100 сум",
                "Льготные лимиты", "Минуты внутри сети: 600 мин *", "SMS: 100",
                "Мобильный интернет", "Трафик в месяц: 8 ГБ")));
        // A guest can't switch tariffs.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.button_dialog_tariff_setup).getVisibility());

        screen.findViewById(R.id.button_dialog_tariff_detail).performClick();
        AppHost.settle();
        // The latest dialog shown is taken to be the one opened by the tariff's info button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(webPage(AppHost.find(dialog.getWindow().getDecorView(), WebView.class))
                .contains("<p>Тариф <b>«Оптима»</b>: минуты, SMS и 8 ГБ.</p>"));
    }

    @Test
    public void servicesOpenTheListOfASeveralCategoryAndTheDetailOfASingleOne() {
        guest();
        pick(mActivity, R.id.navigation_item_services);
        assertEquals(Arrays.asList("Развлечения", "Связь"), rowTexts(list()));

        // Positions passed to tapRow are adapter positions, which are not the indexes of the
        // rowTexts list.
        tapRow(list(), 2);
        assertTrue(content(mActivity) instanceof ServiceListFragment);
        assertEquals(Arrays.asList("Переадресация", "Кто звонил", "Конференц-связь"), rowTexts(list()));

        mActivity.onBackPressed();
        AppHost.settle();
        tapRow(list(), 1);
        assertTrue(content(mActivity) instanceof ServiceDetailFragment);
        View screen = content(mActivity).getView();
        List<String> texts = visibleTexts(screen);
        assertTrue(texts.containsAll(Arrays.asList("Мелодия вместо гудка", "Развлечения")));
        assertTrue(webPage(screen.findViewById(R.id.web_view_service_detail_text))
                .contains("<p>Ваши друзья слышат музыку вместо гудков.</p>"));
        // The single service's detail hides its setup block entirely (GONE).
        assertEquals(View.GONE, screen.findViewById(R.id.linear_layout_setup).getVisibility());
    }

    @Test
    public void internetPacketsListWithTheirFootnoteAndDialTheTappedOne() {
        guest();
        pick(mActivity, R.id.navigation_item_internet_packets);
        ListView list = list();
        assertEquals(Arrays.asList("1 ГБ | " + price("10 000"), "5 ГБ | " + price("35 000"), "Ночь 10 ГБ | " + price("8 000")),
                rowTexts(list));
        assertTrue(footnote(list).contains("<p>Пакет действует 30 дней. Остаток не переносится.</p>"));

        tapRow(list, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message is the limit line and the price line joined by a newline, matched
        // as one text view's text.
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains(
                string(R.string.dialog_message_limit_internet_packet, "5 ГБ") + "\n"
                        + string(R.string.dialog_message_price_internet_price, "35 000")));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();

        Intent dial = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The positive button starts a dial intent whose number part is the packet's code for
        // position 1.
        assertEquals("*111*5#", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void smsPacketsListWithTheirFootnote() {
        guest();
        pick(mActivity, R.id.navigation_item_sms_packets);
        ListView list = list();
        assertEquals(Arrays.asList("100 SMS | " + price("3 000"), "500 SMS | " + price("10 000")), rowTexts(list));
        assertTrue(footnote(list).contains("<p>SMS внутри страны. Пакет действует 30 дней.</p>"));
    }

    private Spinner spinner(int id) {
        return (Spinner) content(mActivity).getView().findViewById(id);
    }

    private void select(int spinnerId, int position) {
        // The layout lets the spinner report its new selection, and the settle runs whatever
        // loading that selection starts.
        spinner(spinnerId).setSelection(position);
        AppHost.layout(mActivity);
        AppHost.settle();
    }

    private void search() {
        content(mActivity).getView().findViewById(R.id.button_free_numbers).performClick();
        AppHost.settle();
        AppHost.layout(mActivity);
    }

    @Test
    public void freeNumbersFilterFromTheDictionaryWarnOfWideSearchesAndPageTheResults() throws Exception {
        guest();
        pick(mActivity, R.id.navigation_item_free_numbers);
        // Before any filter is chosen: four regions, six prefixes, and prices taken from the
        // dictionary the server sent.
        assertEquals(4, spinner(R.id.spinner_regions).getAdapter().getCount());
        assertEquals("Самарканд", spinner(R.id.spinner_regions).getAdapter().getItem(2));
        assertEquals(6, spinner(R.id.spinner_prefixes).getAdapter().getCount());
        assertEquals("150 000", spinner(R.id.spinner_prices).getAdapter().getItem(3));
        TextView footnotes = (TextView) content(mActivity).getView().findViewById(R.id.text_view_footnotes);
        assertEquals("Простые номера выдаются бесплатно.\nНомер бронируется на три дня.\n", footnotes.getText().toString());

        // Each incomplete filter ends in a toast instead of a search: none set, region only, then
        // region and prefix.
        search();
        assertEquals(string(R.string.error_value_number_finder_1), ShadowToast.getTextOfLatestToast());

        select(R.id.spinner_regions, 1);
        // Choosing region 1 narrows the prefix list from 6 entries to 3.
        assertEquals(3, spinner(R.id.spinner_prefixes).getAdapter().getCount());
        assertEquals("91", spinner(R.id.spinner_prefixes).getAdapter().getItem(2));
        search();
        assertEquals(string(R.string.error_value_number_finder_3), ShadowToast.getTextOfLatestToast());

        select(R.id.spinner_prefixes, 1);
        search();
        assertEquals(string(R.string.error_value_number_finder_2), ShadowToast.getTextOfLatestToast());

        select(R.id.spinner_prices, 2);
        search();
        assertTrue(content(mActivity) instanceof FreeNumbersListFragment);
        ListView numbers = (ListView) content(mActivity).getView().findViewById(R.id.list_view_free_numbers);
        // A complete filter opens the results list with its first page of 50 numbers.
        assertEquals(50, numbers.getCount());
        assertEquals("1234007 | Ташкент | 50 000 " + string(R.string.sum), rowTexts(numbers).get(0));

        // After a pause and resume, scrolling to the end still pages, and the adapter grows from
        // 50 to 60.
        mController.pause().resume();
        AppHost.settle();
        scrollToEnd(mActivity, numbers);
        assertEquals(60, numbers.getAdapter().getCount());

        // Turned: the new main screen opens on the news with its drawer, and back shows the numbers
        // already listed.
        mActivity = mController.recreate().get();
        closeDrawer(mActivity);
        back();
        numbers = (ListView) content(mActivity).getView().findViewById(R.id.list_view_free_numbers);
        assertEquals(60, numbers.getAdapter().getCount());
    }

    @Test
    public void screensOnTheBackStackComeBackAfterTheProcessWasGone() throws Exception {
        guest();
        tapRow(list(), 0);
        pick(mActivity, R.id.navigation_item_free_numbers);
        select(R.id.spinner_regions, 1);
        select(R.id.spinner_prefixes, 1);
        select(R.id.spinner_prices, 2);
        search();

        // restoreInNewProcess also resets the managers, so the restarted activity sees only its
        // parcelled state; mActivity must be fetched from the new controller.
        mController = AppHost.restoreInNewProcess(mController);
        mActivity = mController.get();
        // The restarted activity first shows the news list, and the four backs that follow walk
        // the saved stack: results, filter, article, news.
        assertEquals(10, list().getCount());
        closeDrawer(mActivity);
        back();
        assertTrue(content(mActivity) instanceof FreeNumbersListFragment);
        assertEquals(50, ((ListView) content(mActivity).getView().findViewById(R.id.list_view_free_numbers)).getCount());
        back();
        assertEquals(4, spinner(R.id.spinner_regions).getAdapter().getCount());
        back();
        assertTrue(content(mActivity) instanceof NewsDetailFragment);
        assertTrue(visibleTexts(content(mActivity).getView()).contains("Тариф «Оптима» стал выгоднее"));
        back();
        assertEquals(10, list().getCount());
    }

    @Test
    public void aboutUsAndContactsShowTheirPages() {
        guest();
        pick(mActivity, R.id.navigation_item_about_us);
        assertTrue(content(mActivity) instanceof InfoFragment);
        assertEquals(string(R.string.title_info_company), mActivity.getTitle().toString());
        assertTrue(webPage(content(mActivity).getView().findViewById(R.id.web_view_info))
                .contains("<h3>О компании</h3>"));

        pick(mActivity, R.id.navigation_item_contacts);
        assertEquals(string(R.string.title_info_contacts), mActivity.getTitle().toString());
        assertTrue(webPage(content(mActivity).getView().findViewById(R.id.web_view_info))
                .contains("<p>Справочная служба: 1000</p>"));
    }

    @Test
    public void offlineScreensShowTheErrorPanelAndRetryLoadsOnceOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected NetworkInfo is kept so it can be put back for the retry.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        guest();

        // A list screen
        View screen = content(mActivity).getView();
        // With no network when the main screen starts, its list shows the error panel with the
        // check-connection text.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_layout_error_content).getVisibility());
        assertEquals(string(R.string.content_load_error_check_connection),
                ((TextView) screen.findViewById(R.id.text_view_content_error_description)).getText().toString());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        screen.findViewById(R.id.button_content_error_repeat).performClick();
        AppHost.settle();
        assertEquals(View.GONE, screen.findViewById(R.id.linear_layout_error_content).getVisibility());
        assertEquals(10, list().getCount());

        // A detail screen
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The network is taken away again before the contacts page opens, so its load fails with a
        // toast, the error panel shown and the detail hidden.
        pick(mActivity, R.id.navigation_item_contacts);
        screen = content(mActivity).getView();
        assertEquals(string(R.string.error_value_no_internet_access), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_layout_error_content).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.linear_layout_detail).getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        screen.findViewById(R.id.button_content_error_repeat).performClick();
        AppHost.settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_layout_detail).getVisibility());
        assertTrue(webPage(screen.findViewById(R.id.web_view_info)).contains("<h3>Контакты</h3>"));
    }

    @Test
    public void aServerThatIsDownEndsInTheErrorPanelOrAToastAndRetryLoadsOnceItIsBack() throws Exception {
        // Stopped before the main screen starts, so the first list has nothing to show except the
        // error panel.
        mServer.stop();
        guest();

        // A list screen with nothing saved yet
        View screen = content(mActivity).getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_layout_error_content).getVisibility());
        assertEquals(string(R.string.error_value_api_value_null),
                ((TextView) screen.findViewById(R.id.text_view_content_error_description)).getText().toString());
        // A new server on another free port; startServer points the proxy at it, and mServer is
        // reassigned so that stopHost stops this one.
        mServer = AppHost.startServer();
        screen.findViewById(R.id.button_content_error_repeat).performClick();
        AppHost.settle();
        assertEquals(10, list().getCount());

        // A list that has rows keeps them
        pick(mActivity, R.id.navigation_item_tariffs);
        mServer.stop();
        // With the server down, a refresh of a list that already has rows leaves those rows in
        // place.
        shadowOf(mActivity).clickMenuItem(R.id.action_menu_item_refresh);
        AppHost.settle();
        assertEquals(Arrays.asList("Для частных лиц", "Для бизнеса"), rowTexts(list()));

        // An info page
        pick(mActivity, R.id.navigation_item_about_us);
        // The info page that fails shows both the toast and the error panel.
        assertEquals(string(R.string.error_value_api_value_null), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, content(mActivity).getView().findViewById(R.id.linear_layout_error_content).getVisibility());
    }
}
