package com.eltanix.perfectum.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.eltanix.perfectum.IResultCodes;
import com.eltanix.perfectum.ITablesColumns;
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

public class AppService extends IntentService implements IResultCodes, ITablesColumns {
    private static final String TAG = "AppService";

    private ResultReceiver mResultReceiver;
    private NetworkManager mNetworkManager;
    private Intent mIntent;

    public AppService() {
        super("AppService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mNetworkManager = NetworkManager.getInstance(this);
        mResultReceiver = intent.getParcelableExtra("com.eltanix.perfectum.result.receiver");
        mIntent = intent;
        int action = intent.getIntExtra("service_action", -1);
        switch (action) {
            case 111:
                getNewsList(false);
                break;
            case 121:
                getNewsList(true);
                break;
            case 222:
                getNewsDetail();
                break;
            case 333:
                getTariffList();
                break;
            case 444:
                getTariffDetail();
                break;
            case 555:
                getServiceList();
                break;
            case 666:
                getServiceDetail();
                break;
            case 888:
                getFreeNumbersDictionary();
                break;
            case 899:
                getFreeNumbersList();
                break;
            case 999:
                getFreeNumbersListNext();
                break;
            case 1000:
                getInternetPackets();
                break;
            case 1100:
                getSmsPackets();
                break;
            case 777:
                getAllBalance();
                break;
            case 677:
                serviceSetup();
                break;
            case 688:
                serviceShutOff();
                break;
            case 455:
                tariffSetup();
                break;
            case 1101:
                smsPackageSetup();
                break;
            case 1001:
                internetPackageSetup();
                break;
            case 1200:
                regPhone();
                break;
            case 1300:
                getInfo();
                break;
            case 1400:
                callOnPhone();
                break;
            case 1600:
                activation();
                break;
            case 1500:
                checkRegistration();
                break;
        }
    }

    public void getNewsList(boolean nextPagePressed) {
        int startSignal;
        int successSignal;
        int errorSignal;

        if (nextPagePressed) {
            startSignal = 10101;
            successSignal = 10301;
            errorSignal = 10201;
        } else {
            startSignal = 10100;
            successSignal = 10300;
            errorSignal = 10200;
        }

        Bundle errorBundle = checkInternet();
        if (errorBundle != null) {
            mResultReceiver.send(errorSignal, errorBundle);
            return;
        }

        mResultReceiver.send(startSignal, Bundle.EMPTY);

        Bundle args = new Bundle();

        int pageNum = mIntent.getIntExtra("arg_news_list_page", 1);

        String lang = PreferenceManager.getInstance(this).getLocale();

        String urlStr = String.format("http://www.operator.example/API/index.php?mod=news&act=list&lang=%s&page=%s",
                lang, pageNum);
        NetworkManager networkManager = NetworkManager.getInstance(this);
        ParserManager parserManager = ParserManager.getInstance();
        InputStream stream = networkManager.getInputStream(urlStr);
        List<News> list = parserManager.getNewsList(stream);

        if (list != null) {
            if (list.size() > 1) {
                int newsCount = list.get(0).getNewsCount();
                // ten news per page, the last one may hold fewer
                args.putInt("arg_news_pages_count", (newsCount + 9) / 10);
            }
            DataBaseManager dbManager = DataBaseManager.getInstance(this);

            for (News news : list) {
                ContentValues values = new ContentValues();
                values.put("_id", news.getId());
                values.put("news_title", news.getTitle());
                values.put("news_announce", news.getAnnounce());
                values.put("news_date", news.getDate());

                long id = dbManager.insertRow("news_" + lang, values);
                if (id == -1) {
                    args.putInt("com.eltanix.perfectum.result.receiver.error", 14);
                    mResultReceiver.send(errorSignal, args);
                    return;
                }
            }

            mResultReceiver.send(successSignal, args);
            return;
        }
        args.putInt("com.eltanix.perfectum.result.receiver.error", 13);
        mResultReceiver.send(errorSignal, args);
    }

    public void getNewsDetail() {
        Bundle args = new Bundle();
        if (!NetworkManager.getInstance(this).isOnline()) {
            args.putInt("com.eltanix.perfectum.result.receiver.error", 11);
            mResultReceiver.send(10210, args);
            return;
        }
        mResultReceiver.send(10110, Bundle.EMPTY);

        int newsId = mIntent.getIntExtra("arg_news_id", -1);

        if (newsId == -1) {
            args.putInt("com.eltanix.perfectum.result.receiver.error", 12);
            mResultReceiver.send(10210, args);
            return;
        }

        String lang = PreferenceManager.getInstance(this).getLocale();
        String urlStr = String.format("http://www.operator.example/API/index.php?mod=news&act=article&id=%s&lang=%s",
                newsId, lang);
        InputStream stream = NetworkManager.getInstance(this).getInputStream(urlStr);

        News news = ParserManager.getInstance().getNewsDetail(stream);

        if (news == null) {
            args.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            mResultReceiver.send(10210, args);
            return;
        }

        ContentValues values = new ContentValues();
        values.put("news_text", news.getFullNews());

        DataBaseManager.getInstance(this).updateRow("news_" + lang, values, "_id", newsId);

        mResultReceiver.send(10310, Bundle.EMPTY);
    }

    public void getTariffList() {
        Bundle args = new Bundle();
        if (!NetworkManager.getInstance(this).isOnline()) {
            args.putInt("com.eltanix.perfectum.result.receiver.error", 11);
            mResultReceiver.send(11200, args);
            return;
        }
        mResultReceiver.send(11100, Bundle.EMPTY);

        String lang = PreferenceManager.getInstance(this).getLocale();
        String urlStr = String.format("http://www.operator.example/API/index.php?mod=tariff&act=list&lang=%s", lang);
        NetworkManager networkManager = NetworkManager.getInstance(this);
        ParserManager parserManager = ParserManager.getInstance();
        InputStream stream = networkManager.getInputStream(urlStr);
        List<Tariffs> list = parserManager.getTariffsList(stream);

        if (list != null) {
            DataBaseManager dbManager = DataBaseManager.getInstance(this);
            dbManager.clearTable("tariffs_" + lang);
            dbManager.clearTable("tariff_voices_" + lang);
            dbManager.clearTable("tariff_preferential_limit_" + lang);
            dbManager.clearTable("tariff_mobile_internet_" + lang);
            dbManager.clearTable("tariff_titles_" + lang);

            for (Tariffs tariffs : list) {
                ContentValues values = new ContentValues();
                values.put("_id", tariffs.getId());
                values.put("tariff_category_id", tariffs.getCategoryId());
                values.put("tariff_category_name", tariffs.getCategoryName());
                values.put("tariff_name", tariffs.getName());
                values.put("tariff_icon", tariffs.getIcon());

                long id = dbManager.insertRow("tariffs_" + lang, values);
                if (id == -1) {
                    args.putInt("com.eltanix.perfectum.result.receiver.error", 14);
                    mResultReceiver.send(11200, args);
                    return;
                }
            }

            mResultReceiver.send(11300, Bundle.EMPTY);
        } else {
            args.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            mResultReceiver.send(11200, args);
        }
    }

    public void getTariffDetail() {
        Bundle args = new Bundle();
        if (!NetworkManager.getInstance(this).isOnline()) {
            args.putInt("com.eltanix.perfectum.result.receiver.error", 11);
            mResultReceiver.send(11210, args);
            return;
        }
        mResultReceiver.send(11110, Bundle.EMPTY);

        int tariffId = mIntent.getIntExtra("arg_tariff_id", -1);

        if (tariffId == -1) {
            args.putInt("com.eltanix.perfectum.result.receiver.error", 12);
            mResultReceiver.send(11210, args);
            return;
        }

        String lang = PreferenceManager.getInstance(this).getLocale();
        String urlStr = String.format("http://www.operator.example/API/index.php?mod=tariff&act=article&id=%s&lang=%s",
                tariffId, lang);
        Log.i("info", "url:" + urlStr);
        NetworkManager networkManager = NetworkManager.getInstance(this);
        ParserManager parserManager = ParserManager.getInstance();
        InputStream stream = networkManager.getInputStream(urlStr);
        Tariffs tariffs = parserManager.getDetailTariffs(stream);

        if (tariffs == null) {
            args.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            mResultReceiver.send(11210, args);
            return;
        }

        ContentValues values = new ContentValues();
        values.put("tariff_fee_price", tariffs.getFeePrice());
        values.put("tariff_fee_type", tariffs.getFeeType());
        values.put("tariff_setup_fee", tariffs.getSetupFee());
        values.put("tariff_info", tariffs.getInfo());
        values.put("tariff_can_setup", tariffs.isCanSetup());

        DataBaseManager dbManager = DataBaseManager.getInstance(this);
        int id = dbManager.updateRow("tariffs_" + lang, values, "_id", tariffId);

        if (id < 1) {
            args.putInt("com.eltanix.perfectum.result.receiver.error", 15);
            mResultReceiver.send(11210, args);
            return;
        }

        // The rows of an earlier answer for this tariff give way to the ones below.
        String[] whereArgs = new String[]{String.valueOf(tariffId)};
        dbManager.clearTable("tariff_titles_" + lang, "tariff = ?", whereArgs);
        dbManager.clearTable("tariff_voices_" + lang, "tariff_id = ?", whereArgs);
        dbManager.clearTable("tariff_mobile_internet_" + lang, "tariff_id = ?", whereArgs);
        dbManager.clearTable("tariff_preferential_limit_" + lang, "tariff_id = ?", whereArgs);

        values.clear();
        values.put("preferential", tariffs.getTitlePreferential());
        values.put("internet", tariffs.getTitleInternet());
        values.put("voices", tariffs.getTitleVoices());
        values.put("tariff", tariffs.getId());

        long rowId = dbManager.insertRow("tariff_titles_" + lang, values);

        if (rowId < 1) {
            args.putInt("com.eltanix.perfectum.result.receiver.error", 15);
            mResultReceiver.send(11210, args);
            return;
        }

        for (TariffVoice tariffsVoice : tariffs.getVoices()) {
            values.clear();
            values.put("name", tariffsVoice.getName());
            values.put("foot_note", tariffsVoice.getFootNote());
            values.put("price", tariffsVoice.getPrice());
            values.put("tariff_id", tariffId);

            rowId = dbManager.insertRow("tariff_voices_" + lang, values);

            if (rowId == -1) {
                args.putInt("com.eltanix.perfectum.result.receiver.error", 14);
                mResultReceiver.send(11210, args);
                return;
            }
        }

        for (TariffMobileInternet mobileInternet : tariffs.getMobileInternets()) {
            values.clear();
            values.put("name", mobileInternet.getName());
            values.put("foot_note", mobileInternet.getFootNote());
            values.put("price", mobileInternet.getPrice());
            values.put("tariff_id", tariffId);

            rowId = dbManager.insertRow("tariff_mobile_internet_" + lang, values);

            if (rowId == -1) {
                args.putInt("com.eltanix.perfectum.result.receiver.error", 14);
                mResultReceiver.send(11210, args);
                return;
            }
        }

        for (TariffPreferentialLimit preferentialOption : tariffs.getPreferentialLimits()) {
            values.clear();
            values.put("name", preferentialOption.getName());
            values.put("foot_note", preferentialOption.getFootNote());
            values.put("price", preferentialOption.getPrice());
            values.put("tariff_id", tariffId);

            rowId = dbManager.insertRow("tariff_preferential_limit_" + lang, values);
            if (rowId == -1) {
                args.putInt("com.eltanix.perfectum.result.receiver.error", 14);
                mResultReceiver.send(11210, args);
                return;
            }
        }

        mResultReceiver.send(11310, Bundle.EMPTY);
    }

    public void getServiceList() {
        Bundle args = new Bundle();
        if (!NetworkManager.getInstance(this).isOnline()) {
            args.putInt("com.eltanix.perfectum.result.receiver.error", 11);
            mResultReceiver.send(13200, args);
            return;
        }
        mResultReceiver.send(13100, Bundle.EMPTY);

        String lang = PreferenceManager.getInstance(this).getLocale();
        String urlStr = String.format("http://www.operator.example/API/index.php?mod=srv&act=list&lang=%s", lang);
        NetworkManager networkManager = NetworkManager.getInstance(this);
        ParserManager parserManager = ParserManager.getInstance();
        InputStream stream = networkManager.getInputStream(urlStr);
        List<Services> list = parserManager.getServicesList(stream);

        if (list != null) {
            DataBaseManager dbManager = DataBaseManager.getInstance(this);
            dbManager.clearTable("services_" + lang);

            for (Services services : list) {
                ContentValues values = new ContentValues();
                values.put("_id", services.getId());
                values.put("service_category_name", services.getCategoryName());
                values.put("service_name", services.getName());
                values.put("service_icon", services.getIcon());

                long id = dbManager.insertRow("services_" + lang, values);

                if (id == -1) {
                    args.putInt("com.eltanix.perfectum.result.receiver.error", 14);
                    mResultReceiver.send(13200, args);
                    return;
                }
            }

            mResultReceiver.send(13300, Bundle.EMPTY);
        } else {
            args.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            mResultReceiver.send(13200, args);
        }
    }

    public void getServiceDetail() {
        Bundle args = new Bundle();
        if (!NetworkManager.getInstance(this).isOnline()) {
            args.putInt("com.eltanix.perfectum.result.receiver.error", 11);
            mResultReceiver.send(14200, args);
            return;
        }
        mResultReceiver.send(14100, Bundle.EMPTY);

        int serviceId = mIntent.getIntExtra("arg_service_id", -1);

        if (serviceId == -1) {
            args.putInt("com.eltanix.perfectum.result.receiver.error", 12);
            mResultReceiver.send(14200, args);
            return;
        }

        PreferenceManager preferenceManager = PreferenceManager.getInstance(this);
        String lang = preferenceManager.getLocale();
        String imsi = preferenceManager.getIMSI();
        String urlStr = String.format(
                "http://www.operator.example/API/index.php?mod=srv&act=article&id=%s&lang=%s&imsi=%s",
                serviceId, lang, imsi);
        NetworkManager networkManager = NetworkManager.getInstance(this);
        ParserManager parserManager = ParserManager.getInstance();
        InputStream stream = networkManager.getInputStream(urlStr);
        Services services = parserManager.getServiceDetail(stream);
        if (services == null) {
            args.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            mResultReceiver.send(14200, args);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("service_balance", services.getBalance());
        values.put("service_month_price", services.getMonthPrice());
        values.put("service_setup_price", services.getSetupPrice());
        values.put("service_text", services.getText());
        values.put("service_can_setup", services.getCanSetup());
        values.put("service_is_active", services.getIsServiceActivate());

        DataBaseManager dbManager = DataBaseManager.getInstance(this);
        int id = dbManager.updateRow("services_" + lang, values, "_id", serviceId);

        if (id < 1) {
            args.putInt("com.eltanix.perfectum.result.receiver.error", 15);
            mResultReceiver.send(14200, args);
            return;
        }

        mResultReceiver.send(14300, Bundle.EMPTY);
    }

    public void getFreeNumbersDictionary() {
        Bundle args = new Bundle();
        NetworkManager networkManager = NetworkManager.getInstance(this);
        if (!networkManager.isOnline()) {
            args.putInt("com.eltanix.perfectum.result.receiver.error", 11);
            mResultReceiver.send(16200, args);
            return;
        }
        mResultReceiver.send(16100, Bundle.EMPTY);

        String lang = PreferenceManager.getInstance(this).getLocale();
        String urlStr = String.format("http://www.operator.example/API/index.php?mod=freenumbers&lang=%s", lang);
        InputStream stream = networkManager.getInputStream(urlStr);
        List<Object> list = ParserManager.getInstance().getFreeNumbersDictionary(stream);

        if (list == null) {
            args.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            mResultReceiver.send(16200, args);
            return;
        }

        DataBaseManager dbManager = DataBaseManager.getInstance(this);
        dbManager.clearTable("dictionary_regions_" + lang);
        dbManager.clearTable("dictionary_prefixes_" + lang);
        dbManager.clearTable("dictionary_prices_" + lang);
        dbManager.clearTable("dictionary_footnotes_" + lang);

        ContentValues values = new ContentValues();
        for (Object obj : list) {
            values.clear();
            if (obj instanceof DictionaryRegion) {
                DictionaryRegion region = (DictionaryRegion) obj;
                values.put("_id", region.getRegionId());
                values.put("dictionary_region_name", region.getRegionName());
                dbManager.insertRow("dictionary_regions_" + lang, values);
            } else if (obj instanceof DictionaryPrefix) {
                DictionaryPrefix prefix = (DictionaryPrefix) obj;
                values.put("dictionary_prefix_region", prefix.getRegionId());
                values.put("dictionary_prefix_number", prefix.getPrefixNum());
                dbManager.insertRow("dictionary_prefixes_" + lang, values);
            } else if (obj instanceof DictionaryPrice) {
                DictionaryPrice price = (DictionaryPrice) obj;
                values.put("_id", price.getPriceId());
                values.put("dictionary_price_val", price.getPriceValue());
                dbManager.insertRow("dictionary_prices_" + lang, values);
            } else if (obj instanceof Footnote) {
                Footnote footnote = (Footnote) obj;
                values.put("dictionary_footnote_text", footnote.getText());
                dbManager.insertRow("dictionary_footnotes_" + lang, values);
            }
        }

        mResultReceiver.send(16300, Bundle.EMPTY);
    }

    public void getFreeNumbersList() {
        Bundle args = checkInternet();

        if (args != null) {
            mResultReceiver.send(17200, args);
            return;
        }

        String number = mIntent.getStringExtra("arg_number");
        int region = mIntent.getIntExtra("arg_region", 0);
        String prefix = mIntent.getStringExtra("arg_prefix");
        int price = mIntent.getIntExtra("arg_price", 0);
        int pageNum = mIntent.getIntExtra("arg_page", 1);

        mResultReceiver.send(17100, Bundle.EMPTY);

        String urlStr = String.format(
                "http://www.operator.example/API/index.php?mod=freenumbers&act=article&id=%s,%s,%s,%s&page=%s",
                region, price, prefix, number, pageNum);
        InputStream stream = mNetworkManager.getInputStream(urlStr);
        args = ParserManager.getInstance().getFreeNumberList(stream);

        if (args == null) {
            args = new Bundle();
            args.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            mResultReceiver.send(17200, args);
        } else if (args.getInt("arg_err", -1) != -1) {
            Bundle bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", args.getInt("arg_err", -1));
            mResultReceiver.send(17200, bundle);
        } else {
            mResultReceiver.send(17300, args);
        }
    }

    public void getFreeNumbersListNext() {
        Bundle args = checkInternet();

        if (args != null) {
            mResultReceiver.send(17500, args);
            return;
        }

        String number = mIntent.getStringExtra("arg_number");
        int region = mIntent.getIntExtra("arg_region", 0);
        String prefix = mIntent.getStringExtra("arg_prefix");
        int price = mIntent.getIntExtra("arg_price", 0);
        int pageNum = mIntent.getIntExtra("arg_page", 1);

        mResultReceiver.send(17400, Bundle.EMPTY);

        String urlStr = String.format(
                "http://www.operator.example/API/index.php?mod=freenumbers&act=article&id=%s,%s,%s,%s&page=%s",
                region, price, prefix, number, pageNum);
        InputStream stream = mNetworkManager.getInputStream(urlStr);
        args = ParserManager.getInstance().getFreeNumberList(stream);

        if (args == null) {
            args = new Bundle();
            args.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            mResultReceiver.send(17500, args);
        } else if (args.getInt("arg_err", -1) != -1) {
            Bundle bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", args.getInt("arg_err", -1));
            mResultReceiver.send(17500, bundle);
        } else {
            mResultReceiver.send(17600, args);
        }
    }

    public void getInternetPackets() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            mResultReceiver.send(18200, bundle);
            return;
        }
        mResultReceiver.send(18100, Bundle.EMPTY);

        PreferenceManager prefMan = PreferenceManager.getInstance(this);
        String lang = prefMan.getLocale();
        String imsi = prefMan.getIMSI();

        String urlStr = String.format("http://www.operator.example/API/index.php?mod=srv_pocket&act=list&imsi=%s&lang=%s",
                imsi, lang);
        InputStream stream = mNetworkManager.getInputStream(urlStr);
        ParserManager pm = ParserManager.getInstance();

        ArrayList<InternetPacket> packets = pm.getInternetPackets(stream);
        if (packets != null) {
            DataBaseManager dm = DataBaseManager.getInstance(this);
            dm.clearTable("internet_packets_" + lang);

            for (InternetPacket packet : packets) {
                ContentValues values = new ContentValues();

                values.put("_id", packet.getId());
                values.put("internet_packet_name", packet.getName());
                values.put("internet_packet_limit_quantity", packet.getLimitQuantity());
                values.put("internet_packet_price", packet.getPrice());
                values.put("internet_packet_price_period", packet.getPricePeriod());
                values.put("internet_packet_cmd_ussd", packet.getCmdUsd());
                values.put("internet_packet_cmd_sms", packet.getCmdSms());
                values.put("internet_packet_can_setup", packet.getCanSetup());
                values.put("internet_packet_active", packet.getActive());
                values.put("internet_packet_footnote", TranscrypterUtils.getNormalHtml(packet.getFootnote()));

                long id = dm.insertRow("internet_packets_" + lang, values);

                if (id == -1) {
                    bundle = new Bundle();
                    bundle.putInt("com.eltanix.perfectum.result.receiver.error", 14);
                    mResultReceiver.send(18200, bundle);
                    return;
                }
            }

            mResultReceiver.send(18300, Bundle.EMPTY);

        } else {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            mResultReceiver.send(18200, bundle);
        }
    }

    public void getSmsPackets() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            mResultReceiver.send(19200, bundle);
            return;
        }
        mResultReceiver.send(19100, Bundle.EMPTY);

        PreferenceManager prefMan = PreferenceManager.getInstance(this);
        String lang = prefMan.getLocale();
        String imsi = prefMan.getIMSI();

        String urlStr = String.format("http://www.operator.example/API/index.php?mod=sms_pocket&act=list&imsi=%s&lang=%s",
                imsi, lang);
        InputStream stream = mNetworkManager.getInputStream(urlStr);
        ParserManager pm = ParserManager.getInstance();

        ArrayList<SmsPacket> packets = pm.getSmsPackets(stream);
        if (packets != null) {
            DataBaseManager dm = DataBaseManager.getInstance(this);
            dm.clearTable("sms_packets_" + lang);

            for (SmsPacket packet : packets) {
                ContentValues values = new ContentValues();

                values.put("_id", packet.getId());
                values.put("sms_packet_name", packet.getName());
                values.put("sms_packet_limit_quantity", packet.getLimitQuantity());
                values.put("sms_packet_price", packet.getPrice());
                values.put("sms_packet_cmd_ussd", packet.getCmdUsd());
                values.put("sms_packet_cmd_sms", packet.getCmdSms());
                values.put("sms_packet_footnote", TranscrypterUtils.getNormalHtml(packet.getFootnote()));

                long id = dm.insertRow("sms_packets_" + lang, values);

                if (id == -1) {
                    bundle = new Bundle();
                    bundle.putInt("com.eltanix.perfectum.result.receiver.error", 14);
                    mResultReceiver.send(19200, bundle);
                    return;
                }
            }

            mResultReceiver.send(19300, Bundle.EMPTY);

        } else {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            mResultReceiver.send(19200, bundle);
        }
    }

    public void getAllBalance() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            mResultReceiver.send(15200, bundle);
            return;
        }
        mResultReceiver.send(15100, Bundle.EMPTY);

        if ((bundle = saveBalanceInfo()) != null) {
            mResultReceiver.send(15200, bundle);
            return;
        }

        if ((bundle = saveDollarRate()) != null) {
            mResultReceiver.send(15200, bundle);
            return;
        }

        if ((bundle = saveLastCallInfo()) != null) {
            mResultReceiver.send(15200, bundle);
            return;
        }

        if ((bundle = saveLastPayInfo()) != null) {
            mResultReceiver.send(15200, bundle);
            return;
        }

        if ((bundle = saveCharges()) != null) {
            mResultReceiver.send(15200, bundle);
            return;
        }

        if ((bundle = saveLimits()) != null) {
            mResultReceiver.send(15200, bundle);
            return;
        }

        mResultReceiver.send(15300, Bundle.EMPTY);
    }

    private Bundle saveBalanceInfo() {
        Bundle bundle = null;
        InputStream stream = mNetworkManager.getInputStream(getBalanceUrl(1));
        ParserManager parserManager = ParserManager.getInstance();
        Balance balance = parserManager.getBalance(stream);

        if (balance == null) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            return bundle;
        } else if (balance.getStatusCode() == 19
                || balance.getStatusCode() == 20) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", balance.getStatusCode());
            return bundle;
        }

        String lang = PreferenceManager.getInstance(this).getLocale();
        DataBaseManager dbManager = DataBaseManager.getInstance(this);
        ContentValues values = new ContentValues();
        values.put("balance_balance", balance.getBalance());
        values.put("balance_tariff_name", balance.getTariffName());
        values.put("balance_date_time", balance.getDateTime());

        long id = dbManager.insertRow("balance_" + lang, values);

        if (id == -1) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 14);
            return bundle;
        }

        return bundle;
    }

    private Bundle saveDollarRate() {
        Bundle bundle = null;
        InputStream stream = mNetworkManager.getInputStream(getBalanceUrl(2));
        ParserManager parserManager = ParserManager.getInstance();
        DollarRate dollarRate = parserManager.getDollarRate(stream);

        if (dollarRate == null) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            return bundle;
        }

        String lang = PreferenceManager.getInstance(this).getLocale();
        DataBaseManager dbManager = DataBaseManager.getInstance(this);
        ContentValues values = new ContentValues();
        values.put("dollar_rate", dollarRate.getValue());
        values.put("dollar_date_time", dollarRate.getDateTime());

        long id = dbManager.insertRow("dollar_course_" + lang, values);

        if (id == -1) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 14);
            return bundle;
        }

        return bundle;
    }

    private Bundle saveLastCallInfo() {
        Bundle bundle = null;
        InputStream stream = mNetworkManager.getInputStream(getBalanceUrl(3));
        ParserManager parserManager = ParserManager.getInstance();
        LastCallInfo callInfo = parserManager.getLastCallInfo(stream);

        if (callInfo == null) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            return bundle;
        }

        String lang = PreferenceManager.getInstance(this).getLocale();
        DataBaseManager dbManager = DataBaseManager.getInstance(this);
        ContentValues values = new ContentValues();
        values.put("last_call_call_type", callInfo.getCallType());
        values.put("last_call_zone", callInfo.getZone());
        values.put("last_call_phone", callInfo.getPhoneNumber());
        values.put("last_call_charged", callInfo.getCharged());
        values.put("last_call_duration", callInfo.getDurationSec());
        values.put("last_call_quantity", callInfo.getQuantity());
        values.put("last_call_date_call", callInfo.getCallDateTime());

        long id = dbManager.insertRow("last_call_info_" + lang, values);

        if (id == -1) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 14);
            return bundle;
        }

        return bundle;
    }

    private Bundle saveLastPayInfo() {
        Bundle bundle = null;
        InputStream stream = mNetworkManager.getInputStream(getBalanceUrl(4));
        ParserManager parserManager = ParserManager.getInstance();
        LastPayInfo payInfo = parserManager.getLastPayment(stream);

        if (payInfo == null) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            return bundle;
        }

        String lang = PreferenceManager.getInstance(this).getLocale();
        DataBaseManager dbManager = DataBaseManager.getInstance(this);
        ContentValues values = new ContentValues();
        values.put("last_pay_dollar_rate", payInfo.getDollarRate());
        values.put("last_pay_amount_usd", payInfo.getAmountUsd());
        values.put("last_pay_amount_sum", payInfo.getAmountSum());
        values.put("last_pay_pay_from", payInfo.getPayFrom());
        values.put("last_pay_date_time", payInfo.getPayDate());

        long id = dbManager.insertRow("last_pay_info_" + lang, values);

        if (id == -1) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 14);
            return bundle;
        }

        return bundle;
    }

    private Bundle saveCharges() {
        Bundle bundle = null;
        InputStream stream = mNetworkManager.getInputStream(getBalanceUrl(5));
        ParserManager parserManager = ParserManager.getInstance();
        String lang = PreferenceManager.getInstance(this).getLocale();
        List<Charge> list = parserManager.getCharges(stream);
        DataBaseManager dbManager = DataBaseManager.getInstance(this);

        if (list == null) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            return bundle;
        }

        if (list.size() > 0) {
            dbManager.clearTable("charges_" + lang);
        }

        for (Charge charge : list) {
            ContentValues values = new ContentValues();
            values.put("charge_is_empty", charge.isEmpty());
            values.put("charge_name", charge.getName());
            values.put("charge_amount", charge.getAmount());
            values.put("charge_minutes", charge.getMinutes());
            values.put("charge_quantity", charge.getQuantity());
            values.put("charge_limit", charge.getLimit());
            values.put("charge_data", charge.getData());

            long id = dbManager.insertRow("charges_" + lang, values);

            if (id == -1) {
                bundle = new Bundle();
                bundle.putInt("com.eltanix.perfectum.result.receiver.error", 14);
                return bundle;
            }
        }
        return bundle;
    }

    private Bundle saveLimits() {
        Bundle bundle = null;
        InputStream stream = mNetworkManager.getInputStream(getBalanceUrl(6));
        ParserManager parserManager = ParserManager.getInstance();
        String lang = PreferenceManager.getInstance(this).getLocale();
        List<CustomLimit> list = parserManager.getLimits(stream);
        DataBaseManager dbManager = DataBaseManager.getInstance(this);

        if (list == null) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            return bundle;
        }

        if (list.size() > 0) {
            dbManager.clearTable("limits_" + lang);
        }

        for (CustomLimit limit : list) {
            ContentValues values = new ContentValues();
            values.put("limit_is_empty", limit.isEmpty());
            values.put("limit_name", limit.getName());
            values.put("limit_balance", limit.getBalance());
            values.put("limit_total", limit.getTotal());

            long id = dbManager.insertRow("limits_" + lang, values);

            if (id == -1) {
                bundle = new Bundle();
                bundle.putInt("com.eltanix.perfectum.result.receiver.error", 14);
                return bundle;
            }
        }
        return bundle;
    }

    public void serviceSetup() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 11);
            mResultReceiver.send(14312, bundle);
            return;
        }

        mResultReceiver.send(14311, Bundle.EMPTY);

        int id = mIntent.getIntExtra("arg_id", -1);

        if (id == -1) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 12);
            mResultReceiver.send(14312, bundle);
            return;
        }

        PreferenceManager preferenceManager = PreferenceManager.getInstance(this);
        String imsi = preferenceManager.getIMSI();
        String urlStr = String.format("http://www.operator.example/API/index.php?mod=srv&act=setup&id=%s&imsi=%s",
                id, imsi);
        InputStream inputStream = mNetworkManager.getInputStream(urlStr);
        ParserManager manager = ParserManager.getInstance();
        bundle = manager.getSetupOrShutOffResult(inputStream);

        if (bundle == null) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            mResultReceiver.send(14312, bundle);
            return;
        }

        int status = bundle.getInt("arg_status_code", -1);

        if (status == 0) {
            String lang = PreferenceManager.getInstance(this).getLocale();
            DataBaseManager dbManager = DataBaseManager.getInstance(this);

            ContentValues values = new ContentValues();
            values.put("service_is_active", 1);

            int result = dbManager.updateRow("services_" + lang, values, "_id", id);
            if (result > 0) {
                bundle.putBoolean("arg_show_setup", false);
                bundle.putBoolean("arg_show_shut_off", true);
            }
        }

        mResultReceiver.send(14313, bundle);
    }

    public void serviceShutOff() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 11);
            mResultReceiver.send(14522, bundle);
            return;
        }

        mResultReceiver.send(14411, Bundle.EMPTY);

        int id = mIntent.getIntExtra("arg_id", -1);

        if (id == -1) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 12);
            mResultReceiver.send(14522, bundle);
            return;
        }

        PreferenceManager preferenceManager = PreferenceManager.getInstance(this);
        String imsi = preferenceManager.getIMSI();
        String urlStr = String.format("http://www.operator.example/API/index.php?mod=srv&act=disable&id=%s&imsi=%s",
                id, imsi);
        InputStream inputStream = mNetworkManager.getInputStream(urlStr);
        ParserManager manager = ParserManager.getInstance();
        bundle = manager.getSetupOrShutOffResult(inputStream);

        if (bundle == null) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            mResultReceiver.send(14522, bundle);
            return;
        }

        int status = bundle.getInt("arg_status_code", -1);

        if (status == 0) {
            String lang = PreferenceManager.getInstance(this).getLocale();
            DataBaseManager dbManager = DataBaseManager.getInstance(this);

            ContentValues values = new ContentValues();
            values.put("service_is_active", 0);

            int result = dbManager.updateRow("services_" + lang, values, "_id", id);
            if (result > 0) {
                bundle.putBoolean("arg_show_setup", true);
                bundle.putBoolean("arg_show_shut_off", false);
            }
        }

        mResultReceiver.send(14533, bundle);
    }

    public void tariffSetup() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 11);
            mResultReceiver.send(11112, bundle);
            return;
        }

        mResultReceiver.send(11111, Bundle.EMPTY);

        int id = mIntent.getIntExtra("arg_id", -1);

        if (id == -1) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 12);
            mResultReceiver.send(11112, bundle);
            return;
        }

        PreferenceManager preferenceManager = PreferenceManager.getInstance(this);
        String imsi = preferenceManager.getIMSI();
        String urlStr = String.format("http://www.operator.example/API/index.php?mod=tariff&act=setup&id=%s&imsi=%s",
                id, imsi);
        InputStream inputStream = mNetworkManager.getInputStream(urlStr);
        ParserManager manager = ParserManager.getInstance();
        bundle = manager.getSetupOrShutOffResult(inputStream);

        if (bundle == null) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            mResultReceiver.send(11112, bundle);
        } else {
            mResultReceiver.send(11113, bundle);
        }
    }

    public void smsPackageSetup() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 11);
            mResultReceiver.send(19500, bundle);
            return;
        }

        mResultReceiver.send(19400, Bundle.EMPTY);

        int id = mIntent.getIntExtra("arg_id", -1);

        if (id == -1) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 12);
            mResultReceiver.send(19500, bundle);
            return;
        }

        PreferenceManager preferenceManager = PreferenceManager.getInstance(this);
        String imsi = preferenceManager.getIMSI();
        String urlStr = String.format("http://www.operator.example/API/index.php?mod=sms_pocket&act=setup&id=%s&imsi=%s",
                id, imsi);
        InputStream inputStream = mNetworkManager.getInputStream(urlStr);
        ParserManager manager = ParserManager.getInstance();
        bundle = manager.getSetupOrShutOffResult(inputStream);

        if (bundle == null) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            mResultReceiver.send(19500, bundle);
        } else {
            mResultReceiver.send(19600, bundle);
        }
    }

    public void internetPackageSetup() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 11);
            mResultReceiver.send(18500, bundle);
            return;
        }

        mResultReceiver.send(18400, Bundle.EMPTY);

        int id = mIntent.getIntExtra("arg_id", -1);

        if (id == -1) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 12);
            mResultReceiver.send(18500, bundle);
            return;
        }

        PreferenceManager preferenceManager = PreferenceManager.getInstance(this);
        String imsi = preferenceManager.getIMSI();
        String urlStr = String.format("http://www.operator.example/API/index.php?mod=srv_pocket&act=setup&id=%s&imsi=%s",
                id, imsi);
        InputStream inputStream = mNetworkManager.getInputStream(urlStr);
        ParserManager manager = ParserManager.getInstance();
        bundle = manager.getSetupOrShutOffResult(inputStream);

        if (bundle == null) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            mResultReceiver.send(18500, bundle);
        } else {
            mResultReceiver.send(18600, bundle);
        }
    }

    public void regPhone() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 11);
            mResultReceiver.send(20200, bundle);
            return;
        }

        mResultReceiver.send(20100, Bundle.EMPTY);

        String phoneNumber = mIntent.getStringExtra("arg_phone_number");

        if (phoneNumber.equals("")) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 12);
            mResultReceiver.send(20200, bundle);
            return;
        }

        String urlStr = String.format("http://www.operator.example/API/index.php?mod=auth&act=setup&phone=%s",
                Uri.encode(phoneNumber));
        InputStream inputStream = mNetworkManager.getInputStream(urlStr);
        ParserManager manager = ParserManager.getInstance();
        bundle = manager.authorize(inputStream);

        if (bundle == null) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            mResultReceiver.send(20200, bundle);
            return;
        }

        int error = bundle.getInt("arg_status_code");
        if (error == 16) {
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 17);
            mResultReceiver.send(20200, bundle);
        } else {
            mResultReceiver.send(20300, bundle);
        }
    }

    public void getInfo() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 11);
            mResultReceiver.send(21200, bundle);
            return;
        }

        mResultReceiver.send(21100, Bundle.EMPTY);

        String tarifName = mIntent.getStringExtra("arg_info_name");
        String lang = PreferenceManager.getInstance(this).getLocale();

        if (tarifName.equals("")) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 12);
            mResultReceiver.send(21200, bundle);
            return;
        }

        String urlStr = String.format("http://www.operator.example/API/index.php?mod=info&act=%s&lang=%s",
                tarifName, lang);
        InputStream inputStream = mNetworkManager.getInputStream(urlStr);
        ParserManager manager = ParserManager.getInstance();
        Info info = manager.getInfo(inputStream);

        if (info == null) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            mResultReceiver.send(21200, bundle);
            return;
        }

        info.setName(tarifName);
        info.setLang(lang);

        DataBaseManager dbManager = DataBaseManager.getInstance(this);

        String where = "info_name = ? and info_lang = ?";
        String[] whereArgs = new String[]{tarifName, lang};

        dbManager.clearTable("info", where, whereArgs);

        ContentValues values = new ContentValues();
        values.put("info_name", tarifName);
        values.put("info_lang", lang);
        values.put("info_info", info.getInfo());

        long id = dbManager.insertRow("info", values);

        if (id == -1) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 14);
            mResultReceiver.send(21200, bundle);
            return;
        }

        mResultReceiver.send(21300, Bundle.EMPTY);
    }

    public void callOnPhone() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 11);
            mResultReceiver.send(22200, bundle);
            return;
        }

        mResultReceiver.send(22100, Bundle.EMPTY);

        PreferenceManager manager = PreferenceManager.getInstance(this);
        String number = manager.getPhoneNumber();
        String urlStr = String.format("http://www.operator.example/API/index.php?mod=auth&act=autocall&phone=%s",
                Uri.encode(number));
        InputStream stream = mNetworkManager.getInputStream(urlStr);
        ParserManager pm = ParserManager.getInstance();
        bundle = pm.getCall(stream);

        if (bundle == null) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            mResultReceiver.send(22200, bundle);
        } else {
            mResultReceiver.send(22300, bundle);
        }
    }

    public void activation() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 11);
            mResultReceiver.send(24200, bundle);
            return;
        }

        mResultReceiver.send(24100, Bundle.EMPTY);

        PreferenceManager manager = PreferenceManager.getInstance(this);
        String number = manager.getPhoneNumber();
        int code = manager.getAuthCode();
        String urlStr = String.format(
                "http://www.operator.example/API/index.php?mod=auth&act=activate&phone=%s&code=%s",
                Uri.encode(number), code);
        InputStream stream = mNetworkManager.getInputStream(urlStr);
        ParserManager pm = ParserManager.getInstance();
        bundle = pm.activation(stream);

        if (bundle == null) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            mResultReceiver.send(24200, bundle);
        } else {
            String imsi = bundle.getString("pref_imsi");

            if (imsi == null || imsi.equals("")) {
                bundle.putInt("com.eltanix.perfectum.result.receiver.error", 16);
                mResultReceiver.send(24200, bundle);
                return;
            }

            int error = bundle.getInt("arg_status_code");
            if (error == 16) {
                bundle.putInt("com.eltanix.perfectum.result.receiver.error", 17);
                mResultReceiver.send(24200, bundle);
            } else {
                mResultReceiver.send(24300, bundle);
            }
        }
    }

    public void checkRegistration() {
        Bundle bundle = checkInternet();

        if (bundle != null) {
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 11);
            mResultReceiver.send(23200, bundle);
            return;
        }

        mResultReceiver.send(23100, Bundle.EMPTY);

        PreferenceManager manager = PreferenceManager.getInstance(this);
        String number = manager.getPhoneNumber();
        int code = manager.getAuthCode();
        String urlStr = String.format(
                "http://www.operator.example/API/index.php?mod=auth&act=check&phone=%s&code=%s",
                Uri.encode(number), code);
        InputStream stream = mNetworkManager.getInputStream(urlStr);
        ParserManager pm = ParserManager.getInstance();
        bundle = pm.checkRegistration(stream);

        if (bundle == null) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 13);
            mResultReceiver.send(23200, bundle);
        } else {
            mResultReceiver.send(23300, bundle);
        }
    }

    private String getBalanceUrl(int balanceId) {
        PreferenceManager preferenceManager = PreferenceManager.getInstance(this);
        String lang = preferenceManager.getLocale();
        String imsi = preferenceManager.getIMSI();
        return String.format("http://www.operator.example/API/index.php?mod=balance&id=%s&imsi=%s&lang=%s",
                balanceId, imsi, lang);
    }

    private Bundle checkInternet() {
        Bundle bundle = null;
        if (!mNetworkManager.isOnline()) {
            bundle = new Bundle();
            bundle.putInt("com.eltanix.perfectum.result.receiver.error", 11);
        }
        return bundle;
    }
}
