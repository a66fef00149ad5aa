/*
 * Reads device network facts for MBI: the SIM operator code, a coarse connection label and a local
 * IPv4 address. Each method catches every exception, logs it through MBILog and returns "".
 * Callers therefore always get a string, but never the reason for a failure.
 */
package com.obvanix.sdk.mbi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.obvanix.sdk.mbi.log.MBILog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetWorkUtils {

    private static MBILog log = MBILog.getInstance();

    /**
     * SIM卡运营商(MCC+MNC), 取不到时为""
     */
    public static String getOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service and a null operator both end up as "".
            String operator = tm == null ? null : tm.getSimOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            log.e(e);
            return "";
        }
    }

    /**
     * 当前网络: WIFI, 2G/3G/4G/5G, 其他类型名; 无网络时为""
     */
    public static String getNetType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network, or one that isn't connected, counts as no network.
            if (info == null || !info.isConnected()) {
                return "";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            // Connections that are neither Wi-Fi nor mobile report the framework's type name
            // unchanged.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return info.getTypeName();
            }
            switch (info.getSubtype()) {
                // An unknown mobile subtype falls back to the type name instead of a generation
                // label.
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return info.getTypeName();
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                default:
                    // Every mobile subtype not listed above maps to "3G". That covers UMTS or
                    // HSPA, and also any subtype this switch doesn't name.
                    return "3G";
            }
        } catch (Exception e) {
            log.e(e);
            return "";
        }
    }

    /**
     * 本机第一个非回环的IPv4地址
     */
    public static String getLocalIpAddress(Context context) {
        try {
            // Interfaces and their addresses are checked in enumeration order, and the first
            // non-loopback IPv4 address wins, so IPv6 and loopback addresses are skipped. A null
            // enumeration makes Collections.list throw, which lands in the catch.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            log.e(e);
        }
        return "";
    }
}
