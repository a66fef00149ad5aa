/*
 * Reports game analytics events to the AppsFlyer SDK, driven by channel parameters read in init.
 * init starts the SDK, fills static lists of allowed levels, retention days, online minutes, VIP
 * spend thresholds and item ids, then schedules the online-time events. Later callbacks
 * (gameStarted, pay, doSetExtData, onPrintAdGameEvent, onCallAnysis) check those lists and send
 * events through printAppsflyerEvent. Once-only flags and running counters (first login time,
 * first pay, purchase count, spend total, retention and VIP flags) live in shared preferences, so
 * they survive restarts. init must run first, because events are dropped while mActivity is null.
 */
package com.obvanix.sdk.third.plugin.ThirdPluginImpl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.interfaces.thirdPlugin.AnalysisAccessible;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.channel.platform.tools.SystemUtils;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * AppsFlyer 数据分析平台插件
 */
public class appsflyer implements ThirdPluginlAccessible, AnalysisAccessible {
    /**
     * Sent once, at the first login reported through onCallAnysis code 1.
     */
    public static final String AF_FIREST_LOGIN = "AF_REGISTER";
    /**
     * AppsFlyer累计在线时长打点事件前缀，完整的打点名需要在其后加上当前时长（分钟）
     * <p/>
     * 如：AF_ONLINE_MINUTE_15 為線上 15 分鐘
     */
    public static final String AF_ONLINE = "AF_ONLINE_MINUTE_";
    public static final String AF_LOGIN = "AF_LOGIN";
    public static final String AF_PURCHASE = "AF_PURCHASE";
    /**
     * Prefix joined with the role level, e.g. level 10 gives AF_Level_10.
     */
    public static final String AF_LEVEL_UP = "AF_Level_";
    public static final String AF_CREATE_ORDER = "AF_ORDER";
    public static final String AF_REMAIN_7 = "AF_REMAIN_7DAYS";
    public static final String AF_REMAIN_3 = "AF_REMAIN_3DAYS";
    public static final String AF_REMAIN_2 = "AF_REMAIN_2DAYS";
    public static final String AF_REMAIN_14 = "AF_REMAIN_14DAYS";
    public static final String AF_REMAIN_30 = "AF_REMAIN_30DAYS";


    /**
     * Retention event names are AF_REMAIN_PREX + day count + AF_REMAIN_SUBX, so day 7 gives
     * AF_REMAIN_7DAYS.
     */
    public static final String AF_REMAIN_PREX = "AF_REMAIN_";
    //一系列的事件ID
    public static final String AF_REMAIN_SUBX = "DAYS";
    /**
     * Ordinal purchase events chosen in uploadPayPoint; only the first five purchases get one.
     */
    public static final String AF_FIRST_PURCHASE = "AF_FIRSTPAY";
    public static final String AF_SECOND_PURCHASE = "AF_SECONDPURCHASE";
    public static final String AF_THIRD_PURCHASE = "AF_THIRDPURCHASE";
    public static final String AF_FOURTH_PURCHASE = "AF_FOURTHPURCHASE";
    public static final String AF_FIFTH_PURCHASE = "AF_FIFTHPURCHASE";
    /**
     * 用于标记玩家是否第一次注册/登陆的
     */
    public static final String FIRSTLOGINTIMEKEY = "pd_appsflyer_first_time";
    /**
     * Preference key whose presence, not its value, marks that the first purchase has been
     * reported.
     */
    public static final String FIRSTPAYKEY = "pd_appsflyer_first_pay_flag";
    public static final String REMAIN_3 = "pd_appsflyer_remain_3";
    public static final String REMAIN_7 = "pd_appsflyer_remain_7";
    public static final String REMAIN_2 = "pd_appsflyer_remain_2";
    public static final String REMAIN_14 = "pd_appsflyer_remain_14";
    public static final String REMAIN_30 = "pd_appsflyer_remain_30";
    /**
     * Per-day preference key prefix, e.g. pd_appsflyer_remain_7, set to "1" after that retention
     * event is sent so it fires only once.
     */
    public static final String REMAIN_PREX_SP = "pd_appsflyer_remain_";
    private static final Long FIVE_MIN = 5 * 60 * 1000l;
    private static final Long THIRTY_MIN = 30 * 60 * 1000l;
    /**
     * One minute in milliseconds, used to turn configured online minutes into postDelayed delays.
     */
    private static final Long MIN = 60 * 1000L;
    //gameevent-plateformevent map
    private static HashMap<String, String> mAppsflyersGameEventMap = new HashMap<>();

    //level 上传列表
    private static ArrayList<String> mAFLevelList = new ArrayList<>();
    //remain 天数上传列表
    private static ArrayList<String> mAFRemainList = new ArrayList<>();
    //在线时长（分钟）上传列表
    private static ArrayList<String> mAFOnLineList = new ArrayList<>();

    /**
     * Preference key holding the ordinal of the latest counted purchase as a Long; it is first
     * written at the second purchase, with value 2.
     */
    private static final String AF_EVENT_PURCHASE_COUNT_SP = "af_event_purchase_count";

    private static  final String  PREDICTION_PREX = "prediction_";
    private static  final String  REMOTE_PREX = "remote_";
    private static final String   PREDICTION_FALSE_END = "_false"   ;
    private Activity mActivity;
    /**
     * Raw JSON from the af_eventpoint channel parameter, parsed once in init.
     */
    String af_eventpoint;
    /**
     * Currency code attached to every revenue event; empty when not configured.
     */
    String af_currency = "";
    /**
     * "1" routes payment reporting through onPrintAdGameEvent; any other value routes it through
     * onCallAnysis code 0, so each payment takes only one of the two paths.
     */
    private String useGamePayBackFlag;
    /**
     * Preference key for the running Float sum of purchasev2 prices that drives the VIP events.
     */
    private String APPSFLYES_PURCHASE_TOTALAMOUT = "appsflyes_purchase_totalamout";
    /**
     * Matched against "gift_" + itemId, so configured entries only match when they carry that
     * prefix.
     */
    private static ArrayList<String> mAdEventGoodsItemList =new ArrayList<>();
    /**
     * Spend thresholds from ad_viplevel_list; sorted ascending before use, so viplevel_N maps to
     * the Nth smallest threshold.
     */
    private static ArrayList<Float> mAdEventVipLevelList = new ArrayList<>();
    /**
     * Prefix of the preference key that marks a VIP event as sent, e.g.
     * appsflyes_viplevel_viplevel_2.
     */
    private String APPSFLYES_VIPLEVEL_SP_PREX = "appsflyes_viplevel_";
    private String mViplevelListFormString;
    private String mAdItemsListformString;
    private static  final String AF_VIPLEVEL_PREX = "viplevel_";

    @Override
    public void switchUser(Activity activity) {
    }

    @Override public void init(Activity activity, PlatformConfig platformConfig) {
        String appsfly_key = "";

        PlatformLog.d("appsflyer init ->start");
        mActivity = activity;
        appsfly_key = PlatformConfig.getChannelParam("pd_appslfyer_key");
        // Enables SDK debug logging.
        AppsFlyerLib.getInstance().setDebugLog(true);
        // The conversion and attribution callbacks only log; nothing from them is stored or used.
        AppsFlyerConversionListener conversionListener = new
                AppsFlyerConversionListener() {
                    @Override
                    public void onConversionDataSuccess(Map<String, Object> conversionData) {
                        PlatformLog.d("appsflyer onConversionDataSuccess here");
                    }

                    @Override
                    public void onConversionDataFail(String s) {
                        PlatformLog.d("appsflyer onConversionDataFail :" + s);
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> map) {
                        PlatformLog.d("appsflyer onInstallConversionFailure ");
                    }

                    @Override
                    public void onAttributionFailure(String s) {
                        PlatformLog.d("appsflyer onAttributionFailure ");
                    }
                };

        // The SDK is initialised with the configured key and listener, and then start begins
        // tracking for the application.
        AppsFlyerLib.getInstance().init(appsfly_key, conversionListener, activity);
        AppsFlyerLib.getInstance().start(activity.getApplication());
        //游戏侧dsp数据上传开关 0 关闭， 1 代表打开
        useGamePayBackFlag = PlatformConfig.getChannelParam("ad_usegamepayback_flag");
        // A missing flag is treated as "0", so the later equals calls never run on null.
        if(TextUtils.isEmpty(useGamePayBackFlag)){
            useGamePayBackFlag = "0";
        }
        mViplevelListFormString = PlatformConfig.getChannelParam("ad_viplevel_list");
        mAdItemsListformString = PlatformConfig.getChannelParam("ad_items_list");

        try{
            PlatformLog.d("mViplevelListFormString is :" + mViplevelListFormString);
            PlatformLog.d("mAdItemsListformString is :" + mAdItemsListformString);

            // Each comma-separated part must parse as a float. A bad entry throws, which keeps
            // only the earlier thresholds and skips filling the item list below, since both share
            // this try.
            if(!TextUtils.isEmpty(mViplevelListFormString)){
                String[] viplevelStr= mViplevelListFormString.split(",");
                for(String levelInFloat : viplevelStr){
                    Float viplevel =   Float.parseFloat(levelInFloat);
                    mAdEventVipLevelList.add(viplevel);
                }
            }
            if(!TextUtils.isEmpty(mAdItemsListformString)){
                String[] goodsIds = mAdItemsListformString.split(",");
                // Item ids are stored untrimmed, so spaces around commas become part of the id.
                mAdEventGoodsItemList.addAll(Arrays.asList(goodsIds));
            }
        }catch (Exception e){
            PlatformLog.e("解析ad 事件错误");
            PlatformLog.e(e);
        }
        af_eventpoint = PlatformConfig.getChannelParam("af_eventpoint");
        // Only logged. An empty value then makes the parse below throw, so the retention and
        // online lists stay empty, while the empty level list lets every level through.
        if (TextUtils.isEmpty(af_eventpoint)) {
            PlatformLog.d("appsflyer 打点信息没有配置");
        }
        //以下为解析配置出的事件列表
        try {
            // Expected shape: an object with an "event" object plus optional "level", "remain" and
            // "online" strings. A missing "event" throws and skips all the list parsing after it.
            JSONObject rootJson = new JSONObject(af_eventpoint);
            JSONObject eventJson = rootJson.getJSONObject("event");
            Iterator<String> keysIterator = eventJson.keys();
            while (keysIterator.hasNext()) {
                String gameEvent = keysIterator.next();
                String appsflyersEvent = eventJson.getString(gameEvent);
                PlatformLog.d("appsflyers 列表 gameevent:" + gameEvent + "--appsflyersevnet :" + appsflyersEvent);
                mAppsflyersGameEventMap.put(gameEvent, appsflyersEvent);
            }

            /**
             * 解析上传级别
             */

            String jsonLevelStr = rootJson.optString("level", "unlimit");
            // "unlimit", the default when absent, leaves the list empty, which doSetExtData treats
            // as reporting every level; "5,10,20" instead allows only those three levels.
            if (!jsonLevelStr.equalsIgnoreCase("unlimit")) {
                String[] levels = jsonLevelStr.split(",");
                for (String level : levels) {
                    mAFLevelList.add(level.trim());
                }
            }
             /**
             * 解析要上传的 remain玩家在线天数
             */

            String jsonRemainStr = rootJson.optString("remain");
            // Expects "step,max". Fewer than two parts, or a max below the step, falls back to
            // days 2, 3, 7, 14 and 30.
            String[] remains = jsonRemainStr.split(",");
            if (TextUtils.isEmpty(jsonRemainStr) || remains.length < 2) {
                mAFRemainList.add("2");
                mAFRemainList.add("3");
                mAFRemainList.add("7");
                mAFRemainList.add("14");
                mAFRemainList.add("30");
            } else {
                int baseRemain = Integer.parseInt(remains[0]);
                int maxRemain = Integer.parseInt(remains[1]);
                if (maxRemain < baseRemain) {
                    mAFRemainList.add("2");
                    mAFRemainList.add("3");
                    mAFRemainList.add("7");
                    mAFRemainList.add("14");
                    mAFRemainList.add("30");
                } else {
                    // The series starts at day 2, not at the step: "5,30" gives 2, 7, 12, 17, 22,
                    // 27.
                    int curentRemian = 2;
                    while (curentRemian <= maxRemain) {
                        mAFRemainList.add(String.valueOf(curentRemian));
                        curentRemian += baseRemain;
                    }
                }
            }
            PlatformLog.d("af remain list :" + mAFRemainList.toString());

            /**
             * 解析要上传的在线
             */
            String jsonOnLineStr = rootJson.optString("online");
            // The same "step,max" format, in minutes, but this series starts at the step: "30,120"
            // gives 30, 60, 90, 120. Otherwise it falls back to 5 and 180.
            String[] onlines = jsonOnLineStr.split(",");
            if (TextUtils.isEmpty(jsonOnLineStr)) {
                mAFOnLineList.add("5");
                mAFOnLineList.add("180");
            } else {
                if (onlines.length < 2) {
                    mAFOnLineList.add("5");
                    mAFOnLineList.add("180");
                } else {
                    int baseOnline = Integer.parseInt(onlines[0]);
                    int maxOnline = Integer.parseInt(onlines[1]);
                    if (maxOnline < baseOnline) {
                        mAFOnLineList.add("5");
                        mAFOnLineList.add("180");
                    } else {
                        int curentOnline = baseOnline;
                        while (curentOnline <= maxOnline) {
                            mAFOnLineList.add(String.valueOf(curentOnline));
                            curentOnline += baseOnline;
                        }
                    }
                }
            }
            PlatformLog.d("af online list :" + mAFOnLineList.toString());

        } catch (Exception e) {
            // Any parse error lands here, and each list keeps whatever was added before the
            // failure.
            PlatformLog.e("appsflyers 打点信息解析出错");
        }

        //开启计时器，按在线时长列表打点
        startOnlineLoginTimer();

        af_currency = PlatformConfig.getChannelParam("af_currency");
        if (TextUtils.isEmpty(af_currency)) {
            PlatformLog.d("appsflyer 没有配置币种信息");
        }

        PlatformLog.d("appsflyer init ->end");
    }

    /**
     * Posts one main-thread callback per configured minute count, timed from this call in init.
     * Each callback fires once and sends AF_ONLINE_MINUTE_<n> only if the app is in the foreground
     * at that moment, so background time still counts toward the delay.
     */
    private void startOnlineLoginTimer() {
        PlatformLog.d("start Online check");
        Handler mainHandler = new Handler(Looper.getMainLooper());

        if (mAFOnLineList.size() == 0) {
            PlatformLog.d("Online list is empty ");
            return;
        }
        for (final String online : mAFOnLineList) {
            PlatformLog.d("add af Online event :" + online);
            // "5" becomes 5 × 60000 = 300000 ms.
            Long onlineTime = Long.parseLong(online.trim()) * MIN;
            mainHandler.postDelayed(new Runnable() {
                @Override public void run() {
                    if (SystemUtils.isAppOnForeground(mActivity)) {
                        printAppsflyerEvent(AF_ONLINE + online, new HashMap<String, Object>());
                    }
                }
            }, onlineTime);
        }
    }

    /**
     * Sends AF_STARTGAME on every call, then checks whether today is a configured retention day.
     */
    @Override
    public void gameStarted(Activity activity, ChannelGameInfo info) {
        PlatformLog.d("appsflyers gameStarted ->start");
        printAppsflyerEvent("AF_STARTGAME", new HashMap<String, Object>());
        checkForRemain(activity);
        PlatformLog.d("appsflyers gameStarted ->start");
    }

    @Override
    public void serviceCenter(Activity activity) {
    }

    @Override
    public void userCenter(Activity activity) {
    }

    @Override
    public void zdcCenter(Activity activity) {
    }

    @Override
    public void extCommonAPI(Activity activity, Bundle parameter) {
    }

    @Override
    public boolean apiAvailable(int code) {
        return false;
    }


    @Override
    public void login(Activity activity, boolean isShowLoginToast) {
    }

    @Override
    public void logout(Activity activity) {
    }

    @Override
    public void exit(Activity activity) {

    }

    /**
     * Reports order creation with the item price as revenue. The completed payment is reported
     * separately, through uploadPayPoint.
     */
    @Override
    public void pay(Activity activity, String goodsId, GoodsItem goodsItem) {
        Map<String, Object> eventValue;
        PlatformLog.d("appsflyers pay start");
        if (goodsItem != null) {
            double price = goodsItem.getGoodsPrice();
            eventValue = new HashMap<>();
            // The double is rounded half-up to two decimals, so 4.987 is sent as "4.99".
            eventValue.put(AFInAppEventParameterName.REVENUE, new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            eventValue.put(AFInAppEventParameterName.CURRENCY, af_currency);
            eventValue.put(AFInAppEventParameterName.QUANTITY, "1");
            printAppsflyerEvent(appsflyer.AF_CREATE_ORDER, eventValue);
        } else {
            PlatformLog.d("appsflyer goodsItem 的数据不为GoodsItem类型，无法提取数据，不上传");
        }

        PlatformLog.d("firebase pay end");
    }

    /**
     * The JSON payload arrives in showId and the event type in extData; only type RoleLevelUp is
     * handled. Returns an empty string when RoleLevel can't be read from the payload, and null in
     * every other case.
     */
    @Override
    public String doSetExtData(Activity mainActivity, String showId, String extData) {
        String rolelevel = "";
        PlatformLog.d("appsflyers doSetExtData start data:" + showId+"type :" + extData);
        if (extData.equals("RoleLevelUp")) {
           PlatformLog.d("check update for level list");
            try {
                JSONObject extJson = new JSONObject(showId);
                rolelevel = extJson.getString("RoleLevel").trim();
                PlatformLog.d("find af upload level ,do upload");
                // An empty level list means no filter, so RoleLevel "12" sends AF_Level_12.
                // Otherwise levels match as trimmed strings, so "012" does not match a configured
                // "12".
                if(mAFLevelList.size() == 0 ){
                    printAppsflyerEvent(AF_LEVEL_UP + rolelevel, new HashMap<String, Object>());
                }else {
                    if(mAFLevelList.contains(rolelevel)){
                        printAppsflyerEvent(AF_LEVEL_UP + rolelevel, new HashMap<String, Object>());
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
                PlatformLog.d("appsflyers 解析levelup 数据失败");
                return "";
            }
        }
        return null;
    }

    /**
     * Three routes by event id. "purchase" (exact case) treats goodsId as a price string;
     * "purchasev2" (any case) treats goodsId as JSON with a price and an optional itemId; any
     * other id is sent as an event of that name.
     */
    @Override
    public void onPrintAdGameEvent(Activity activity, String gameEventId, String goodsId) {
        PlatformLog.d("appsflyers onPrintAdGameEvent start evenid: " + gameEventId);
        if(gameEventId.equals("purchase")){
            if(useGamePayBackFlag.equals("1")){
                uploadPayPoint(goodsId);
            }else {
                PlatformLog.i(" don't use game adinfo to upload event ，do upload");
            }
        }else if(gameEventId.toLowerCase().equals("purchasev2")){
            String goodsPrice = "";
            String goodsItemIds ="";
            try{
                // A payload looks like {"price":"9.99","itemId":"1001"}. A missing price throws,
                // and nothing below runs.
                JSONObject customEventJsonObject = new JSONObject(goodsId);

                goodsPrice = customEventJsonObject.getString("price");
                if(customEventJsonObject.has("itemId")){
                    goodsItemIds = customEventJsonObject.getString("itemId");
                }

                // The revenue upload happens before the item checks and does not depend on them.
                if(useGamePayBackFlag.equals("1")){
                    uploadPayPoint(goodsPrice);
                }else {
                    PlatformLog.i(" don't use game adinfo to upload event ，do upload");
                }
                // Item and VIP handling both need an itemId, so a purchase without one is not
                // added to the spend total.
                if(!TextUtils.isEmpty(goodsItemIds)){
                    PlatformLog.d("find gooditems :" + goodsItemIds+" need upload");
                   // itemId "1001" matches a configured "gift_1001" and sends the event "1001".
                   // The loop does not stop at a match, so a duplicated entry sends the event once
                   // per copy.
                   String goodsIds  = "gift_" + goodsItemIds;
                    Boolean find = false;
                    for(String item :mAdEventGoodsItemList) {
                        if (goodsIds.equals(item)) {
                            PlatformLog.d("items :[" + goodsIds + "] need upload");
                            printAppsflyerEvent(goodsItemIds, new HashMap<String, Object>());
                            find = true;
                        }
                    }
                    if(!find){
                        PlatformLog.d("items :[" + goodsIds + "] don't upload");
                    }
                    // Sorting makes event index N mean the Nth smallest threshold, whatever the
                    // configured order.
                    Collections.sort(mAdEventVipLevelList);
                    int index = 0;
                    Float totalAmout = 0f;
                    Float pay = 0f;
                    // The price string is rounded half-up to two decimals; a non-numeric price
                    // throws here.
                    pay = new BigDecimal(goodsPrice).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    // The first purchase seeds the stored total; later ones add to it.
                    if (PlatformPropertySP.HasKeyFormSP(MBIServiceManager.getContext(), APPSFLYES_PURCHASE_TOTALAMOUT)){
                        totalAmout = (Float)PlatformPropertySP.GetValueFormSP(MBIServiceManager.getContext(), APPSFLYES_PURCHASE_TOTALAMOUT,0f) + pay;
                        PlatformLog.d("total_amout is :" + totalAmout);
                        PlatformPropertySP.SetValueFormSP(MBIServiceManager.getContext(), APPSFLYES_PURCHASE_TOTALAMOUT,totalAmout);
                    }else {
                        totalAmout = pay;
                        PlatformPropertySP.SetValueFormSP(MBIServiceManager.getContext(), APPSFLYES_PURCHASE_TOTALAMOUT,totalAmout);
                    }
                    PlatformLog.d("appsflyers total amout :" + totalAmout);
                    // Each threshold reached sends viplevel_<N> once, guarded by a preference
                    // flag. With thresholds 100 and 500, purchases of 60 and 60 bring the total to
                    // 120 on the second one, which sends viplevel_1 only. One large purchase can
                    // cross several thresholds in a single call.
                    while (index <  mAdEventVipLevelList.size()){
                        Float vipItemTotalAmout = mAdEventVipLevelList.get(index);
                        index = index + 1;
                        String eventId = AF_VIPLEVEL_PREX + Integer.toString(index);
                        String eventIdKey = APPSFLYES_VIPLEVEL_SP_PREX + eventId;

                        if (totalAmout >= vipItemTotalAmout){
                            if(!PlatformPropertySP.HasKeyFormSP(MBIServiceManager.getContext(),eventIdKey)) {
                                PlatformLog.d("upload viplevel :"+eventId);
                                printAppsflyerEvent(eventId, new HashMap<String, Object>());
                                PlatformPropertySP.SetValueFormSP(MBIServiceManager.getContext(),eventIdKey,"1");
                            }else {
                                PlatformLog.d("appsflyers viplevel :"+eventId+" already uploaded");
                            }
                        }
                    }
                }
            }catch (Exception e){
                PlatformLog.e("appsflyers error ");
                PlatformLog.e(e);
            }
        }
        else {
            printAppsflyerEvent(gameEventId, new HashMap<String, Object>());
        }
    }

    /**
     * Computes the day count since the first login stored by onCallAnysis code 1, with the first
     * login day counted as day 1. If that count is in mAFRemainList, the matching retention event
     * is sent once.
     */
    private void checkForRemain(Activity activity) {

        try {
            Long firsttime = (Long) PlatformPropertySP.GetValueFormSP(activity, FIRSTLOGINTIMEKEY, 0l);
            if(mAFRemainList.size() == 0){
                PlatformLog.d("appsflyers remain list is empty ");
                return;
            }
            Calendar currentCal =  Calendar.getInstance();
            Calendar loginCal  =  Calendar.getInstance();
            loginCal.setTimeInMillis(firsttime);
            if(currentCal .after(loginCal)){
                // Compares local calendar dates, not 24-hour spans. A first login at 23:00 and a
                // start at 01:00 the next day give 1 + 1 = 2, which sends AF_REMAIN_2DAYS.
                int remianTime = (int) (localDay(currentCal) - localDay(loginCal)) + 1;
                String reminPointEvent = AF_REMAIN_PREX + remianTime + AF_REMAIN_SUBX;
                if(mAFRemainList.contains(""+remianTime)){
                    if(!PlatformPropertySP.HasKeyFormSP(activity,REMAIN_PREX_SP + remianTime)){
                        printAppsflyerEvent(reminPointEvent, new HashMap<String, Object>());
                        PlatformLog.d("set appsflyers :" + reminPointEvent + " successed");
                        PlatformPropertySP.SetValueFormSP(mActivity, REMAIN_PREX_SP + remianTime, "1");
                    }else{
                        PlatformLog.d("appsflyers "+ reminPointEvent  + " already upload");
                    }
                }else {
                    PlatformLog.d("appsflyers " + reminPointEvent + " not contain");
                }
            }

        } catch (Exception e) {
            PlatformLog.e("appsflyers check remain error!");
            PlatformLog.e(e.toString());
        }
    }

    /**
     * Adds the zone and daylight offsets to the UTC millis, then divides by one day's millis,
     * which gives a local day number. For example, 01:00 local time in UTC+8 is 17:00 UTC on the
     * previous day, but adding 8 hours moves it onto the local date.
     */
    private static long localDay(Calendar cal) {
        return (cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / (24 * 60 * 60 * 1000L);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean payHistory(Activity activity) {
        return false;
    }

    @Override
    public void floatWindow(Activity activity, boolean isCreate, int x, int y) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onResume(final Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void resourceClear(Activity activity) {
    }

    /**
     * Code 0 reports a payment from a GoodsItem unless the game-side flag is "1". Code 1 reports a
     * login and, on the first one, stores the timestamp that checkForRemain measures from. Other
     * codes do nothing.
     */
    @Override
    public void onCallAnysis(int code, Object goodsitem) {
        PlatformLog.d("appsflyer onCallAnysis! code :" + code);

        if (code == 0) {
            if(!useGamePayBackFlag.equals("1")) {
                if (goodsitem instanceof GoodsItem) {
                    double price = ((GoodsItem) goodsitem).getGoodsPrice();
                    // The price is passed as a half-up, two-decimal string, the same rounding pay
                    // uses.
                    uploadPayPoint(new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                } else {
                    PlatformLog.d("appsflyer onCallAnysis 的数据不为GoodsItem类型，无法提取数据，不上传");
                }
            }
        } else if (1 == code) {
            printAppsflyerEvent(AF_LOGIN, new HashMap<String, Object>());
            // The key's presence marks the first login, so AF_REGISTER is sent only while no
            // timestamp is stored.
            if (!PlatformPropertySP.HasKeyFormSP(mActivity, FIRSTLOGINTIMEKEY)) {
                Long firsttime = System.currentTimeMillis();
                PlatformLog.d("appsflyers set firstlogin time :" + firsttime);
                printAppsflyerEvent(AF_FIREST_LOGIN, new HashMap<String, Object>());
                PlatformPropertySP.SetValueFormSP(mActivity, FIRSTLOGINTIMEKEY, firsttime);
            }
        }
    }

    /**
     * Sends a first-purchase or ordinal purchase event, then AF_PURCHASE and giftprice_<price> on
     * every call, all with the same revenue map.
     */
    private void uploadPayPoint(String goodPrice) {
        Map<String, Object> eventValue = new HashMap<>();
        long payCount = 1l;
        try {

            // The count key is absent until the second purchase, so payCount there is 1 and
            // becomes 2 after the increment below.
            if (PlatformPropertySP.HasKeyFormSP(mActivity, AF_EVENT_PURCHASE_COUNT_SP)) {
                payCount = (Long) PlatformPropertySP.GetValueFormSP(mActivity, AF_EVENT_PURCHASE_COUNT_SP, 1l);
            } else {
                payCount = 1;
            }
            eventValue.put(AFInAppEventParameterName.REVENUE, goodPrice);
            eventValue.put(AFInAppEventParameterName.CURRENCY, af_currency);
            eventValue.put(AFInAppEventParameterName.QUANTITY, "1");

        } catch (Exception e) {
            PlatformLog.e(e);

        }
        //判断是否是第一次支付回调，第一次支付回调需要向第三插件打点
        if (!PlatformPropertySP.HasKeyFormSP(mActivity, FIRSTPAYKEY)) {
            PlatformLog.d("处理支付回调的AppsFlyer打点");
            PlatformLog.d("第一次支付需要打点");
            printAppsflyerEvent(appsflyer.AF_FIRST_PURCHASE, eventValue);
            PlatformPropertySP.SetValueFormSP(mActivity, FIRSTPAYKEY, "1");
        } else {
            // Trace: the second call reads no count, so 1 + 1 = 2 sends AF_SECONDPURCHASE and
            // stores 2; the fifth sends AF_FIFTHPURCHASE. From the sixth on, the count keeps
            // rising and is stored, but no ordinal event is sent.
            payCount = payCount + 1;
            if (payCount > 1 && payCount <= 5) {
                String payOrder = "";
                if (payCount == 2) {
                    payOrder = appsflyer.AF_SECOND_PURCHASE;
                } else if (payCount == 3) {
                    payOrder = appsflyer.AF_THIRD_PURCHASE;
                } else if (payCount == 4) {
                    payOrder = appsflyer.AF_FOURTH_PURCHASE;
                } else if (payCount == 5) {
                    payOrder = appsflyer.AF_FIFTH_PURCHASE;
                }
                PlatformLog.d("appsflyer payid:" + payOrder + " amount: " + goodPrice);
                printAppsflyerEvent(payOrder, eventValue);
            }
            PlatformPropertySP.SetValueFormSP(mActivity, AF_EVENT_PURCHASE_COUNT_SP, payCount);
        }
        printAppsflyerEvent(AF_PURCHASE, eventValue);
        // The event name embeds the price string as given, so "9.99" gives giftprice_9.99.
        printAppsflyerEvent("giftprice_" + goodPrice,eventValue);

    }

    /**
     * Events are dropped, not queued, while mActivity is null, which is the case before init runs.
     */
    private void printAppsflyerEvent(String eventData, Map<String, Object> eventValue) {
        PlatformLog.d("appsflyers printevent ：" + eventData);

        if (mActivity != null) {
            AppsFlyerLib.getInstance().logEvent(mActivity, eventData, eventValue);
        }
    }
}
