/*
 * Turns an alarm into one line of text and posts it as a high-importance notification on the alarm
 * channel. The alarm dialog shows the same text. Each notification takes the next id from a static
 * counter, so a new alarm adds a notification instead of replacing the last one.
 */
package com.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.MaApplication;
import com.mistralsecuity.R;

/**
 * Posts the push messages as notifications, each under its own id.
 */
public class PushUtil {
    private static final String CHANNEL_ID = "alarm";
    private static int m_nNotifyId = 0;

    public static void notifyAlarmMessage(int nZone, String strZoneName, String strCid, String strTime) {
        String strText = getAlarmText(nZone, strZoneName, strCid, strTime);
        notifyMessage(MaApplication.getContext().getString(R.string.alarm), strText, strText);
    }

    /**
     * The alarm's time, zone ("name(zone)", or the zone alone without a name) and CID, as the
     * notification and the alarm dialog show them.
     */
    public static String getAlarmText(int nZone, String strZoneName, String strCid, String strTime) {
        // Zone 5 named Door gives "Door(5)". An empty or null name gives just "5".
        String strZone = TextUtils.isEmpty(strZoneName) ? String.valueOf(nZone) : strZoneName + "(" + nZone + ")";
        return MaApplication.getContext().getString(R.string.alarm_detail, strTime, strZone, strCid);
    }

    public static void notifyMessage(String strTitle, String strBody, String strContent) {
        Context context = MaApplication.getContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android 8.0 a notification needs a channel. Creating a channel again with the same
        // id does not make a second one, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.alarm), NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(strTitle)
                .setTicker(strBody)
                .setContentText(strContent)
                .setAutoCancel(true);
        // The pre-increment makes the first id 1. The counter lives in the process, so after a
        // restart the ids start again at 1.
        nm.notify(++m_nNotifyId, builder.build());
    }
}
