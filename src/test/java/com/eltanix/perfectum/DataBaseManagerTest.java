/*
 * Checks the database manager queries under Robolectric. Each test clears the app's shared
 * instances, fetches a manager, inserts rows with insertRow and reads one column back through the
 * column helper. The tests cover three queries: grouping rows by category in ascending order,
 * filtering prefixes by region where 0 means every region, and getRow returning the last inserted
 * row, or nothing for an empty table.
 */
package com.eltanix.perfectum;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;

import com.eltanix.perfectum.manager.DataBaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The queries the category lists, the free-number filters and the balance rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBaseManagerTest {

    private DataBaseManager mDatabase;

    @Before
    public void setUp() throws Exception {
        // Runs before getInstance, so the manager obtained next comes after the reset of the
        // shared instances.
        AppHost.resetSingletons();
        mDatabase = DataBaseManager.getInstance(AppHost.app());
    }

    /**
     * Drains the cursor from its current position and reads the named column as strings in cursor
     * order. An empty cursor gives an empty list. The cursor is closed here, so callers must not
     * use it again.
     */
    private static List<String> column(Cursor cursor, String column) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndex(column)));
        }
        cursor.close();
        return values;
    }

    @Test
    public void groupingGivesOneRowACategory() {
        // Three of the four rows share one category, so grouping must fold them down to two rows.
        String[][] services = {{"1", "Связь"}, {"2", "Связь"}, {"3", "Развлечения"}, {"4", "Связь"}};
        for (String[] service : services) {
            ContentValues values = new ContentValues();
            values.put("_id", Integer.parseInt(service[0]));
            values.put("service_category_name", service[1]);
            mDatabase.insertRow("services_ru", values);
        }
        List<String> categories = column(mDatabase.getAllRowsGroup("services_ru",
                "service_category_name", "service_category_name", "ASC"), "service_category_name");
        assertEquals(2, categories.size());
        // Ascending order on the category text puts "Развлечения" first, because Р sorts before С.
        assertEquals("Развлечения", categories.get(0));
    }

    @Test
    public void regionZeroGivesEveryPrefixAndAnotherOnlyItsOwn() {
        // Rows are inserted out of order, so the expected lists also show that the query sorts by
        // prefix number.
        String[][] prefixes = {{"2", "93"}, {"1", "91"}, {"1", "90"}, {"3", "94"}};
        for (String[] prefix : prefixes) {
            ContentValues values = new ContentValues();
            values.put("dictionary_prefix_region", Integer.parseInt(prefix[0]));
            values.put("dictionary_prefix_number", prefix[1]);
            mDatabase.insertRow("dictionary_prefixes_uz", values);
        }
        assertEquals("[90, 91, 93, 94]", column(mDatabase.getAllRegionPrefix("dictionary_prefixes_uz", 0),
                "dictionary_prefix_number").toString());
        // Region 1 gives only 90 and 91, in sorted order even though 91 was inserted first.
        assertEquals("[90, 91]", column(mDatabase.getAllRegionPrefix("dictionary_prefixes_uz", 1),
                "dictionary_prefix_number").toString());
    }

    @Test
    public void theLastRowIsTheNewestOfAnAutoincrementTable() {
        // 30.0 is the largest balance but 20.0 is inserted last, so expecting 20.0 shows that
        // getRow picks the newest row, not the largest value.
        for (String balance : new String[]{"10.0", "30.0", "20.0"}) {
            ContentValues values = new ContentValues();
            values.put("balance_balance", balance);
            mDatabase.insertRow("balance_ru", values);
        }
        assertEquals("[20.0]", column(mDatabase.getRow("balance_ru"), "balance_balance").toString());
        // Nothing was inserted into this table, so getRow yields an empty cursor.
        assertEquals(0, mDatabase.getRow("balance_uz").getCount());
    }
}
