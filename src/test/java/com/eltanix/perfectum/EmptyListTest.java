package com.eltanix.perfectum;

import static com.eltanix.perfectum.AppHost.content;
import static com.eltanix.perfectum.MainScreenTest.launchMain;
import static com.eltanix.perfectum.MainScreenTest.pick;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.eltanix.perfectum.activities.MainActivity;

import org.junit.Test;

/**
 * The list screens filled by one request, given an empty list by the server: each asks once and
 * shows its empty text.
 */
public class EmptyListTest extends AppTestCase {

    @Test
    public void anEmptyListEndsAtTheEmptyTextAfterOneRequest() throws Exception {
        // With a footnote and no rows, both packet lists read as empty; so do the news and services.
        try (FixedAnswerServer server = new FixedAnswerServer(
                "<response><newscount>0</newscount><footnote></footnote></response>")) {
            AppHost.onboarded("ru");
            MainActivity activity = launchMain();
            int[][] screens = {
                    {R.id.navigation_item_services, 0},
                    {R.id.navigation_item_internet_packets, 1},
                    {R.id.navigation_item_sms_packets, 2}};
            String[] mods = {"srv", "srv_pocket", "sms_pocket"};
            for (int[] screen : screens) {
                pick(activity, screen[0]);
                View view = content(activity).getView();
                String mod = mods[screen[1]];
                assertEquals(mod, 1, server.count(mod));
                assertEquals(mod, View.VISIBLE, view.findViewById(R.id.text_view_empty_list).getVisibility());
                assertEquals(mod, View.GONE, view.findViewById(R.id.progress_bar_content).getVisibility());
            }
        }
    }
}
