/*
 * Reads and writes single keys in one private preferences file named by MaApplication, looking the
 * file up again on each call. Keys that were never written get these defaults: alarms on, no auto
 * login, empty token, IP, user and sound path, and port 0.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.MaApplication;

/**
 * The app's settings, kept in the preferences named by MaApplication.getPreferencesName(); the
 * login and settings screens write these keys.
 */
public class SharedPreferencesUtil {

    private static SharedPreferences getPreferences() {
        return MaApplication.getContext().getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
    }

    public static boolean getAlarmSwitch() {
        return getPreferences().getBoolean("ALARM_SWITCH", true);
    }

    public static void savePushToken(String strToken) {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value.
        getPreferences().edit().putString("PUSH_TOKEN", strToken).apply();
    }

    public static String getPushToken() {
        return getPreferences().getString("PUSH_TOKEN", "");
    }

    public static boolean isAutoLogin() {
        return getPreferences().getBoolean("AUTO_LOGIN", false);
    }

    public static String getLoginIp() {
        return getPreferences().getString("LOGIN_IP", "");
    }

    public static int getLoginPort() {
        return getPreferences().getInt("LOGIN_PORT", 0);
    }

    public static String getLoginUserId() {
        return getPreferences().getString("LOGIN_USER_ID", "");
    }

    public static String getAlarmSoundPath() {
        return getPreferences().getString("ALARM_SOUND_PATH", "");
    }
}
