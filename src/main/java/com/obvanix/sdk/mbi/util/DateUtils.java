/*
 * Formats a Date with a new SimpleDateFormat on each call, using the US locale and the default
 * time zone.
 */
package com.obvanix.sdk.mbi.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
