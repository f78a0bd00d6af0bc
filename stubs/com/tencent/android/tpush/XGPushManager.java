/*
 * Stand-in for Tencent XG push (served by no registry here): there is no XG server to register
 * with, so registerPush always fails; the other members do nothing.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    public static void registerPush(Context context, String strAccount, XGIOperateCallback callback) {
        callback.onFail(null, -1, "no XG push server");
    }

    public static void enableService(Context context, boolean bEnable) {
    }

    public static void unregisterPush(Context context) {
    }
}
