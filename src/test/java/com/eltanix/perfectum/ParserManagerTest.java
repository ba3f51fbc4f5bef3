/*
 * Feeds ParserManager small XML answers built in memory and checks the model objects or Bundles it
 * returns. The tests cover news lists, tariff detail sections, the three service setup states,
 * free-number pages and error statuses, internet packets and balance statuses. Texts in these
 * answers carry @-escaped markup, which the parser decodes (see TranscrypterUtilsTest for the
 * escapes). Several answers are also checked for the cases where they give null: a null stream, or
 * a required element that is absent.
 */
package com.eltanix.perfectum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.eltanix.perfectum.manager.ParserManager;
import com.eltanix.perfectum.models.Balance;
import com.eltanix.perfectum.models.FreeNumber;
import com.eltanix.perfectum.models.News;
import com.eltanix.perfectum.models.Services;
import com.eltanix.perfectum.models.Tariffs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * How ParserManager reads the server's answers: the contract the stand-in server follows.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserManagerTest {

    private final ParserManager mParser = ParserManager.getInstance();

    private static InputStream xml(String body) {
        // The declaration says UTF-8 and the bytes are encoded as UTF-8, so non-ASCII text in a
        // body parses as written.
        return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void newsListGivesEachArticleTheTotalCountAndDecodedTexts() {
        // newscount is 12 while only two articles are sent: the total count is a separate value
        // from the size of the page.
        List<News> news = mParser.getNewsList(xml("<response><newscount>12</newscount>"
                + "<article><id>12</id><title>A @lt;b@gt;B</title><anounce>Short</anounce><date>2026-12-10</date></article>"
                + "<article><id>11</id><title>C</title><anounce>D</anounce><date>2026-12-01</date></article></response>"));

        assertEquals(2, news.size());
        assertEquals(12, news.get(0).getId());
        // The title's @lt; and @gt; escapes come back as < and >.
        assertEquals("A <b>B", news.get(0).getTitle());
        assertEquals("Short", news.get(0).getAnnounce());
        // Every article carries the total count from newscount, so the second one also reports 12
        // rather than its position or the list size.
        assertEquals(12, news.get(1).getNewsCount());
        // A failed request is an error, as for every other answer.
        assertNull(mParser.getNewsList(null));
    }

    @Test
    public void tariffDetailTakesEachSectionsTitleAndRowsAndOnlyOneAsCanSetup() {
        // The internet section has a title but no rows, and info holds an escaped tag; this
        // section text is reused for each can_setup case below.
        String sections = "<voice_calls><name>Calls</name><voice><name>In</name><price>0</price><footnote>0</footnote></voice>"
                + "<voice><name>Out</name><price>100</price><footnote>0</footnote></voice></voice_calls>"
                + "<limit_calls><name>Limits</name><limit><name>Minutes</name><price>600</price><footnote>*</footnote></limit></limit_calls>"
                + "<internet_calls><name>Internet</name></internet_calls><info>@lt;p@gt;</info>";
        Tariffs tariff = mParser.getDetailTariffs(xml("<response><tariff><id>2</id><name>Optima</name>"
                + "<feetype>Month</feetype><feeprice>35</feeprice><setupfee>5</setupfee><can_setup>1</can_setup>"
                + sections + "</tariff></response>"));

        assertEquals("Optima", tariff.getName());
        assertEquals("Calls", tariff.getTitleVoices());
        assertEquals(2, tariff.getVoices().size());
        assertEquals("Out", tariff.getVoices().get(1).getName());
        assertEquals("Limits", tariff.getTitlePreferential());
        assertEquals("*", tariff.getPreferentialLimits().get(0).getFootNote());
        assertEquals("Internet", tariff.getTitleInternet());
        // A section with no rows gives an empty list, not null.
        assertTrue(tariff.getMobileInternets().isEmpty());
        assertTrue(tariff.isCanSetup());

        // Only the value 1 makes the tariff installable: an empty element, a missing element and
        // the value 2 all give false, and each case string is the failure message.
        for (String canSetup : new String[]{"<can_setup></can_setup>", "", "<can_setup>2</can_setup>"}) {
            assertFalse(canSetup, mParser.getDetailTariffs(xml("<response><tariff><id>2</id><name>Optima</name>"
                    + canSetup + sections + "</tariff></response>")).isCanSetup());
        }
    }

    /**
     * Builds a service answer that differs only in its setup element, which alone decides the
     * three states checked below.
     */
    private Services service(String setup) {
        return mParser.getServiceDetail(xml("<response><services><id>1</id><name>Forward</name>"
                + "<categoryname>Calls</categoryname><text>T</text>" + setup + "</services></response>"));
    }

    @Test
    public void serviceDetailTellsTheThreeSetupStates() {
        Services notInApp = service("<setup>0</setup>");
        // A setup of 0 means the service cannot be set up from the app.
        assertEquals(0, notInApp.getCanSetup());

        Services on = service("<setup>Service is already on</setup>");
        // Any other plain text in setup means the service can be set up and is already active.
        assertEquals(1, on.getCanSetup());
        assertEquals(1, on.getIsServiceActivate());

        // A nested setup element means the service can be set up but is not active; its prices and
        // balance are kept as text, so 2 000 keeps its space.
        Services off = service("<setup><balance>45200</balance><month_price>2 000</month_price><setup_price>0</setup_price></setup>");
        assertEquals(1, off.getCanSetup());
        assertEquals(0, off.getIsServiceActivate());
        assertEquals("2 000", off.getMonthPrice());
        assertEquals("45200", off.getBalance());
    }

    @Test
    public void freeNumbersGiveAPageAndTheTotalOrOnlyTheErrorStatus() {
        Bundle page = mParser.getFreeNumberList(xml("<response><number_count>60</number_count>"
                + "<free_number><prefix>90</prefix><number>1234007</number><region>1</region><price>50 000</price>"
                + "<edate>2026-12-31</edate></free_number></response>"));
        // A page is returned in a Bundle: the numbers under arg_page_list and the total (60 here)
        // under arg_numbers_count, with no arg_err key.
        List<FreeNumber> numbers = page.getParcelableArrayList("arg_page_list");
        assertEquals(60, page.getInt("arg_numbers_count"));
        assertEquals(1, numbers.size());
        assertEquals("1234007", numbers.get(0).getNumber());
        assertEquals("1", numbers.get(0).getRegion());
        assertFalse(page.containsKey("arg_err"));

        // An answer holding only status_code gives a Bundle with just arg_err set to that code and
        // no page list.
        Bundle error = mParser.getFreeNumberList(xml("<response><status_code>6</status_code></response>"));
        assertEquals(6, error.getInt("arg_err"));
        assertFalse(error.containsKey("arg_page_list"));
    }

    @Test
    public void internetPacketsNeedTheirFootnote() {
        // Without a footnote element the whole packet list is rejected as null; adding the
        // footnote gives the one packet.
        assertNull(mParser.getInternetPackets(xml("<response><pocket><id>1</id><name>1 GB</name>"
                + "<can_setup>1</can_setup><active>0</active></pocket></response>")));
        assertEquals(1, mParser.getInternetPackets(xml("<response><footnote>@lt;p@gt;</footnote><pocket><id>1</id>"
                + "<name>1 GB</name><can_setup>1</can_setup><active>0</active></pocket></response>")).size());
        assertNull(mParser.getInternetPackets(null));
    }

    @Test
    public void balanceOfStatus19Or20HoldsOnlyTheStatus() {
        // Statuses 19 and 20 give a Balance that carries only the status, with a null balance
        // value.
        for (int status : new int[]{19, 20}) {
            Balance balance = mParser.getBalance(xml("<response><status_code>" + status + "</status_code></response>"));
            assertEquals(status, balance.getStatusCode());
            assertNull(balance.getBalance());
        }
        Balance balance = mParser.getBalance(xml("<response><status_code>0</status_code><result>12.5</result>"
                + "<tariff_name>Optima</tariff_name><datetime>now</datetime></response>"));
        // 12.5 is exact in binary floating point, so a delta of 0 is enough.
        assertEquals(12.5, balance.getBalance(), 0);
        assertEquals("Optima", balance.getTariffName());
    }
}
