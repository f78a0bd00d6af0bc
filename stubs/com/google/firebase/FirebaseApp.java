/*
 * Stand-in for Firebase's FirebaseApp (Google Play services, which no machine here has): it only
 * keeps the application context, where the FirebaseMessaging stand-in keeps its token.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static Context s_context;

    public static void initializeApp(Context context) {
        s_context = context.getApplicationContext();
    }

    public static Context getContext() {
        return s_context;
    }
}
