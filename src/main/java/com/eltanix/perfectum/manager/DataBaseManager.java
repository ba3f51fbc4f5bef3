/*
 * Gives the app one SQLite database, "perfectum_mobile", through a single shared instance; callers
 * name a table and get back Cursors, new row ids or affected row counts. The inner DbHelper
 * creates each content table twice, with an _ru and an _uz suffix, plus one info table, and on a
 * version change drops them all and builds them again. The read methods add ORDER BY only when
 * both a column and a direction are given. The getRow forms without an id return only the newest
 * row, by _id descending with a limit of 1.
 */
package com.eltanix.perfectum.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eltanix.perfectum.ITablesColumns;

public class DataBaseManager implements ITablesColumns {

    /**
     * Created lazily by getInstance and then reused for every later call.
     */
    private static DataBaseManager sInstance;

    /**
     * Every read and write goes through this helper's readable or writable database.
     */
    private DbHelper mDbHelper;

    private DataBaseManager(Context context) {
        // SQLiteOpenHelper opens or creates the file only on the first getReadableDatabase or
        // getWritableDatabase call, so this constructor does no disk work.
        mDbHelper = new DbHelper(context);
    }

    public static DataBaseManager getInstance(Context context) {
        // The context from the first call builds the helper; later contexts are not used.
        if (sInstance == null) {
            sInstance = new DataBaseManager(context);
        }

        return sInstance;
    }

    public void close() {
        // Closes the helper's open database; it is skipped if the helper was never assigned.
        if (mDbHelper != null) mDbHelper.close();
    }

    /**
     * Returns every column of every row. orderBy "_id" with arrangement "DESC" gives "_id DESC";
     * if either is null, no ORDER BY is sent and SQLite returns rows in its own order.
     */
    public Cursor getAllRows(String table, String orderBy, String arrangement) {
        String order = null;

        if (arrangement != null && orderBy != null)
            order = orderBy + " " + arrangement;

        return mDbHelper.getReadableDatabase().query(table, null, null, null, null, null, order);
    }

    /**
     * Same as getAllRows, but group is passed as the GROUP BY clause, with no HAVING; a null group
     * means no grouping.
     */
    public Cursor getAllRowsGroup(String table, String orderBy, String group, String arrangement) {
        String order = null;

        if (arrangement != null && orderBy != null)
            order = orderBy + " " + arrangement;

        return mDbHelper.getReadableDatabase().query(table, null, null, null, group, null, order);
    }
    
    public Cursor getAllTariffRows(String table, int tariffId) {
    	// The int id is joined into the WHERE text, so tariffId 7 becomes "tariff_id = 7"; only
    	// the three tariff detail tables declare this column.
    	return mDbHelper.getReadableDatabase().query(table, null, "tariff_id = " + tariffId, null, null, null, null);
    }

    // Region 0 returns the prefixes of all regions
    public Cursor getAllRegionPrefix(String table, int regionId) {
        Cursor cursor;

        // dictionary_prefix_number is a text column, so the sort compares strings: "10" comes
        // before "9".
        String order = "dictionary_prefix_number ASC";

        if (regionId == 0) {
            cursor = mDbHelper.getReadableDatabase().query(table, null, null, null,
                    null, null, order);
        } else {
            // Otherwise only prefixes whose dictionary_prefix_region equals regionId are returned.
            cursor = mDbHelper.getReadableDatabase().query(table, null,
                    "dictionary_prefix_region = " + regionId, null, null, null, order);
        }

        return cursor;
    }

    /**
     * The most general read. selection may hold "?" placeholders, which are bound in order from
     * selectionArgs.
     */
    public Cursor getAllRows(String table, String selection, String[] selectionArgs, String orderBy, String arrangement) {
        String order = null;

        if (arrangement != null && orderBy != null)
            order = orderBy + " " + arrangement;

        return mDbHelper.getReadableDatabase().query(table, null, selection, selectionArgs, null, null, order);
    }

    public Cursor getRow(String table, int id) {
        // In every table DbHelper creates, _id is the primary key, so this cursor holds at most
        // one row.
        return mDbHelper.getReadableDatabase().query(table, null, "_id = " + id, null, null, null, null);
    }

    public Cursor getRow(String table) {
        final String order = "_id DESC";

        // Highest _id first with LIMIT "1" yields only the newest row. In the autoincrement tables
        // this is the last one inserted.
        return mDbHelper.getReadableDatabase().query(table, null, null, null, null, null, order, "1");
    }

    public Cursor getRow(String table, String selection, String[] selectionArgs) {
        final String order = "_id DESC";

        // As the one-argument getRow, but it picks the highest _id among rows that match
        // selection.
        return mDbHelper.getReadableDatabase().query(table, null, selection, selectionArgs, null, null, order, "1");
    }

    public long insertRow(String table, ContentValues values) {
        // CONFLICT_REPLACE deletes any row that clashes on _id before the insert, so inserting _id
        // 5 twice leaves one row with the second values. It returns the new row id, or -1 on
        // error.
        return mDbHelper.getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int updateRow(String table, ContentValues values, String tableColumn, int id) {
        // The column name and the int id form the WHERE clause, for example "_id = 3". The result
        // is the number of rows changed.
        return mDbHelper.getWritableDatabase().update(table, values, tableColumn + " = " + id, null);
    }

    public int clearTable(String table) {
        // A null WHERE clause removes every row; the table itself and its schema stay.
        return mDbHelper.getWritableDatabase().delete(table, null, null);
    }

    public int clearTable(String table, String selection, String[] selectionArgs) {
        // Removes only the rows matching selection, with "?" bound from selectionArgs, and returns
        // how many were removed.
        return mDbHelper.getWritableDatabase().delete(table, selection, selectionArgs);
    }

    /**
     * Owns the schema. Every table is built from a template with a %s placeholder, filled in
     * onCreate with the RU or UZ suffix.
     */
    private class DbHelper extends SQLiteOpenHelper {

        private static final String DB_NAME = "perfectum_mobile";
        /**
         * When this value is higher than the version stored in an existing database, onUpgrade
         * runs and drops all cached rows.
         */
        private static final int DB_VERSION = 2;
        /**
         * Suffixes substituted into the %s of each template, giving table names such as news_ru
         * and news_uz.
         */
        private static final String RU = "ru";
        private static final String UZ = "uz";
        /**
         * In tables declared autoincrement, SQLite never reuses the id of a deleted row. Tables
         * with a plain integer primary key may get the largest freed id again, and also take ids
         * supplied in the inserted values.
         */
        private static final String CREATE_TABLE_TARIFF_TITLES = "create table tariff_titles_%s " +
                "(" +
                "_id integer primary key autoincrement," +
                "tariff integer, " +
                "preferential text, " +
                "internet text, " +
                "voices text" +
                ");";
        private static final String CREATE_TABLE_NEWS = "create table news_%s " +
                "(" +
                "_id integer primary key," +
                "news_title text," +
                "news_announce text," +
                "news_text text," +
                "news_date text" +
                ");";
        private static final String CREATE_TABLE_SERVICES = "create table services_%s " +
                "(" +
                "_id integer primary key," +
                "service_name text," +
                "service_category_name text," +
                "service_text text," +
                "service_icon text," +
                "service_can_setup integer," +
                "service_is_active integer," +
                "service_balance text," +
                "service_month_price text, " +
                "service_setup_price text" +
                ");";
        private static final String CREATE_TABLE_TARIFFS = "create table tariffs_%s " +
                "(" +
                "_id integer primary key," +
                "tariff_name text," +
                "tariff_category_id integer," +
                "tariff_category_name text," +
                "tariff_fee_type text," +
                "tariff_fee_price text," +
                "tariff_setup_fee text," +
                "tariff_can_setup text," +
                "tariff_info text," +
                "tariff_icon text" +
                ");";
        /**
         * This table and the two after it share one layout; getAllTariffRows reads them by their
         * tariff_id column.
         */
        private static final String CREATE_TABLE_TARIFF_VOICES = "create table tariff_voices_%s " +
                "(" +
                "_id integer primary key autoincrement," +
                "name text," +
                "price text," +
                "foot_note text," +
                "tariff_id integer" +
                ");";
        private static final String CREATE_TABLE_TARIFF_PREFERENTIAL_LIMIT = "create table tariff_preferential_limit_%s " +
                "(" +
                "_id integer primary key autoincrement," +
                "name text," +
                "price text," +
                "foot_note text," +
                "tariff_id integer" +
                ");";
        private static final String CREATE_TABLE_TARIFF_MOBILE_INTERNET = "create table tariff_mobile_internet_%s " +
                "(" +
                "_id integer primary key autoincrement," +
                "name text," +
                "price text," +
                "foot_note text," +
                "tariff_id integer" +
                ");";
        private static final String CREATE_TABLE_BALANCE = "create table balance_%s " +
                "(" +
                "_id integer primary key autoincrement," +
                "balance_is_empty integer," +
                "balance_balance text," +
                "balance_tariff_name text," +
                "balance_date_time text" +
                ");";
        private static final String CREATE_TABLE_DOLLAR_RATE = "create table dollar_course_%s " +
                "(" +
                "_id integer primary key autoincrement," +
                "dollar_is_empty integer," +
                "dollar_rate text," +
                "dollar_date_time text" +
                ");";
        private static final String CREATE_TABLE_LAST_CALL_INFO = "create table last_call_info_%s " +
                "(" +
                "_id integer primary key autoincrement," +
                "last_call_is_empty integer," +
                "last_call_call_type text," +
                "last_call_phone text," +
                "last_call_zone text," +
                "last_call_charged text," +
                "last_call_duration text," +
                "last_call_quantity text," +
                "last_call_date_call text" +
                ");";
        private static final String CREATE_TABLE_LAST_PAY_INFO = "create table last_pay_info_%s " +
                "(" +
                "_id integer primary key autoincrement," +
                "last_pay_is_empty integer," +
                "last_pay_pay_from text," +
                "last_pay_dollar_rate text," +
                "last_pay_amount_usd text," +
                "last_pay_amount_sum text," +
                "last_pay_date_time text" +
                ");";

        private static final String CREATE_TABLE_INFO_CHARGES = "create table charges_%s " +
                "(" +
                "_id integer primary key autoincrement," +
                "charge_is_empty integer," +
                "charge_name text," +
                "charge_amount text," +
                "charge_quantity text," +
                "charge_limit text," +
                "charge_data text," +
                "charge_minutes text" +
                ");";

        private static final String CREATE_TABLE_INFO_LIMITS = "create table limits_%s " +
                "(" +
                "_id integer primary key autoincrement," +
                "limit_is_empty integer," +
                "limit_name text," +
                "limit_balance text," +
                "limit_total text" +
                ");";

        private static final String CREATE_TABLE_DICTIONARY_REGIONS = "create table dictionary_regions_%s " +
                "(" +
                "_id integer primary key," +
                "dictionary_region_name text" +
                ");";

        /**
         * dictionary_prefix_region is the column getAllRegionPrefix filters on when its region id
         * is not 0.
         */
        private static final String CREATE_TABLE_DICTIONARY_PREFIXES = "create table dictionary_prefixes_%s " +
                "(" +
                "_id integer primary key autoincrement," +
                "dictionary_prefix_number text," +
                "dictionary_prefix_region integer" +
                ");";
        private static final String CREATE_TABLE_DICTIONARY_PRICES = "create table dictionary_prices_%s " +
                "(" +
                "_id integer primary key," +
                "dictionary_price_val text" +
                ");";
        private static final String CREATE_TABLE_DICTIONARY_FOOTNOTES = "create table dictionary_footnotes_%s " +
                "(" +
                "_id integer primary key," +
                "dictionary_footnote_text text" +
                ");";
        private static final String CREATE_TABLE_INTERNET_PACKETS = "create table internet_packets_%s " +
                "(" +
                "_id integer primary key," +
                "internet_packet_name text," +
                "internet_packet_limit_quantity text," +
                "internet_packet_price text," +
                "internet_packet_price_period text," +
                "internet_packet_cmd_ussd text," +
                "internet_packet_cmd_sms text," +
                "internet_packet_can_setup integer," +
                "internet_packet_active integer," +
                "internet_packet_footnote text" +
                ");";
        private static final String CREATE_TABLE_SMS_PACKETS = "create table sms_packets_%s " +
                "(" +
                "_id integer primary key," +
                "sms_packet_name text," +
                "sms_packet_limit_quantity text," +
                "sms_packet_price text," +
                "sms_packet_cmd_ussd text," +
                "sms_packet_cmd_sms text," +
                "sms_packet_footnote text" +
                ");";
        /**
         * The only table with no language suffix; the language is kept per row in info_lang, so it
         * is executed without String.format.
         */
        private static final String CREATE_TABLE_INFO = "create table info" +
                "(" +
                "_id integer primary key autoincrement," +
                "info_name text," +
                "info_info text," +
                "info_lang text" +
                ");";

        public DbHelper(Context context) {
            // A null cursor factory means queries return SQLite's default Cursor type.
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * SQLiteOpenHelper calls this once, when the database file does not yet exist, and then
         * records DB_VERSION.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            // A single try wraps every statement, so the first statement that throws stops all the
            // CREATEs after it, and the exception is only printed.
            try {

                // Each template is formatted twice, once with RU and once with UZ, so every
                // content table exists in both language versions.
                db.execSQL(String.format(CREATE_TABLE_NEWS, RU));
                db.execSQL(String.format(CREATE_TABLE_NEWS, UZ));

                db.execSQL(String.format(CREATE_TABLE_SERVICES, RU));
                db.execSQL(String.format(CREATE_TABLE_SERVICES, UZ));

                db.execSQL(String.format(CREATE_TABLE_TARIFFS, RU));
                db.execSQL(String.format(CREATE_TABLE_TARIFFS, UZ));

                db.execSQL(String.format(CREATE_TABLE_TARIFF_VOICES, RU));
                db.execSQL(String.format(CREATE_TABLE_TARIFF_VOICES, UZ));

                db.execSQL(String.format(CREATE_TABLE_TARIFF_PREFERENTIAL_LIMIT, RU));
                db.execSQL(String.format(CREATE_TABLE_TARIFF_PREFERENTIAL_LIMIT, UZ));

                db.execSQL(String.format(CREATE_TABLE_TARIFF_MOBILE_INTERNET, RU));
                db.execSQL(String.format(CREATE_TABLE_TARIFF_MOBILE_INTERNET, UZ));

                db.execSQL(String.format(CREATE_TABLE_BALANCE, RU));
                db.execSQL(String.format(CREATE_TABLE_BALANCE, UZ));

                db.execSQL(String.format(CREATE_TABLE_DOLLAR_RATE, RU));
                db.execSQL(String.format(CREATE_TABLE_DOLLAR_RATE, UZ));

                db.execSQL(String.format(CREATE_TABLE_LAST_CALL_INFO, RU));
                db.execSQL(String.format(CREATE_TABLE_LAST_CALL_INFO, UZ));

                db.execSQL(String.format(CREATE_TABLE_LAST_PAY_INFO, RU));
                db.execSQL(String.format(CREATE_TABLE_LAST_PAY_INFO, UZ));

                db.execSQL(String.format(CREATE_TABLE_INFO_CHARGES, RU));
                db.execSQL(String.format(CREATE_TABLE_INFO_CHARGES, UZ));

                db.execSQL(String.format(CREATE_TABLE_INFO_LIMITS, RU));
                db.execSQL(String.format(CREATE_TABLE_INFO_LIMITS, UZ));

                db.execSQL(String.format(CREATE_TABLE_DICTIONARY_REGIONS, RU));
                db.execSQL(String.format(CREATE_TABLE_DICTIONARY_REGIONS, UZ));

                db.execSQL(String.format(CREATE_TABLE_DICTIONARY_PREFIXES, RU));
                db.execSQL(String.format(CREATE_TABLE_DICTIONARY_PREFIXES, UZ));

                db.execSQL(String.format(CREATE_TABLE_DICTIONARY_PRICES, RU));
                db.execSQL(String.format(CREATE_TABLE_DICTIONARY_PRICES, UZ));

                db.execSQL(String.format(CREATE_TABLE_DICTIONARY_FOOTNOTES, RU));
                db.execSQL(String.format(CREATE_TABLE_DICTIONARY_FOOTNOTES, UZ));

                db.execSQL(String.format(CREATE_TABLE_INTERNET_PACKETS, RU));
                db.execSQL(String.format(CREATE_TABLE_INTERNET_PACKETS, UZ));

                db.execSQL(String.format(CREATE_TABLE_SMS_PACKETS, RU));
                db.execSQL(String.format(CREATE_TABLE_SMS_PACKETS, UZ));

                db.execSQL(String.format(CREATE_TABLE_TARIFF_TITLES, RU));
                db.execSQL(String.format(CREATE_TABLE_TARIFF_TITLES, UZ));

                // Runs last, after all the paired tables.
                db.execSQL(CREATE_TABLE_INFO);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The old and new version numbers are not read. Any upgrade drops every table and rebuilds
         * the schema through onCreate, so every cached row is lost.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // IF EXISTS lets the drop go on when a table was never created.
                db.execSQL("DROP TABLE IF EXISTS news_ru");
                db.execSQL("DROP TABLE IF EXISTS news_uz");

                db.execSQL("DROP TABLE IF EXISTS sms_packets_ru");
                db.execSQL("DROP TABLE IF EXISTS sms_packets_uz");

                db.execSQL("DROP TABLE IF EXISTS services_ru");
                db.execSQL("DROP TABLE IF EXISTS services_uz");

                db.execSQL("DROP TABLE IF EXISTS tariffs_ru");
                db.execSQL("DROP TABLE IF EXISTS tariffs_uz");

                db.execSQL("DROP TABLE IF EXISTS tariff_voices_ru");
                db.execSQL("DROP TABLE IF EXISTS tariff_voices_uz");

                db.execSQL("DROP TABLE IF EXISTS tariff_preferential_limit_ru");
                db.execSQL("DROP TABLE IF EXISTS tariff_preferential_limit_uz");

                db.execSQL("DROP TABLE IF EXISTS tariff_mobile_internet_ru");
                db.execSQL("DROP TABLE IF EXISTS tariff_mobile_internet_uz");

                db.execSQL("DROP TABLE IF EXISTS tariff_titles_ru");
                db.execSQL("DROP TABLE IF EXISTS tariff_titles_uz");

                db.execSQL("DROP TABLE IF EXISTS balance_ru");
                db.execSQL("DROP TABLE IF EXISTS balance_uz");

                db.execSQL("DROP TABLE IF EXISTS dollar_course_ru");
                db.execSQL("DROP TABLE IF EXISTS dollar_course_uz");

                db.execSQL("DROP TABLE IF EXISTS last_call_info_ru");
                db.execSQL("DROP TABLE IF EXISTS last_call_info_uz");

                db.execSQL("DROP TABLE IF EXISTS last_pay_info_ru");
                db.execSQL("DROP TABLE IF EXISTS last_pay_info_uz");

                db.execSQL("DROP TABLE IF EXISTS charges_ru");
                db.execSQL("DROP TABLE IF EXISTS charges_uz");

                db.execSQL("DROP TABLE IF EXISTS limits_ru");
                db.execSQL("DROP TABLE IF EXISTS limits_uz");

                db.execSQL("DROP TABLE IF EXISTS dictionary_regions_ru");
                db.execSQL("DROP TABLE IF EXISTS dictionary_regions_uz");

                db.execSQL("DROP TABLE IF EXISTS dictionary_prefixes_ru");
                db.execSQL("DROP TABLE IF EXISTS dictionary_prefixes_uz");

                db.execSQL("DROP TABLE IF EXISTS dictionary_prices_ru");
                db.execSQL("DROP TABLE IF EXISTS dictionary_prices_uz");

                db.execSQL("DROP TABLE IF EXISTS dictionary_footnotes_ru");
                db.execSQL("DROP TABLE IF EXISTS dictionary_footnotes_uz");

                db.execSQL("DROP TABLE IF EXISTS internet_packets_ru");
                db.execSQL("DROP TABLE IF EXISTS internet_packets_uz");

                // Drops the shared info table as well, so it is rebuilt empty like the rest.
                db.execSQL("DROP TABLE IF EXISTS info");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sits outside the try, so the tables are recreated even when a DROP threw.
            onCreate(db);
        }
    }
}
