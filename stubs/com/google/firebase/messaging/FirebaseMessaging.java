/*
 * Stand-in for Firebase Messaging: the real client takes its token from Google Play services,
 * which no machine here has. This one makes a random token per install, keeps it (in its own
 * preferences) until deleteToken, and makes a new one after.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging s_instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return s_instance;
    }

    private SharedPreferences getPreferences() {
        return FirebaseApp.getContext().getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
    }

    public Task<String> getToken() {
        String strToken = getPreferences().getString("token", null);
        if (strToken == null) {
            strToken = UUID.randomUUID().toString();
            getPreferences().edit().putString("token", strToken).apply();
        }
        return new Task<>(strToken);
    }

    public Task<Void> deleteToken() {
        getPreferences().edit().remove("token").apply();
        return new Task<>(null);
    }
}
