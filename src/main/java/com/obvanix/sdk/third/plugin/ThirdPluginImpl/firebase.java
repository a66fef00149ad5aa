/*
 * Sends game and SDK activity to Firebase Analytics as named events, using channel configuration
 * that init parses from the fb_eventpoint, ad_viplevel_list and ad_items_list parameters. init
 * fills static lists: level-up filter, retention days, online minutes, VIP spend thresholds and
 * tracked item ids. It also starts a Remote Config fetch and schedules the online-time events.
 * Later callbacks (gameStarted, onCallAnysis, pay, doSetExtData, onPrintAdGameEvent) check those
 * lists before sending anything. Once-per-install events, such as register, first_purchase, each
 * retention day and each VIP level, are guarded by flags in PlatformPropertySP, which also holds
 * the purchase count and the spend total. init must run first, because until it sets
 * mFirebaseAnalytics every event is only logged as an error.
 */
package com.obvanix.sdk.third.plugin.ThirdPluginImpl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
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
import java.util.Set;

import org.json.JSONObject;

public class firebase implements ThirdPluginlAccessible, AnalysisAccessible {

    /**
     * Set in init. It is the context for preference reads and writes and for the foreground check
     * made by the online timers.
     */
    private Activity mActivity;
    /**
     * Set in init. While it is null, printFirebaseEvent drops every event and logs an error
     * instead.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Prefix for level-up events; the trimmed role level is appended, e.g. level 10 gives
     * "level_up_10".
     */
    public static final String FB_LEVEL_UP = "level_up_";
    public static final String FB_REMAIN_2 = "remain_2";
    public static final String FB_REMAIN_3 = "remain_3";
    public static final String FB_REMAIN_7 = "remain_7";
    public static final String FB_REMAIN_14 = "remain_14";
    public static final String FB_REMAIN_30 = "remain_30";
    public static final String FB_LOGIN = "login";
    public static final String FB_REGISTER = "register";
    /**
     * Prefix for online-time events; the configured minute count is appended, e.g.
     * "online_minute_5".
     */
    public static final String FB_ONLINE = "online_minute_";
    public static final String FB_PURCHASE = "finish_order";
    public static final String FB_PURCHASE_NEW = "purchase";
    public static final String FB_CREATE_ORDER = "create_order";

    private static final String PREDICTION_PREX = "prediction_";
    private static final String PREDICTION_FALSE_END = "_false";

    /**
     * Preference key for the first successful login time in milliseconds; checkForRemain counts
     * retention days from it.
     */
    public static final String FIRSTLOGINTIMEKEY = "pd_firebase_first_time";
    /**
     * Its presence in preferences means first_purchase was already sent, so later purchases take
     * the numbered path.
     */
    public static final String FIRSTPAYKEY = "pd_firebase_first_pay_flag";
    /**
     * Prefix for once-per-day flags, e.g. "pd_firebase_remain_7" is written after remain_7 is
     * sent.
     */
    public static final String REMAIN_PREX_SP = "pd_firebase_remain_";
    public static final String REMAIN_2 = "pd_firebase_remain_2";
    public static final String REMAIN_3 = "pd_firebase_remain_3";
    public static final String REMAIN_7 = "pd_firebase_remain_7";
    public static final String REMAIN_14 = "pd_firebase_remain_14";
    public static final String REMAIN_30 = "pd_firebase_remain_30";

    public static final String FB_FIREST_LOGIN = "register";

    public static final String FB_FIRST_PURCHASE = "first_purchase";
    public static final String FB_SECOND_PURCHASE = "second_purchase";
    public static final String FB_THIRD_PURCHASE = "third_purchase";
    public static final String FB_FOURTH_PURCHASE = "fourth_purchase";
    public static final String FB_FIFTH_PURCHASE = "fifth_purchase";

    /**
     * Prefix of the retention event names that checkForRemain builds; the day count is appended,
     * as in "remain_7".
     */
    public static final String AF_REMAIN_PREX = "remain_";
    public static final String AF_REMAIN_SUBX = "DAYS";

    /**
     * Preference key for the purchase count from the second purchase on; it selects
     * second_purchase through fifth_purchase.
     */
    private String FB_EVENT_PURCHASE_COUNT_SP = "fb_event_purchase_count";
    /**
     * Preference key for the float spend total built up from purchasev2 events and compared with
     * the VIP thresholds.
     */
    private String FB_PURCHASE_TOTALAMOUT = "fb_purchase_totalamout";

    private static final String REMOTE_PREX = "remote_";

    /**
     * The VIP event name is this prefix plus the 1-based rank of the threshold; the once-flag key
     * puts FB_VIPLEVEL_SP_PREX before that name, e.g. "fb_viplevel_sp_viplevel_2".
     */
    private String FB_VIPLEVEL_PREX = "viplevel_";
    private String FB_VIPLEVEL_SP_PREX = "fb_viplevel_sp_";

    private static final Long FIVE_MIN = 1000 * 60 * 5L;
    private static final Long THIRTY_MIN = 1000 * 60 * 30L;
    private static  final Long MIN = 1000 * 60L;

    /**
     * Static collections are shared by all instances and outlive re-init. init clears only this
     * map and the level list, so the other lists gain entries on every further init call. This map
     * is filled from the "event" object of fb_eventpoint.
     */
    private static HashMap<String,String> mFirebaseGameEventMap = new HashMap<>();
    /**
     * Levels that may send level-up events; an empty list means every level is sent.
     */
    private static ArrayList<String> mFirebaseLevelList = new ArrayList<>();
    /**
     * Retention days as strings, compared with the computed day number as text.
     */
    private static ArrayList<String> mFBRemainList = new ArrayList<>();
    /**
     * Online minute counts as strings; each one becomes one delayed event.
     */
    private static ArrayList<String> mFBOnLineList = new ArrayList<>();
    private String useGamePayBackFlag; //是否使用游戏支付回调：1使用，0不使用。

    private  FirebaseRemoteConfig mFirebaseRemoteConfig ;

    /**
     * Entries of ad_items_list, compared with "gift_" plus the purchased item id.
     */
    private static ArrayList<String> mFBEventGoodsItemList = new ArrayList<>();
    /**
     * VIP spend thresholds. They are sorted ascending before each check, so a threshold's index
     * gives its level rank.
     */
    private static ArrayList<Float>  mFBEventVipLevelList = new ArrayList<>();

    private String mViplevelListFormString;
    private String mAdItemsListformString;

    @Override
    public void onCallAnysis(int eventId, Object object) {
        PlatformLog.d("firebase onCallAnysis!code :" + eventId);
        if (eventId == 0) // 支付成功
        {
            // When the flag is "1", purchases arrive through onPrintAdGameEvent instead, and
            // skipping here keeps one purchase from being counted twice. Before init sets the flag
            // it is null, so this path runs.
            if(!"1".equals(useGamePayBackFlag)) {
                if (object instanceof GoodsItem) {
                    GoodsItem goodsItem = (GoodsItem) object;
                    double amount = goodsItem.getGoodsPrice();
                    // Rounded half up to two decimals, e.g. a price of 1.5 becomes "1.50". That
                    // string is both the fb_revenue value and part of the giftprice_ event name.
                    BigDecimal bigNumber = new BigDecimal(amount);
                    String amoutFormat = bigNumber.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                    uploadPayPoint(amoutFormat);
                } else {
                    PlatformLog.d("firebase onCallAnysis 的数据不为GoodsItem类型，无法提取数据，不上传");
                }
            }
        }
        else if (eventId == 1) // 登陆成功
        {
            Bundle bundle = new Bundle();
            // Sent on every successful login; register follows only on the first.
            printFirebaseEvent("login",bundle);
            //首次登录时记录时间并打点注册
            if (!PlatformPropertySP.HasKeyFormSP(mActivity, FIRSTLOGINTIMEKEY)) {
                // This timestamp becomes retention day 1. Because the key exists afterwards,
                // register is sent just once per install.
                Long currentMills = System.currentTimeMillis();
                PlatformLog.d("firebase set firstlogin time :" + currentMills);
                printFirebaseEvent("register",new Bundle());
                PlatformPropertySP.SetValueFormSP(mActivity, FIRSTLOGINTIMEKEY, currentMills);
            }
        }
    }

    private void uploadPayPoint(String amout)
    {
        // The default 1 stands for the first purchase, which is never written to the count key.
        long paycount = 1;
        Bundle bundle = new Bundle();
        try {
            if (PlatformPropertySP.HasKeyFormSP(mActivity, FB_EVENT_PURCHASE_COUNT_SP)) {
                paycount = (long) PlatformPropertySP.GetValueFormSP(mActivity, FB_EVENT_PURCHASE_COUNT_SP, (long) 1);
            }
            // One bundle carries fb_revenue for both the numbered purchase event and finish_order.
            bundle.putString("fb_revenue", amout);
        }
        catch (Exception e)
        {
            PlatformLog.e(e);
        }
            //判断是否支付过，如果没有支付过，发打点
            if (!PlatformPropertySP.HasKeyFormSP(mActivity, FIRSTPAYKEY)) {
                PlatformLog.d("firebase 第一次支付需要打点");
                printFirebaseEvent(FB_FIRST_PURCHASE, bundle);
                PlatformPropertySP.SetValueFormSP(mActivity, FIRSTPAYKEY, "1");
            } else {
                // Trace: on the second purchase the count key is absent, so 1 becomes 2,
                // second_purchase is sent and 2 is stored. The third reads 2 and sends
                // third_purchase, and so on up to fifth at 5. After that the count keeps rising
                // and is stored, but no numbered event is sent.
                paycount ++;
                if ((paycount  > 1) && (paycount  <= 5)) {
                    String eventid = "";
                    if (paycount == 2) {
                        eventid = FB_SECOND_PURCHASE;
                    }
                    else if (paycount == 3) {
                        eventid = FB_THIRD_PURCHASE;
                    }
                    else if (paycount == 4) {
                        eventid = FB_FOURTH_PURCHASE;
                    }
                    else if (paycount == 5) {
                        eventid = FB_FIFTH_PURCHASE;
                    }

                    PlatformLog.d("firebase payid:" + eventid + " amount: " + amout);
                    printFirebaseEvent(eventid, bundle);
                }
                PlatformPropertySP.SetValueFormSP(MBIServiceManager.getContext(), FB_EVENT_PURCHASE_COUNT_SP, paycount);
            }

                PlatformLog.d("firebase 支付打点");
                // finish_order and the giftprice_ event are sent on every purchase, whatever the
                // count.
                printFirebaseEvent(FB_PURCHASE, bundle);

        //同时打普通的支付点
            printFirebaseEvent("giftprice_" + amout, new Bundle());
    }

    @Override
    public void init(Activity activity, PlatformConfig params) {
        PlatformLog.d("firebase init ->start");
        mActivity = activity;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // Cleared so a repeated init does not duplicate these entries.
        mFirebaseGameEventMap.clear();
        mFirebaseLevelList.clear();
        //初始化remoteConfig
        initRemoteConfig(params);

        // 解析日志配置信息表，创建 游戏打点事件ID于Firebase打点事件ID映射
        String firebaseAnalyticsString = PlatformConfig.getChannelParam("fb_eventpoint");
        PlatformLog.d( "fb_eventpoint :" + firebaseAnalyticsString);
        //判断firebase 打点信息是否已配置
        if (TextUtils.isEmpty(firebaseAnalyticsString)) {
            PlatformLog.d("firebase 打点信息没有配置");
            // This early return skips the VIP and item parsing and startOnlineLoginTimer. No
            // online events are scheduled, and the payback flag stays null, which means the
            // SDK-callback purchase path.
            return;
        } else {
            try {
                JSONObject firebaseAnalyticsJson = new JSONObject(firebaseAnalyticsString);
                //--事件打点
                JSONObject feventJson = firebaseAnalyticsJson.getJSONObject("event");
                // getJSONObject throws when "event" is missing; the catch below then ends init
                // early, like the return above.
                Iterator<String> evKeys = feventJson.keys();
                while (evKeys.hasNext()) {
                    String gevkey = evKeys.next();
                    String fevkey = feventJson.getString(gevkey);
                    PlatformLog.d("firebase 列表 gameevent:" + gevkey + "--firebaseevnet :" + fevkey);
                    mFirebaseGameEventMap.put(gevkey, fevkey);
                }

                //--level up事件
                String levels = firebaseAnalyticsJson.optString("level","unlimit");
                // A "level" of "unlimit", or no "level" at all (optString defaults to "unlimit"),
                // leaves the list empty so doSetExtData sends every level. "10, 20" gives
                // ["10","20"].
                if(!levels.equalsIgnoreCase("unlimit")) {
                    String[] arry = levels.split(",");
                    for (String ld : arry) {
                        mFirebaseLevelList.add(ld.trim());
                    }
                }

                //--根据游戏配置，创建remain事件
                String remian = firebaseAnalyticsJson.optString("remain");
                String remains[] = remian.split(",");

                if(TextUtils.isEmpty(remian))
                {
                    //没有数据，默认上传
                    mFBRemainList.add("2");
                    mFBRemainList.add("3");
                    mFBRemainList.add("7");
                    mFBRemainList.add("14");
                    mFBRemainList.add("30");
                }
                else {
                    // Two comma-separated numbers are expected. A single value makes remains[1]
                    // throw, and the catch below ends init early.
                    int startRemain = Integer.parseInt(remains[0]);
                    int endRemain = Integer.parseInt(remains[1]);

                    if (endRemain < startRemain) {
                        //配置区间无效，使用默认值
                        mFBRemainList.add("2");
                        mFBRemainList.add("3");
                        mFBRemainList.add("7");
                        mFBRemainList.add("14");
                        mFBRemainList.add("30");
                    }
                    else {
                        // Counting always starts at day 2, and the first number is the step.
                        // "7,30" gives 2, 9, 16, 23, 30, and "1,7" gives every day from 2 to 7.
                        for (int i = 2; i <= endRemain; i += startRemain) {
                            mFBRemainList.add(String.valueOf(i));
                        }
                    }
                }
                PlatformLog.d("fb remain list :" + mFBRemainList.toString());

                String online = firebaseAnalyticsJson.optString("online");
                String onlines[]  = online.split(",");

                //如果online字段没有有效数据，默认在线5分钟和180分钟打点
                if(TextUtils.isEmpty(online))
                {
                    mFBOnLineList.add("5");
                    mFBOnLineList.add("180");
                }
                else if(onlines.length < 2 )
                {
                    mFBOnLineList.add("5");
                    mFBOnLineList.add("180");
                }
                else {
                    // Here the first number is both the start and the step: "5,20" gives 5, 10,
                    // 15, 20. Fewer than two parts, or an end below the start, falls back to 5 and
                    // 180.
                    int startOnline = Integer.parseInt(onlines[0]);
                    int endOnline = Integer.parseInt(onlines[1]);
                    if(endOnline < startOnline)
                    {
                        mFBOnLineList.add("5");
                        mFBOnLineList.add("180");
                    }
                    else {
                        for (int i = startOnline; i <= endOnline; i += startOnline) {
                            mFBOnLineList.add(String.valueOf(i));
                        }
                    }
                }

                //是否使用游戏支付回调：1使用，0不使用
                useGamePayBackFlag = PlatformConfig.getChannelParam("ad_usegamepayback_flag");
                // An empty parameter defaults to "0", which selects the SDK payment callback as
                // the purchase source.
                if (TextUtils.isEmpty(useGamePayBackFlag)) {
                    useGamePayBackFlag = "0";
                }

                PlatformLog.d("fb online list :" + mFBOnLineList.toString());
            }
             catch (Exception e) {
                PlatformLog.e("firebase 打点信息解析出错");
                return;
            }
        }

        // These lists get their own try block, so a bad value here is logged and
        // startOnlineLoginTimer still runs.
        mViplevelListFormString = PlatformConfig.getChannelParam("ad_viplevel_list");
        mAdItemsListformString = PlatformConfig.getChannelParam("ad_items_list");

        try
        {
            PlatformLog.d("firebase mViplevelListFormString is :" + mViplevelListFormString);
            PlatformLog.d("firebase mAdItemsListformString is :" + mAdItemsListformString);

            if (!TextUtils.isEmpty(mViplevelListFormString)) {
                String arry[] = mViplevelListFormString.split(",");
                for (String l : arry) {
                    // A non-numeric entry throws and stops parsing. Thresholds before it are kept,
                    // and the item list is not parsed.
                    Float vl = Float.parseFloat(l);
                    mFBEventVipLevelList.add(vl);
                }
            }

            if(!TextUtils.isEmpty(mAdItemsListformString))
            {
                String arry[] = mAdItemsListformString.split(",");
                mFBEventGoodsItemList.addAll(Arrays.asList(arry));
            }
        }
        catch(Exception e)
        {
            PlatformLog.e("解析ad 事件错误");
            PlatformLog.e(e);
        }

        startOnlineLoginTimer();
        PlatformLog.d("firebase init ->end");
    }

    private void initRemoteConfig(PlatformConfig params)
    {
        // Minimum fetch interval in seconds; debug mode 1 cuts it to 60.
        long cacheExpiration = 3600; // 1 hour in seconds.
        if (params.getDebugMode() == 1) {
            cacheExpiration = 60; //单位是秒，调试模式下60秒拉一次
        }
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
         .setMinimumFetchIntervalInSeconds(cacheExpiration)
                .build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Asynchronous: the listener may run after init returns. A failed fetch only means no
        // prediction events are sent this time.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            PlatformLog.d("Config fetchAndActivate onComplete! ");
                            fetchRemoteConfigInfo();
                        }
                    }
                });
    }

    private void fetchRemoteConfigInfo(){
        PlatformLog.d("firebase fetchRemoteConfigInfo ->start");
        // Reads every active key; only keys with the prediction prefix produce events.
        Map<String,FirebaseRemoteConfigValue> remoteConfigList = mFirebaseRemoteConfig.getAll();
        if(remoteConfigList != null) {
            Set<String> keysSet = remoteConfigList.keySet();

            for (String key : keysSet) {
                // Each key has its own try, so one bad value does not stop the rest.
                try {
                    FirebaseRemoteConfigValue mvalue = remoteConfigList.get(key);
                    String values = mvalue.asString();
                    PlatformLog.d("firebase remote key :" + key + " values:" + values);
                    //获取预测打点字段
                    if (key.toLowerCase().startsWith(PREDICTION_PREX)) {
                        PlatformLog.d(key + "is perdiction key ,start to uploading event");
                        if (!values.equals("1"))
                            key = key + PREDICTION_FALSE_END;
                        PlatformLog.d("firebase uploadkey is :" + key);
                        printFirebaseEvent(key, new Bundle());
                    }
                    else {
                        PlatformLog.d("firebase remote config key :" + key + " dont need upload event");
                    }
                } catch (Exception e) {
                    PlatformLog.e("fetchRemoteConfigInfo error");
                    PlatformLog.e(e);
                }
            }
        }
        PlatformLog.d("firebase fetchRemoteConfigInfo ->end");
    }

    @Override
    public void gameStarted(Activity activity, ChannelGameInfo gameInfo) {
        PlatformLog.d("firebse gameStarted ->start");
        //打点启动游戏
        printFirebaseEvent("startgame", new Bundle());
        checkForRemain(activity);
    }

    private void checkForRemain(Activity activity)
    {
        try {
            //添加次日留存和N日留存打点
            Long firstTime = (Long) PlatformPropertySP.GetValueFormSP(activity, FIRSTLOGINTIMEKEY, (long) 0);
            //没有留存不上传firebase事件
             if (mFBRemainList.size() == 0) {
                 PlatformLog.d("firebase remain list is empty ");
                 return;
             }

             Calendar firstTimeCalendar = Calendar.getInstance();
             Calendar currentCalendar = Calendar.getInstance();
             firstTimeCalendar.setTimeInMillis(firstTime);
             //当前时间晚于首次登录时间
             if (currentCalendar.after(firstTimeCalendar)) {
                 //查看时间差
                 int betweenDays = (currentCalendar.get(Calendar.DAY_OF_YEAR) - firstTimeCalendar.get(Calendar.DAY_OF_YEAR)) + 1;
                 //跨年时补上中间各年的天数
                 Calendar yearCursor = (Calendar) firstTimeCalendar.clone();
                 // Same-day launches give day 1 and the next day gives 2. Across years: first
                 // login on day 365 of a 365-day year and now day 1 gives 1-365+1 = -363; the loop
                 // adds 365 once, giving 2 and the event remain_2.
                 while (yearCursor.get(Calendar.YEAR) < currentCalendar.get(Calendar.YEAR)) {
                     betweenDays += yearCursor.getActualMaximum(Calendar.DAY_OF_YEAR);
                     yearCursor.add(Calendar.YEAR, 1);
                 }
                 String remainEventName = AF_REMAIN_PREX+ betweenDays;
                 //判断当前留存天数是否需要打点，并防止重复上报事件
                 if (mFBRemainList.contains("" + betweenDays)) {
                     // The per-day flag makes each retention event fire at most once per install,
                     // however many launches fall on that day.
                     if (!PlatformPropertySP.HasKeyFormSP(activity, (REMAIN_PREX_SP + betweenDays))) {
                         printFirebaseEvent(remainEventName, new Bundle());
                         PlatformLog.d("firebase set firebase :" + remainEventName + " successed");
                         PlatformPropertySP.SetValueFormSP(mActivity, (REMAIN_PREX_SP + betweenDays), "1");
                     } else {
                         PlatformLog.d("firebase " + remainEventName + " already upload");
                     }
                 } else {
                     PlatformLog.d("firebase " + remainEventName + " not contain");
                 }
             }
        }
        catch(Exception e)
        {
            PlatformLog.e("firebase check remain error!");
            PlatformLog.e(e.toString());
        }
    }

    private void startOnlineLoginTimer() {

        //为每个在线时长安排一次Online事件
        PlatformLog.d("start Online check");
        // Delays are counted from init, and the events run on the main thread.
        Handler handle = new Handler(Looper.getMainLooper());

        if(mFBOnLineList.size() == 0)
        {
            PlatformLog.d("Online list is empty ");
            return;
        }

        for (String online : mFBOnLineList) {
                PlatformLog.d("add fb Online event :" + online);
                // Minutes to milliseconds, e.g. "5" becomes 300000.
                Long timer = Long.parseLong(online.trim()) * MIN;
                handle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Sent only if the app is in the foreground when the delay ends. A missed
                        // event is not retried, because each runnable is posted once.
                        if(SystemUtils.isAppOnForeground(mActivity)) {
                            printFirebaseEvent(FB_ONLINE + online, new Bundle());
                        }
                    }
                }, timer);
            }
    }

    /**
     * Every event in this class passes through here.
     */
    private void printFirebaseEvent(String eventName,Bundle properties)
    {
        if(mFirebaseAnalytics != null) {
            PlatformLog.d("firebase printevent ：" + eventName);
            mFirebaseAnalytics.logEvent(eventName, properties);
        }
        else
        {
            PlatformLog.e( "mFirebaseAnalytics is null ,check");
        }
    }

    @Override
    public boolean apiAvailable(int accessId) {
        // Returns false for every access id.
        return false;
    }

    @Override
    public void login(Activity activity, boolean autoLogin) {

    }

    @Override
    public void pay(Activity activity, String tag, GoodsItem goodsItem) {
        PlatformLog.d("firebase pay start");
        //　打点实现
        if (goodsItem != null) {
            double amount = goodsItem.getGoodsPrice();
            BigDecimal bigNumber = new BigDecimal(amount);
            String amoutFormat = bigNumber.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            Bundle bundle = new Bundle();
            bundle.putString("fb_revenue", amoutFormat);

            //支付创建订单
            printFirebaseEvent(FB_CREATE_ORDER, bundle);
        }
        else
        {
            PlatformLog.d("firebase goodsItem 的数据不为GoodsItem类型，无法提取数据，不上传");
        }
        PlatformLog.d("firebase pay end");
    }

    @Override
    public void exit(Activity activity) {
    }

    @Override
    public String doSetExtData(Activity activity, String jsonData, String dataType) {
        PlatformLog.d("firebase doSetExtData start data:" + jsonData + "type :" + dataType);
        // Only RoleLevelUp is handled; other data types fall through to return null.
        if (dataType.equals("RoleLevelUp")) {
            PlatformLog.d("firebase check update for level list");
            try {
                JSONObject localJson = new JSONObject(jsonData);
                // getString throws when RoleLevel is missing; the catch returns "" instead of
                // null.
                String roleLevel = localJson.getString("RoleLevel").trim();
                PlatformLog.d("firebase find firbase upload level ,do upload");
                if (mFirebaseLevelList.size() == 0) {
                    printFirebaseEvent(FB_LEVEL_UP + roleLevel, new Bundle());
                } else if (mFirebaseLevelList.contains(roleLevel)) {
                    printFirebaseEvent(FB_LEVEL_UP + roleLevel, new Bundle());
                }
            } catch (Exception e) {
                e.printStackTrace();
                PlatformLog.d("firebase 解析levelup 数据失败");
                return "";
            }
        }
        // Null is returned both for unhandled types and for a handled level-up.
        return null;
    }

    @Override
    public void logout(Activity activity) {

    }

    @Override
    public void switchUser(Activity activity) {


    }

    @Override
    public void floatWindow(Activity activity, boolean show, int floatButtonPoint, int floatButtonSize) {
    }

    @Override
    public void userCenter(Activity activity) {

    }

    @Override
    public void serviceCenter(Activity activity) {

    }

    @Override
    public boolean payHistory(Activity activity) {
        return false;
    }

    @Override
    public void resourceClear(Activity activity) {

    }

    @Override
    public void extCommonAPI(Activity activity, Bundle param) {


    }

    @Override
    public void zdcCenter(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onPrintAdGameEvent(Activity activity, String event, String values) {
        PlatformLog.d("firebase onPrintAdGameEvent start evenid: " + event);
        // Case-sensitive "purchase": values is the amount string, passed straight into fb_revenue.
        // It is ignored unless the flag is "1".
        if(event.equals(FB_PURCHASE_NEW))
        {
            if("1".equals(useGamePayBackFlag)) {
                uploadPayPoint(values);
            }
        }
        else if(event.toLowerCase().equals("purchasev2"))
        {
            try {
                // values is JSON with a required price and an optional itemId; a missing price
                // throws to the outer catch.
                JSONObject jsonObject = new JSONObject(values);
                String amout = jsonObject.getString("price");

                String goodsItems = "";
                if(jsonObject.has("itemId"))
                    goodsItems = jsonObject.getString("itemId");

                // The purchase is counted here only in game-callback mode, but the item and VIP
                // checks below run in both modes.
                if("1".equals(useGamePayBackFlag)) {
                    uploadPayPoint(amout);
                }
                else
                {
                    PlatformLog.i(" don't use game adinfo to upload event ，do upload");
                }

                //　查找vip_level事件需不需要打点，如果名单里面有，则打入一个事件
                //判断是否是我们需要打点的goodsItem
                Boolean isGoodsCheck = false;
                // The VIP tracking below sits inside this branch, so a purchasev2 without itemId
                // neither adds to the stored total nor fires VIP levels.
                if(!TextUtils.isEmpty(goodsItems))
                {
                    PlatformLog.d("firebase find gooditems :" + goodsItems + " need upload");
                    String con = "gift_"+goodsItems;
                    for(String m: mFBEventGoodsItemList) {
                        if (con.equals(m)) {
                            PlatformLog.d("firebase items :[" + con + "] need upload");
                            // The event name is the raw item id, not the "gift_" form it was
                            // matched with.
                            printFirebaseEvent(goodsItems, new Bundle());
                            isGoodsCheck = true;
                        }
                    }

                    if(!isGoodsCheck)
                    {
                        PlatformLog.d("firebase items :[" + con + "] don't upload");
                    }

                    // Sorted in place, so a threshold's rank stays the same across calls.
                    Collections.sort(mFBEventVipLevelList);
                    //接下来判断totalamout
                    Float lastVipLevel = (float)0;
                    Float everyIncreLevel = (float)0;
                    Float tamout = (float)0;
                    // The price is rounded to two decimals, then added to the stored float total,
                    // which is written back.
                    Float totalAmout = new BigDecimal(amout).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

                    if(PlatformPropertySP.HasKeyFormSP(MBIServiceManager.getContext(),FB_PURCHASE_TOTALAMOUT))
                    {
                        tamout = (Float) PlatformPropertySP.GetValueFormSP(MBIServiceManager.getContext(),FB_PURCHASE_TOTALAMOUT,(float)0);
                        totalAmout += tamout;
                        PlatformLog.d("firebase total_amout is :" + totalAmout);
                        PlatformPropertySP.SetValueFormSP(MBIServiceManager.getContext(),FB_PURCHASE_TOTALAMOUT,totalAmout);
                    }
                    else
                    {
                        PlatformPropertySP.SetValueFormSP(MBIServiceManager.getContext(),FB_PURCHASE_TOTALAMOUT,totalAmout);
                    }
                    PlatformLog.d("firebase total amout :" + totalAmout);
                    // Example: thresholds "50,10,100" sort to 10, 50, 100. A total of 60 sends
                    // viplevel_1 and viplevel_2, once each. viplevel_3 follows when the total
                    // reaches 100. One purchase can send several levels.
                    for(int i=0;i< mFBEventVipLevelList.size();i++)
                    {

                        Float fv = mFBEventVipLevelList.get(i);

                        String vipLevel = FB_VIPLEVEL_PREX + Integer.toString((i+1));
                        String viplevelsp = FB_VIPLEVEL_SP_PREX + vipLevel;

                        if(totalAmout >= fv)
                        {
                            if(!PlatformPropertySP.HasKeyFormSP(MBIServiceManager.getContext(),viplevelsp)) {
                                PlatformLog.d("firebase upload viplevel :" + vipLevel);
                                printFirebaseEvent(vipLevel, new Bundle());
                                PlatformPropertySP.SetValueFormSP(MBIServiceManager.getContext(), viplevelsp, "1");
                            }else
                            {
                                PlatformLog.d("firebase viplevel :" + vipLevel + " already uploaded");
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                PlatformLog.e("firebase error ");
                PlatformLog.e(e);
            }
        }
        else {
            PlatformLog.d("firebase :upload event :" + event);
            // Any other event name goes to Firebase unchanged with empty parameters.
            printFirebaseEvent(event, new Bundle());
        }
    }

}
