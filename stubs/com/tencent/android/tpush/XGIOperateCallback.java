/*
 * Stand-in for Tencent XG push (served by no registry here): the callback of registerPush.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
