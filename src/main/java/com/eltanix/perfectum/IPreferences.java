/*
 * Names the file that stored preferences live in and the keys for each saved value. It also
 * declares three locale methods, through which implementers switch to a given language string,
 * report the current one, and load it.
 */
package com.eltanix.perfectum;

/**
 * Interface with preferences constants
 */
public interface IPreferences {
    String PREFERENCE_FILE_NAME = "perfectum_preferences";

    String PREFERENCE_AGREEMENT = "pref_agreement";
    String PREFERENCE_HIDE_INSTRUCTION = "pref_hide_instruction";
    String PREFERENCE_PHONE_NUMBER = "pref_phone_number";
    String PREFERENCE_AUTH_CODE = "pref_auth_code";
    String PREFERENCE_AUTHORIZED_STATUS = "pref_auth_status";
    String PREFERENCE_ENTER_LIKE = "pref_enter_like";
    String PREFERENCE_NUMBER_ENTERED = "pref_number_entered";
    String PREFERENCE_IMSI = "pref_imsi";
    String PREFERENCE_LANGUAGE = "pref_language";

    void switchLocale(String lang);
    String getLocale();
    void loadLocale();
}
