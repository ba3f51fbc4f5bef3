/*
 * Runs each request from the app's screens on a background worker, one intent at a time, and
 * reports progress to the caller through a ResultReceiver. onHandleIntent stores the receiver, the
 * intent and the NetworkManager in fields, then switches on the action code to a single handler.
 * Most handlers follow the same steps. They check connectivity, send a RUNNING status, and build a
 * URL from a format constant filled with the locale, IMSI, phone number or intent extras. They
 * then read the response stream and hand it to ParserManager. After that they either write the
 * parsed rows into per-locale tables through DataBaseManager or forward the parser's Bundle. Every
 * path ends with one FINISHED or ERROR status, and errors carry an int under RECEIVER_ERROR.
 */
package com.eltanix.perfectum.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.eltanix.perfectum.IApi;
import com.eltanix.perfectum.IPreferences;
import com.eltanix.perfectum.IResultCodes;
import com.eltanix.perfectum.ITablesColumns;
import com.eltanix.perfectum.fragments.FreeNumbersListFragment;
import com.eltanix.perfectum.fragments.InfoFragment;
import com.eltanix.perfectum.fragments.NewsDetailFragment;
import com.eltanix.perfectum.fragments.NewsListFragment;
import com.eltanix.perfectum.fragments.ServiceDetailFragment;
import com.eltanix.perfectum.fragments.TariffDetailFragment;
import com.eltanix.perfectum.manager.DataBaseManager;
import com.eltanix.perfectum.manager.NetworkManager;
import com.eltanix.perfectum.manager.ParserManager;
import com.eltanix.perfectum.manager.PreferenceManager;
import com.eltanix.perfectum.models.Balance;
import com.eltanix.perfectum.models.Charge;
import com.eltanix.perfectum.models.CustomLimit;
import com.eltanix.perfectum.models.DollarRate;
import com.eltanix.perfectum.models.Footnote;
import com.eltanix.perfectum.models.Info;
import com.eltanix.perfectum.models.InternetPacket;
import com.eltanix.perfectum.models.LastCallInfo;
import com.eltanix.perfectum.models.LastPayInfo;
import com.eltanix.perfectum.models.News;
import com.eltanix.perfectum.models.Services;
import com.eltanix.perfectum.models.SmsPacket;
import com.eltanix.perfectum.models.Tariffs;
import com.eltanix.perfectum.models.dictionarys.DictionaryPrefix;
import com.eltanix.perfectum.models.dictionarys.DictionaryPrice;
import com.eltanix.perfectum.models.dictionarys.DictionaryRegion;
import com.eltanix.perfectum.models.tariffs.TariffMobileInternet;
import com.eltanix.perfectum.models.tariffs.TariffPreferentialLimit;
import com.eltanix.perfectum.models.tariffs.TariffVoice;
import com.eltanix.perfectum.utils.TranscrypterUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the constant interfaces so the action codes, status codes, error codes, URL formats
 * and table and column names can be used without qualification.
 */
public class AppService extends IntentService implements IApi, IResultCodes, ITablesColumns {
    private static final String TAG = "AppService";

    /**
     * Reset at the start of every intent, so each handler must send to this receiver and to no
     * earlier one. Every status message of the current request goes here.
     */
    private ResultReceiver mResultReceiver;
    /**
     * Set in onHandleIntent before any handler runs; checkInternet and several handlers read it,
     * so neither may be called before onHandleIntent has assigned it.
     */
    private NetworkManager mNetworkManager;
    /**
     * The intent being handled. Handlers read their ids, page numbers and search filters from its
     * extras rather than from parameters.
     */
    private Intent mIntent;

    /**
     * IntentService uses this name for its worker thread.
     */
    public AppService() {
        super("AppService");
    }

    /**
     * IntentService calls this on its worker thread, one intent at a time, so the three fields
     * never serve two requests at once.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        mNetworkManager = NetworkManager.getInstance(this);
        mResultReceiver = intent.getParcelableExtra(RECEIVER);
        mIntent = intent;
        // An action code that matches no case leaves the switch without sending anything to the
        // receiver.
        int action = intent.getIntExtra(SERVICE_ACTION, -1);
        switch (action) {
            case ACTION_NEWS_LIST:
                getNewsList(false);
                break;
            case ACTION_NEWS_NEXT_LIST:
                getNewsList(true);
                break;
            case ACTION_NEWS_DETAIL:
                getNewsDetail();
                break;
            case ACTION_TARIFF_LIST:
                getTariffList();
                break;
            case ACTION_TARIFF_DETAIL:
                getTariffDetail();
                break;
            case ACTION_SERVICE_LIST:
                getServiceList();
                break;
            case ACTION_SERVICE_DETAIL:
                getServiceDetail();
                break;
            case ACTION_FREE_NUMBERS_DICTIONARY:
                getFreeNumbersDictionary();
                break;
            case ACTION_FREE_NUMBERS_LIST:
                getFreeNumbersList();
                break;
            case ACTION_FREE_NUMBERS_LIST_NEXT:
                getFreeNumbersListNext();
                break;
            case ACTION_INTERNET_PACKETS:
                getInternetPackets();
                break;
            case ACTION_SMS_PACKAGES:
                getSmsPackets();
                break;
            case ACTION_ALL_BALANCE:
                getAllBalance();
                break;
            case ACTION_SERVICE_SETUP:
                serviceSetup();
                break;
            case ACTION_SERVICE_SHUT_OFF:
                serviceShutOff();
                break;
            case ACTION_TARIFF_SETUP:
                tariffSetup();
                break;
            case ACTION_SMS_PACKAGE_SETUP:
                smsPackageSetup();
                break;
            case ACTION_INTERNET_PACKAGE_SETUP:
                internetPackageSetup();
                break;
            case ACTION_REG_PHONE:
                regPhone();
                break;
            case ACTION_INFO:
                getInfo();
                break;
            case ACTION_CALL_ON_PHONE:
                callOnPhone();
                break;
            case ACTION_ACTIVATION:
                activation();
                break;
            case ACTION_CHECK_REGISTRATION:
                checkRegistration();
                break;
        }
    }

    /**
     * Fetches one page of news for the current locale and appends its items to that locale's news
     * table. The flag selects only which trio of status codes is reported, so the same fetch
     * serves the first load and a "next page" load.
     */
    public void getNewsList(boolean nextPagePressed) {
        int startSignal;
        int successSignal;
        int errorSignal;

        // The caller tells the two flows apart by status code alone. For example, a next-page
        // failure arrives as STATUS_NEWS_NEXT_LIST_ERROR and not as STATUS_NEWS_LIST_ERROR.
        if (nextPagePressed) {
            startSignal = STATUS_NEWS_NEXT_LIST_RUNNING;
            successSignal = STATUS_NEWS_NEXT_LIST_FINISHED;
            errorSignal = STATUS_NEWS_NEXT_LIST_ERROR;
        } else {
            startSignal = STATUS_NEWS_LIST_RUNNING;
            successSignal = STATUS_NEWS_LIST_FINISHED;
            errorSignal = STATUS_NEWS_LIST_ERROR;
        }

        // A non-null bundle already holds ERROR_NO_INTERNET_ACCESS, so it is sent unchanged and
        // nothing else runs.
        Bundle errorBundle = checkInternet();
        if (errorBundle != null) {
            mResultReceiver.send(errorSignal, errorBundle);
            return;
        }

        // RUNNING is sent only after the connectivity check passes, so an offline request yields a
        // single ERROR message with no RUNNING before it.
        mResultReceiver.send(startSignal, Bundle.EMPTY);

        Bundle args = new Bundle();

        // Page 1 is used when the extra is missing.
        int pageNum = mIntent.getIntExtra(NewsListFragment.ARGUMENT_NEWS_LIST_PAGE, 1);

        String lang = PreferenceManager.getInstance(this).getLocale();

        // The format takes the locale first and the page number second.
        String urlStr = String.format(NEWS_LIST,
                lang, pageNum);
        NetworkManager networkManager = NetworkManager.getInstance(this);
        ParserManager parserManager = ParserManager.getInstance();
        InputStream stream = networkManager.getInputStream(urlStr);
        List<News> list = parserManager.getNewsList(stream);

        // A null list means the response could not be parsed and maps to ERROR_API_VALUE_NULL
        // below. An empty list is a success that inserts nothing.
        if (list != null) {
            // The page count is added only when more than one item came back, so a one-item page
            // sends FINISHED without it.
            if (list.size() > 1) {
                // The total is read from the first item only. With 23 news in total, (23 + 9) / 10
                // = 3 pages; with exactly 20 it is 29 / 10 = 2.
                int newsCount = list.get(0).getNewsCount();
                // ten news per page, the last one may hold fewer
                args.putInt(NewsListFragment.ARGUMENT_NEWS_PAGES_COUNT, (newsCount + 9) / 10);
            }
            DataBaseManager dbManager = DataBaseManager.getInstance(this);

            // Rows are inserted without clearing the table first, so successive pages add to the
            // rows that are already stored.
            for (News news : list) {
                ContentValues values = new ContentValues();
                values.put(NEWS_COLUMN_ID, news.getId());
                values.put(NEWS_COLUMN_TITLE, news.getTitle());
                values.put(NEWS_COLUMN_ANNOUNCE, news.getAnnounce());
                values.put(NEWS_COLUMN_DATE, news.getDate());

                // The table name is the news prefix joined with the locale string, so each locale
                // keeps its own news table.
                long id = dbManager.insertRow(TABLE_NEWS_PREFIX + lang, values);
                // The first failed insert stops the loop and reports ERROR_INSERT_DB. Items
                // inserted before it stay in the table.
                if (id == -1) {
                    args.putInt(RECEIVER_ERROR, ERROR_INSERT_DB);
                    mResultReceiver.send(errorSignal, args);
                    return;
                }
            }

            // The success bundle carries only the page count, and is empty when that count was not
            // computed.
            mResultReceiver.send(successSignal, args);
            return;
        }
        args.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
        mResultReceiver.send(errorSignal, args);
    }

    /**
     * Fetches the full text of one news item and writes it onto the row that the list fetch
     * created, keyed by the news id.
     */
    public void getNewsDetail() {
        Bundle args = new Bundle();
        // Same connectivity test as checkInternet, done inline with its own bundle.
        if (!NetworkManager.getInstance(this).isOnline()) {
            args.putInt(RECEIVER_ERROR, ERROR_NO_INTERNET_ACCESS);
            mResultReceiver.send(STATUS_NEWS_DETAIL_ERROR, args);
            return;
        }
        mResultReceiver.send(STATUS_NEWS_DETAIL_RUNNING, Bundle.EMPTY);

        // -1 is the missing-extra value and is rejected as ERROR_BAD_ARGUMENT after RUNNING has
        // already been sent.
        int newsId = mIntent.getIntExtra(NewsDetailFragment.ARGUMENT_NEWS_ID, -1);

        if (newsId == -1) {
            args.putInt(RECEIVER_ERROR, ERROR_BAD_ARGUMENT);
            mResultReceiver.send(STATUS_NEWS_DETAIL_ERROR, args);
            return;
        }

        String lang = PreferenceManager.getInstance(this).getLocale();
        // Unlike the list URL, this format takes the id first and the locale second.
        String urlStr = String.format(NEWS_DETAIL,
                newsId, lang);
        InputStream stream = NetworkManager.getInstance(this).getInputStream(urlStr);

        News news = ParserManager.getInstance().getNewsDetail(stream);

        if (news == null) {
            args.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            mResultReceiver.send(STATUS_NEWS_DETAIL_ERROR, args);
            return;
        }

        ContentValues values = new ContentValues();
        // Only the text column is written. Title, announce and date keep the values from the list
        // fetch.
        values.put(NEWS_COLUMN_TEXT, news.getFullNews());

        DataBaseManager.getInstance(this).updateRow(TABLE_NEWS_PREFIX + lang, values, NEWS_COLUMN_ID, newsId);

        mResultReceiver.send(STATUS_NEWS_DETAIL_FINISHED, Bundle.EMPTY);
    }

    /**
     * Replaces the stored tariff list for the current locale with the one just fetched.
     */
    public void getTariffList() {
        Bundle args = new Bundle();
        if (!NetworkManager.getInstance(this).isOnline()) {
            args.putInt(RECEIVER_ERROR, ERROR_NO_INTERNET_ACCESS);
            mResultReceiver.send(STATUS_TARIFF_LIST_ERROR, args);
            return;
        }
        mResultReceiver.send(STATUS_TARIFF_LIST_RUNNING, Bundle.EMPTY);

        String lang = PreferenceManager.getInstance(this).getLocale();
        String urlStr = String.format(TARIFF_LIST, lang);
        NetworkManager networkManager = NetworkManager.getInstance(this);
        ParserManager parserManager = ParserManager.getInstance();
        InputStream stream = networkManager.getInputStream(urlStr);
        List<Tariffs> list = parserManager.getTariffsList(stream);

        if (list != null) {
            DataBaseManager dbManager = DataBaseManager.getInstance(this);
            // Five tables are cleared before inserting, including the title, voice,
            // preferential-limit and mobile-internet tables. After a list refresh, every tariff's
            // detail rows are gone until getTariffDetail runs again for it.
            dbManager.clearTable(TABLE_TARIFFS_PREFIX + lang);
            dbManager.clearTable(TABLE_TARIFF_VOICES_PREFIX + lang);
            dbManager.clearTable(TABLE_TARIFF_PREFERENTIAL_LIMIT_PREFIX + lang);
            dbManager.clearTable(TABLE_TARIFF_MOBILE_INTERNET_PREFIX + lang);
            dbManager.clearTable(TABLE_TARIFF_TITLES + lang);

            // Each tariff becomes a row holding only list-level columns. The fee, info and
            // can-setup columns are filled later by getTariffDetail.
            for (Tariffs tariffs : list) {
                ContentValues values = new ContentValues();
                values.put(TARIFFS_COLUMN_ID, tariffs.getId());
                values.put(TARIFFS_COLUMN_CATEGORY_ID, tariffs.getCategoryId());
                values.put(TARIFFS_COLUMN_CATEGORY_NAME, tariffs.getCategoryName());
                values.put(TARIFFS_COLUMN_NAME, tariffs.getName());
                values.put(TARIFFS_COLUMN_ICON, tariffs.getIcon());

                // A failed insert stops the loop with ERROR_INSERT_DB. The tables were already
                // cleared, so they now hold only the rows inserted before the failure.
                long id = dbManager.insertRow(TABLE_TARIFFS_PREFIX + lang, values);
                if (id == -1) {
                    args.putInt(RECEIVER_ERROR, ERROR_INSERT_DB);
                    mResultReceiver.send(STATUS_TARIFF_LIST_ERROR, args);
                    return;
                }
            }

            mResultReceiver.send(STATUS_TARIFF_LIST_FINISHED, Bundle.EMPTY);
        } else {
            args.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            mResultReceiver.send(STATUS_TARIFF_LIST_ERROR, args);
        }
    }

    /**
     * Fetches one tariff's details and writes them in three parts. The fee and info columns go
     * onto its existing list row, one row goes to the titles table, and the voice, mobile-internet
     * and preferential-limit entries go to their own tables, each keyed by the tariff id.
     */
    public void getTariffDetail() {
        Bundle args = new Bundle();
        if (!NetworkManager.getInstance(this).isOnline()) {
            args.putInt(RECEIVER_ERROR, ERROR_NO_INTERNET_ACCESS);
            mResultReceiver.send(STATUS_TARIFF_DETAIL_ERROR, args);
            return;
        }
        mResultReceiver.send(STATUS_TARIFF_DETAIL_RUNNING, Bundle.EMPTY);

        // -1 marks a missing id and is reported as ERROR_BAD_ARGUMENT.
        int tariffId = mIntent.getIntExtra(TariffDetailFragment.ARGUMENT_TARIFF_ID, -1);

        if (tariffId == -1) {
            args.putInt(RECEIVER_ERROR, ERROR_BAD_ARGUMENT);
            mResultReceiver.send(STATUS_TARIFF_DETAIL_ERROR, args);
            return;
        }

        String lang = PreferenceManager.getInstance(this).getLocale();
        String urlStr = String.format(TARIFF_DETAIL,
                tariffId, lang);
        // Writes the full request URL to the log under the tag "info".
        Log.i("info", "url:" + urlStr);
        NetworkManager networkManager = NetworkManager.getInstance(this);
        ParserManager parserManager = ParserManager.getInstance();
        InputStream stream = networkManager.getInputStream(urlStr);
        Tariffs tariffs = parserManager.getDetailTariffs(stream);

        if (tariffs == null) {
            args.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            mResultReceiver.send(STATUS_TARIFF_DETAIL_ERROR, args);
            return;
        }

        // These detail columns are written onto the row that getTariffList inserted for this id.
        ContentValues values = new ContentValues();
        values.put(TARIFFS_COLUMN_FEE_PRICE, tariffs.getFeePrice());
        values.put(TARIFFS_COLUMN_FEE_TYPE, tariffs.getFeeType());
        values.put(TARIFFS_COLUMN_SETUP_FEE, tariffs.getSetupFee());
        values.put(TARIFFS_COLUMN_INFO, tariffs.getInfo());
        values.put(TARIFFS_COLUMN_CAN_SETUP, tariffs.isCanSetup());

        DataBaseManager dbManager = DataBaseManager.getInstance(this);
        // The result is compared against 1, so an update that matched no row, for example when the
        // list has not been loaded for this locale, ends with ERROR_UPDATE_DB. In that case
        // nothing else is touched.
        int id = dbManager.updateRow(TABLE_TARIFFS_PREFIX + lang, values, TARIFFS_COLUMN_ID, tariffId);

        if (id < 1) {
            args.putInt(RECEIVER_ERROR, ERROR_UPDATE_DB);
            mResultReceiver.send(STATUS_TARIFF_DETAIL_ERROR, args);
            return;
        }

        // The rows of an earlier answer for this tariff give way to the ones below.
        String[] whereArgs = new String[]{String.valueOf(tariffId)};
        // The titles table is matched on its "tariff" column, while the three limit tables use
        // "tariff_id".
        dbManager.clearTable(TABLE_TARIFF_TITLES + lang, "tariff = ?", whereArgs);
        dbManager.clearTable(TABLE_TARIFF_VOICES_PREFIX + lang, "tariff_id = ?", whereArgs);
        dbManager.clearTable(TABLE_TARIFF_MOBILE_INTERNET_PREFIX + lang, "tariff_id = ?", whereArgs);
        dbManager.clearTable(TABLE_TARIFF_PREFERENTIAL_LIMIT_PREFIX + lang, "tariff_id = ?", whereArgs);

        // The same ContentValues is reused, so clearing it is needed. Without the clear, the five
        // fee and info keys above would be sent along with the title row into a table built for
        // other columns.
        values.clear();
        values.put(TARIFF_TITLE_COLUMN_NAME_PREFERENTIAL, tariffs.getTitlePreferential());
        values.put(TARIFF_TITLE_COLUMN_NAME_INTERNET, tariffs.getTitleInternet());
        values.put(TARIFF_TITLE_COLUMN_NAME_VOICES, tariffs.getTitleVoices());
        // The title row takes its tariff id from the parsed answer, while the limit rows below use
        // the id from the intent.
        values.put(TARIFF_TITLE_COLUMN_TARIFF_ID, tariffs.getId());

        long rowId = dbManager.insertRow(TABLE_TARIFF_TITLES + lang, values);

        // Insert failure here is judged as rowId < 1 and reported as ERROR_UPDATE_DB. The loops
        // below test for exactly -1 and report ERROR_INSERT_DB.
        if (rowId < 1) {
            args.putInt(RECEIVER_ERROR, ERROR_UPDATE_DB);
            mResultReceiver.send(STATUS_TARIFF_DETAIL_ERROR, args);
            return;
        }

        // The three loops run in a fixed order: voices, then mobile internet, then preferential
        // limits. A failure in any loop returns at once, so the tables after it keep no rows for
        // this tariff, since they were cleared above.
        for (TariffVoice tariffsVoice : tariffs.getVoices()) {
            // Cleared on every pass so that each row holds only the four limit columns set below.
            values.clear();
            values.put(TARIFF_LIMIT_COLUMN_NAME, tariffsVoice.getName());
            values.put(TARIFF_LIMIT_COLUMN_FOOT_NOTE, tariffsVoice.getFootNote());
            values.put(TARIFF_LIMIT_COLUMN_PRICE, tariffsVoice.getPrice());
            values.put(TARIFF_LIMIT_COLUMN_TARIFF_ID, tariffId);

            rowId = dbManager.insertRow(TABLE_TARIFF_VOICES_PREFIX + lang, values);

            if (rowId == -1) {
                args.putInt(RECEIVER_ERROR, ERROR_INSERT_DB);
                mResultReceiver.send(STATUS_TARIFF_DETAIL_ERROR, args);
                return;
            }
        }

        for (TariffMobileInternet mobileInternet : tariffs.getMobileInternets()) {
            values.clear();
            values.put(TARIFF_LIMIT_COLUMN_NAME, mobileInternet.getName());
            values.put(TARIFF_LIMIT_COLUMN_FOOT_NOTE, mobileInternet.getFootNote());
            values.put(TARIFF_LIMIT_COLUMN_PRICE, mobileInternet.getPrice());
            values.put(TARIFF_LIMIT_COLUMN_TARIFF_ID, tariffId);

            rowId = dbManager.insertRow(TABLE_TARIFF_MOBILE_INTERNET_PREFIX + lang, values);

            if (rowId == -1) {
                args.putInt(RECEIVER_ERROR, ERROR_INSERT_DB);
                mResultReceiver.send(STATUS_TARIFF_DETAIL_ERROR, args);
                return;
            }
        }

        for (TariffPreferentialLimit preferentialOption : tariffs.getPreferentialLimits()) {
            values.clear();
            values.put(TARIFF_LIMIT_COLUMN_NAME, preferentialOption.getName());
            values.put(TARIFF_LIMIT_COLUMN_FOOT_NOTE, preferentialOption.getFootNote());
            values.put(TARIFF_LIMIT_COLUMN_PRICE, preferentialOption.getPrice());
            values.put(TARIFF_LIMIT_COLUMN_TARIFF_ID, tariffId);

            rowId = dbManager.insertRow(TABLE_TARIFF_PREFERENTIAL_LIMIT_PREFIX + lang, values);
            if (rowId == -1) {
                args.putInt(RECEIVER_ERROR, ERROR_INSERT_DB);
                mResultReceiver.send(STATUS_TARIFF_DETAIL_ERROR, args);
                return;
            }
        }

        // FINISHED carries no data. The caller reads the stored rows from the database.
        mResultReceiver.send(STATUS_TARIFF_DETAIL_FINISHED, Bundle.EMPTY);
    }

    /**
     * Replaces the stored service list for the current locale with the one just fetched.
     */
    public void getServiceList() {
        Bundle args = new Bundle();
        if (!NetworkManager.getInstance(this).isOnline()) {
            args.putInt(RECEIVER_ERROR, ERROR_NO_INTERNET_ACCESS);
            mResultReceiver.send(STATUS_SERVICE_LIST_ERROR, args);
            return;
        }
        mResultReceiver.send(STATUS_SERVICE_LIST_RUNNING, Bundle.EMPTY);

        String lang = PreferenceManager.getInstance(this).getLocale();
        String urlStr = String.format(SERVICE_LIST, lang);
        NetworkManager networkManager = NetworkManager.getInstance(this);
        ParserManager parserManager = ParserManager.getInstance();
        InputStream stream = networkManager.getInputStream(urlStr);
        List<Services> list = parserManager.getServicesList(stream);

        if (list != null) {
            DataBaseManager dbManager = DataBaseManager.getInstance(this);
            // Only the services table is cleared. Detail columns written by getServiceDetail are
            // lost with it and come back only when the detail is fetched again.
            dbManager.clearTable(TABLE_SERVICES_PREFIX + lang);

            for (Services services : list) {
                ContentValues values = new ContentValues();
                values.put(SERVICES_COLUMN_ID, services.getId());
                values.put(SERVICES_COLUMN_CATEGORY_NAME, services.getCategoryName());
                values.put(SERVICES_COLUMN_NAME, services.getName());
                values.put(SERVICES_COLUMN_ICON, services.getIcon());

                long id = dbManager.insertRow(TABLE_SERVICES_PREFIX + lang, values);

                // The first failed insert reports ERROR_INSERT_DB. The cleared table keeps only
                // the rows inserted before it.
                if (id == -1) {
                    args.putInt(RECEIVER_ERROR, ERROR_INSERT_DB);
                    mResultReceiver.send(STATUS_SERVICE_LIST_ERROR, args);
                    return;
                }
            }

            mResultReceiver.send(STATUS_SERVICE_LIST_FINISHED, Bundle.EMPTY);
        } else {
            args.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            mResultReceiver.send(STATUS_SERVICE_LIST_ERROR, args);
        }
    }

    /**
     * Fetches one service's details for this subscriber and writes them onto the service's
     * existing row. The answer depends on the IMSI, so it includes whether the service is active
     * and can be set up.
     */
    public void getServiceDetail() {
        Bundle args = new Bundle();
        if (!NetworkManager.getInstance(this).isOnline()) {
            args.putInt(RECEIVER_ERROR, ERROR_NO_INTERNET_ACCESS);
            mResultReceiver.send(STATUS_SERVICE_DETAIL_ERROR, args);
            return;
        }
        mResultReceiver.send(STATUS_SERVICE_DETAIL_RUNNING, Bundle.EMPTY);

        // -1 marks a missing id and is reported as ERROR_BAD_ARGUMENT.
        int serviceId = mIntent.getIntExtra(ServiceDetailFragment.ARGUMENT_SERVICE_ID, -1);

        if (serviceId == -1) {
            args.putInt(RECEIVER_ERROR, ERROR_BAD_ARGUMENT);
            mResultReceiver.send(STATUS_SERVICE_DETAIL_ERROR, args);
            return;
        }

        PreferenceManager preferenceManager = PreferenceManager.getInstance(this);
        String lang = preferenceManager.getLocale();
        String imsi = preferenceManager.getIMSI();
        // The format takes the service id, then the locale, then the IMSI.
        String urlStr = String.format(
                SERVICE_DETAIL,
                serviceId, lang, imsi);
        NetworkManager networkManager = NetworkManager.getInstance(this);
        ParserManager parserManager = ParserManager.getInstance();
        InputStream stream = networkManager.getInputStream(urlStr);
        Services services = parserManager.getServiceDetail(stream);
        if (services == null) {
            args.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            mResultReceiver.send(STATUS_SERVICE_DETAIL_ERROR, args);
            return;
        }
        ContentValues values = new ContentValues();
        // These columns include the active flag, which serviceSetup and serviceShutOff later
        // overwrite locally.
        values.put(SERVICES_COLUMN_BALANCE, services.getBalance());
        values.put(SERVICES_COLUMN_MONTH_PRICE, services.getMonthPrice());
        values.put(SERVICES_COLUMN_SETUP_PRICE, services.getSetupPrice());
        values.put(SERVICES_COLUMN_TEXT, services.getText());
        values.put(SERVICES_COLUMN_CAN_SETUP, services.getCanSetup());
        values.put(SERVICES_COLUMN_IS_ACTIVE, services.getIsServiceActivate());

        DataBaseManager dbManager = DataBaseManager.getInstance(this);
        int id = dbManager.updateRow(TABLE_SERVICES_PREFIX + lang, values, SERVICES_COLUMN_ID, serviceId);

        // An update that matched no row counts as failure, so the list must be stored for this
        // locale before a detail fetch can succeed.
        if (id < 1) {
            args.putInt(RECEIVER_ERROR, ERROR_UPDATE_DB);
            mResultReceiver.send(STATUS_SERVICE_DETAIL_ERROR, args);
            return;
        }

        mResultReceiver.send(STATUS_SERVICE_DETAIL_FINISHED, Bundle.EMPTY);
    }

    /**
     * Refreshes the lookup data for the free-number search: regions, number prefixes, prices and
     * footnotes. All four come from one response and go into four per-locale tables.
     */
    public void getFreeNumbersDictionary() {
        Bundle args = new Bundle();
        NetworkManager networkManager = NetworkManager.getInstance(this);
        if (!networkManager.isOnline()) {
            args.putInt(RECEIVER_ERROR, ERROR_NO_INTERNET_ACCESS);
            mResultReceiver.send(STATUS_FREE_NUMBERS_DICTIONARY_ERROR, args);
            return;
        }
        mResultReceiver.send(STATUS_FREE_NUMBERS_DICTIONARY_RUNNING, Bundle.EMPTY);

        String lang = PreferenceManager.getInstance(this).getLocale();
        String urlStr = String.format(FREE_NUMBERS_DICTIONARY, lang);
        InputStream stream = networkManager.getInputStream(urlStr);
        // The parser returns a mixed list of four model types. Each element is routed to its table
        // by its runtime type in the loop below.
        List<Object> list = ParserManager.getInstance().getFreeNumbersDictionary(stream);

        if (list == null) {
            args.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            mResultReceiver.send(STATUS_FREE_NUMBERS_DICTIONARY_ERROR, args);
            return;
        }

        DataBaseManager dbManager = DataBaseManager.getInstance(this);
        // All four tables are cleared before any insert, so the stored dictionary always comes
        // from a single response.
        dbManager.clearTable(TABLE_DICTIONARY_REGIONS_PREFIX + lang);
        dbManager.clearTable(TABLE_DICTIONARY_PREFIXES_PREFIX + lang);
        dbManager.clearTable(TABLE_DICTIONARY_PRICES_PREFIX + lang);
        dbManager.clearTable(TABLE_DICTIONARY_FOOTNOTES_PREFIX + lang);

        // One ContentValues is reused and cleared at the top of each pass, so a region row never
        // carries a prefix's or price's columns.
        ContentValues values = new ContentValues();
        for (Object obj : list) {
            values.clear();
            // An element of any other type matches none of the branches and is skipped.
            if (obj instanceof DictionaryRegion) {
                DictionaryRegion region = (DictionaryRegion) obj;
                values.put(REGIONS_COLUMN_ID, region.getRegionId());
                values.put(REGIONS_COLUMN_NAME, region.getRegionName());
                dbManager.insertRow(TABLE_DICTIONARY_REGIONS_PREFIX + lang, values);
            } else if (obj instanceof DictionaryPrefix) {
                DictionaryPrefix prefix = (DictionaryPrefix) obj;
                // A prefix row links to its region through the region id.
                values.put(PREFIXES_COLUMN_REGION, prefix.getRegionId());
                values.put(PREFIXES_COLUMN_NUM, prefix.getPrefixNum());
                dbManager.insertRow(TABLE_DICTIONARY_PREFIXES_PREFIX + lang, values);
            } else if (obj instanceof DictionaryPrice) {
                DictionaryPrice price = (DictionaryPrice) obj;
                values.put(PRICES_COLUMN_ID, price.getPriceId());
                values.put(PRICES_COLUMN_PRICE_VAL, price.getPriceValue());
                dbManager.insertRow(TABLE_DICTIONARY_PRICES_PREFIX + lang, values);
            } else if (obj instanceof Footnote) {
                Footnote footnote = (Footnote) obj;
                // Footnote rows hold only their text column.
                values.put(FOOTMOTES_COLUMN_TEXT, footnote.getText());
                dbManager.insertRow(TABLE_DICTIONARY_FOOTNOTES_PREFIX + lang, values);
            }
        }

        // FINISHED is sent once the loop ends. The insert results in this loop are not checked.
        mResultReceiver.send(STATUS_FREE_NUMBERS_DICTIONARY_FINISHED, Bundle.EMPTY);
    }

    /**
     * Runs one free-number search page and sends the parsed results straight to the caller in the
     * FINISHED bundle. Nothing is stored in the database.
     */
    public void getFreeNumbersList() {
        // The same variable first holds the connectivity error and later the parser's result.
        Bundle args = checkInternet();

        if (args != null) {
            mResultReceiver.send(STATUS_FREE_NUMBERS_LIST_ERROR, args);
            return;
        }

        String number = mIntent.getStringExtra(FreeNumbersListFragment.ARGUMENT_NUMBER);
        // Region and price fall back to 0 and the page to 1 when their extras are missing. Number
        // and prefix are strings with no fallback.
        int region = mIntent.getIntExtra(FreeNumbersListFragment.ARGUMENT_REGION, 0);
        String prefix = mIntent.getStringExtra(FreeNumbersListFragment.ARGUMENT_PREFIX);
        int price = mIntent.getIntExtra(FreeNumbersListFragment.ARGUMENT_PRICE, 0);
        int pageNum = mIntent.getIntExtra(FreeNumbersListFragment.ARGUMENT_PAGE, 1);

        mResultReceiver.send(STATUS_FREE_NUMBERS_LIST_RUNNING, Bundle.EMPTY);

        // Argument order in the format is region, price, prefix, number, page.
        String urlStr = String.format(
                FREE_NUMBER_LIST_PAGE,
                region, price, prefix, number, pageNum);
        InputStream stream = mNetworkManager.getInputStream(urlStr);
        // The parser returns its own Bundle, which doubles as the success payload and as the
        // carrier of a server-side error code.
        args = ParserManager.getInstance().getFreeNumberList(stream);

        if (args == null) {
            args = new Bundle();
            args.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            mResultReceiver.send(STATUS_FREE_NUMBERS_LIST_ERROR, args);
        } else if (args.getInt(FreeNumbersListFragment.ARGUMENT_ERROR, -1) != -1) {
            Bundle bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, args.getInt(FreeNumbersListFragment.ARGUMENT_ERROR, -1));
            mResultReceiver.send(STATUS_FREE_NUMBERS_LIST_ERROR, bundle);
        } else {
            // On success the parser's bundle goes to the caller as it is, so its keys are whatever
            // ParserManager.getFreeNumberList wrote.
            mResultReceiver.send(STATUS_FREE_NUMBERS_LIST_FINISHED, args);
        }
    }

    /**
     * Same search as getFreeNumbersList with the same extras and URL format. It differs only in
     * the NEXT status codes, so the caller can append a page instead of replacing the list.
     */
    public void getFreeNumbersListNext() {
        Bundle args = checkInternet();

        if (args != null) {
            mResultReceiver.send(STATUS_FREE_NUMBERS_LIST_NEXT_ERROR, args);
            return;
        }

        String number = mIntent.getStringExtra(FreeNumbersListFragment.ARGUMENT_NUMBER);
        int region = mIntent.getIntExtra(FreeNumbersListFragment.ARGUMENT_REGION, 0);
        String prefix = mIntent.getStringExtra(FreeNumbersListFragment.ARGUMENT_PREFIX);
        int price = mIntent.getIntExtra(FreeNumbersListFragment.ARGUMENT_PRICE, 0);
        int pageNum = mIntent.getIntExtra(FreeNumbersListFragment.ARGUMENT_PAGE, 1);

        mResultReceiver.send(STATUS_FREE_NUMBERS_LIST_NEXT_RUNNING, Bundle.EMPTY);

        String urlStr = String.format(
                FREE_NUMBER_LIST_PAGE,
                region, price, prefix, number, pageNum);
        InputStream stream = mNetworkManager.getInputStream(urlStr);
        args = ParserManager.getInstance().getFreeNumberList(stream);

        if (args == null) {
            args = new Bundle();
            args.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            mResultReceiver.send(STATUS_FREE_NUMBERS_LIST_NEXT_ERROR, args);
        } else if (args.getInt(FreeNumbersListFragment.ARGUMENT_ERROR, -1) != -1) {
            Bundle bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, args.getInt(FreeNumbersListFragment.ARGUMENT_ERROR, -1));
            mResultReceiver.send(STATUS_FREE_NUMBERS_LIST_NEXT_ERROR, bundle);
        } else {
            mResultReceiver.send(STATUS_FREE_NUMBERS_LIST_NEXT_FINISHED, args);
        }
    }

    /**
     * Fetches the internet packets offered to this subscriber and replaces the per-locale packets
     * table with them.
     */
    public void getInternetPackets() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            mResultReceiver.send(STATUS_INTERNET_PACKAGES_ERROR, bundle);
            return;
        }
        mResultReceiver.send(STATUS_INTERNET_PACKAGES_RUNNING, Bundle.EMPTY);

        PreferenceManager prefMan = PreferenceManager.getInstance(this);
        String lang = prefMan.getLocale();
        String imsi = prefMan.getIMSI();

        // The format takes the IMSI first and the locale second, the reverse of most locale-only
        // formats here.
        String urlStr = String.format(INTERNET_PACKETS,
                imsi, lang);
        InputStream stream = mNetworkManager.getInputStream(urlStr);
        ParserManager pm = ParserManager.getInstance();

        ArrayList<InternetPacket> packets = pm.getInternetPackets(stream);
        if (packets != null) {
            DataBaseManager dm = DataBaseManager.getInstance(this);
            // The table is cleared only after a non-null parse, so a failed request leaves the
            // earlier packets in place.
            dm.clearTable(TABLE_INTERNET_PACKETS_PREFIX + lang);

            for (InternetPacket packet : packets) {
                ContentValues values = new ContentValues();

                values.put(INTERNET_PACKET_COLUMN_ID, packet.getId());
                values.put(INTERNET_PACKET_COLUMN_NAME, packet.getName());
                values.put(INTERNET_PACKET_COLUMN_LIMIT_QUANTITY, packet.getLimitQuantity());
                values.put(INTERNET_PACKET_COLUMN_PRICE, packet.getPrice());
                values.put(INTERNET_PACKET_COLUMN_PRICE_PERIOD, packet.getPricePeriod());
                values.put(INTERNET_PACKET_COLUMN_CMD_USSD, packet.getCmdUssd());
                values.put(INTERNET_PACKET_COLUMN_CMD_SMS, packet.getCmdSms());
                values.put(INTERNET_PACKET_COLUMN_CAN_SETUP, packet.getCanSetup());
                values.put(INTERNET_PACKET_COLUMN_ACTIVE, packet.getActive());
                // The footnote is stored after passing through TranscrypterUtils.getNormalHtml,
                // not as parsed.
                values.put(INTERNET_PACKET_COLUMN_FOOTNOTE, TranscrypterUtils.getNormalHtml(packet.getFootnote()));

                long id = dm.insertRow(TABLE_INTERNET_PACKETS_PREFIX + lang, values);

                // A failed insert ends with ERROR_INSERT_DB. The cleared table then holds only the
                // packets inserted before it.
                if (id == -1) {
                    bundle = new Bundle();
                    bundle.putInt(RECEIVER_ERROR, ERROR_INSERT_DB);
                    mResultReceiver.send(STATUS_INTERNET_PACKAGES_ERROR, bundle);
                    return;
                }
            }

            mResultReceiver.send(STATUS_INTERNET_PACKAGES_FINISHED, Bundle.EMPTY);

        } else {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            mResultReceiver.send(STATUS_INTERNET_PACKAGES_ERROR, bundle);
        }
    }

    /**
     * Same flow as getInternetPackets for SMS packets. The stored columns have no price period,
     * can-setup or active flag.
     */
    public void getSmsPackets() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            mResultReceiver.send(STATUS_SMS_PACKAGES_ERROR, bundle);
            return;
        }
        mResultReceiver.send(STATUS_SMS_PACKAGES_RUNNING, Bundle.EMPTY);

        PreferenceManager prefMan = PreferenceManager.getInstance(this);
        String lang = prefMan.getLocale();
        String imsi = prefMan.getIMSI();

        // IMSI first, locale second, as in the internet packets request.
        String urlStr = String.format(SMS_PACKETS,
                imsi, lang);
        InputStream stream = mNetworkManager.getInputStream(urlStr);
        ParserManager pm = ParserManager.getInstance();

        ArrayList<SmsPacket> packets = pm.getSmsPackets(stream);
        if (packets != null) {
            DataBaseManager dm = DataBaseManager.getInstance(this);
            dm.clearTable(TABLE_SMS_PACKETS_PREFIX + lang);

            for (SmsPacket packet : packets) {
                ContentValues values = new ContentValues();

                values.put(SMS_PACKET_COLUMN_ID, packet.getId());
                values.put(SMS_PACKET_COLUMN_NAME, packet.getName());
                values.put(SMS_PACKET_COLUMN_LIMIT_QUANTITY, packet.getLimitQuantity());
                values.put(SMS_PACKET_COLUMN_PRICE, packet.getPrice());
                values.put(SMS_PACKET_COLUMN_CMD_USSD, packet.getCmdUssd());
                values.put(SMS_PACKET_COLUMN_CMD_SMS, packet.getCmdSms());
                // The footnote goes through the same TranscrypterUtils conversion as in the
                // internet packets.
                values.put(SMS_PACKET_COLUMN_FOOTNOTE, TranscrypterUtils.getNormalHtml(packet.getFootnote()));

                long id = dm.insertRow(TABLE_SMS_PACKETS_PREFIX + lang, values);

                if (id == -1) {
                    bundle = new Bundle();
                    bundle.putInt(RECEIVER_ERROR, ERROR_INSERT_DB);
                    mResultReceiver.send(STATUS_SMS_PACKAGES_ERROR, bundle);
                    return;
                }
            }

            mResultReceiver.send(STATUS_SMS_PACKAGES_FINISHED, Bundle.EMPTY);

        } else {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            mResultReceiver.send(STATUS_SMS_PACKAGES_ERROR, bundle);
        }
    }

    /**
     * Runs six requests in a fixed order, each through a save method that returns null on success
     * or an error bundle. The first error bundle is sent as STATUS_BALANCE_ALL_ERROR and stops the
     * chain. Data saved by the steps before it stays in the database.
     */
    public void getAllBalance() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            mResultReceiver.send(STATUS_BALANCE_ALL_ERROR, bundle);
            return;
        }
        mResultReceiver.send(STATUS_BALANCE_ALL_RUNNING, Bundle.EMPTY);

        // Each step both assigns and tests the bundle. For example, a parse failure in
        // saveDollarRate sends ERROR_API_VALUE_NULL, and the last call, last payment, charges and
        // limits requests never run.
        if ((bundle = saveBalanceInfo()) != null) {
            mResultReceiver.send(STATUS_BALANCE_ALL_ERROR, bundle);
            return;
        }

        if ((bundle = saveDollarRate()) != null) {
            mResultReceiver.send(STATUS_BALANCE_ALL_ERROR, bundle);
            return;
        }

        if ((bundle = saveLastCallInfo()) != null) {
            mResultReceiver.send(STATUS_BALANCE_ALL_ERROR, bundle);
            return;
        }

        if ((bundle = saveLastPayInfo()) != null) {
            mResultReceiver.send(STATUS_BALANCE_ALL_ERROR, bundle);
            return;
        }

        if ((bundle = saveCharges()) != null) {
            mResultReceiver.send(STATUS_BALANCE_ALL_ERROR, bundle);
            return;
        }

        if ((bundle = saveLimits()) != null) {
            mResultReceiver.send(STATUS_BALANCE_ALL_ERROR, bundle);
            return;
        }

        // FINISHED is sent only after all six steps have returned null, and carries no data.
        mResultReceiver.send(STATUS_BALANCE_ALL_FINISHED, Bundle.EMPTY);
    }

    /**
     * Reads the balance answer (request id 1 of getBalanceUrl) and stores the balance, tariff name
     * and timestamp. Returns null on success, otherwise a bundle with RECEIVER_ERROR set.
     */
    private Bundle saveBalanceInfo() {
        Bundle bundle = null;
        InputStream stream = mNetworkManager.getInputStream(getBalanceUrl(1));
        ParserManager parserManager = ParserManager.getInstance();
        Balance balance = parserManager.getBalance(stream);

        if (balance == null) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            return bundle;
        } else if (balance.getStatusCode() == 19
                || balance.getStatusCode() == 20) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, balance.getStatusCode());
            return bundle;
        }

        String lang = PreferenceManager.getInstance(this).getLocale();
        DataBaseManager dbManager = DataBaseManager.getInstance(this);
        ContentValues values = new ContentValues();
        values.put(BALANCE_COLUMN_BALANCE, balance.getBalance());
        values.put(BALANCE_COLUMN_TARIFF_NAME, balance.getTariffName());
        values.put(BALANCE_COLUMN_DATETIME, balance.getDateTime());

        // A new row is inserted each time. Nothing in this method clears the balance table first.
        long id = dbManager.insertRow(TABLE_INFO_BALANCE_PREFIX + lang, values);

        if (id == -1) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_INSERT_DB);
            return bundle;
        }

        return bundle;
    }

    /**
     * Reads request id 2 and stores the rate value with its timestamp. Returns null on success,
     * otherwise an error bundle.
     */
    private Bundle saveDollarRate() {
        Bundle bundle = null;
        InputStream stream = mNetworkManager.getInputStream(getBalanceUrl(2));
        ParserManager parserManager = ParserManager.getInstance();
        DollarRate dollarRate = parserManager.getDollarRate(stream);

        if (dollarRate == null) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            return bundle;
        }

        String lang = PreferenceManager.getInstance(this).getLocale();
        DataBaseManager dbManager = DataBaseManager.getInstance(this);
        ContentValues values = new ContentValues();
        values.put(DOLLAR_RATE_COLUMN_RATE, dollarRate.getValue());
        values.put(DOLLAR_RATE_COLUMN_DATETIME, dollarRate.getDateTime());

        // Inserted without clearing the table, like the balance row.
        long id = dbManager.insertRow(TABLE_INFO_DOLLAR_RATE_PREFIX + lang, values);

        if (id == -1) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_INSERT_DB);
            return bundle;
        }

        return bundle;
    }

    /**
     * Reads request id 3 and stores one row describing the last call. Returns null on success.
     */
    private Bundle saveLastCallInfo() {
        Bundle bundle = null;
        InputStream stream = mNetworkManager.getInputStream(getBalanceUrl(3));
        ParserManager parserManager = ParserManager.getInstance();
        LastCallInfo callInfo = parserManager.getLastCallInfo(stream);

        if (callInfo == null) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            return bundle;
        }

        String lang = PreferenceManager.getInstance(this).getLocale();
        DataBaseManager dbManager = DataBaseManager.getInstance(this);
        ContentValues values = new ContentValues();
        values.put(LAST_CALL_INFO_CALL_TYPE, callInfo.getCallType());
        values.put(LAST_CALL_INFO_ZONE, callInfo.getZone());
        values.put(LAST_CALL_INFO_PHONE, callInfo.getPhoneNumber());
        values.put(LAST_CALL_INFO_CHARGED, callInfo.getCharged());
        values.put(LAST_CALL_INFO_DURATION, callInfo.getDurationSec());
        values.put(LAST_CALL_INFO_QUANTITY, callInfo.getQuantity());
        values.put(LAST_CALL_INFO_DATE_CALL, callInfo.getCallDateTime());

        long id = dbManager.insertRow(TABLE_LAST_CALL_INFO_PREFIX + lang, values);

        if (id == -1) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_INSERT_DB);
            return bundle;
        }

        return bundle;
    }

    /**
     * Reads request id 4 and stores one row describing the last payment, with amounts in both
     * currencies. Returns null on success.
     */
    private Bundle saveLastPayInfo() {
        Bundle bundle = null;
        InputStream stream = mNetworkManager.getInputStream(getBalanceUrl(4));
        ParserManager parserManager = ParserManager.getInstance();
        LastPayInfo payInfo = parserManager.getLastPayment(stream);

        if (payInfo == null) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            return bundle;
        }

        String lang = PreferenceManager.getInstance(this).getLocale();
        DataBaseManager dbManager = DataBaseManager.getInstance(this);
        ContentValues values = new ContentValues();
        values.put(LAST_PAY_INFO_DOLLAR_RATE, payInfo.getDollarRate());
        values.put(LAST_PAY_INFO_AMOUNT_USD, payInfo.getAmountUsd());
        values.put(LAST_PAY_INFO_AMOUNT_SUM, payInfo.getAmountSum());
        values.put(LAST_PAY_INFO_FROM, payInfo.getPayFrom());
        values.put(LAST_PAY_INFO_DATE, payInfo.getPayDate());

        long id = dbManager.insertRow(TABLE_LAST_PAY_INFO_PREFIX + lang, values);

        if (id == -1) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_INSERT_DB);
            return bundle;
        }

        return bundle;
    }

    /**
     * Reads request id 5 and replaces the stored charge rows with the parsed list. Returns null on
     * success, otherwise an error bundle.
     */
    private Bundle saveCharges() {
        Bundle bundle = null;
        InputStream stream = mNetworkManager.getInputStream(getBalanceUrl(5));
        ParserManager parserManager = ParserManager.getInstance();
        String lang = PreferenceManager.getInstance(this).getLocale();
        List<Charge> list = parserManager.getCharges(stream);
        DataBaseManager dbManager = DataBaseManager.getInstance(this);

        if (list == null) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            return bundle;
        }

        // The table is cleared only when the list has items. An empty but non-null answer keeps
        // the earlier charges and still counts as success.
        if (list.size() > 0) {
            dbManager.clearTable(TABLE_INFO_CHARGES_PREFIX + lang);
        }

        for (Charge charge : list) {
            ContentValues values = new ContentValues();
            // The empty flag of each charge is stored as its own column next to its values.
            values.put(CHARGES_COLUMN_IS_EMPTY, charge.isEmpty());
            values.put(CHARGES_COLUMN_NAME, charge.getName());
            values.put(CHARGES_COLUMN_AMOUNT, charge.getAmount());
            values.put(CHARGES_COLUMN_MINUTES, charge.getMinutes());
            values.put(CHARGES_COLUMN_QUANTITY, charge.getQuantity());
            values.put(CHARGES_COLUMN_LIMIT, charge.getLimit());
            values.put(CHARGES_COLUMN_DATA, charge.getData());

            long id = dbManager.insertRow(TABLE_INFO_CHARGES_PREFIX + lang, values);

            // The first failed insert returns ERROR_INSERT_DB, leaving only the charges inserted
            // before it.
            if (id == -1) {
                bundle = new Bundle();
                bundle.putInt(RECEIVER_ERROR, ERROR_INSERT_DB);
                return bundle;
            }
        }
        return bundle;
    }

    /**
     * Reads request id 6 and replaces the stored limit rows in the same way as saveCharges,
     * clearing only when the list is non-empty.
     */
    private Bundle saveLimits() {
        Bundle bundle = null;
        InputStream stream = mNetworkManager.getInputStream(getBalanceUrl(6));
        ParserManager parserManager = ParserManager.getInstance();
        String lang = PreferenceManager.getInstance(this).getLocale();
        List<CustomLimit> list = parserManager.getLimits(stream);
        DataBaseManager dbManager = DataBaseManager.getInstance(this);

        if (list == null) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            return bundle;
        }

        if (list.size() > 0) {
            dbManager.clearTable(TABLE_INFO_LIMITS_PREFIX + lang);
        }

        for (CustomLimit limit : list) {
            ContentValues values = new ContentValues();
            values.put(LIMITS_COLUMN_IS_EMPTY, limit.isEmpty());
            values.put(LIMITS_COLUMN_NAME, limit.getName());
            values.put(LIMITS_COLUMN_BALANCE, limit.getBalance());
            values.put(LIMITS_COLUMN_TOTAL, limit.getTotal());

            long id = dbManager.insertRow(TABLE_INFO_LIMITS_PREFIX + lang, values);

            if (id == -1) {
                bundle = new Bundle();
                bundle.putInt(RECEIVER_ERROR, ERROR_INSERT_DB);
                return bundle;
            }
        }
        return bundle;
    }

    /**
     * Asks the server to turn on the service whose id is in ARGUMENT_ID. When the server answers
     * with status 0, the service's stored row is marked active. The parser's bundle is always sent
     * back, with button flags added when the row changed.
     */
    public void serviceSetup() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            bundle.putInt(RECEIVER_ERROR, ERROR_NO_INTERNET_ACCESS);
            mResultReceiver.send(STATUS_SERVICE_SETUP_ERROR, bundle);
            return;
        }

        mResultReceiver.send(STATUS_SERVICE_SETUP_RUNNING, Bundle.EMPTY);

        // -1 marks a missing id. The same extra key carries the id for every setup and shut-off
        // action.
        int id = mIntent.getIntExtra(ARGUMENT_ID, -1);

        if (id == -1) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_BAD_ARGUMENT);
            mResultReceiver.send(STATUS_SERVICE_SETUP_ERROR, bundle);
            return;
        }

        PreferenceManager preferenceManager = PreferenceManager.getInstance(this);
        String imsi = preferenceManager.getIMSI();
        String urlStr = String.format(SERVICE_SETUP,
                id, imsi);
        InputStream inputStream = mNetworkManager.getInputStream(urlStr);
        ParserManager manager = ParserManager.getInstance();
        // The parser's bundle carries the server status under ARGUMENT_STATUS_CODE, along with any
        // other keys the parser set.
        bundle = manager.getSetupOrShutOffResult(inputStream);

        if (bundle == null) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            mResultReceiver.send(STATUS_SERVICE_SETUP_ERROR, bundle);
            return;
        }

        // -1 is used when the key is absent, so a missing status counts as not 0 and leaves the
        // database alone.
        int status = bundle.getInt(ARGUMENT_STATUS_CODE, -1);

        if (status == 0) {
            String lang = PreferenceManager.getInstance(this).getLocale();
            DataBaseManager dbManager = DataBaseManager.getInstance(this);

            ContentValues values = new ContentValues();
            // Writes 1 into the same active column that getServiceDetail fills from the server.
            values.put(SERVICES_COLUMN_IS_ACTIVE, 1);

            int result = dbManager.updateRow(TABLE_SERVICES_PREFIX + lang, values, SERVICES_COLUMN_ID, id);
            // The two flags tell the detail screen to hide setup and show shut-off. They are added
            // only when the update matched a row.
            if (result > 0) {
                bundle.putBoolean(ServiceDetailFragment.ARGUMENT_SHOW_SETUP, false);
                bundle.putBoolean(ServiceDetailFragment.ARGUMENT_SHOW_SHUT_OFF, true);
            }
        }

        // FINISHED is sent for any parsed answer, including non-zero statuses. The caller must
        // read ARGUMENT_STATUS_CODE to learn whether the server accepted the request.
        mResultReceiver.send(STATUS_SERVICE_SETUP_FINISHED, bundle);
    }

    /**
     * Mirror of serviceSetup using the disable URL. Status 0 writes 0 into the active column, and
     * the flags reverse to show setup and hide shut-off.
     */
    public void serviceShutOff() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            bundle.putInt(RECEIVER_ERROR, ERROR_NO_INTERNET_ACCESS);
            mResultReceiver.send(STATUS_SERVICE_SHUT_OFF_ERROR, bundle);
            return;
        }

        mResultReceiver.send(STATUS_SERVICE_SHUT_OFF_RUNNING, Bundle.EMPTY);

        int id = mIntent.getIntExtra(ARGUMENT_ID, -1);

        if (id == -1) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_BAD_ARGUMENT);
            mResultReceiver.send(STATUS_SERVICE_SHUT_OFF_ERROR, bundle);
            return;
        }

        PreferenceManager preferenceManager = PreferenceManager.getInstance(this);
        String imsi = preferenceManager.getIMSI();
        String urlStr = String.format(SERVICE_DISABLE,
                id, imsi);
        InputStream inputStream = mNetworkManager.getInputStream(urlStr);
        ParserManager manager = ParserManager.getInstance();
        bundle = manager.getSetupOrShutOffResult(inputStream);

        if (bundle == null) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            mResultReceiver.send(STATUS_SERVICE_SHUT_OFF_ERROR, bundle);
            return;
        }

        int status = bundle.getInt(ARGUMENT_STATUS_CODE, -1);

        if (status == 0) {
            String lang = PreferenceManager.getInstance(this).getLocale();
            DataBaseManager dbManager = DataBaseManager.getInstance(this);

            ContentValues values = new ContentValues();
            values.put(SERVICES_COLUMN_IS_ACTIVE, 0);

            // As in setup, the flags are added only when the update matched a stored row for this
            // id.
            int result = dbManager.updateRow(TABLE_SERVICES_PREFIX + lang, values, SERVICES_COLUMN_ID, id);
            if (result > 0) {
                bundle.putBoolean(ServiceDetailFragment.ARGUMENT_SHOW_SETUP, true);
                bundle.putBoolean(ServiceDetailFragment.ARGUMENT_SHOW_SHUT_OFF, false);
            }
        }

        mResultReceiver.send(STATUS_SERVICE_SHUT_OFF_FINISHED, bundle);
    }

    /**
     * Asks the server to switch the subscriber to the tariff in ARGUMENT_ID. No table is updated
     * here, and any parsed bundle, whatever its status, is forwarded as FINISHED.
     */
    public void tariffSetup() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            bundle.putInt(RECEIVER_ERROR, ERROR_NO_INTERNET_ACCESS);
            mResultReceiver.send(STATUS_TARIFF_SETUP_ERROR, bundle);
            return;
        }

        mResultReceiver.send(STATUS_TARIFF_SETUP_RUNNING, Bundle.EMPTY);

        int id = mIntent.getIntExtra(ARGUMENT_ID, -1);

        if (id == -1) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_BAD_ARGUMENT);
            mResultReceiver.send(STATUS_TARIFF_SETUP_ERROR, bundle);
            return;
        }

        PreferenceManager preferenceManager = PreferenceManager.getInstance(this);
        String imsi = preferenceManager.getIMSI();
        // The format takes the id first and the IMSI second, like the other setup requests.
        String urlStr = String.format(TARIFF_SETUP,
                id, imsi);
        InputStream inputStream = mNetworkManager.getInputStream(urlStr);
        ParserManager manager = ParserManager.getInstance();
        bundle = manager.getSetupOrShutOffResult(inputStream);

        if (bundle == null) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            mResultReceiver.send(STATUS_TARIFF_SETUP_ERROR, bundle);
        } else {
            mResultReceiver.send(STATUS_TARIFF_SETUP_FINISHED, bundle);
        }
    }

    /**
     * Same flow as tariffSetup for an SMS packet: request by id and IMSI, then forward the parsed
     * bundle without touching the database.
     */
    public void smsPackageSetup() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            bundle.putInt(RECEIVER_ERROR, ERROR_NO_INTERNET_ACCESS);
            mResultReceiver.send(STATUS_SMS_SETUP_PACKAGE_ERROR, bundle);
            return;
        }

        mResultReceiver.send(STATUS_SMS_SETUP_PACKAGE_RUNNING, Bundle.EMPTY);

        int id = mIntent.getIntExtra(ARGUMENT_ID, -1);

        if (id == -1) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_BAD_ARGUMENT);
            mResultReceiver.send(STATUS_SMS_SETUP_PACKAGE_ERROR, bundle);
            return;
        }

        PreferenceManager preferenceManager = PreferenceManager.getInstance(this);
        String imsi = preferenceManager.getIMSI();
        String urlStr = String.format(SMS_PACKET_SETUP,
                id, imsi);
        InputStream inputStream = mNetworkManager.getInputStream(urlStr);
        ParserManager manager = ParserManager.getInstance();
        bundle = manager.getSetupOrShutOffResult(inputStream);

        if (bundle == null) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            mResultReceiver.send(STATUS_SMS_SETUP_PACKAGE_ERROR, bundle);
        } else {
            mResultReceiver.send(STATUS_SMS_SETUP_PACKAGE_FINISHED, bundle);
        }
    }

    /**
     * Same flow as tariffSetup for an internet packet. The stored packets table is not changed
     * here, so its active column changes only on the next getInternetPackets.
     */
    public void internetPackageSetup() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            bundle.putInt(RECEIVER_ERROR, ERROR_NO_INTERNET_ACCESS);
            mResultReceiver.send(STATUS_INTERNET_SETUP_PACKAGE_ERROR, bundle);
            return;
        }

        mResultReceiver.send(STATUS_INTERNET_SETUP_PACKAGE_RUNNING, Bundle.EMPTY);

        int id = mIntent.getIntExtra(ARGUMENT_ID, -1);

        if (id == -1) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_BAD_ARGUMENT);
            mResultReceiver.send(STATUS_INTERNET_SETUP_PACKAGE_ERROR, bundle);
            return;
        }

        PreferenceManager preferenceManager = PreferenceManager.getInstance(this);
        String imsi = preferenceManager.getIMSI();
        String urlStr = String.format(INTERNET_PACKET_SETUP,
                id, imsi);
        InputStream inputStream = mNetworkManager.getInputStream(urlStr);
        ParserManager manager = ParserManager.getInstance();
        bundle = manager.getSetupOrShutOffResult(inputStream);

        if (bundle == null) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            mResultReceiver.send(STATUS_INTERNET_SETUP_PACKAGE_ERROR, bundle);
        } else {
            mResultReceiver.send(STATUS_INTERNET_SETUP_PACKAGE_FINISHED, bundle);
        }
    }

    /**
     * Sends the phone number from the intent to the registration URL and forwards the parsed
     * authorization bundle. One status code is turned into a dedicated error.
     */
    public void regPhone() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            bundle.putInt(RECEIVER_ERROR, ERROR_NO_INTERNET_ACCESS);
            mResultReceiver.send(STATUS_REG_PHONE_ERROR, bundle);
            return;
        }

        mResultReceiver.send(STATUS_REG_PHONE_RUNNING, Bundle.EMPTY);

        String phoneNumber = mIntent.getStringExtra(ARGUMENT_PHONE_NUMBER);

        // An empty string is rejected as ERROR_BAD_ARGUMENT after RUNNING has already been sent.
        if (phoneNumber.equals("")) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_BAD_ARGUMENT);
            mResultReceiver.send(STATUS_REG_PHONE_ERROR, bundle);
            return;
        }

        // Uri.encode percent-escapes the number, so "+123 45" is sent as "%2B123%2045" and a plus
        // sign or space cannot change the query.
        String urlStr = String.format(REG_PHONE,
                Uri.encode(phoneNumber));
        InputStream inputStream = mNetworkManager.getInputStream(urlStr);
        ParserManager manager = ParserManager.getInstance();
        bundle = manager.authorize(inputStream);

        if (bundle == null) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            mResultReceiver.send(STATUS_REG_PHONE_ERROR, bundle);
            return;
        }

        // getInt returns 0 when the key is absent, so a bundle without a status code takes the
        // FINISHED path.
        int error = bundle.getInt(ARGUMENT_STATUS_CODE);
        // Status 16 is sent as ERROR_AUTH_INDIVIDUAL_ONLY on the ERROR status. The bundle still
        // holds the parser's keys next to it.
        if (error == 16) {
            bundle.putInt(RECEIVER_ERROR, ERROR_AUTH_INDIVIDUAL_ONLY);
            mResultReceiver.send(STATUS_REG_PHONE_ERROR, bundle);
        } else {
            mResultReceiver.send(STATUS_REG_PHONE_FINISHED, bundle);
        }
    }

    /**
     * Fetches one named info page for the current locale and stores its text. The info table is
     * shared by all locales and is keyed by name and language columns instead of a per-locale
     * table.
     */
    public void getInfo() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            bundle.putInt(RECEIVER_ERROR, ERROR_NO_INTERNET_ACCESS);
            mResultReceiver.send(STATUS_INFO_ERROR, bundle);
            return;
        }

        mResultReceiver.send(STATUS_INFO_RUNNING, Bundle.EMPTY);

        String infoName = mIntent.getStringExtra(InfoFragment.ARGUMENT_INFO_NAME);
        String lang = PreferenceManager.getInstance(this).getLocale();

        // An empty name is rejected after RUNNING has been sent.
        if (infoName.equals("")) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_BAD_ARGUMENT);
            mResultReceiver.send(STATUS_INFO_ERROR, bundle);
            return;
        }

        // The format takes the info name first and the locale second.
        String urlStr = String.format(INFO,
                infoName, lang);
        InputStream inputStream = mNetworkManager.getInputStream(urlStr);
        ParserManager manager = ParserManager.getInstance();
        Info info = manager.getInfo(inputStream);

        if (info == null) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            mResultReceiver.send(STATUS_INFO_ERROR, bundle);
            return;
        }

        info.setName(infoName);
        info.setLang(lang);

        DataBaseManager dbManager = DataBaseManager.getInstance(this);

        String where = "info_name = ? and info_lang = ?";
        String[] whereArgs = new String[]{infoName, lang};

        // Deleting the rows for this name and language before the insert keeps at most one stored
        // row per pair when the insert succeeds.
        dbManager.clearTable(TABLE_INFO, where, whereArgs);

        ContentValues values = new ContentValues();
        values.put(INFO_NAME, infoName);
        values.put(INFO_LANG, lang);
        values.put(INFO_INFO, info.getInfo());

        // The delete above has already run, so a failed insert here leaves no stored row for this
        // name and language.
        long id = dbManager.insertRow(TABLE_INFO, values);

        if (id == -1) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_INSERT_DB);
            mResultReceiver.send(STATUS_INFO_ERROR, bundle);
            return;
        }

        mResultReceiver.send(STATUS_INFO_FINISHED, Bundle.EMPTY);
    }

    /**
     * Requests a call to the subscriber's number. The number is read from the preferences, not
     * from the intent. Any parsed bundle is forwarded as FINISHED.
     */
    public void callOnPhone() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            bundle.putInt(RECEIVER_ERROR, ERROR_NO_INTERNET_ACCESS);
            mResultReceiver.send(STATUS_CALL_ON_PHONE_ERROR, bundle);
            return;
        }

        mResultReceiver.send(STATUS_CALL_ON_PHONE_RUNNING, Bundle.EMPTY);

        PreferenceManager manager = PreferenceManager.getInstance(this);
        String number = manager.getPhoneNumber();
        String urlStr = String.format(CALL_ON_PHONE,
                Uri.encode(number));
        InputStream stream = mNetworkManager.getInputStream(urlStr);
        ParserManager pm = ParserManager.getInstance();
        bundle = pm.getCall(stream);

        if (bundle == null) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            mResultReceiver.send(STATUS_CALL_ON_PHONE_ERROR, bundle);
        } else {
            mResultReceiver.send(STATUS_CALL_ON_PHONE_FINISHED, bundle);
        }
    }

    /**
     * Sends the stored phone number and auth code to the activation URL. The answer must carry a
     * non-empty IMSI under the IMSI preference key, or the request fails with ERROR_EMPTY_IMSI
     * before the status code is looked at.
     */
    public void activation() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            bundle.putInt(RECEIVER_ERROR, ERROR_NO_INTERNET_ACCESS);
            mResultReceiver.send(STATUS_ACTIVATION_ERROR, bundle);
            return;
        }

        mResultReceiver.send(STATUS_ACTIVATION_RUNNING, Bundle.EMPTY);

        PreferenceManager manager = PreferenceManager.getInstance(this);
        String number = manager.getPhoneNumber();
        int code = manager.getAuthCode();
        // The number is percent-escaped, while the int code is formatted as it is.
        String urlStr = String.format(
                ACTIVATION,
                Uri.encode(number), code);
        InputStream stream = mNetworkManager.getInputStream(urlStr);
        ParserManager pm = ParserManager.getInstance();
        bundle = pm.activation(stream);

        if (bundle == null) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            mResultReceiver.send(STATUS_ACTIVATION_ERROR, bundle);
        } else {
            // This is the preference key, used here as a bundle key. The handler only checks it
            // and does not write it to the preferences.
            String imsi = bundle.getString(IPreferences.PREFERENCE_IMSI);

            if (imsi == null || imsi.equals("")) {
                bundle.putInt(RECEIVER_ERROR, ERROR_EMPTY_IMSI);
                mResultReceiver.send(STATUS_ACTIVATION_ERROR, bundle);
                return;
            }

            // A missing status reads as 0 and leads to FINISHED. Status 16 becomes
            // ERROR_AUTH_INDIVIDUAL_ONLY, as in regPhone.
            int error = bundle.getInt(ARGUMENT_STATUS_CODE);
            if (error == 16) {
                bundle.putInt(RECEIVER_ERROR, ERROR_AUTH_INDIVIDUAL_ONLY);
                mResultReceiver.send(STATUS_ACTIVATION_ERROR, bundle);
            } else {
                mResultReceiver.send(STATUS_ACTIVATION_FINISHED, bundle);
            }
        }
    }

    /**
     * Uses the same stored number and auth code as activation, but with the CHECK_REG URL and its
     * own parser method. The result is forwarded with no IMSI or status check.
     */
    public void checkRegistration() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            bundle.putInt(RECEIVER_ERROR, ERROR_NO_INTERNET_ACCESS);
            mResultReceiver.send(STATUS_CHECK_REGISTRATION_ERROR, bundle);
            return;
        }

        mResultReceiver.send(STATUS_CHECK_REGISTRATION_RUNNING, Bundle.EMPTY);

        PreferenceManager manager = PreferenceManager.getInstance(this);
        String number = manager.getPhoneNumber();
        int code = manager.getAuthCode();
        String urlStr = String.format(
                CHECK_REG,
                Uri.encode(number), code);
        InputStream stream = mNetworkManager.getInputStream(urlStr);
        ParserManager pm = ParserManager.getInstance();
        bundle = pm.checkRegistration(stream);

        if (bundle == null) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_API_VALUE_NULL);
            mResultReceiver.send(STATUS_CHECK_REGISTRATION_ERROR, bundle);
        } else {
            mResultReceiver.send(STATUS_CHECK_REGISTRATION_FINISHED, bundle);
        }
    }

    /**
     * Builds the URL for one of the six balance-screen requests. The id selects which answer the
     * server returns, and the IMSI and locale are read fresh on every call.
     */
    private String getBalanceUrl(int balanceId) {
        PreferenceManager preferenceManager = PreferenceManager.getInstance(this);
        String lang = preferenceManager.getLocale();
        String imsi = preferenceManager.getIMSI();
        // The format takes the request id, then the IMSI, then the locale.
        return String.format(BALANCE,
                balanceId, imsi, lang);
    }

    /**
     * Returns null when online. Otherwise it returns a new bundle already holding
     * ERROR_NO_INTERNET_ACCESS, so callers treat any non-null result as "stop and send this".
     * Reads mNetworkManager, so it works only after onHandleIntent has set that field.
     */
    private Bundle checkInternet() {
        Bundle bundle = null;
        if (!mNetworkManager.isOnline()) {
            bundle = new Bundle();
            bundle.putInt(RECEIVER_ERROR, ERROR_NO_INTERNET_ACCESS);
        }
        return bundle;
    }
}
