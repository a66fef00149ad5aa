package com.obvanix.sdk.mbi.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obvanix.sdk.mbi.callback.GoogleIdCallBack;
import com.obvanix.sdk.mbi.log.MBILog;
import com.obvanix.sdk.mbi.util.NetWorkUtils;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.mbi.util.SPUtils;
import com.obvanix.sdk.mbi.util.SystemUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MBIInit {
    private static MBILog log = MBILog.getInstance();

    private static boolean isStart = false;
    private static Timer mMBICallBackTimer = null;
    private static TimerTask mMBICallBackTimerTask = null;

    public static void init(final Context context) {
        if (!isStart) {
            //get deviceID
            String deviceId = SystemUtils.getDeviceId(context);
            log.d("DeviceId:" + deviceId);
            getOpreator(context);

            //get GoogleID CallBack
            SystemUtils.getGoolgeAdvertisingIDWithCallBack(context, new GoogleIdCallBack() {
                public void postGoogleID(String googleId) {
                    if (TextUtils.isEmpty(SPUtils.getActiveSP(context))) {
                        //real-time
                        MBILogManager.printActiveLog(context);

                        //deval
                        MBILogManager.printAdHttpCPSAtcivelog(context);
                        MBILogManager.printAdHttpAtcivelog(context, "activate_android");
                        MBILogManager.printAdHttpAtcivelog(context, "install_activate_android");
                        SPUtils.setActiveSP(context, "succeed");

                        //Event
                        MBILogManager.printAdEventLog(context, "activate", null);
                    }

                    MBILogManager.printAdhttpValiduerlog(context);

                    //real-time
                    MBILogManager.printStartLog(context);

                    MBILogManager.printAdHttpAtcivelog(context, "start_activate_android");

                    //Event
                    CMBILogManager.printEventLog(context, "0", "110001", "");
                }
            });

            isStart = true;

            getMBICallBackTimer();

        }
    }


    /**
     * Builds the operator value (country, Google PC name, operator; prefixed by ecid
     * for channel 1000000002) and stores it once
     *
     * @param context
     */
    private static void getOpreator(final Context context) {
        String channelId = PropertiesUtil.getString(context, "common.properties", "cmbi_channel_id");
        String operator = NetWorkUtils.getOperator(context);
        String ecid = PropertiesUtil.getString(context, "common.properties", "ecid");
        String opreatorValue = "_" + SystemUtils.getSystemCountry() + '\u0002' + SystemUtils.getGooglePCName(context) + '\u0003' + (TextUtils.isEmpty(operator) || operator == null ? "0" : operator);
        if (channelId.equals("1000000002") && !TextUtils.isEmpty(ecid)) {
            opreatorValue = ecid + opreatorValue;
        }
        if(TextUtils.isEmpty(SPUtils.getOpSP(context))) {
            log.d(" bi write opreator init: " + opreatorValue);
            SPUtils.setOpSP(context, opreatorValue);
        }
    }

    /**
     * getCall_back timer
     */
    public static void getMBICallBackTimer() {
        mMBICallBackTimer = new Timer();
        mMBICallBackTimerTask = new TimerTask() {

            @Override
            public void run() {
                try {

                    if (MBIServiceManager.getInstance().getMBICallBack() != null) {

                        new Handler(Looper.getMainLooper())
                                .post(new Runnable() {
                                          @Override
                                          public void run() {
                                              MBIServiceManager.getInstance().getMBICallBack().onFinished();
                                          }
                                      }
                                );
                        mMBICallBackTimer.cancel();
                    }
                } catch (Exception e) {
                    log.e(e);
                }
            }
        };

        mMBICallBackTimer.schedule(mMBICallBackTimerTask, 0, 100);
    }
}
