package com.jaltaro.medicalrecords.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps plain string settings, such as the last email entered, in private SharedPreferences.
 */
public class SharedPreffer {

    public static final String PREF = "medicalrecords_pref";

    SharedPreferences sharedPreferences;

    public SharedPreffer(Context ctx) {
        sharedPreferences = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public void savePreferences(String key, String value) {
        sharedPreferences.edit().putString(key, value).commit();
    }

    /**
     * Returns an empty string for a key never saved.
     */
    public String loadPreferences(String key) {
        return sharedPreferences.getString(key, "");
    }
}
