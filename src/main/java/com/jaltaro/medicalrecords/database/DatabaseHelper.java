/*
 * Keeps the logged-in user as the single User row stored through SugarRecord, behind one lazily
 * created shared instance.
 */
package com.jaltaro.medicalrecords.database;

import android.content.Context;

import com.jaltaro.medicalrecords.entity.User;

public class DatabaseHelper {

    private static DatabaseHelper mInstance = null;


    public static DatabaseHelper getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new DatabaseHelper();
        }
        return mInstance;
    }

    public void insertLoggedInUser(User user) {
        // Clearing every row first leaves at most one stored user, so readLoggedInUser returns the
        // one just saved.
        User.deleteAll(User.class);
        user.save();
    }

    public User readLoggedInUser() {
        return User.last(User.class);
    }

    public void removeLoggedInUser() {
        User.last(User.class).delete();
    }
}
