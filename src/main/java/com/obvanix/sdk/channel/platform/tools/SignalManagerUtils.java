/*
 * Tracks current Wi-Fi and mobile signal levels on one shared instance, so callers can ask for the
 * level of whichever network is active. init must run first: it stores the activity and system
 * services and registers a broadcast receiver that refreshes the Wi-Fi level on RSSI and
 * connectivity changes. The mobile level comes only from a phone-state listener started by
 * openListener and stopped by stopListener. getSignalStrength reads the current network type and
 * returns the matching cached level, with -1 meaning no network or a failed read.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;

import java.lang.reflect.Method;

public class SignalManagerUtils {
    private static final SignalManagerUtils ourInstance = new SignalManagerUtils();

    private Activity mActivity;
    private static ChannelAccessible mChannelAccessible;
    /**
     * Passed as the number of levels to calculateSignalLevel, so Wi-Fi levels fall in 0 to 4.
     */
    public static final int mMaxSignalLevel = 5;
    /**
     * Both cached levels start at 0 and are set to -1 when there is no network or a read fails.
     */
    private int mMobileSignalLevel = 0;
    private int mWifiSignalLevel = 0;
    private String netWorkType = null;
    /**
     * Guards openListener and stopListener so repeated calls don't register or remove the listener
     * again.
     */
    private boolean isOpenListener = false;

    private TelephonyManager telephonyManager;
    private WifiManager wifiManager;

    public static SignalManagerUtils getInstance() {
        return ourInstance;
    }

    private SignalManagerUtils() {
    }

    public void init(Activity activity, ChannelAccessible channelAccessible) {
        // On a null argument nothing is stored or registered, and the receiver stays off.
        if (activity == null || channelAccessible == null) {
            PlatformLog.e("SignalManagerUtils init 检查参数没有通过");
            return;
        }
        mActivity = activity;
        mChannelAccessible = channelAccessible;
        telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The Wi-Fi manager is taken from the application context rather than the activity.
        wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        regitsterWifiReceiver();
    }

    public void regitsterWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); //网络状态变化
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION); //wifi信号强度变化
        // Needs mActivity, which only init sets.
        mActivity.registerReceiver(wifiReceiver, filter);
    }

    public void unRegitsterWifiReceiver() {
        if (mActivity != null) {
            // Only valid after the receiver was registered on this activity; Android throws when
            // unregistering a receiver that isn't registered.
            mActivity.unregisterReceiver(wifiReceiver);
        }
    }


    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // RSSI changes recompute only the Wi-Fi level from the current connection.
                if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    int rssi = wifiInfo.getRssi();
                    mWifiSignalLevel = WifiManager.calculateSignalLevel(rssi, mMaxSignalLevel);
                } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    // The string from getNetState picks the branch. "mobile" leaves the mobile
                    // level to the phone listener, and "nonenet" sets both levels to -1.
                    String netType = SystemUtils.getNetState(mActivity);
                    switch (netType) {
                        case "wifi":
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            int rssi = wifiInfo.getRssi();
                            mWifiSignalLevel = WifiManager.calculateSignalLevel(rssi, mMaxSignalLevel);
                            break;
                        case "mobile":
                            break;
                        case "nonenet":
                            mWifiSignalLevel = -1;
                            mMobileSignalLevel = -1;
                            break;

                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                // Any failure here is only logged and leaves the cached levels unchanged.
                PlatformLog.e("wifiReceiver error:" + e);
            }
        }
    };

    public void stopListener() {
        if (isOpenListener) {
            if (null != telephonyManager) {
                // LISTEN_NONE removes all events for this listener.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            isOpenListener = false;
        }
    }

    public void openListener() {
        if (!isOpenListener) {
            if (null != telephonyManager) {
                // Listening starts only once init has set telephonyManager.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
            isOpenListener = true;
        }
    }

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        /* 得到信号强度 */
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // SignalStrength.getLevel exists from API 23; older releases look up getLteLevel by
            // reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    mMobileSignalLevel = signalStrength.getLevel();
                } catch (Exception e) {
                    e.printStackTrace();
                    mMobileSignalLevel = -1;
                }
            } else {
                try {
                    Method method = signalStrength.getClass().getMethod("getLteLevel");
                    Object obj = method.invoke(signalStrength);
                    // A non-Integer result leaves the previous level in place, while a missing
                    // method throws and sets -1.
                    if (obj instanceof Integer) {
                        mMobileSignalLevel = ((Integer) obj).intValue();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mMobileSignalLevel = -1;
                }
            }
            super.onSignalStrengthsChanged(signalStrength);
        }
    };

    /**
     * 返回信号强度
     *
     * @param: activity 当前activity
     */
    public int getSignalStrength(Activity activity) {
        // Uses the activity saved by init, and the comparison ignores case. Any other type returns
        // -1. Returned levels are the last cached values, so the mobile level stays 0 until the
        // listener reports.
        netWorkType = SystemUtils.getNetState(mActivity);
        if (netWorkType.equalsIgnoreCase("wifi")) {
            return mWifiSignalLevel;
        } else if (netWorkType.equalsIgnoreCase("mobile")) {
            return mMobileSignalLevel;
        } else {
            return -1;
        }
    }

}
