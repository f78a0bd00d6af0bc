package com.server;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

/**
 * Starts a service again and again through AlarmManager.
 */
public class PollingUtils {

    /**
     * Starts the service of the intent every nSeconds seconds, the first time nSeconds from now.
     */
    public static void startPollingService(Context context, Intent intent, int nSeconds, Class<?> cls) {
        intent.setClass(context, cls);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + nSeconds * 1000L, nSeconds * 1000L, getPendingIntent(context, intent));
    }

    /**
     * Cancels the polling of the service; an empty action matches an intent started without one.
     */
    public static void stopPollingService(Context context, Class<?> cls, String strAction) {
        Intent intent = new Intent(context, cls);
        if (!TextUtils.isEmpty(strAction)) {
            intent.setAction(strAction);
        }
        PendingIntent pendingIntent = getPendingIntent(context, intent);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        pendingIntent.cancel();
    }

    // Start and stop must build the same PendingIntent, or the cancel misses the alarm.
    private static PendingIntent getPendingIntent(Context context, Intent intent) {
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
