/*
 * Stand-in for Tencent XG push (served by no registry here): only the member MaApplication calls.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    public static void enableDebug(Context context, boolean bDebug) {
    }
}
