/*
 * Stand-in for the native link to the alarm panel (see CtrlManage): ends the panel session.
 */
package com.ndk.manage;

import android.content.Context;

public class NetProcess {
    public static void destroy(Context context) {
        CtrlManage.getSingleton().destroy();
    }
}
