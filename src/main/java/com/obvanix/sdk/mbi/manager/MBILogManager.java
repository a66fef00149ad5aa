/*
 * Uploads analytics logs. Each print method checks the context, asks LogUtils for the text of one
 * log kind and passes it with a type tag to sendHttpLog. sendHttpLog posts the app key, type and
 * log text through HttpRequest and only writes the outcome to the debug log. init must run first,
 * because it fills the entity references and creates the one-thread scheduler that the delayed
 * adhttp upload uses. mAccount supplies the player fields for the account-based logs.
 */
package com.obvanix.sdk.mbi.manager;

import android.content.Context;
import android.text.TextUtils;

import com.obvanix.sdk.mbi.callback.ResponseListener;
import com.obvanix.sdk.mbi.constant.MBIConstant;
import com.obvanix.sdk.mbi.entity.MBIAccount;
import com.obvanix.sdk.mbi.entity.MBICharge;
import com.obvanix.sdk.mbi.entity.MBIDuration;
import com.obvanix.sdk.mbi.entity.MBIItem;
import com.obvanix.sdk.mbi.entity.MBIRole;
import com.obvanix.sdk.mbi.log.MBILog;
import com.obvanix.sdk.mbi.network.HttpRequest;
import com.obvanix.sdk.mbi.network.Parameter;
import com.obvanix.sdk.mbi.util.LogUtils;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.mbi.util.SPUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MBILogManager {

    private static MBILog log = MBILog.getInstance();

    /**
     * Created by init and null until then, so printAdhttpValiduerlog called before init fails at
     * schedule with a NullPointerException.
     */
    private static ScheduledExecutorService poolsch = null;

    /**
     * Read at send time by the account-based builders, so whatever the game has set on the
     * MBIAccount singleton at that moment is what goes out.
     */
    public static MBIAccount mAccount;

    public static final String GAMEVENT_TYPE = "gameevent";

    @Deprecated
    public static MBICharge mCharge;
    @Deprecated
    public static MBIDuration mDuration;
    @Deprecated
    public static MBIItem mItem;
    @Deprecated
    public static MBIRole mRole;

    public static boolean isInit = false;

    public static void onDestroy() {
    }

    /**
     * init
     */
    public static void init() {
        // mAccount is filled only when it is still null, so an account assigned before init is
        // kept. The four deprecated references are reassigned on every call.
        if (mAccount == null) {
            mAccount = MBIAccount.getInstance();
        }

        mCharge = MBICharge.getInstance();
        mDuration = MBIDuration.getInstance();
        mItem = MBIItem.getInstance();
        mRole = MBIRole.getInstance();

        // Created once; repeated init calls reuse the existing one-thread pool instead of starting
        // more threads.
        if (poolsch == null) {
            poolsch = Executors.newScheduledThreadPool(1);
        }
        log.d("MBILogManager init finish");
    }

    private static boolean check(final Context context) {
        if (context == null) {
            log.e("printLog context is null");
            return false;
        }
        return true;
    }

    public static void printActiveLog(final Context context) {
        if (check(context)) {
            MBILogManager.sendHttpLog(context, "active", LogUtils.getActiveContent(context));
        }
    }

    public static void printStartLog(final Context context) {
        if (check(context)) {
            MBILogManager.sendHttpLog(context, "start", LogUtils.getStartContent(context));
        }
    }

    /**
     * httpeval
     */
    public static void printAdhttpValiduerlog(final Context context) {
        MBILog.getInstance().d("Validuerlog");
        if (check(context)) {
            // The task is a Thread object but is used only as a Runnable: the scheduler calls its
            // run() on the pool thread, and the Thread itself is never started.
            Runnable run = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Exceptions from building or sending are caught and logged here, because an
                    // exception leaving a scheduled task would only be stored in the returned
                    // future, which is discarded.
                    try {
                        MBILog.getInstance().d("Validuerlog start");
                        String validuser = LogUtils.getValiduser(context);
                        MBILogManager.sendHttpLog(context, "adhttp", validuser);
                    } catch (Exception e) {
                        log.e(e);
                    }
                }
            });
            // Runs once, five minutes after the call; each call schedules its own task, so two
            // calls upload two adhttp logs.
            poolsch.schedule(run, 5L, TimeUnit.MINUTES);
        }
    }

    /**
     * evalhttp
     *
     * @param context
     * @param adActivityType activate_android、install_activate_android、start_activate_android
     */
    public static void printAdHttpAtcivelog(final Context context, final String adActivityType) {
        if (check(context)) {
            // adActivityType is passed unchanged to LogUtils; the doc comment lists its expected
            // values.
            sendHttpLog(context, "adhttp", LogUtils.getAdActiveContent(context, adActivityType));
        }
    }

    public static void printAdHttpCPSAtcivelog(final Context context) {
        if (check(context)) {
            // The CPS log is sent only when common.properties has a non-empty pd_cps_id; a missing
            // or empty value skips it without any log line.
            String pd_cps_id = PropertiesUtil.getString(context, "common.properties", "pd_cps_id");
            if (!TextUtils.isEmpty(pd_cps_id)) {
                sendHttpLog(context, "adhttp", LogUtils.getAdCPSContent(context));
            }
        }
    }

    public static void sendHttpGameEvent(final Context context, final String eventID, final String content) {
        // eventID is not sent on its own; only content goes out, under the gameevent type.
        sendHttpLog(context, GAMEVENT_TYPE, content);
    }

    /**
     * Nothing is returned to the caller. The listener only writes success or the error message to
     * the debug log, so a failed upload is not retried here. The app key is read again from
     * common.properties on every call.
     */
    public static void sendHttpLog(final Context context, final String logType, final String sendLog) {
        log.d("sendHttpLog Logtype:[" + logType + "],log:[" + sendLog + "]");

        String mbiAppKey = PropertiesUtil.getString(context, "common.properties", "app_key");

        HttpRequest.getInstance(context)
                .setHeaders(new Parameter()
                        .add("Charset", "UTF-8")
                        .add("connection", "keep-alive"))
                .postRequest(MBIConstant.TARGETURL.getHttpUploadDomain(), new Parameter()
                                .add("appkey", mbiAppKey)
                                .add("type", logType)
                                .add("log", sendLog)
                        , new ResponseListener() {

                            @Override
                            public void onResponse(Object result, Exception error) {

                                if (error == null) {
                                    log.d("printgamevent request success");
                                } else {
                                    log.d("sendHttpLog request failure;error:" + error.getMessage());
                                }
                            }
                        });
    }

    public static void printSDKStartLog(final Context context) {
        if (check(context)) {
            sendHttpLog(context, "sdkstart", LogUtils.getSDKStartContent(context));
        }
    }

    public static void printOnlineLog(final Context context) {
        if (check(context)) {
            sendHttpLog(context, "online", LogUtils.getOnlineContent(context, mAccount));
        }
    }

    public static void printLoginLog(final Context context) {
        if (check(context)) {
            sendHttpLog(context, "login", LogUtils.getLoginContent(context, mAccount));
        }
    }

    public static void printGabrielLog(final Context context) {
        if (check(context)) {
            sendHttpLog(context, "gabriel", LogUtils.getGabrielContent(context, mAccount));
        }
    }

    public static void printRegisterLog(final Context context) {
        if (check(context)) {
            String firstLine = LogUtils.getRegisterFirstLine();
            String secondLine = LogUtils.getRegisterContent(context, mAccount);
            // A register log is two posts under the same type, first the header line and then the
            // account content, each sent as its own request.
            MBILogManager.sendHttpLog(context, "register", firstLine);
            MBILogManager.sendHttpLog(context, "register", secondLine);
        }
    }

    public static void printRegisterButLog(final Context context) {
        if (check(context)) {
            String firstLine = LogUtils.getRegisterButFirstLine();
            String secondLine = LogUtils.getRegisterButContent(context);
            MBILogManager.sendHttpLog(context, "registerbut", firstLine);
            MBILogManager.sendHttpLog(context, "registerbut", secondLine);
        }
    }

    public static void printLoginButLog(final Context context) {
        if (check(context)) {
            String firstLine = LogUtils.getLoginButFirstLine();
            String secondLine = LogUtils.getLoginButContent(context);
            MBILogManager.sendHttpLog(context, "loginbut", firstLine);
            MBILogManager.sendHttpLog(context, "loginbut", secondLine);
        }
    }

    public static void printRechargeButLog(final Context context) {
        if (check(context)) {
            String firstLine = LogUtils.getRechargeButFirstLine();
            String secondLine = LogUtils.getRechargeButContent(context, mAccount);
            MBILogManager.sendHttpLog(context, "rechargebut", firstLine);
            MBILogManager.sendHttpLog(context, "rechargebut", secondLine);
        }
    }

    /**
     * A null remark becomes "" before the text is built, so LogUtils never gets null. The count
     * argument to getGameEventContent is always an empty string here.
     */
    public static void printGameEventLog(final Context context, final String eventID, String remark) {

        if (remark == null) {
            remark = "";
        }

        if (check(context)) {
            String content = LogUtils.getGameEventContent(context, "", eventID, remark);
            sendHttpGameEvent(context, eventID, content);
        }
    }

    public static String getOpreatorValueformSp(){

        String op = "";

        try {
            // Reads the stored value through SPUtils with the context saved by MBIServiceManager.
            // Any exception is printed and the empty default is returned instead.
            op = SPUtils.getOpSP(MBIServiceManager.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return op;
    }


    /**
     * Kept so old callers still compile; it only writes a debug line and sends nothing, like the
     * other deprecated print methods below.
     */
    @Deprecated
    public static void printUpgradeLog(Context context) {
        log.d("printUpgradeLog is Deprecated");
    }

    @Deprecated
    public static void printRechargeLog(Context context) {
        log.d("printRechargeLog is Deprecated");
    }

    @Deprecated
    public static void printItemBuyLog(Context context) {
        log.d("printItemBuyLog is Deprecated");
    }

    @Deprecated
    public static void printItemUseLog(Context context) {
        log.d("printItemUseLog is Deprecated");
    }

    @Deprecated
    public static void printDurationLog(Context context) {
        log.d("printDurationLog is Deprecated");
    }

    /**
     * Handles a null remark the same way as printGameEventLog, but builds the text with
     * getAdEventContent and sends it under the adevent type.
     */
    public static void printAdEventLog(final Context context, final String eventID, String remark) {
        if (remark == null) {
            remark = "";
        }

        if (check(context)) {
            String content = LogUtils.getAdEventContent(context, eventID, remark);
            sendHttpAdEvent(context, eventID, content);
        }
    }

    public static void sendHttpAdEvent(final Context context, final String eventID, final String content) {
        sendHttpLog(context, "adevent", content);
    }
}
