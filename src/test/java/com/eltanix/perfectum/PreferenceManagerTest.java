/*
 * Checks how PreferenceManager stores and applies the chosen locale, and how it saves sign-in data
 * from a Bundle. AppHost.resetSingletons runs before each test, so each one starts from a newly
 * made instance.
 */
package com.eltanix.perfectum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.eltanix.perfectum.manager.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {

    @Before
    public void setUp() throws Exception {
        AppHost.resetSingletons();
    }

    @Test
    public void aSwitchedLocaleIsSavedAppliedAndLoadedByTheNextStart() throws Exception {
        PreferenceManager preferences = PreferenceManager.getInstance(AppHost.app());
        assertNull(preferences.getLocale());
        // An empty language is stored as an empty string but leaves the locale unset.
        preferences.switchLocale("");
        assertNull(preferences.getLocale());
        assertEquals("", preferences.getLanguage());

        preferences.switchLocale("uz");
        assertEquals("uz", preferences.getLocale());
        assertEquals("uz", preferences.getLanguage());
        // Switching also applies the language to the JVM default Locale and to the app's resource
        // configuration.
        assertEquals("uz", Locale.getDefault().getLanguage());
        assertEquals("uz", AppHost.app().getResources().getConfiguration().locale.getLanguage());

        AppHost.resetSingletons();
        PreferenceManager restarted = PreferenceManager.getInstance(AppHost.app());
        // A new instance does not hold the locale until loadLocale reads the stored language back.
        assertNull(restarted.getLocale());
        restarted.loadLocale();
        assertEquals("uz", restarted.getLocale());
    }

    @Test
    public void saveAuthDataStoresTheNumberTheSentCodeAndTheStep() {
        PreferenceManager preferences = PreferenceManager.getInstance(AppHost.app());
        Bundle data = new Bundle();
        data.putInt("pref_auth_code", 4321);
        preferences.saveAuthData("901234567", data);
        assertEquals("901234567", preferences.getPhoneNumber());
        assertEquals(4321, preferences.getAuthCode());
        assertTrue(preferences.isNumberEntered());

        preferences.saveAuthData("931112233", new Bundle());
        // A Bundle without pref_auth_code leaves the stored code at -1.
        assertEquals(-1, preferences.getAuthCode());
    }
}
