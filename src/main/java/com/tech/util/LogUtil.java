package com.tech.util;

import android.util.Log;

/**
 * Logging for the whole app under one tag, the prefix that MaApplication sets at start.
 */
public class LogUtil {

    private static String m_strTag = "LogUtil";

    public static void setCustomTagPrefix(String strPrefix) {
        m_strTag = strPrefix;
    }

    public static void d(String strMsg) {
        Log.d(m_strTag, strMsg);
    }

    public static void e(String strMsg) {
        Log.e(m_strTag, strMsg);
    }
}
