/*
 * Turns game and SDK callbacks into ad-attribution events sent through
 * MBILogManager.printAdEventLog, using one singleton whose event lists are static. init must run
 * first: it reads channel parameters into the level, retention-day, online-minute, gift-item and
 * VIP-threshold lists, then schedules the online timers. The login callback stores the first-login
 * time, which gameStarted turns into a retention day count. Purchases reach uploadPayPoint either
 * from the SDK pay callback or from the game's own events, and ad_usegamepayback_flag chooses
 * which. Once-only events (registration, first purchase, each retention day, each VIP level) are
 * skipped once their key exists in PlatformPropertySP.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.interfaces.thirdPlugin.AnalysisAccessible;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONObject;

/**
 * ADEVENT 产调工具类
 */
public class AdeventUtils implements ThirdPluginlAccessible, AnalysisAccessible {
    private static final AdeventUtils ourInstance = new AdeventUtils();
    //升级打点事件
    private static ArrayList<String> mAdEventLevelList = new ArrayList<String>();
    //多日留存打点事件
    private static ArrayList<String> mAdEventRemainList = new ArrayList<String>();
    //在线打点事件
    private static ArrayList<String> mAdEventOnLineList = new ArrayList<String>();
    /**
     * Raw entries of ad_items_list, compared as whole strings against "gift_" plus the item id in
     * the purchasev2 branch, so each configured entry must carry the "gift_" prefix itself.
     */
    private static ArrayList<String> mAdEventGoodsItemList = new ArrayList<String>();
    /**
     * Cumulative spend thresholds from ad_viplevel_list; sorted in place before each check, so the
     * 1-based position after sorting becomes the VIP level number.
     */
    private static ArrayList<Float> mAdEventVipLevelList = new ArrayList<Float>();
    //支付打点事件
    public static final int ANALYSIS_PAYCALLBACK_CODE = 0;
    //登陆打点事件
    public static final int ANALYSIS_LOGINCALLBACK_CODE = 1;
    /**
     * Written once by the login callback with the first-login epoch millis; checkForRemain reads
     * it as the start of the retention count.
     */
    public static final String ADEVENT_FIRSTLOGINTIMEKEY = "adevent_first_login_timekey";
    //礼包事件
    public static final int ANALYSIS_GIFTCALLBACK_CODE = 2;
    /**
     * Event name is this prefix plus the 1-based threshold position, e.g. "viplevel_2".
     */
    public static final String ADEVENT_VIPLEVEL_PREX = "viplevel_";
    /**
     * Prepended to the full event name to form the dedup key, so level 2 is stored as
     * "adevent_sp_viplevel_viplevel_2".
     */
    public static final String ADEVENT_VIPLEVEL_SP_PREX = "adevent_sp_viplevel_";
    private String mViplevelListFormString;
    private String mAdItemsListformString;
    /**
     * Used both as an event name and as the preference key holding the first purchase timestamp;
     * its presence marks that the first purchase was already reported.
     */
    public static final String ADEVENT_FIRST_PURCHASE = "first_purchase";
    /**
     * Holds the number of purchases reported so far; it is written only from the second purchase
     * on.
     */
    public static final String ADEVENT_PURCHASE_COUNt = "adevent_purchase_count";
    public static final String ADEVENT_GIFT_ID_NAME = "google_preorder";
    /**
     * Running float total of purchasev2 prices, used for the VIP threshold comparison.
     */
    public static final String ADEVENT_PURCHASE_TOTALAMOUT = "adevent_purchase_totalamout";
    //是否使用game 打点
    private static String useGamePayBackFlag = "0";


    public static AdeventUtils getInstance() {
        return ourInstance;
    }

    private AdeventUtils() {
    }

    /**
     * Parses the channel configuration into the static lists and starts the online timers. Only
     * the level list is reset here; the other lists keep whatever an earlier call added. An empty
     * ad_eventpoint returns before the timers are started, leaving the retention and online lists
     * as they were.
     */
    @Override
    public void init(Activity activity, PlatformConfig config) {
        PlatformLog.d("adevent init start->()");
        mViplevelListFormString = PlatformConfig.getChannelParam("ad_viplevel_list");
        mAdItemsListformString = PlatformConfig.getChannelParam("ad_items_list");

        try {
            PlatformLog.d("mViplevelListFormString is :" + mViplevelListFormString);
            PlatformLog.d("mAdItemsListformString is :" + mAdItemsListformString);
            // A value that fails Float.parseFloat stops the loop, so only the thresholds before it
            // are kept and the items list below is skipped.
            if (!TextUtils.isEmpty(mViplevelListFormString)) {
                String[] templist = mViplevelListFormString.split(",");
                for (String s : templist) {
                    Float f_ = Float.parseFloat(s);
                    mAdEventVipLevelList.add(f_);
                }
            }
            if (!TextUtils.isEmpty(mAdItemsListformString)) {
                String[] mAdItemsStringsArray = mAdItemsListformString.split(",");
                mAdEventGoodsItemList.addAll(Arrays.asList(mAdItemsStringsArray));
            }
        } catch (Exception e) {
            PlatformLog.e("解析ad 事件错误");
            PlatformLog.e(e);
        }


        mAdEventLevelList.clear();
        // "1" means the game reports purchases itself through onPrintAdGameEvent; any other value,
        // including a missing parameter, lets the SDK pay callback report them.
        useGamePayBackFlag = PlatformConfig.getChannelParam("ad_usegamepayback_flag");
        if (TextUtils.isEmpty(useGamePayBackFlag)) {
            useGamePayBackFlag = "0";
        }
        String tempPdEvent = PlatformConfig.getChannelParam("ad_eventpoint");
        if (TextUtils.isEmpty(tempPdEvent)) {
            PlatformLog.d("adevent 打点信息没有配置");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(tempPdEvent);

            // A missing key or "unlimit" in any case leaves the list empty, which doSetExtData
            // treats as "log every level".
            String levelList = jsonObject.optString("level", "unlimit");
            if (!levelList.equalsIgnoreCase("unlimit")) {
                String[] templist = levelList.split(",");
                for (String s : templist) {
                    mAdEventLevelList.add(s.trim());
                }
            }

            // optString returns "" for a missing key, which selects the default days 2, 3, 7, 14
            // and 30.
            String remainlist = jsonObject.optString("remain");
            String[] remainArray = remainlist.split(",");
            if (TextUtils.isEmpty(remainlist)) {
                mAdEventRemainList.add("2");
                mAdEventRemainList.add("3");
                mAdEventRemainList.add("7");
                mAdEventRemainList.add("14");
                mAdEventRemainList.add("30");
            } else {
                // The first value is the step and the second the last day, counting from day 2:
                // "1,7" gives 2 through 7, and "5,30" gives 2, 7, 12, 17, 22, 27. A single value
                // throws on index 1, and the catch then also skips the online parsing.
                int remain_min = Integer.parseInt(remainArray[0]);
                int remain_max = Integer.parseInt(remainArray[1]);
                if (remain_max < remain_min) {
                    mAdEventRemainList.add("2");
                    mAdEventRemainList.add("3");
                    mAdEventRemainList.add("7");
                    mAdEventRemainList.add("14");
                    mAdEventRemainList.add("30");
                } else {
                    for (int i = 2; i <= remain_max; i += remain_min) {
                        mAdEventRemainList.add(String.valueOf(i));
                    }
                }

            }
            PlatformLog.d("adevent remain list :" + mAdEventRemainList.toString());

            String onlineList = jsonObject.optString("online");
            String[] onlineArry = onlineList.split(",");
            if (TextUtils.isEmpty(onlineList)) {
                mAdEventOnLineList.add("5");
                mAdEventOnLineList.add("180");
            } else {
                // Values are minutes: "5,30" gives 5, 10, 15, 20, 25, 30. Fewer than two values,
                // or a max below the min, gives the defaults 5 and 180.
                if (onlineArry.length >= 2) {
                    int min = Integer.parseInt(onlineArry[0]);
                    int max = Integer.parseInt(onlineArry[1]);
                    if (max < min) {
                        mAdEventOnLineList.add("5");
                        mAdEventOnLineList.add("180");
                    } else {
                        for (int i = min; i <= max; i += min) {
                            mAdEventOnLineList.add(String.valueOf(i));
                        }
                    }

                } else {
                    mAdEventOnLineList.add("5");
                    mAdEventOnLineList.add("180");
                }
            }
            PlatformLog.d("fb online list :" + mAdEventOnLineList.toString());

        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.e("adevent 打点信息解析出错");

        }
        //起一次时间检查
        startOnlineLoginTimer(activity);
        PlatformLog.d("adevent init end->()");

    }

    /**
     * Posts one delayed task per online minute value onto the main looper, measured from this
     * call. Each task fires once and logs "online_minute_N" only if the app is in the foreground
     * at that moment, so a minute spent in the background is not reported later.
     */
    private void startOnlineLoginTimer(final Activity activity) {
        PlatformLog.d("start adEvent Online check");
        Handler checkOnlineHandler = new Handler(Looper.getMainLooper());
        if (mAdEventOnLineList.size() == 0) {
            PlatformLog.d("Online list is empty ");
        } else {
            for (final String onLIne : mAdEventOnLineList) {
                PlatformLog.d("add adevent Online event :" + onLIne);
                // Minutes converted to milliseconds, e.g. "180" becomes 10,800,000 ms.
                Long delaytime = Long.parseLong(onLIne.trim()) * 60 * 1000L;
                checkOnlineHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (SystemUtils.isAppOnForeground(activity)) {
                            MBILogManager.printAdEventLog(MBIServiceManager.getContext(), "online_minute_" + onLIne, null);
                        }
                    }
                }, delaytime);
            }
        }


    }

    @Override
    public void login(Activity activity, boolean auto) {

    }

    /**
     * Logs "startgame" on every game start, then checks whether today is a configured retention
     * day.
     */
    @Override
    public void gameStarted(Activity activity, ChannelGameInfo gameInfo) {
        PlatformLog.d("adevent gameStarted start->() ");
        MBILogManager.printAdEventLog(MBIServiceManager.getContext(), "startgame", null);
        checkForRemain(activity);
        PlatformLog.d("adevent gameStarted end->() ");

    }


    /**
     * Counts the days since the stored first-login time, with the first-login day counted as day
     * 1. If that count is in the retention list, it logs "remain_N" once per day value, using the
     * "pd_adevent_remain_N" key as the marker.
     */
    private void checkForRemain(Activity activity) {

        Long firstlogintime = (Long) PlatformPropertySP.GetValueFormSP(activity, ADEVENT_FIRSTLOGINTIMEKEY, 0l);
        String pdKey = "";
        if (mAdEventRemainList.size() == 0) {
            PlatformLog.d("adevent remain list is empty ");
            return;
        } else {
            try {
                Calendar today = Calendar.getInstance();
                Calendar lastLogin = Calendar.getInstance();
                lastLogin.setTimeInMillis(firstlogintime);

                // Returns when the stored instant is not before now, e.g. a first-login time later
                // than the current clock, so no zero or negative day is computed.
                if (!today.after(lastLogin)) {
                    return;
                }
                //取天数的差值，首次登陆当天记为第1天
                int diffDays = today.get(Calendar.DAY_OF_YEAR) - lastLogin.get(Calendar.DAY_OF_YEAR) + 1;
                //跨年时补上中间各年的天数
                Calendar yearCursor = (Calendar) lastLogin.clone();
                // Adds the length of every year from the first-login year up to the current one.
                // Example: first login on day 364 of a 365-day year and today on day 2 of the
                // next: 2 - 364 + 1 = -361, plus 365 gives 4.
                while (yearCursor.get(Calendar.YEAR) < today.get(Calendar.YEAR)) {
                    diffDays += yearCursor.getActualMaximum(Calendar.DAY_OF_YEAR);
                    yearCursor.add(Calendar.YEAR, 1);
                }
                pdKey = "remain_" + diffDays;

                if (mAdEventRemainList.contains(diffDays + "")) {
                    // The marker is written only after the event is logged, so each retention day
                    // is sent at most once per stored preferences.
                    if (!PlatformPropertySP.HasKeyFormSP(activity, "pd_adevent_" + pdKey)) {
                        MBILogManager.printAdEventLog(MBIServiceManager.getContext(), pdKey, null);
                        PlatformLog.d("set adevent :" + pdKey + " successed");
                        PlatformPropertySP.SetValueFormSP(activity, "pd_adevent_" + pdKey, "1");
                    } else {
                        PlatformLog.d("adevent " + pdKey + " already upload");
                    }


                } else {
                    PlatformLog.d("adevent " + pdKey + " not contain");
                }
            } catch (Exception e) {
                PlatformLog.e("adevent check remain error!");
                PlatformLog.e(e.toString());
            }


        }

    }

    @Override
    public void zdcCenter(Activity activity) {

    }

    @Override
    public void userCenter(Activity activity) {

    }

    @Override
    public void serviceCenter(Activity activity) {

    }

    @Override
    public void floatWindow(Activity activity, boolean isCreate, int x, int y) {

    }

    @Override
    public void exit(Activity activity) {

    }

    @Override
    public boolean payHistory(Activity activity) {

        return false;
    }

    /**
     * Logs "create_order" with price times quantity rounded half-up to two decimals. Example:
     * price 0.99 and quantity 3 gives the double 2.9699999999999998, which becomes "2.97". If the
     * quantity is not a long, the amount stays "" and the event is still logged.
     */
    @Override
    public void pay(Activity activity, String orderID, GoodsItem goodsItem) {
        PlatformLog.d("adevent pay start->()");
        String payAmout = "";
        try {
            Long productionCount = Long.parseLong(goodsItem.getGoodsNumber());
            double amout = goodsItem.getGoodsPrice() * productionCount;
            BigDecimal b1 = new BigDecimal(amout);
            payAmout = b1.setScale(2, BigDecimal.ROUND_HALF_UP).toString();

        } catch (Exception e) {
        }
        //打点 创建订单
        MBILogManager.printAdEventLog(MBIServiceManager.getContext(), "create_order", payAmout);
        PlatformLog.d("adevent pay end->()");
    }

    /**
     * Only "RoleLevelUp" is handled: RoleLevel is read from the JSON extData and "levelup_<level>"
     * is logged when the level list is empty or contains the trimmed level. Returns "" when the
     * JSON cannot be read and null in every other case.
     */
    @Override
    public String doSetExtData(Activity activity, String extData, String roleType) {
        if (roleType.equals("RoleLevelUp")) {
            try {
                JSONObject jsonObject = new JSONObject(extData);
                String level = jsonObject.getString("RoleLevel");
                level = level.trim();
                PlatformLog.d("find adevent upload level ,do upload");
                //等级列表为空时每个等级都打点
                if (mAdEventLevelList.size() == 0) {
                    MBILogManager.printAdEventLog(MBIServiceManager.getContext(), "levelup_" + level, null);

                } else {
                    if (mAdEventLevelList.contains(level)) {
                        MBILogManager.printAdEventLog(MBIServiceManager.getContext(), "levelup_" + level, null);

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                PlatformLog.d("adevent 解析levelup 数据失败");
                return "";
            }

        }

        return null;
    }


    @Override
    public void logout(Activity activity) {

    }

    @Override
    public void resourceClear(Activity activity) {

    }

    @Override
    public void extCommonAPI(Activity activity, Bundle data) {

    }

    @Override
    public boolean apiAvailable(int apiKey) {
        return false;
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void switchUser(Activity activity) {

    }

    /**
     * Routes game-reported events. "purchase" passes the remark straight through as the amount,
     * "purchasev2" (any case) reads JSON, and every other id is logged as-is with no remark. The
     * purchase upload only happens when ad_usegamepayback_flag is "1", so the SDK callback and the
     * game never both report the same payment.
     */
    @Override
    public void onPrintAdGameEvent(Activity activity, String eventID, String remark) {


        if (eventID.equals("purchase")) {
            if (useGamePayBackFlag.equals("1")) {
                PlatformLog.i("use game adinfo to upload event ，do upload");
                uploadPayPoint(remark);
            } else {
                PlatformLog.i(" don't use game adinfo to upload event ，do upload");
            }

        } else if (eventID.toLowerCase().equals("purchasev2")) {

            // price is required and itemId is optional. The price string is uploaded before it is
            // parsed as a number, so an unparseable price still produces the purchase events
            // before the catch below.
            try {
                //price 字段不能为空
                JSONObject jsonObject = new JSONObject(remark);
                String amout = jsonObject.getString("price");
                String goodsItems = "";
                if (jsonObject.has("itemId")) {
                    goodsItems = jsonObject.getString("itemId");
                }
                if (useGamePayBackFlag.equals("1")) {
                    PlatformLog.i("use game adinfo to upload event ，do upload");
                    uploadPayPoint(amout);
                } else {
                    PlatformLog.i(" don't use game adinfo to upload event ，do upload");
                }

                // The gift match and the VIP accumulation below both run only when an itemId is
                // present, so a purchasev2 without itemId never adds to the spend total.
                if (!TextUtils.isEmpty(goodsItems)) {
                    PlatformLog.d("find gooditems :" + goodsItems + " need upload");
                    Boolean hasfound = false;
                    String pointname = "gift_" + goodsItems;
                    // A configured entry that appears twice is logged once for each match.
                    for (String keyword : mAdEventGoodsItemList) {
                        if (pointname.equals(keyword)) {
                            PlatformLog.d("items :[" + pointname + "] need upload");
                            MBILogManager.printAdEventLog(MBIServiceManager.getContext(), pointname, null);
                            hasfound = true;
                        }
                    }
                    if (!hasfound) {
                        PlatformLog.d("items :[" + pointname + "] don't upload");
                    }


                    //开始比较vip 等级大小
                    Collections.sort(mAdEventVipLevelList);
                    Float total_amout = 0f;
                    Float currentAmout = 0f;
                    Float needUploadLevel;
                    // Throws NumberFormatException for a non-numeric price, which ends the VIP
                    // step through the catch.
                    currentAmout = new BigDecimal(amout).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    // The total lives in preferences as a Float, so repeated additions carry float
                    // rounding; the first purchase simply stores the current amount.
                    if (PlatformPropertySP.HasKeyFormSP(MBIServiceManager.getContext(), "adevent_purchase_totalamout")) {
                        total_amout = (Float) PlatformPropertySP.GetValueFormSP(MBIServiceManager.getContext(), ADEVENT_PURCHASE_TOTALAMOUT, 0.0f);
                        total_amout = total_amout + currentAmout;
                        PlatformLog.d("total_amout is :" + total_amout);
                        PlatformPropertySP.SetValueFormSP(MBIServiceManager.getContext(), ADEVENT_PURCHASE_TOTALAMOUT, total_amout);


                    } else {
                        total_amout = currentAmout;
                        PlatformPropertySP.SetValueFormSP(MBIServiceManager.getContext(), ADEVENT_PURCHASE_TOTALAMOUT, total_amout);
                    }

                    //得到需要升级的
                    for (int i = 0; i < mAdEventVipLevelList.size(); i++) {
                        // Example: thresholds "100,10,50" sort to 10, 50, 100. With a stored total
                        // of 45 and a price of 9.99, the total becomes 54.99, so viplevel_1 and
                        // viplevel_2 are each logged if not yet marked.
                        needUploadLevel = mAdEventVipLevelList.get(i);
                        String vipfFlag = ADEVENT_VIPLEVEL_PREX + Integer.toString(i + 1);
                        String vipSpFlag = ADEVENT_VIPLEVEL_SP_PREX + vipfFlag;
                        // Every reached threshold is checked, not only the newest, so a single
                        // large purchase can log several levels at once.
                        if (total_amout >= needUploadLevel) {
                            if (!PlatformPropertySP.HasKeyFormSP(MBIServiceManager.getContext(), vipSpFlag)) {
                                //未上传
                                PlatformLog.d("upload viplevel :" + vipfFlag);
                                MBILogManager.printAdEventLog(MBIServiceManager.getContext(), vipfFlag, null);
                                PlatformPropertySP.SetValueFormSP(MBIServiceManager.getContext(), vipSpFlag, "1");
                            } else {
                                PlatformLog.d("viplevel :" + vipfFlag + " already uploaded");
                            }
                        }
                    }

                }
            } catch (Exception e) {
                PlatformLog.e("AD_purchaseV2 协议 ,remark 字段不能为空!");
                PlatformLog.e(e);
            }

        } else {
            MBILogManager.printAdEventLog(MBIServiceManager.getContext(), eventID, null);

        }

    }

    /**
     * Dispatches the SDK analysis callbacks by the ANALYSIS_*_CODE values: login, gift and pay.
     */
    @Override
    public void onCallAnysis(int code, Object data) {
        PlatformLog.d("adevent onCallAnysis start->()");
        switch (code) {
            // Logs "login" every time. On the first login only, it also logs "register" and stores
            // the timestamp that checkForRemain counts from.
            case ANALYSIS_LOGINCALLBACK_CODE:
                PlatformLog.d("adevent onCallAnysis  login type");
                MBILogManager.printAdEventLog(MBIServiceManager.getContext(), "login", null);

                if (!PlatformPropertySP.HasKeyFormSP(MBIServiceManager.getContext(), ADEVENT_FIRSTLOGINTIMEKEY)) {
                    Long currentTimestamp = System.currentTimeMillis();
                    PlatformLog.d("pd set firstlogin time :" + currentTimestamp);
                    MBILogManager.printAdEventLog(MBIServiceManager.getContext(), "register", null);
                    PlatformPropertySP.SetValueFormSP(MBIServiceManager.getContext(), ADEVENT_FIRSTLOGINTIMEKEY, currentTimestamp);


                }
                break;
            case ANALYSIS_GIFTCALLBACK_CODE:
                PlatformLog.d("adevent onCallAnysis  gift type");
                // Only a String payload is reported, sent as the remark of the google_preorder
                // event.
                if (data instanceof String) {
                    MBILogManager.printAdEventLog(MBIServiceManager.getContext(), ADEVENT_GIFT_ID_NAME, TextUtils.isEmpty(data.toString()) ? "" : data.toString());
                } else {
                    PlatformLog.e("data type is not string :" + data.toString());
                }
                break;
            case ANALYSIS_PAYCALLBACK_CODE:
                // With the flag set to "1" this callback does nothing, because the game's own
                // purchase events carry the amount instead.
                if (useGamePayBackFlag.equals("1")) {
                    PlatformLog.i("use game adinfo to upload event ，do nothing");
                } else {

                    PlatformLog.i("use sdk adinfo to upload event ，upload event");
                    GoodsItem goodsItem;
                    if (data instanceof GoodsItem) {
                        goodsItem = (GoodsItem) data;
                        // The goods number must parse as a long; this path has no catch, so a
                        // failure propagates to the caller.
                        Long productionCount = Long.parseLong(goodsItem.getGoodsNumber());
                        double amout = goodsItem.getGoodsPrice() * productionCount;
                        BigDecimal b1 = new BigDecimal(amout);
                        uploadPayPoint(b1.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                    }
                }
                break;
        }
        PlatformLog.d("adevent onCallAnysis end->()");
    }

    /**
     * Sends the purchase sequence for one payment: first_purchase or the second to fifth purchase
     * event, then "purchase" or "finish_order" depending on the flag, then "giftprice_<amount>".
     * Example: an amount of "4.99" logs "giftprice_4.99". The amount string is used exactly as
     * given, so a raw game remark becomes part of the event name.
     */
    private void uploadPayPoint(String amout) {
        // Defaults to 1 when no count is stored, which covers the second purchase: the first
        // purchase never writes the count.
        Long purchase_count = 1l;
        try {
            if (PlatformPropertySP.HasKeyFormSP(MBIServiceManager.getContext(), ADEVENT_PURCHASE_COUNt)) {
                purchase_count = (Long) PlatformPropertySP.GetValueFormSP(MBIServiceManager.getContext(), ADEVENT_PURCHASE_COUNt, 1l);
            }
        } catch (Exception e) {

            PlatformLog.e(e);

        }


        // The first call only records the timestamp; the count starts on the next call.
        if (!PlatformPropertySP.HasKeyFormSP(MBIServiceManager.getContext(), ADEVENT_FIRST_PURCHASE)) {
            Long currentTimestamp = System.currentTimeMillis();
            PlatformLog.d("pd set finishorder time :" + currentTimestamp);

            MBILogManager.printAdEventLog(MBIServiceManager.getContext(), ADEVENT_FIRST_PURCHASE, amout);
            PlatformPropertySP.SetValueFormSP(MBIServiceManager.getContext(), ADEVENT_FIRST_PURCHASE, currentTimestamp);
        } else {

            // Trace: the second call reads no count, so 1 + 1 = 2 and "second_purchase" is logged;
            // the third call reads 2 and logs "third_purchase". From the sixth call on, no
            // numbered event is sent, but the count keeps growing.
            purchase_count = purchase_count + 1;
            if (purchase_count > 1l && purchase_count <= 5l) {
                String keyword_name = "";
                if (purchase_count == 2l) {
                    keyword_name = "second_purchase";
                } else if (purchase_count == 3l) {
                    keyword_name = "third_purchase";
                } else if (purchase_count == 4l) {
                    keyword_name = "fourth_purchase";
                } else if (purchase_count == 5l) {
                    keyword_name = "fifth_purchase";
                }
                MBILogManager.printAdEventLog(MBIServiceManager.getContext(), keyword_name, amout);

            }

            PlatformPropertySP.SetValueFormSP(MBIServiceManager.getContext(), ADEVENT_PURCHASE_COUNt, purchase_count);


        }

        // Chooses the completion event name by who reported the payment: "purchase" for the game
        // path, "finish_order" for the SDK path.
        if (useGamePayBackFlag.equals("1")) {
            MBILogManager.printAdEventLog(MBIServiceManager.getContext(), "purchase", amout);
        } else {
            MBILogManager.printAdEventLog(MBIServiceManager.getContext(), "finish_order", amout);
        }

        String giftKey = "giftprice_" + amout;
        //打点礼包价格
        MBILogManager.printAdEventLog(MBIServiceManager.getContext(), giftKey, null);

    }


}
