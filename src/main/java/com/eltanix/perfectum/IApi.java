/*
 * Holds the templates for HTTP requests to one API base address, plus query-string pieces. Full
 * URLs are built by joining MAIN_URL, "?", a "mod=" module and "&"-separated parameters, and each
 * %s is meant to be filled in order with String.format. The shorter pieces carry no base address.
 */
package com.eltanix.perfectum;

/**
 * Interface with API methods
 */
public interface IApi {
    // GET PARAMS in API
    String PARAM_MOD = "mod=";
    String PARAM_ACT = "act=";
    String PARAM_ID = "id=";
    String PARAM_LANG = "lang=";
    String PARAM_PAGE = "page=";
    String PARAM_IMSI = "imsi=";

    // GET PARAMS VALUES
    String PARAM_ID_IMSI = "id=%s&imsi=%s";
    String ARTICLE_ID_LANG = "act=article&id=%s&lang=%s";
    String ARTICLE_ID_LANG_IMSI = "act=article&id=%s&lang=%s&imsi=%s";
    String PACKET_LIST_IMSI = "act=list&imsi=%s&lang=%s";
    String LIST_LANG = "act=list&lang=%s";
    /**
     * The base address is written out here instead of reusing MAIN_URL, so changing MAIN_URL does
     * not change this template. It takes five arguments: four id parts, which end up comma-joined,
     * then the page.
     */
    String FREE_NUMBER_LIST_PAGE = "http://www.operator.example/API/index.php?mod=freenumbers&act=article&id=%s,%s,%s,%s&page=%s";
    String PARAM_MOD_FREE_NUMBERS = "mod=freenumbers";



    // MAIN API REQUESTS
    String MAIN_URL = "http://www.operator.example/API/index.php";
    /**
     * This already ends in "?mod=srv", so the service templates below add further parameters with
     * "&", not "?".
     */
    String SERVICE_URL = MAIN_URL + "?" + PARAM_MOD + "srv";
    String INFO = MAIN_URL + "?" + "mod=info&act=%s&lang=%s";
    String REG_PHONE = MAIN_URL + "?" + "mod=auth&act=setup&phone=%s";
    String CHECK_REG = MAIN_URL + "?" + "mod=auth&act=check&phone=%s&code=%s";
    String CALL_ON_PHONE = MAIN_URL + "?" + "mod=auth&act=autocall&phone=%s";
    String ACTIVATION = MAIN_URL + "?" + "mod=auth&act=activate&phone=%s&code=%s";
    String INTERNET_PACKETS = MAIN_URL + "?" + "mod=srv_pocket&act=list&imsi=%s&lang=%s";
    String INTERNET_PACKET_SETUP = MAIN_URL + "?" + "mod=srv_pocket&act=setup&id=%s&imsi=%s";
    String SMS_PACKETS = MAIN_URL + "?" + "mod=sms_pocket&act=list&imsi=%s&lang=%s";
    String SMS_PACKET_SETUP = MAIN_URL + "?" + "mod=sms_pocket&act=setup&id=%s&imsi=%s";
    /**
     * It takes three arguments, in the order id, imsi, lang.
     */
    String BALANCE = MAIN_URL + "?" + "mod=balance&id=%s&imsi=%s&lang=%s";
    String TARIFF_URL = MAIN_URL + "?" + "mod=tariff";
    String TARIFF_LIST = TARIFF_URL + "&" + "act=list&lang=%s";
    String TARIFF_DETAIL = TARIFF_URL + "&" + "act=article&id=%s&lang=%s";
    String TARIFF_SETUP = TARIFF_URL + "&" + "act=setup&id=%s&imsi=%s";
    String FREE_NUMBERS_DICTIONARY = MAIN_URL + "?" + "mod=freenumbers&lang=%s";
    /**
     * This is the same request as FREE_NUMBER_LIST_PAGE but without the page parameter, so it
     * takes only the four id parts.
     */
    String FREE_NUMBERS_LIST = MAIN_URL + "?" + PARAM_MOD_FREE_NUMBERS + "&" + PARAM_ACT + "article&id=%s,%s,%s,%s";
    String NEWS_URL = MAIN_URL + "?" + "mod=news";
    /**
     * For example, String.format(NEWS_LIST, "en", 2) gives MAIN_URL followed by
     * "?mod=news&act=list&lang=en&page=2".
     */
    String NEWS_LIST = NEWS_URL + "&" + PARAM_ACT + "list&" + PARAM_LANG + "%s&" + PARAM_PAGE + "%s";
    String NEWS_DETAIL = NEWS_URL + "&" + PARAM_ACT + "article&"+ PARAM_ID + "%s&" + PARAM_LANG + "%s";
    String SERVICE_LIST = SERVICE_URL + "&" + PARAM_ACT + "list&" + PARAM_LANG + "%s";
    /**
     * The argument order is id, lang, imsi, which differs from the id, imsi order of the setup and
     * disable templates.
     */
    String SERVICE_DETAIL = SERVICE_URL + "&" + PARAM_ACT + "article&" + PARAM_ID + "%s&" + PARAM_LANG + "%s&" + PARAM_IMSI + "%s";
    String SERVICE_SETUP = SERVICE_URL + "&" + PARAM_ACT + "setup&" + PARAM_ID + "%s&" + PARAM_IMSI + "%s";
    String SERVICE_DISABLE = SERVICE_URL + "&" + PARAM_ACT + "disable&" + PARAM_ID + "%s&" + PARAM_IMSI + "%s";

    String MODULE_NEWS = "mod=news";
    String MODULE_TARIFFS = "mod=tariff";
    String MODULE_SERVICES = "mod=srv";

    String PARAM_ACT_ARTICLE = PARAM_ACT + "article";
    String PARAM_ACT_LIST = PARAM_ACT + "list";
    String PARAM_ACT_SETUP = PARAM_ACT + "setup";
    String PARAM_ACT_SHUT_OFF = PARAM_ACT + "disable";
    /**
     * This expands to "act=setup&id=%s&imsi=%s".
     */
    String PARAM_ACT_ID_IMSI = "act=setup&" + PARAM_ID_IMSI;
}
