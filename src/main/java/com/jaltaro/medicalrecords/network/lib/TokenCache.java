/*
 * Keeps a single bearer token in private SharedPreferences under one key. BaseNetworkTask reads it
 * to set the Authorization header, and saving, reading and removing all use the same preference
 * file.
 */
package com.jaltaro.medicalrecords.network.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class TokenCache {

    public static final String PREF = "token_pref";
    public static final String TOKEN_KEY = "token_key";
    private static final String TAG = "TokenCacher";
    /**
     * DEBUG is false, so log does nothing; the read path would only report whether a token exists,
     * never its value.
     */
    private static boolean DEBUG = false;

    private static void log(Object o) {
        if (DEBUG) {
            Log.i(TAG, o.toString());
        }
    }

    public static void saveToken(Context ctx, String token) {
        SharedPreferences sharedpreferences = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        log("Saving token.");

        editor.putString(TOKEN_KEY, token);
        // commit() writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }

    public static String getLoggedInToken(Context ctx) {
        SharedPreferences sharedpreferences = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // Null when no token was saved or after removeToken.
        String token = sharedpreferences.getString(TOKEN_KEY, null);

        log("Loading token: " + (token == null ? "@null" : "<hidden>"));
        return token;
    }

    public static void removeToken(Context ctx) {
        SharedPreferences sharedpreferences = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        log("Removing token.");
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Putting null removes the key, so later reads return null.
        editor.putString(TOKEN_KEY, null);
        editor.commit();
    }
}
