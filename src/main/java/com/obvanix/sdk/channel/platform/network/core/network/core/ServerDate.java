/*
 * Keeps a single offset between server time and device time. syncServerDate updates it from an
 * HTTP Date response header, and initialize resets it to zero.
 */
package com.obvanix.sdk.channel.platform.network.core.network.core;

import com.android.volley.Request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 服务器时间：记录服务器时间与本地时间的差值
 */
public class ServerDate {

    private static final ServerDate serverDate = new ServerDate();
    private long offset;

    public static ServerDate getInstance() {
        return serverDate;
    }

    private ServerDate() {
    }

    public void initialize() {
        offset = 0;
    }

    /**
     * 根据返回头 Date 同步服务器时间
     */
    public synchronized void syncServerDate(Request request, String httpDate) {
        try {
            // The pattern follows the HTTP Date header layout; Locale.US keeps day and month names
            // in English whatever the device language.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = format.parse(httpDate);
            // Positive when the server clock is ahead, e.g. a server 10,000 ms ahead gives offset
            // 10000.
            offset = date.getTime() - System.currentTimeMillis();
        } catch (Exception e) {
            // A null or unparsable header leaves the previous offset untouched.
            e.printStackTrace();
        }
    }
}
