package com.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class StringUtil {

    /**
     * Turns the panel's "yyyyMMddHHmmss" into "yyyy-MM-dd HH:mm:ss"; any other text is returned
     * as it is.
     */
    public static String formatDateTime(String strDateTime) {
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            in.setLenient(false);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(in.parse(strDateTime));
        } catch (Exception e) {
            return strDateTime;
        }
    }
}
