package com.eltanix.perfectum.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import com.eltanix.perfectum.IPreferences;

import java.util.Locale;

/**
 * Singleton over the private "perfectum_preferences" file. Every getter and setter here reads or
 * writes that one file.
 */
public class PreferenceManager implements IPreferences {
    private final Context mContext;
    private static PreferenceManager sManager;
    private Locale mLocale;
    private PreferenceManager(Context context) {
        // Keeps only the application context, so the long-lived singleton does not hold on to the
        // caller's context.
        mContext = context.getApplicationContext();
    }

    /**
     * Creates the instance on first call. Later calls return it and ignore their context argument.
     */
    public static PreferenceManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new PreferenceManager(context);
        }
        return sManager;
    }

    public boolean getHideInstruction() {
        return getSharedPreferences().getBoolean("pref_hide_instruction", false);
    }

    public void setHideInstruction(boolean aBoolean) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("pref_hide_instruction", aBoolean);
        editor.apply();
    }

    @Override
    public String getLocale() {
        if (mLocale != null) {
            return mLocale.getLanguage();
        }

        return null;
    }

    /**
     * Returns an empty string when no language has been saved.
     */
    public String getLanguage() {
        return getSharedPreferences().getString("pref_language", "");
    }

    public boolean getAgreement() {
        return getSharedPreferences().getBoolean("pref_agreement", false);
    }


    public void setAgreement(boolean aBoolean) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("pref_agreement", aBoolean);
        editor.apply();
    }

    public String getPhoneNumber() {
        // Same file and mode as getSharedPreferences().
        SharedPreferences preferences = mContext.getSharedPreferences("perfectum_preferences", Context.MODE_PRIVATE);
        return preferences.getString("pref_phone_number", "");
    }

    public void setPhoneNumber(String phoneNumber) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString("pref_phone_number", phoneNumber);
        editor.apply();
    }

    public String getIMSI() {
        return getSharedPreferences().getString("pref_imsi", "");
    }

    public void setIMSI(String IMSI) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString("pref_imsi", IMSI);
        editor.apply();
    }

    public boolean isNumberEntered() {
        return getSharedPreferences().getBoolean("pref_number_entered", false);
    }

    public void setNumberEntered(boolean isEntered) {
        SharedPreferences.Editor mEditor = getEditor();
        mEditor.putBoolean("pref_number_entered", isEntered);
        mEditor.apply();
    }

    /**
     * -1 means no code has been stored.
     */
    public int getAuthCode() {
        return getSharedPreferences().getInt("pref_auth_code", -1);
    }

    public void setAuthCode(int code) {
        SharedPreferences.Editor mEditor = getEditor();
        mEditor.putInt("pref_auth_code", code);
        mEditor.apply();
    }

    public boolean getAuthorizeStatus() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getBoolean("pref_auth_status", false);
    }

    public void saveAuthorizeStatus(boolean isAuth) {
        SharedPreferences.Editor mEditor = getEditor();
        mEditor.putBoolean("pref_auth_status", isAuth);
        mEditor.apply();
    }

    public String getEnterLike() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getString("pref_enter_like", "");
    }

    public void setEnterLike(String enterLike) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString("pref_enter_like", enterLike);
        editor.apply();
    }

    @Override
    public void switchLocale(String locale) {
        // An empty string leaves the locale, the stored value and the configuration unchanged. A
        // null argument throws NullPointerException.
        if (!locale.equalsIgnoreCase("")) {
            mLocale = new Locale(locale);
            // Persisted before the configuration is applied, so loadLocale can restore it on the
            // next start.
            saveLocale(locale);
            Locale.setDefault(mLocale);
            Configuration config = new Configuration();
            config.locale = mLocale;
            mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
        }
    }

    @Override
    public void loadLocale() {
        String language = getSharedPreferences().getString("pref_language", "");
        switchLocale(language);
    }

    public void saveLocale(String lang) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString("pref_language", lang);
        editor.apply();
    }

    /**
     * One editor writes all three keys, so they are applied together. The code is read from the
     * bundle under the same key, with -1 if absent. The number-entered flag is always set to true.
     */
    public void saveAuthData(String phoneNumber, Bundle data) {
        SharedPreferences.Editor mEditor = getEditor();
        mEditor.putString("pref_phone_number", phoneNumber);
        mEditor.putInt("pref_auth_code", data.getInt("pref_auth_code", -1));
        mEditor.putBoolean("pref_number_entered", true);
        mEditor.apply();
    }

    /**
     * Removes every key, including language and agreement. mLocale and the current configuration
     * are left as they are.
     */
    public void clear() {
        SharedPreferences.Editor editor = getEditor();
        editor.clear().apply();

    }

    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences("perfectum_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Each call returns a fresh editor. apply() updates memory at once and writes to disk
     * asynchronously.
     */
    private SharedPreferences.Editor getEditor() {
        SharedPreferences prefs = getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        return editor;
    }
}
