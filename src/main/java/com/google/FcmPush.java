/*
 * Fetches the Firebase Cloud Messaging token and hands it to onNewToken, which logs it, saves it
 * as PUSH_TOKEN and broadcasts ACTION_UPDATE_PUSH. Call init before the other methods, because it
 * initializes FirebaseApp.
 */
package com.google;

import android.content.Context;
import android.content.Intent;

import com.MaApplication;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tech.util.LogUtil;
import com.util.IntentUtil;
import com.util.SharedPreferencesUtil;

/**
 * Push through Firebase Cloud Messaging: the token is saved and announced with ACTION_UPDATE_PUSH.
 */
public class FcmPush {

    public static void init(Context context) {
        FirebaseApp.initializeApp(context);
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(FcmPush::onNewToken);
    }

    public static void refreshNewToken() {
        // A new token is asked for only after the deletion succeeds, so the old token is not
        // handed back.
        FirebaseMessaging.getInstance().deleteToken().addOnSuccessListener(
                v -> FirebaseMessaging.getInstance().getToken().addOnSuccessListener(FcmPush::onNewToken));
    }

    public static void unRegister() {
        FirebaseMessaging.getInstance().deleteToken();
    }

    private static void onNewToken(String strToken) {
        LogUtil.d("Fcm token " + strToken);
        SharedPreferencesUtil.savePushToken(strToken);
        MaApplication.getContext().sendBroadcast(new Intent(IntentUtil.ACTION_UPDATE_PUSH));
    }
}
