/*
 * Stores the app's user settings and sign-in state in one private SharedPreferences file and
 * applies a saved language to the app's resources. A single shared instance wraps the application
 * context. Every getter reads the file afresh, and every setter opens an editor, writes its keys
 * and applies them asynchronously. Locale changes go through switchLocale, which saves the tag,
 * sets the JVM default and updates the resource configuration; loadLocale replays the stored tag.
 * The in-memory locale is set only by switchLocale, so getLocale returns null until a non-empty
 * tag has been switched to.
 */
package com.eltanix.perfectum.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import com.eltanix.perfectum.IPreferences;

import java.util.Locale;

public class PreferenceManager implements IPreferences {
    private final Context mContext;
    /**
     * Created on the first getInstance call and reused after that; it is never reset.
     */
    private static PreferenceManager sManager;
    private Locale mLocale;
    private PreferenceManager(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold on to an activity that passed itself in.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls ignore their argument and return the
     * existing instance.
     */
    public static PreferenceManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new PreferenceManager(context);
        }
        return sManager;
    }

    public boolean getHideInstruction() {
        // Returns false when the key has never been written or after clear().
        return getSharedPreferences().getBoolean(PREFERENCE_HIDE_INSTRUCTION, false);
    }

    public void setHideInstruction(boolean hideInstruction) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(PREFERENCE_HIDE_INSTRUCTION, hideInstruction);
        editor.apply();
    }

    @Override
    public String getLocale() {
        // mLocale is set only in switchLocale, so this returns null before that. The language code
        // comes back normalised: new Locale("RU").getLanguage() gives "ru".
        if (mLocale != null) {
            return mLocale.getLanguage();
        }

        return null;
    }

    /**
     * Reads the saved tag from the file, which can differ from getLocale's in-memory value. For
     * example, after clear() this returns "" while getLocale still returns the old language.
     */
    public String getLanguage() {
        return getSharedPreferences().getString(PREFERENCE_LANGUAGE, "");
    }

    public boolean getAgreement() {
        return getSharedPreferences().getBoolean(PREFERENCE_AGREEMENT, false);
    }


    public void setAgreement(boolean agreement) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(PREFERENCE_AGREEMENT, agreement);
        editor.apply();
    }

    public String getPhoneNumber() {
        return getSharedPreferences().getString(PREFERENCE_PHONE_NUMBER, "");
    }

    public void setPhoneNumber(String phoneNumber) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(PREFERENCE_PHONE_NUMBER, phoneNumber);
        editor.apply();
    }

    public String getIMSI() {
        return getSharedPreferences().getString(PREFERENCE_IMSI, "");
    }

    public void setIMSI(String IMSI) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(PREFERENCE_IMSI, IMSI);
        editor.apply();
    }

    public boolean isNumberEntered() {
        return getSharedPreferences().getBoolean(PREFERENCE_NUMBER_ENTERED, false);
    }

    public void setNumberEntered(boolean isEntered) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(PREFERENCE_NUMBER_ENTERED, isEntered);
        editor.apply();
    }

    public int getAuthCode() {
        // -1 means no code is stored. saveAuthData also writes -1 when its bundle lacks the code.
        return getSharedPreferences().getInt(PREFERENCE_AUTH_CODE, -1);
    }

    public void setAuthCode(int code) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(PREFERENCE_AUTH_CODE, code);
        editor.apply();
    }

    public boolean getAuthorizeStatus() {
        return getSharedPreferences().getBoolean(PREFERENCE_AUTHORIZED_STATUS, false);
    }

    public void saveAuthorizeStatus(boolean isAuth) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(PREFERENCE_AUTHORIZED_STATUS, isAuth);
        editor.apply();
    }

    public String getEnterLike() {
        return getSharedPreferences().getString(PREFERENCE_ENTER_LIKE, "");
    }

    public void setEnterLike(String enterLike) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(PREFERENCE_ENTER_LIKE, enterLike);
        editor.apply();
    }

    @Override
    public void switchLocale(String locale) {
        // An empty tag changes nothing at all. This means loadLocale on a fresh install leaves the
        // current locale as it is. A null tag throws NullPointerException here.
        if (!locale.equalsIgnoreCase("")) {
            mLocale = new Locale(locale);
            // Persisting before touching resources means the tag is saved even if the
            // configuration update that follows throws.
            saveLocale(locale);
            Locale.setDefault(mLocale);
            // A fresh Configuration carries only the locale, and updateConfiguration merges it
            // into the current resources for this context.
            Configuration config = new Configuration();
            config.locale = mLocale;
            mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
        }
    }

    @Override
    public void loadLocale() {
        // Same key and "" default as getLanguage, so nothing saved means switchLocale ignores the
        // call.
        String language = getSharedPreferences().getString(PREFERENCE_LANGUAGE, "");
        switchLocale(language);
    }

    public void saveLocale(String lang) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(PREFERENCE_LANGUAGE, lang);
        editor.apply();
    }

    /**
     * Phone number, auth code and the entered flag go through one editor and are applied together.
     * The code is read from the bundle under the same key name used for the preference, with -1
     * when absent. A null bundle throws NullPointerException.
     */
    public void saveAuthData(String phoneNumber, Bundle data) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(PREFERENCE_PHONE_NUMBER, phoneNumber);
        editor.putInt(PREFERENCE_AUTH_CODE, data.getInt(PREFERENCE_AUTH_CODE, -1));
        editor.putBoolean(PREFERENCE_NUMBER_ENTERED, true);
        editor.apply();
    }

    public void clear() {
        SharedPreferences.Editor editor = getEditor();
        // Removes every key, including language and agreement. The in-memory mLocale is not
        // cleared, so getLocale keeps returning the previous language.
        editor.clear().apply();

    }

    private SharedPreferences getSharedPreferences() {
        // Context returns the same SharedPreferences object for the same name within a process, so
        // calling this per access does not reload the file.
        return mContext.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        return getSharedPreferences().edit();
    }
}
