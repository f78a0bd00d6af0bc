/*
 * Action strings for broadcasts the app both sends and receives itself. PushService sends
 * ACTION_PUSH_NAME and FcmPush sends ACTION_UPDATE_PUSH.
 */
package com.util;

/**
 * Actions of the app's own broadcasts.
 */
public class IntentUtil {
    public static final String ACTION_PUSH_NAME = "com.mistralsecuity.ACTION_PUSH";
    public static final String ACTION_UPDATE_PUSH = "com.mistralsecuity.ACTION_UPDATE_PUSH";
    public static final String ACTION_SCREEN = "com.mistralsecuity.ACTION_SCREEN";
    public static final String ACTION_SETTING_PARAM = "com.mistralsecuity.ACTION_SETTING_PARAM";
}
