/*
 * Stand-in for the native link to the alarm panel (a device): one panel session, its handle (0
 * while there is none), its running state, and the status and push token it was handed, logged.
 */
package com.ndk.manage;

import com.tech.util.LogUtil;
import com.util.SharedPreferencesUtil;

public class CtrlManage {
    private static final CtrlManage s_singleton = new CtrlManage();
    private long m_nManage = 0;
    private boolean m_bIsRunning = false;
    private int m_nDevStatus = -1;
    private String m_strToken;

    public static CtrlManage getSingleton() {
        return s_singleton;
    }

    /**
     * Opens a panel session, as the app's device screens would; here only tests call it.
     */
    public void startRun(long nManage) {
        m_nManage = nManage;
        m_bIsRunning = true;
    }

    public long getManage() {
        return m_nManage;
    }

    public boolean isRunning() {
        return m_bIsRunning;
    }

    public void stopRun() {
        m_bIsRunning = false;
    }

    void destroy() {
        m_nManage = 0;
        m_bIsRunning = false;
        m_nDevStatus = -1;
        m_strToken = null;
    }

    public void syncToken() {
        m_strToken = SharedPreferencesUtil.getPushToken();
        LogUtil.d("CtrlManage syncToken " + m_strToken);
    }

    public String getToken() {
        return m_strToken;
    }

    public void setDevStatus(int nStatus) {
        m_nDevStatus = nStatus;
        LogUtil.d("CtrlManage setDevStatus " + nStatus);
    }

    public int getDevStatus() {
        return m_nDevStatus;
    }
}
