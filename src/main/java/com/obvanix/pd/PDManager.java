/*
 * Acts as the single process-wide entry point the host game calls for init, login, account
 * binding, the float window, payment and lifecycle forwarding. init must run first: it stores the
 * context and PDInfo, builds an empty PDGanmeInfo, sets up resources, preferences, PGS, the
 * account database and third-party login, then loads each configured payment plugin by reflection
 * into payPluginMaps. Later calls read that shared state. Login reads pdInfo flags, the Update
 * methods write into pdGameInfo, and the pay, product-list and lifecycle methods walk the plugin
 * map. Login paths run the user-agreement check, optionally a PGS sign-in, and then start
 * PDSDKMainActivity with a "content" code in the caller's bundle.
 */
package com.obvanix.pd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.PDUserConfirmCallback;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.FloatWindows.PDFloatWebActivity;
import com.obvanix.pd.UI.FloatWindows.PDFloatWindowsManger;
import com.obvanix.pd.UI.Payment.ZlPaymentWebCallBackImpl;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.pd.qrcode.PdQrcode;
import com.obvanix.pd.thirdLogin.PgsApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.tools.AppUserConfirmUtil;
import com.obvanix.pd.tools.PgsOperateUtil;
import com.obvanix.utils.CallBack.OnGetLoginUserCallback;
import com.obvanix.utils.CallBack.OnPDHandleCallback;
import com.obvanix.utils.CallBack.OnShareCallback;
import com.obvanix.utils.CallBack.OnVerifyCodeCallback;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPayProductListCallback;
import com.obvanix.utils.CallBack.PDPaymentResultCode;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDPayGetProductListInterface;
import com.obvanix.utils.PDPayOOAPInterface;
import com.obvanix.utils.PDPayPluginInterface;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.PDUtils.SPUtils;
import com.obvanix.utils.SystemUtils.SystemInfo;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDPayItem;
import com.obvanix.utils.config.PDPayPluginConfig;
import com.obvanix.utils.config.PDPayUserInfo;
import com.obvanix.utils.config.PDShareInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>描述: 该类主要用于 提供sdk相关业务处理接口
 */

public class PDManager {
    private Activity mActivity;
    /**
     * Set by init and read in several places: it supplies the network state to setPdGameInfo and
     * the Update methods, it gates hideFloatWindow, and PDSDKonActivityResult casts it to
     * Activity.
     */
    private Context context;

    /**
     * Null until init stores the host's PDInfo, so both login overloads depend on init having run
     * first.
     */
    private PDInfo pdInfo;
    /**
     * Replaced with an empty instance by init and by logout. The Update methods then change fields
     * on this same object in place.
     */
    private PDGanmeInfo pdGameInfo;
    /**
     * Keyed by the plugin name exactly as configured, for example "Google" and not "google".
     * HashMap iteration order is not fixed, so the order in which plugins receive lifecycle calls
     * is not fixed either.
     */
    private Map<String, PDPayPluginInterface> payPluginMaps = new HashMap<>();
    /**
     * Stays null until a setter or getter fills it. getPdPayPluginConfig substitutes the Google
     * default at that point.
     */
    private List<PDPayPluginConfig> pdPayPluginConfigs;
    /**
     * Only stored and returned by its accessor pair. Nothing else in this class reads it.
     */
    private Bundle mLoginBundle;


    public Bundle getmLoginBundle() {
        return mLoginBundle;
    }

    public void setmLoginBundle(Bundle mLoginBundle) {
        this.mLoginBundle = mLoginBundle;
    }


    /**
     * 设置支付通道的参数信息，未设置时缺省为Google
     *
     * @param pdPayPluginConfList
     */
    public void setPayPluginConfig(List<PDPayPluginConfig> pdPayPluginConfList) {
        // A null or empty list is replaced by a one-entry list holding an enabled "Google" config.
        // Because of this, init always has at least one plugin name to try loading.
        if (pdPayPluginConfList == null || pdPayPluginConfList.size() < 1) {
            PDPayPluginConfig payPluginConf = new PDPayPluginConfig();
            payPluginConf.setPDPayPluginName("Google");
            payPluginConf.setPDPayPluginUsed(true);
            List<PDPayPluginConfig> pdPayPluginConfigList = new ArrayList<PDPayPluginConfig>();
            pdPayPluginConfigList.add(payPluginConf);
            this.pdPayPluginConfigs = pdPayPluginConfigList;
        } else {
            // Only the reference to the caller's list is kept, so later changes the caller makes
            // to that list are seen here.
            this.pdPayPluginConfigs = pdPayPluginConfList;
        }
    }

    /**
     * 获取支付通道的配置信息，未设置时给缺省值（Google）
     *
     * @return
     */
    public List<PDPayPluginConfig> getPdPayPluginConfig() {
        // Applies the same Google default lazily and caches it in the field, so init still works
        // when setPayPluginConfig was never called.
        if (pdPayPluginConfigs == null || pdPayPluginConfigs.size() < 1) {
            PDPayPluginConfig payPluginConf = new PDPayPluginConfig();
            payPluginConf.setPDPayPluginName("Google");
            payPluginConf.setPDPayPluginUsed(true);
            List<PDPayPluginConfig> pdPayPluginConfigList = new ArrayList<PDPayPluginConfig>();
            pdPayPluginConfigList.add(payPluginConf);
            this.pdPayPluginConfigs = pdPayPluginConfigList;
        }
        return pdPayPluginConfigs;
    }

    /**
     * 添加支付的通道支付插件到map中
     *
     * @param strKey
     * @param PDInterface
     */
    public void addPayPluginMaps(String strKey, PDPayPluginInterface PDInterface) {
        if (payPluginMaps == null) {
            payPluginMaps = new HashMap<>();
        }
        // Registering a second plugin under the same name replaces the first one.
        payPluginMaps.put(strKey, PDInterface);
    }

    /**
     * 获取对应的支付渠道接口，通过渠道的名称（配置的渠道名称）-- 获取对应的渠道接口
     *
     * @param strKey
     * @return
     */
    public PDPayPluginInterface getPayPluginInInterface(String strKey) {
        // Returns null for an unknown name as well as when no map exists, so callers must check
        // the result before using it.
        if (payPluginMaps == null) {
            return null;
        }
        if (!payPluginMaps.containsKey(strKey)) {
            return null;
        }
        return payPluginMaps.get(strKey);
    }

    /**
     * 供测试时动态的设置对应的测试环境
     *
     * @param strActivity
     */
    public void setActivityIP(String strActivity) {
        // Writes a static field, so the value is shared across the whole process and does not
        // belong to this instance.
        PDHttpContants.strActivity = strActivity;
    }

    /**
     * 设置三方登录的插件的相关信息
     */
    public void setLoginPluginConfig(List<PDLoginPluginConfig> pdLoginPluginConfigs) {
        ThirdManager.getInstance().setLoginPluginConfig(pdLoginPluginConfigs);
    }

    /**
     * 接入方面像提供初始化方法
     *
     * @param context
     * @param mPdInfo
     * @param cb
     */

    public void init(final Context context, final PDInfo mPdInfo, OnPDHandleCallback cb) {
        // Any exception that escapes the steps below ends in callBackInit(RESULT_CODE_FAIL)
        // instead of success.
        try {
            Bundle bundle = null;
            PDLog.setIsDebug(mPdInfo.getDebugMoudle());//日志打印的控制
            PDReflectResult.setHandleCallback(cb);//异步回调接入方处理
            // This must run before setPdGameInfo two lines down, because that method reads
            // this.context to stamp the network state.
            setContext(context);
            setPdInfo(mPdInfo);//设置游戏信息，由接入方法提供
            setPdGameInfo(new PDGanmeInfo());//游戏角色信息--需要接入方法传入

            //打开参数配置
            ResourcesUtil.init(context);

            //云控制开关--sp
            SPUtils.initSPUtils(context);

            //全局通用信息
            SystemInfo.getInstance().setAppkey(mPdInfo.getAppKey());//设置Appkey

            //PGS信息初始化
            PgsOperateUtil.getInstance().init(context);

            // A failure here is swallowed, so init carries on and can still report success without
            // a working account database.
            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().init(context, mPdInfo.getAppKey());
                }
            } catch (Exception e) {

            }
            //特定应用获取Google广告ID
            if (mPdInfo.getAppKey().equals("APP_KEY_PLACEHOLDER")) {
                // Runs only when the app key equals the fixed string compared above. A null app
                // key throws in that comparison, and init then reports failure.
                SystemUtils.getGoolgeAdvertisingID(context);
            }
            ThirdManager.getInstance().init(context);
            //初始化支付通道的配置信息
            try {
                // Each enabled entry whose name is longer than one character becomes a class name
                // by lowercasing it. For example, "Google" becomes
                // com.obvanix.sdk.payplugin.google.Impl.PayAccessImpl, while a one-character name
                // is skipped.
                List<PDPayPluginConfig> pdPayPluginConfigs = getPdPayPluginConfig();
                for (int plugin_index = 0; plugin_index < pdPayPluginConfigs.size(); plugin_index++) {
                    PDPayPluginConfig payPluginConfInfo = pdPayPluginConfigs.get(plugin_index);
                    String PDPayPluginName = payPluginConfInfo.getPDPayPluginName();
                    if (payPluginConfInfo.getPDPayPluginUsed() && PDPayPluginName != null && PDPayPluginName.length() > 1) {
                        String className = "com.obvanix.sdk.payplugin." + PDPayPluginName.toLowerCase() + ".Impl.PayAccessImpl";
                        try {
                            Class<?> mClass = Class.forName(className);
                            // newInstance needs a public no-argument constructor. A missing class,
                            // a failed constructor or a failed cast is caught for that plugin
                            // alone, so the remaining plugins still load.
                            PDPayPluginInterface pdppi = (PDPayPluginInterface) mClass.newInstance();
                            if (pdppi != null) {
                                bundle = new Bundle();
                                // Each plugin gets a fresh Bundle that carries only its own config
                                // entry, under the key "pdpaypluginconfig".
                                bundle.putSerializable("pdpaypluginconfig", payPluginConfInfo);
                                pdppi.init(context, mPdInfo.getDebugMoudle(), bundle);
                                // The plugin is registered only after its init returned without
                                // throwing, and it is keyed by the original-case name.
                                addPayPluginMaps(payPluginConfInfo.getPDPayPluginName(), pdppi);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {

            }
            // Success is reported even when no plugin loaded, so an empty plugin map shows up only
            // later, when dopay reports failure.
            PDReflectResult.callBackInit(ResultCode.RESULT_CODE_SUCCESS);
        } catch (Exception e) {
            PDLog.e(e);
            PDReflectResult.callBackInit(ResultCode.RESULT_CODE_FAIL);
        }
    }


    /**
     * 显示普通登录的界面
     */
    public void login(final Context context, final Bundle bundle) {
        try {
            PDLog.d("login()");

            // Reads the agreement flag from pdInfo, so calling this before init throws here and
            // the exception is only logged. If the user declines, the process terminates through
            // System.exit(0) and no error is returned.
            AppUserConfirmUtil.getInstance().checkAppUserConfirm(context, getPdInfo().isAppUserConfirmFlag(), new PDUserConfirmCallback() {
                @Override
                public void onSuccess(String Msg, String result) {
                    loginCheckPgs(context, bundle);
                }

                @Override
                public void onFailed(String Msg, String result) {
                    System.exit(0);
                }
            });

        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    /**
     * 检查用户同意协议之后需要做的事情
     * @param context
     * @param bundle
     */
    private void loginCheckPgs(final Context context, final Bundle bundle) {
        // Three paths lead to loginNew. With the flag off, it is called directly. With a bound PGS
        // token, the PGS sign-in is skipped. Otherwise the PGS sign-in runs first, and both its
        // success and its failure continue into loginNew, so a PGS failure never blocks login.
        boolean checkPGSLoginStatus = getPdInfo().isCheckPGSLoginStatus();
        PDLog.d("checkPGSLoginStatus:" + checkPGSLoginStatus);
        if (checkPGSLoginStatus) {
            String bindToken = PgsOperateUtil.getInstance().getPgsBindUserToken();
            if (!TextUtils.isEmpty(bindToken)) {
                // PGS 切账号
                PDLog.d("判断为pgs切账号登录");
                loginNew(context, bundle, null);
            } else {
                PgsApi.getInstance().loginPGS(context, bundle, new OnGetLoginUserCallback() {
                    @Override
                    public void onSuccess(int type, String pgsData) {
                        PDLog.d("OnGetLoginUserCallback onSuccess()");
                        loginNew(context, bundle, pgsData);
                    }

                    @Override
                    public void onFailed(int type, String error) {
                        PDLog.d("OnGetLoginUserCallback onFailed():" + type);
                        // PGS 登录失败，或者:切账号返回
                        loginNew(context, bundle, null);
                    }
                });
            }

        } else {//直接走老通道
            loginNew(context, bundle, null);
        }

    }

    private void loginNew(final Context context, final Bundle bundle, String pgsData) {
        Intent mIntent1 = new Intent(context, PDSDKMainActivity.class);
        // Writes into the caller's bundle rather than a copy, so the bundle must be non-null, and
        // a reused bundle keeps these keys.
        bundle.putInt("content", 1001);
        // The PGS data is added only when non-empty. A pgs_user_data value left in a reused bundle
        // from an earlier call is not removed.
        if (!TextUtils.isEmpty(pgsData)) {
            bundle.putString("pgs_user_data", pgsData);
        }
        mIntent1.putExtras(bundle);
        context.startActivity(mIntent1);
    }

    /**
     * 以国际登录类型7打开登录界面
     */
    public void resetGuest(final Context context, final Bundle bundle) {
        try {
            Intent mIntent = new Intent(context, PDSDKMainActivity.class);
            // Produces the same extras as loginTypeNew with type 7, but skips the agreement check
            // and the PGS step.
            bundle.putInt("content", 1013);
            bundle.putInt("international_login", 7);
            mIntent.putExtras(bundle);

            context.startActivity(mIntent);

        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    /**
     * 国际区域的登录
     *
     * @param context
     * @param bundle
     * @param type    国际登录的类型
     */
    public void login(final Context context, final Bundle bundle, final int type) {
        try {
            PDLog.d("login():type=" + type);
            // Same agreement, PGS and exit flow as the single-argument login, with the
            // international type carried through to loginTypeNew.
            AppUserConfirmUtil.getInstance().checkAppUserConfirm(context, getPdInfo().isAppUserConfirmFlag(), new PDUserConfirmCallback() {
                @Override
                public void onSuccess(String Msg, String result) {
                    loginTypeCheckPgs(context, bundle, type);
                }

                @Override
                public void onFailed(String Msg, String result) {
                    System.exit(0);
                }
            });

        } catch (Exception e) {
            PDLog.e(e);
        }
    }


    private void loginTypeCheckPgs(final Context context, final Bundle bundle, final int type) {
        boolean checkPGSLoginStatus = getPdInfo().isCheckPGSLoginStatus();
        PDLog.d("checkPGSLoginStatus2:" + checkPGSLoginStatus);
        if (checkPGSLoginStatus) {
            String bindToken = PgsOperateUtil.getInstance().getPgsBindUserToken();
            if (!TextUtils.isEmpty(bindToken)) {
                // PGS 切账号
                PDLog.d("判断为pgs切账号登录2");
                loginTypeNew(context, bundle, null, type);
            } else {
                PgsApi.getInstance().loginPGS(context, bundle, new OnGetLoginUserCallback() {
                    // The callback's own int is named type2, so the outer type stays visible and
                    // is what gets passed on.
                    @Override
                    public void onSuccess(int type2, String pgsData) {
                        PDLog.d("OnGetLoginUserCallback2 onSuccess()");
                        loginTypeNew(context, bundle, pgsData, type);
                    }

                    @Override
                    public void onFailed(int type2, String error) {
                        PDLog.d("OnGetLoginUserCallback2 onFailed():" + type2);
                        // PGS 登录失败，或者:切账号返回
                        loginTypeNew(context, bundle, null, type);
                    }
                });
            }

        } else {//直接走老通道
            loginTypeNew(context, bundle, null, type);
        }
    }

    private void loginTypeNew(final Context context, final Bundle bundle, String pgsData, int type) {
        Intent mIntent3 = new Intent(context, PDSDKMainActivity.class);
        bundle.putInt("content", 1013);
        bundle.putInt("international_login", type);
        if (!TextUtils.isEmpty(pgsData)) {
            bundle.putString("pgs_user_data", pgsData);
        }
        mIntent3.putExtras(bundle);
        context.startActivity(mIntent3);
    }

    /**
     * 绑定游客账号
     *
     * @param context
     * @param bundle
     */

    public void bindGuest(final Context context, final Bundle bundle) {
        try {
            Intent mIntent1 = new Intent(context, PDSDKMainActivity.class);
            // Content code 1012 is what tells PDSDKMainActivity which screen to show. unbindGuest
            // uses 1014 in the same way.
            bundle.putInt("content", 1012);
            mIntent1.putExtras(bundle);
            context.startActivity(mIntent1);

        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    /**
     * 解绑游客账号
     */
    public void unbindGuest(final Context context, final Bundle bundle) {
        try {
            Intent mIntent1 = new Intent(context, PDSDKMainActivity.class);
            bundle.putInt("content", 1014);
            mIntent1.putExtras(bundle);
            context.startActivity(mIntent1);

        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    /*
      获取当前的登录用户的登录方式..
     */
    public String UserLoginType(Context context) {
        // The result is "" when no account is found or when anything throws, including a null bean
        // from getLoginAcc. It is the default "obvanix" for any account type not listed. For
        // example, "fb_acc_type" yields "facebook".
        String LoginType = "obvanix";
        try {
            PdAccBean pdAccBean = PDDBManager.getInstance().getLoginAcc();

            if (pdAccBean.getAccountType() == null) {
                PDLog.d("未找到登陆的账号");
                return "";
            } else {
                PDLog.d("数据库里面获得：" + pdAccBean.getmUserID());
                PDLog.d("数据库里面获得：" + pdAccBean.getmAcc());
                PDLog.d("数据库里面获得：" + pdAccBean.getAccountType());
                // The null check above is required, because a switch on a null String throws
                // NullPointerException.
                switch (pdAccBean.getAccountType()) {
                    case "guest_acc_type"://游客
                        return LoginType = "guest";
                    case "fb_acc_type"://FB
                        return LoginType = "facebook";
                    case "tw_acc_type"://推特
                        return LoginType = "twitter";
                    case "gp_acc_type"://Google
                        return LoginType = "google";
                    case "na_acc_type"://Naver
                        return LoginType = "naver";
                    case "li_acc_type"://line
                        return LoginType = "line";
                    case "cu_acc_type"://手机
                        return LoginType = "phone";
                    case "vk_acc_type"://vk
                        return LoginType = "vk";
                    case "em_acc_type"://邮箱
                        return LoginType = "email";
                    case "vtc_acc_type"://vtc--vietnam
                        return LoginType = "vtc";
                    case "ins_acc_type"://ins--instragm
                        return LoginType = "ins";
                    default://自有帐号
                        return LoginType;
                }
            }
        } catch (Exception e) {
            PDLog.e(e);
            return "";
        }
    }

    /**
     * Steps run in this order: database logout (its failures are swallowed), third-party logout,
     * reset of pdGameInfo, hiding the float window, and finally the logout callback with an
     * always-empty bundle.
     */
    public void logout(Activity activity) {
        try {
            if (PDDBManager.getInstance() != null) {
                PDDBManager.getInstance().logout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ThirdManager.getInstance().logout(activity);
        Bundle mBundle = new Bundle();
        // Goes through setPdGameInfo, so the fresh object also gets the current network state from
        // the stored context.
        getInstance().setPdGameInfo(new PDGanmeInfo());
        PDManager.getInstance().hideFloatWindow(activity);
        PDReflectResult.callBackLogout(ResultCode.RESULT_CODE_SUCCESS, mBundle);
    }

    /**
     * 用户信息分享
     *
     * @param activity
     * @param shareInfo
     * @param cb
     */
    public void doShare(Activity activity, PDShareInfo shareInfo, OnShareCallback cb) {
        // Sharing is routed only to the Twitter share, whatever the contents of shareInfo.
        ThirdManager.getInstance().twitterShare(activity, shareInfo, cb);
    }

    /**
     * @param context
     * @param bundle
     */
    @Deprecated
    public void usercenter(Context context, Bundle bundle) {
        // Opens PDSDKMainActivity with content code 1003. The Activity overload below opens
        // PDFloatWebActivity instead.
        try {
            Intent mIntent3 = new Intent(context, PDSDKMainActivity.class);
            bundle.putInt("content", 1003);
            mIntent3.putExtras(bundle);
            context.startActivity(mIntent3);

        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    public void showFloatWindow(final Activity activity) {
        PDDBManager.getInstance().getmPddbMaster().getLoginAcc();
        PDFloatWindowsManger.showFloatWindow(activity);
    }


    public void showFloatWindow(Activity activity, int position) {
        PDFloatWindowsManger.showFloatWindow(activity, position);
    }

    public void hideFloatWindow(Activity activity) {
        // Does nothing until init has stored a context, so logout before init does not try to hide
        // the window.
        if (getContext() != null) {
            PDFloatWindowsManger.hideFloatWindow(activity);
        }
    }

    public void usercenter(Activity activity) {
        try {
            // After opening the web user center, the tips dot on the float window is cleared.
            Intent mint = new Intent(activity, PDFloatWebActivity.class);
            activity.startActivity(mint);
            PDFloatWindowsManger.hideTipsPoint();
        } catch (Exception e) {
            PDLog.e(e);
        }

    }

////////////////信息提示，显示---Start//////////////////

    public void callTipsPoint() {
        try {
            PDFloatWindowsManger.callTipsPoint();
        } catch (Exception e) {
            PDLog.e(e);
        }

    }

    public void hideTipsPoint() {
        try {
            PDFloatWindowsManger.hideTipsPoint();
        } catch (Exception e) {
            PDLog.e(e);
        }
    }
////////////////信息提示，显示---END///////////////////////

    /**
     * 支付功能的调用：单个支付插件直接支付，多个支付插件时启动H5支付页面
     *
     * @param context
     * @param bundle
     */
    public void dopay(Context context, Bundle bundle) {
        // The choice depends on the number of loaded plugins. With zero, a failure callback is
        // sent. With exactly one, that plugin pays directly. With two or more, the H5 page is
        // opened and given the whole map to choose from.
        if (payPluginMaps == null || payPluginMaps.isEmpty()) {
            PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
        } else if (payPluginMaps.size() == 1) {
            for (String payKey : payPluginMaps.keySet()) {
                PDPayPluginInterface payPluginInterface = payPluginMaps.get(payKey);
                payPluginInterface.doPay(context, bundle);
            }
        } else if (payPluginMaps.size() > 1) {//启动H5支付流程
            // The bundle must carry a PDPayItem under "pdpayItem". The context must be an
            // Activity, because the cast below throws ClassCastException otherwise.
            PDPayItem pdpayItem = (PDPayItem) bundle.getSerializable("pdpayItem");
            PDUCPaymentActivity.CreateWebView(context, new ZlPaymentWebCallBackImpl((Activity) context, pdpayItem, payPluginMaps));
        }
    }


    public void dopayGiftCard(Activity activity, Bundle bundle) {
        // Every plugin that implements PDPayOOAPInterface is invoked, not just the first one. The
        // failure callback is sent only when none is found, which also covers a non-null but empty
        // map.
        Boolean queryFlag = false;
        if (payPluginMaps == null) {
            PDPayCallback.callBackPayOOAP(PDPaymentResultCode.RESULT_CODE_FAIL);
        } else {
            for (String payKey : payPluginMaps.keySet()) {
                PDPayPluginInterface payPluginInterface = payPluginMaps.get(payKey);
                if (payPluginInterface instanceof PDPayOOAPInterface) {
                    PDLog.d("找到对应的渠道的OOAP模块");
                    queryFlag = true;
                    ((PDPayOOAPInterface) payPluginInterface).doPayOoap(activity, bundle);
                }
            }
            if (queryFlag == false) {
                PDLog.d("没有找到对应的OOAP实现");
                PDPayCallback.callBackPayOOAP(PDPaymentResultCode.RESULT_CODE_FAIL);
            }
        }
    }

    /**
     * 外部提供二维码扫描确认登录的入口
     */
    public void doStartQRLogin(Context context, Bundle bundle) {
        PdQrcode.PdhandleqrcodeConfirm(context, bundle);
    }

    /**
     * 根据用户类型同步用户信息到公共层，为支付，上报数据提供支持
     *
     * @param pdGanmeInfo
     * @param UserInfoType
     */
    public void updateUserInfo(final PDGanmeInfo pdGanmeInfo, int UserInfoType) {
        // Type 0 copies the base fields and also pushes pay user info to PDAppInfoUtils and
        // ThirdManager. Types 1 and 2 update only the five role and server fields, and any other
        // value is ignored. All of these need the pdGameInfo created by init.
        switch (UserInfoType) {
            case 0:
                UpdateBasePdGanmeInfo(pdGanmeInfo);
                setPDPayUserInfo(pdGanmeInfo);
                break;
            case 1:
                UpdateLevelUpPdGanmeInfo(pdGanmeInfo);
                break;
            case 2:
                UpdateCreateRolePdGanmeInfo(pdGanmeInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new PDPayUserInfo from the argument, not from pdGameInfo, by copying thirteen
     * fields one by one. VIP level is not part of the copy.
     */
    private PDPayUserInfo changeUserInfo2PayUserInfo(PDGanmeInfo pdGanmeInfo) {
        PDPayUserInfo payUserInfo = new PDPayUserInfo();
        payUserInfo.setBalance(pdGanmeInfo.getBalance());
        payUserInfo.setChannelId(pdGanmeInfo.getChannelId());
        payUserInfo.setChannelOid(pdGanmeInfo.getChannelOid());
        payUserInfo.setGameUid(pdGanmeInfo.getGameUid());
        payUserInfo.setModel(pdGanmeInfo.getModel());
        payUserInfo.setNetState(pdGanmeInfo.getNetState());
        payUserInfo.setPartyName(pdGanmeInfo.getPartyName());
        payUserInfo.setRoleId(pdGanmeInfo.getRoleId());
        payUserInfo.setRolename(pdGanmeInfo.getRolename());
        payUserInfo.setPushInfo(pdGanmeInfo.getPushInfo());
        payUserInfo.setRoleLevel(pdGanmeInfo.getRoleLevel());
        payUserInfo.setServerId(pdGanmeInfo.getServerId());
        payUserInfo.setServerName(pdGanmeInfo.getServerName());
        return payUserInfo;
    }

    public void setPDPayUserInfo(PDGanmeInfo pdGanmeInfo) {
        // Because the conversion uses the caller's object, values such as gameUid and model reach
        // the pay layer even though UpdateBasePdGanmeInfo does not store them.
        PDPayUserInfo payUserInfo = changeUserInfo2PayUserInfo(pdGanmeInfo);
        PDAppInfoUtils.getInstance().setPayUserInfo(payUserInfo);
        ThirdManager.getInstance().UploadUserInfo(payUserInfo);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 单例模式的实现
     *
     * @return SDK manager instance
     */
    public static PDManager getInstance() {
        // The holder class is initialised on the first call, so the instance is created lazily,
        // and the JVM's class-initialisation guarantee makes that creation thread-safe.
        return SingletonHolder.instance;
    }

    /**
     * implementation singleton
     */
    private static class SingletonHolder {
        private static PDManager instance = new PDManager();
    }

    public PDInfo getPdInfo() {
        return pdInfo;
    }

    public void setPdInfo(PDInfo pdInfo) {
        this.pdInfo = pdInfo;
    }

    public PDGanmeInfo getPdGameInfo() {
        return pdGameInfo;
    }

    /**
     * Also stamps the current network state. Passing null throws on that second line, after the
     * field has already been set to null.
     */
    public void setPdGameInfo(PDGanmeInfo pdGameInfo) {
        this.pdGameInfo = pdGameInfo;
        this.pdGameInfo.setNetState(com.obvanix.utils.PDUtils.SystemUtils.getNetState(context));
    }

    /**
     * Copies ten fields and refreshes the network state. channelId, gameUid and model keep their
     * previous values.
     */
    public void UpdateBasePdGanmeInfo(PDGanmeInfo pdGanmeInfo) {
        pdGameInfo.setServerId(pdGanmeInfo.getServerId());
        pdGameInfo.setServerName(pdGanmeInfo.getServerName());
        pdGameInfo.setRoleId(pdGanmeInfo.getRoleId());
        pdGameInfo.setRoleLevel(pdGanmeInfo.getRoleLevel());
        pdGameInfo.setRolename(pdGanmeInfo.getRolename());
        pdGameInfo.setBalance(pdGanmeInfo.getBalance());
        pdGameInfo.setVipLevel(pdGanmeInfo.getVipLevel());
        pdGameInfo.setPartyName(pdGanmeInfo.getPartyName());
        pdGameInfo.setPushInfo(pdGanmeInfo.getPushInfo());
        pdGameInfo.setChannelOid(pdGanmeInfo.getChannelOid());
        pdGameInfo.setNetState(com.obvanix.utils.PDUtils.SystemUtils.getNetState(context));
    }

    /**
     * Copies only server and role identity plus level and name, so balance, VIP level and the
     * other fields keep their earlier values. UpdateLevelUpPdGanmeInfo below copies the same five
     * fields.
     */
    public void UpdateCreateRolePdGanmeInfo(PDGanmeInfo pdGanmeInfo) {
        pdGameInfo.setServerId(pdGanmeInfo.getServerId());
        pdGameInfo.setServerName(pdGanmeInfo.getServerName());
        pdGameInfo.setRoleId(pdGanmeInfo.getRoleId());
        pdGameInfo.setRoleLevel(pdGanmeInfo.getRoleLevel());
        pdGameInfo.setRolename(pdGanmeInfo.getRolename());
    }

    public void UpdateLevelUpPdGanmeInfo(PDGanmeInfo pdGanmeInfo) {
        pdGameInfo.setServerId(pdGanmeInfo.getServerId());
        pdGameInfo.setServerName(pdGanmeInfo.getServerName());
        pdGameInfo.setRoleId(pdGanmeInfo.getRoleId());
        pdGameInfo.setRoleLevel(pdGanmeInfo.getRoleLevel());
        pdGameInfo.setRolename(pdGanmeInfo.getRolename());
    }

    /**
     * The fullest update: the ten base fields plus channelId and a fresh network state. Nothing in
     * this class calls it.
     */
    public void UpdatePdGanmeInfo(PDGanmeInfo pdGanmeInfo) {
        pdGameInfo.setServerId(pdGanmeInfo.getServerId());
        pdGameInfo.setServerName(pdGanmeInfo.getServerName());
        pdGameInfo.setRoleId(pdGanmeInfo.getRoleId());
        pdGameInfo.setRoleLevel(pdGanmeInfo.getRoleLevel());
        pdGameInfo.setRolename(pdGanmeInfo.getRolename());
        pdGameInfo.setBalance(pdGanmeInfo.getBalance());
        pdGameInfo.setVipLevel(pdGanmeInfo.getVipLevel());
        pdGameInfo.setPartyName(pdGanmeInfo.getPartyName());
        pdGameInfo.setPushInfo(pdGanmeInfo.getPushInfo());
        pdGameInfo.setChannelOid(pdGanmeInfo.getChannelOid());
        pdGameInfo.setChannelId(pdGanmeInfo.getChannelId());
        pdGameInfo.setNetState(com.obvanix.utils.PDUtils.SystemUtils.getNetState(context));
    }

    /**
     * 生命周期回调，分发给各支付插件及三方登录
     *
     * @param activity
     */
    public void PDSDKonResume(Activity activity) {
        // Forwards the call to every loaded plugin and then to ThirdManager. The other lifecycle
        // methods below follow the same pattern, and with an empty map only ThirdManager is
        // called.
        for (String payKey : payPluginMaps.keySet()) {
            PDPayPluginInterface payPluginInterface = payPluginMaps.get(payKey);
            payPluginInterface.onResume(activity);
        }
        ThirdManager.getInstance().onResume(activity);
    }

    public void PDSDKonPause(Activity activity) {
        for (String payKey : payPluginMaps.keySet()) {
            PDPayPluginInterface payPluginInterface = payPluginMaps.get(payKey);
            payPluginInterface.onPause(activity);
        }
        ThirdManager.getInstance().onPause(activity);
    }

    public void PDSDKonStop(Activity activity) {
        for (String payKey : payPluginMaps.keySet()) {
            PDPayPluginInterface payPluginInterface = payPluginMaps.get(payKey);
            payPluginInterface.onStop(activity);
        }
        ThirdManager.getInstance().onStop(activity);
    }

    public void PDSDKonDestroy(Activity activity) {
        for (String payKey : payPluginMaps.keySet()) {
            PDPayPluginInterface payPluginInterface = payPluginMaps.get(payKey);
            payPluginInterface.onDestroy(activity);
        }
        ThirdManager.getInstance().onDestroy(activity);
    }

    public void PDSDKonRestart(Activity activity) {
        for (String payKey : payPluginMaps.keySet()) {
            PDPayPluginInterface payPluginInterface = payPluginMaps.get(payKey);
            payPluginInterface.onRestart(activity);
        }
        ThirdManager.getInstance().onRestart(activity);
    }

    public void PDSDKonStart(Activity activity) {
        for (String payKey : payPluginMaps.keySet()) {
            PDPayPluginInterface payPluginInterface = payPluginMaps.get(payKey);
            payPluginInterface.onStart(activity);
        }
        ThirdManager.getInstance().onStart(activity);
    }

    public void PDSDKonActivityResult(int requestCode, int resultCode, Intent data) {
        for (String payKey : payPluginMaps.keySet()) {
            PDPayPluginInterface payPluginInterface = payPluginMaps.get(payKey);
            // Passes the stored init context cast to Activity rather than any activity of the
            // caller, so init must have been given an Activity for this call to work.
            payPluginInterface.onActivityResult((Activity) context, requestCode, resultCode, data);
        }
        ThirdManager.getInstance().onActivityResult((Activity) context, requestCode, resultCode, data);
    }

    /**
     * 告诉支付渠道，游戏已经进入游戏，可以更新用户数据信息了
     *
     * @param pdGanmeInfo
     */
    public void PDOnGameStarted(Activity activity, PDGanmeInfo pdGanmeInfo) {
        // Only plugins that implement PDPayOOAPInterface are told the game started, each with pay
        // user info converted from the argument.
        for (String payKey : payPluginMaps.keySet()) {
            PDPayPluginInterface payPluginInterface = payPluginMaps.get(payKey);
            if (payPluginInterface instanceof PDPayOOAPInterface) {
                PDLog.d("找到对应的OOAP处理方式");
                ((PDPayOOAPInterface) payPluginInterface).doStartGame(activity, changeUserInfo2PayUserInfo(pdGanmeInfo));
            }
        }
    }

    /**
     * 根据渠道获取渠道的商品列表信息
     */

    public void PDGetProductlist(Activity activity, String productList, PDPayProductListCallback cb) {
        Boolean queryFlag = false;
        // Every matching plugin receives the same callback, so cb may be called once per plugin.
        // The failure message is sent only when no plugin matches.
        for (String payKey : payPluginMaps.keySet()) {
            PDPayPluginInterface payPluginInterface = payPluginMaps.get(payKey);
            if (payPluginInterface instanceof PDPayGetProductListInterface) {
                PDLog.d("找到对应的渠道获取商品列表的信息");
                queryFlag = true;
                ((PDPayGetProductListInterface) payPluginInterface).handleProductList(activity, productList, cb);
            }
        }
        if (!queryFlag) {
            cb.onProductListFailed("没有找到对应的渠道支付处理");
        }
    }

    /**
     * 设置账号的debug环境
     */
    public void PDSetDebugAccountURL(String debugAccountUrl) {
        // Each debug setter below forwards straight to a static setter on PDHttpContants, so the
        // change applies process-wide.
        PDHttpContants.PDSetAccountDebugUrl(debugAccountUrl);
    }

    public void PDSetDebugUserCenterURL(String debugUserCenterURl) {
        PDHttpContants.PDSetUserCenterDebugUrl(debugUserCenterURl);
    }

    public void PDSetDebugBillingURL(String debugBillingUrl) {
        PDHttpContants.PDSetBillingDebugUrl(debugBillingUrl);
    }

    public void PDSetDebugPaymentWebURL(String debugURl) {
        PDHttpContants.PDSetPaymentPluginDebugUrl(debugURl);
    }

    public void doVerifyCode(Activity activity, OnVerifyCodeCallback cb) {
    }

}
