/*
 * Connects a game-facing channel interface to a PDManager-based SDK. init reads channel parameters
 * from PlatformConfig into a PDInfo and into login and payment plugin lists, then registers this
 * object with PDManager as its result handler. Game requests such as login, pay, share, bind and
 * QR login are passed on to PDManager. The SDK reports back through onCommonResult as JSON
 * carrying a state_code, which is routed to PlatformCallbackHandle or, for re-billing, to a
 * RechargeCallback. init must run first because it sets mActivity, mContext and mPlatformConfig,
 * which later calls use. Static flags isLogin and isRecharge carry login and billing mode between
 * calls.
 */
package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.sdk.channel.platform.PlatformChannel;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.callback.PDCsmCallback;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.interfaces.QrcodeCallback;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.RechargeUtils.interfaces.RechargeCallback;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.tools.SignUtils;
import com.obvanix.sdk.game.platform.PlatformGame;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.CallBack.OnPDHandleCallback;
import com.obvanix.utils.CallBack.OnShareCallback;
import com.obvanix.utils.CallBack.PDPayProductListCallback;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDPayItem;
import com.obvanix.utils.config.PDPayPluginConfig;
import com.obvanix.utils.config.PDShareInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One class serves as both the channel implementation and the SDK result listener, so init can
 * hand this same instance to PDManager.init and receive every result here.
 */
public class ChannelAccessImpl implements ChannelAccessible, OnPDHandleCallback {

   
    /**
     * Stays 0 until init parses a floatwindow_offset parameter. While it is 0, onResume uses the
     * showFloatWindow overload without an offset. For example, a parameter of "40" sets
     * floatwindow_offset to 40 and this flag to 1, which leads to showFloatWindow(activity, 40).
     */
    private int float_window_default_flag = 0;
    /**
     * Marks a pending customer-service notice. It is set by the offline-message callback or by
     * state 112, and checkForIM consumes it on state 111.
     */
    private boolean isHit = false;
    private PDGanmeInfo mpdGanmeInfo = new PDGanmeInfo();
    PDInfo mPDInfo = new PDInfo();
    private PlatformConfig mPlatformConfig;
    private ChannelGameInfo mGameInfo;
    /**
     * Static, so the RechargeCallback from the most recent rechargeBilling call receives results
     * for every instance.
     */
    private static RechargeCallback mRechargeCallback;
    private Context mContext;
    /**
     * Decides where payment states 108 to 110 go. pay clears it and rechargeBilling sets it, so
     * the most recent of the two decides.
     */
    private static boolean isRecharge = false;
    /**
     * Any value other than "0" (compared case-insensitively) lets onResume and onPause show and
     * hide the float window. It defaults to "1" when the parameter is absent.
     */
    private String myfloatball_flag = "1";
    private ChannelAccessImpl myThis = this;
    private String Facebook_Fanpage_Android_Uri;
    private String Facebook_Fanpage_Http_Url;
    private String faceBook_FanPage_Flag;
    private int floatwindow_offset;
    private Activity mActivity;
    private String mOOAPCustParmas ="";
    /**
     * True only when the showLoginUi_flag channel parameter equals "1", ignoring case. It selects
     * which PDManager.login overload login() calls.
     */
    private Boolean showLoginUI_flag = false;
    private GoodsItem mgoodsItem;
    private String morderId;
    private Locale mBaseLocale;
    /**
     * Static login state. State 102 sets it, state 104 clears it, and it gates the float window
     * and QR login.
     */
    private static boolean isLogin = false;
    private View myloginSelectView;
    private Button Facebook_Login_Btn;
    private Button Google_login_Btn;
    private Button Gest_Login_Btn;
    private Button Langue_setting_Btn;
    private ImageButton privacy_ib;
    private TextView privacy_tv;
    private TextView useragreement_tv;
    private ImageButton useragreement_ib;
    private LinearLayout pd_sdk_inter_login_userinfo_ll;
    private Dialog mydialog;
    /**
     * token and userId hold the values from the most recent state-102 result and are also pushed
     * into InstanceCore.
     */
    String token;
    String userId;
    private final String BROADCAST_ACTION ="com.android.vending.billing.PURCHASES_UPDATED"; //监听收据的广播
    private IntentFilter intentFilter;
    private Dialog mLanguedialog;
    private String myShowSpinner_flag;
    private String myShowEmail_flag;
    private Button btnUserConfirm;
    private Button btnGuestCancel;
    private ImageView back;
    private AlertDialog UserWarningdialog;
    private CallbackManager facebookCallMa;
    /**
     * Holds the sku from the most recent state-135 result, which is only accepted after
     * gameStarted.
     */
    private String sku="";

    @Override
    public void onCommonResult(String result) {

        // Any parse failure, such as bad JSON, a missing state_code or a missing field inside a
        // case, jumps to the empty catch. Whatever ran before the failure stays done, and the raw
        // result is still logged below. Unknown codes fall through to default and only get logged.
        try {
            JSONObject jsonObject = new JSONObject(result);
            int stateCode = jsonObject.getInt("state_code");
            switch(stateCode){
                case 101:
                    PlatformCallbackHandle.callBackInit(Result.FAILED);
                    break;
                case 102:
                    // When the channel's own UI is in use, a visible in-app login select view is
                    // removed once login succeeds.
                    if(!showLoginUI_flag){
                        if (myloginSelectView!=null && myloginSelectView.isShown()){
                            removeLoginSelectView();
                        }

                    }
                    // isLogin is set before token and userid are read. A 102 result lacking either
                    // key therefore marks the user logged in but stops before the login callback.
                    isLogin = true;
                    token = jsonObject.getString("token");
                    userId = jsonObject.getString("userid");
                    String  nickName = "";
                    if(jsonObject.has("nickname")){
                        nickName = jsonObject.getString("nickname");
                    }

                    // Builds the login payload for the game from PlatformConfig values plus the
                    // SDK token. The SDK user id is sent under the key "oid".
                    Bundle bundle = new Bundle();
                    bundle.putString("userip",mPlatformConfig.getIp());
                    bundle.putString("deviceid",mPlatformConfig.getDeviceId());
                    // Debug mode 1 maps to "1"; every other debug mode value maps to "0".
                    bundle.putString("isdebug",mPlatformConfig.getDebugMode()==1 ? "1":"0");
                    bundle.putString("channel_id",mPlatformConfig.getChannelId());
                    bundle.putString("opcode","10001");

                    // The token and uid are stored in InstanceCore before callBackLogin, so code
                    // reached from the game's login callback can already read them.
                    InstanceCore.setPd_token(token);
                    InstanceCore.setPd_uid(userId);
                    bundle.putString("token", token);
                    bundle.putString("oid", userId);

                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "6", "");
                    PlatformCallbackHandle.callBackLogin(Result.SUCCESS,bundle);
                    break;
                case 103:
                    Bundle failedBundle = new Bundle();
                    PlatformCallbackHandle.callBackLogin(Result.FAILED,failedBundle);
                    break;
                case 104:
                    isLogin = false;
                    PlatformCallbackHandle.callBackLogout(Result.SUCCESS);
                    break;
                case 105:
                    PlatformCallbackHandle.callBackLogout(Result.FAILED);
                    break;

                case 108:
                    // Billing started by rechargeBilling reports to the stored RechargeCallback.
                    // Billing started by pay reports to the game with the order id and goods item
                    // saved by that call. The game uid is null if gameStarted was never called or
                    // logout cleared mGameInfo.
                    if(isRecharge){
                        if (mRechargeCallback !=null){
                            mRechargeCallback.onSuccess("补单成功");
                        }else {
                            PlatformLog.e("补单回调为空，无法进行补单");
                        }
                    }else{
                        PlatformCallbackHandle.callBackPay(Result.SUCCESS,mGameInfo == null ? null : mGameInfo.getGameUid(),morderId,mgoodsItem);
                    }
                    break;
                case 109:
                    if(isRecharge){
                        if (mRechargeCallback !=null){
                            mRechargeCallback.onFailed("补单失败");
                        }else {
                            PlatformLog.e("补单回调为空，无法进行补单");
                        }
                    }else{
                        PlatformCallbackHandle.callBackPay(Result.FAILED,mGameInfo == null ? null : mGameInfo.getGameUid(),morderId,mgoodsItem);
                    }

                    break;
                case 110:
                    if(isRecharge){
                        if (mRechargeCallback !=null){
                            mRechargeCallback.onCancel("补单取消");
                        }else {
                            PlatformLog.e("补单回调为空，无法进行补单");
                        }
                    }else{
                        PlatformCallbackHandle.callBackPay(Result.CANCEL,mGameInfo == null ? null : mGameInfo.getGameUid(),morderId,mgoodsItem);
                    }
                    break;
                case 111:
                    // Opens customer service only if an earlier notice left isHit set, and clears
                    // the flag afterwards.
                    checkForIM();
                    break;
                case 112:
                    // The flag is set before opening customer service. A later state 111 will
                    // therefore open it again and only then clear the flag.
                    isHit = true;
                    PlatformChannel.callCustomerService(mActivity);
                    break;
                case 113:
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "13", "");
                    PlatformCallbackHandle.callBackQrcode(Result.SUCCESS);
                    break;
                case 114:

                    PlatformCallbackHandle.callBackQrcode(Result.FAILED);
                    break;
                case 115:

                    PlatformCallbackHandle.callBackQrcode(Result.CANCEL);
                    break;

                case 116:
                    PlatformCallbackHandle.callBackBindGuest(Result.SUCCESS);
                    break;
                case 117:
                    PlatformCallbackHandle.callBackBindGuest(Result.FAILED);
                    break;
                case 118:
                    PlatformCallbackHandle.callBackBindGuest(Result.CANCEL);
                    break;
                case 120:
                    PlatformCallbackHandle.callBackUnBindGuest(Result.SUCCESS);
                    break;
                case 121:
                    PlatformCallbackHandle.callBackUnBindGuest(Result.FAILED);
                    break;
                case 130:
                    PlatformCallbackHandle.callBackPayGiftCard(Result.SUCCESS, "");
                    break;
                case 131:
                    PlatformCallbackHandle.callBackPayGiftCard(Result.FAILED, "");
                    break;
                case 135:
                    // A gift-card sku is only reported after gameStarted. Without it, the method
                    // returns here and skips the PDLog.d at the end.
                    if (this.mGameInfo == null) {
                        PlatformLog.d("没有startGame，不会回调游戏");
                        return;
                    }
                    this.sku = jsonObject.getString("sku");
                    PlatformCallbackHandle.callBackGiftCardInfo(Result.SUCCESS, this.sku);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {

        }
        // Reached after every case except the early return in 135, including after parse failures,
        // so each raw SDK result is logged once.
        PDLog.d(result);
    }

    /**
     * Builds the same PDPayItem as pay but leaves isRecharge, morderId and mgoodsItem untouched.
     * The gift-card results 130 and 131 are therefore reported to the game with an empty string
     * only.
     */
    public void payGiftCard(Activity activity,String orderId, GoodsItem goodsItem) {

        PlatformLog.d("紫龙处理payGiftCard ->start");

        Bundle bundle = new Bundle();

        String itemName = goodsItem.getGoodsName();
        String amountCount = goodsItem.getGoodsNumber();
        String itemId = goodsItem.getGoodsId();
        String itemType = goodsItem.getGoodsRegisterId();
        Double itemAmount = goodsItem.getGoodsPrice();

        // The PDPayItem arguments are taken in this order: goods name, goods number, goods id,
        // register id, price, then order id.
        bundle.putSerializable("pdpayItem", new PDPayItem(itemName, amountCount, itemId, itemType, itemAmount, orderId));
        PDManager.getInstance().dopayGiftCard(activity, bundle);

        PlatformLog.d("紫龙处理payGiftCard ->end");
    }




    /**
     * Consumes the pending flag, so each notice opens customer service at most once through this
     * path.
     */
    private void checkForIM()
    {
        if (isHit)
        {
            PlatformChannel.callCustomerService(mActivity);
            isHit = false;
        }

    }

    /**
     * Creates the offline-message callback that onResume registers and onPause removes. It also
     * sets canShowWeb to true so the first openweb call goes through.
     */
    public ChannelAccessImpl() {
        this.cmsCallback = new PDCsmCallback() {
            @Override
            public boolean onRevOfflineMessages() {
                PlatformLog.d("添加红点");
                // An offline message marks a pending notice and shows the SDK's tips point.
                // closeTips hides that point again.
                isHit = true;
                PDManager.getInstance().callTipsPoint();
                return false;
            }
        };
        this.canShowWeb=true;
    }

    private PDCsmCallback cmsCallback;

    /**
     * Builds one PDLoginPluginConfig per name in the comma-separated pd_login_plugin_type
     * parameter. Each plugin's keys are read as "<name>.login.<key>". For example, "fb,google"
     * with fb.login.isused = "0" gives fb marked unused and google marked used. If any exception
     * occurs, the partly built list is dropped and setLoginPluginConfig is never called.
     */
    private void doInitZlLoginPlugin(){
        try{
        	List<PDLoginPluginConfig> pd_plugin_config = new ArrayList<PDLoginPluginConfig>();
            String plugin_type = PlatformConfig.getChannelParam("pd_login_plugin_type");
        	// A missing or empty parameter leaves the SDK without any login plugin configuration.
        	if (plugin_type==null||plugin_type.length()<1)
            {
        		return;
            }
            else
            {
            	String[] plugin_name = plugin_type.split(",");
            	// A non-empty value can still split to nothing. For example, "," splits to an
            	// empty array because Java drops trailing empty strings.
            	if (plugin_name.length==0)
                {
                    return;
                }
            	for (int i=0;i<plugin_name.length;i++)
                {
            		 String temp_plugin_name = plugin_name[i];
            		 PDLoginPluginConfig temp_plugin_config = new PDLoginPluginConfig();
            		 String status = PlatformConfig.getChannelParam(String.format("%s.login.isused",temp_plugin_name));
            		 temp_plugin_config.setPDLoginPluginName(temp_plugin_name);
            		 // Only the exact string "0" disables a plugin. A missing value or anything
            		 // else, such as "false", leaves it enabled.
            		 if ("0".equals(status))
            	     {
            			 temp_plugin_config.setPDLoginPluginUsed(false);
            		 }
            		 else
            		 {
            			 temp_plugin_config.setPDLoginPluginUsed(true);
            		 }
    		         String prarm = PlatformConfig.getChannelParam(String.format("%s.login.appid",temp_plugin_name));
                     // Parameters that are absent are left unset on the config instead of being
                     // set to null. The same applies to the other keys below.
                     if (prarm!=null)
        		     {
    		         		temp_plugin_config.setPDLoginPluginAppId(prarm);
    		         }
    		         prarm = PlatformConfig.getChannelParam(String.format("%s.login.appkey",temp_plugin_name));
    		         if (prarm!=null)
                     {
                        temp_plugin_config.setPDLoginPluginAppKey(prarm);
                     }
    		         prarm = PlatformConfig.getChannelParam(String.format("%s.login.appsecret",temp_plugin_name));
    		         if (prarm!=null)
    		         {
    		       		 temp_plugin_config.setPDLoginPluginAppSecret(prarm);
    		        }
    		        prarm = PlatformConfig.getChannelParam(String.format("%s.login.reserve1", temp_plugin_name));
                    if (prarm!=null)
    		        {
    		             temp_plugin_config.setPDLoginPluginReserve1(prarm);
    		        }
    		        prarm = PlatformConfig.getChannelParam(String.format("%s.login.reserve2", temp_plugin_name));
    		        if (prarm!=null)
    		        {
    		             temp_plugin_config.setPDLoginPluginReserve2(prarm);
    		        }
    		        prarm = PlatformConfig.getChannelParam(String.format("%s.login.reserve3", temp_plugin_name));
                    if (prarm!=null)
    		        {
    		             temp_plugin_config.setPDLoginPluginReserve3(prarm);
    		        }
                    pd_plugin_config.add(temp_plugin_config);
            	}
            	PDManager.getInstance().setLoginPluginConfig(pd_plugin_config);
            }
        }
        catch(Exception e)
        {
        }
    }
    
    /**
     * Forwards the game's product list to the SDK. Both outcomes report SUCCESS to the game. On
     * failure, the list passed in is returned unchanged instead of the SDK's list.
     */
    public void handleGoodsListData(final String GoodList) {

        PlatformLog.d("找到channel goodsData 。。。handle");

        PDManager.getInstance().PDGetProductlist(mActivity, GoodList, new PDPayProductListCallback() {
            @Override
            public void onProductListSuccess(String msg, String goodList) {
                PlatformLog.d("onProductListSuccess :" + msg);
                PlatformCallbackHandle.callBackProductData(Result.SUCCESS, goodList);

            }

            @Override
            public void onProductListFailed(String errorMsg) {
                PlatformLog.d("onProductListFailed :" + errorMsg);
                PlatformLog.d("但是回调游戏是成功 :" + errorMsg);
                PlatformCallbackHandle.callBackProductData(Result.SUCCESS, GoodList);
            }
        });
    }
    
    public void doLoginWithType(final Activity activity, String changeType, Boolean showUI_flag){
    	int Flag = 0;
    	Bundle bundle = new Bundle();
    	// Maps the login type string to the SDK login flag: guest is 1, google is 2, fb is 3,
    	// twitter is 4 and line is 5. Any other string keeps 0, which is the same flag login()
    	// uses when the SDK's own UI is not selected.
    	switch (changeType){
    	case "login_guest":
    		Flag = 1;
    		break;
    	case "login_fb":
    		Flag = 3;
    		break;
    	case "login_google":
            Flag = 2;
            break;
        case "login_twitter":
        	Flag = 4;
            break;
        case "login_line":
        	Flag = 5;
            break;
    	default:
    		break;
    	}
    	// Uses the context saved by init, not the activity passed in, so init must have run.
    	PDManager.getInstance().login(mContext, bundle,Flag);
    }
    
  	/**
  	 * The unbind result comes back through onCommonResult as state 120 or 121.
  	 */
  	public void doUnbindGuest(Activity activity) {
  		Bundle bundle = new Bundle();
  		PDManager.getInstance().unbindGuest(activity, bundle);
  	}


    /**
     * Same scheme as doInitZlLoginPlugin, but the names come from pd_payment_plugin_type and the
     * keys have no ".login." segment. For example, a plugin "gp" reads "gp.isused" and "gp.appid".
     */
    private void doInitZlPaymentPlugin(){
        try{
            List<PDPayPluginConfig>  pd_plugin_config = new ArrayList<PDPayPluginConfig>();
            String plugin_type = PlatformConfig.getChannelParam("pd_payment_plugin_type");
            if (plugin_type==null||plugin_type.length()<1)
            {
                return;
            }
            else
            {
                String[] plugin_name = plugin_type.split(",");
                if (plugin_name.length==0)
                {
                    return;
                }
                for (int i=0;i<plugin_name.length;i++)
                {
                    String temp_plugin_name = plugin_name[i];
                    PDPayPluginConfig temp_plugin_config = new PDPayPluginConfig();
                    String status = PlatformConfig.getChannelParam(String.format("%s.isused",temp_plugin_name));
                    temp_plugin_config.setPDPayPluginName(temp_plugin_name);
                    if ("0".equals(status))
                    {
                        temp_plugin_config.setPDPayPluginUsed(false);
                    }
                    else
                    {
                        temp_plugin_config.setPDPayPluginUsed(true);
                    }
                    String prarm = PlatformConfig.getChannelParam(String.format("%s.appid",temp_plugin_name));
                    if (prarm!=null)
                    {
                        temp_plugin_config.setPDPayPluginAppId(prarm);
                    }
                    prarm = PlatformConfig.getChannelParam(String.format("%s.appkey",temp_plugin_name));
                    if (prarm!=null)
                    {
                        temp_plugin_config.setPDPayPluginAppKey(prarm);
                    }
                    prarm = PlatformConfig.getChannelParam(String.format("%s.appsecret",temp_plugin_name));
                    if (prarm!=null)
                    {
                        temp_plugin_config.setPDPayPluginAppSecret(prarm);
                    }
                    prarm = PlatformConfig.getChannelParam(String.format("%s.reserve1", temp_plugin_name));
                    if (prarm!=null)
                    {
                        temp_plugin_config.setPDPayPluginReserve1(prarm);
                    }
                    prarm = PlatformConfig.getChannelParam(String.format("%s.reserve2", temp_plugin_name));
                    if (prarm!=null)
                    {
                        temp_plugin_config.setPDPayPluginReserve2(prarm);
                    }
                    prarm = PlatformConfig.getChannelParam(String.format("%s.reserve3", temp_plugin_name));
                    if (prarm!=null)
                    {
                        temp_plugin_config.setPDPayPluginReserve3(prarm);
                    }
                    pd_plugin_config.add(temp_plugin_config);
                }
                PDManager.getInstance().setPayPluginConfig(pd_plugin_config);
            }
        }
        catch(Exception e)
        {
        }
    }
    

    @Override
    public void init(final Activity activity, PlatformConfig platformConfig)
    {
    	// These fields must be set first, since plugin setup, PDManager.init and every later call
    	// use them.
    	mPlatformConfig = platformConfig;
    	mContext = activity;
    	mActivity = activity;
    	String App_Key = PlatformConfig.getChannelParam("app_key");
    	String GOOGLE_ID = PlatformConfig.getChannelParam("google_id");

        String floatwindow_offset_tmp = PlatformConfig.getChannelParam("floatwindow_offset");
        if (TextUtils.isEmpty(floatwindow_offset_tmp)){
            PlatformLog.e("没有配置悬浮球位置,使用默认配置");
        }else{
            // A value that is not numeric makes parseInt throw NumberFormatException, which
            // propagates out of init before the SDK is initialised.
            floatwindow_offset = Integer.parseInt(floatwindow_offset_tmp);
            float_window_default_flag = 1;
        }

        /*
				 * 展示游戏登陆UI flag
				 */
        showLoginUI_flag = (PlatformConfig.getChannelParam("showLoginUi_flag") == null ? "0" : PlatformConfig.getChannelParam("showLoginUi_flag")).equalsIgnoreCase("1");

        // When floatball_show_flag is absent, the float ball stays enabled with "1".
        myfloatball_flag = PlatformConfig.getChannelParam("floatball_show_flag") == null ? "1" : PlatformConfig.getChannelParam("floatball_show_flag");

        // Debug mode is on only for a debug_mode parameter of "1", ignoring case. It turns on SDK
        // debug output and enables the debug URL overrides below.
        boolean isclear = "1".equalsIgnoreCase(PlatformConfig.getChannelParam("debug_mode"));


        // Both UI flags default to "0" when absent, and only the exact value "1" turns each PDInfo
        // option on.
        myShowSpinner_flag = PlatformConfig.getChannelParam("spinnerUIshow_flag") == null ? "0" : PlatformConfig.getChannelParam("spinnerUIshow_flag");
        myShowEmail_flag = PlatformConfig.getChannelParam("showEmailUI_flag") != null ? PlatformConfig.getChannelParam("showEmailUI_flag") : "0";
        if(myShowSpinner_flag.equals("1")){
            mPDInfo.setShowSpinnerView(true);
        }
        if(myShowEmail_flag.equals("1")){
            mPDInfo.setShowEmail(true);
        }
    	mPDInfo.setAppKey(App_Key);
    	mPDInfo.setDebugMoudle(isclear);
    	mPDInfo.setChannelId(mPlatformConfig.getChannelId());
    	mPDInfo.setECID(PlatformConfig.getChannelParam("ecid"));
    	mPDInfo.setGoogleLoginID(GOOGLE_ID);
    	mPDInfo.setSdkVersionName(mPlatformConfig.getSdkVersionName());
    	mPDInfo.setSdkVersionCode(Integer.toString(mPlatformConfig.getSdkVersionCode()));
    	mPDInfo.setDomainArea(PlatformConfig.getChannelParam("PD_DOMAIN_AREA"));
    	mPDInfo.setVerifyCodePublicKey(PlatformConfig.getChannelParam("verifyCodePublicKey"));
    	boolean fullscreen_flag = mPlatformConfig.getFullScreen_flag().equalsIgnoreCase("1");
    	PlatformLog.d( "channel get fullscreen flag is:"+fullscreen_flag);
    	mPDInfo.setFullScreen(fullscreen_flag);


        if (mPlatformConfig.isLandscape()){
            mPDInfo.setScreenlandscape(true);
    	}else{
            mPDInfo.setScreenlandscape(false);
        }
        if ("1".equalsIgnoreCase(PlatformConfig.getChannelParam("flag_show_text_title"))){
            mPDInfo.setBshowTextTitle(true);
    	}

    	// When check_pgs_loginstatus is absent, the setter is skipped, so PDInfo keeps whatever
    	// default it has.
    	String check_pgs_flag = PlatformConfig.getChannelParam("check_pgs_loginstatus");
    	if (check_pgs_flag != null)
    	{
    		boolean checkpgs = check_pgs_flag.equalsIgnoreCase("1");
    		mPDInfo.setCheckPGSLoginStatus(checkpgs);
    	}

    	// Login and payment plugin lists are handed to PDManager before PDManager.init is called
    	// with the filled PDInfo and this listener.
    	doInitZlLoginPlugin();
    	doInitZlPaymentPlugin();
    	PDManager.getInstance().init(activity, mPDInfo,myThis);
        checkForFacebook();

        // In debug mode, each debug URL parameter that is present overrides the matching SDK
        // endpoint. Parameters that are absent leave the SDK's own URLs in place.
        if (isclear)
        {
        	 String test_account_center_url = PlatformConfig.getChannelParam("debug_account_url");
             if (test_account_center_url != null)
             {
            	 PDManager.getInstance().PDSetDebugAccountURL(test_account_center_url);
             }
             String test_user_center_url = PlatformConfig.getChannelParam("debug_center_url");
             if (test_user_center_url != null)
             {
            	 PDManager.getInstance().PDSetDebugUserCenterURL(test_user_center_url);
             }
             String test_billing_url = PlatformConfig.getChannelParam("debug_billing_url");
             if (test_billing_url != null)
             {
            	 PDManager.getInstance().PDSetDebugBillingURL(test_billing_url);
             }
             String test_payment_web_url = PlatformConfig.getChannelParam("debug_payment_web_url");
             if (test_payment_web_url != null)
             {
            	 PDManager.getInstance().PDSetDebugPaymentWebURL(test_payment_web_url);
             }
        }


    	// Hides the navigation bar and status bar on the activity's decor view. Without an
    	// immersive flag, Android brings them back once the user touches the screen.
    	mActivity.getWindow().getDecorView().setSystemUiVisibility(
    			View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
    			View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
    }
    /**
     * Loads the fan page app URI and web URL only when the flag is non-empty and not "0".
     * doOpenFBFanPage also requires the flag to be exactly "1", so a value like "2" loads the URIs
     * but still refuses to open the page.
     */
    private void checkForFacebook() {
        faceBook_FanPage_Flag = PlatformConfig.getChannelParam("facebook_fanpage_flag");
        if (TextUtils.isEmpty(faceBook_FanPage_Flag)|| faceBook_FanPage_Flag.equalsIgnoreCase("0")){
            PlatformLog.d("facebook fanspage flag close ！");
        }else{
            Facebook_Fanpage_Android_Uri = PlatformConfig.getChannelParam("facebook_fanpage_android_uri");
            Facebook_Fanpage_Http_Url = PlatformConfig.getChannelParam("facebook_fanpage_http_url");
        }

    }
    
    @Override
    public void login(final Activity activity, boolean changeUser) {

        Bundle arg = new Bundle();
        
    	// With the SDK's own UI, the two-argument login is called. Otherwise flag 0 is passed and
    	// the channel's UI drives provider selection.
    	if (showLoginUI_flag){//走sdk默认UI
    		PDManager.getInstance().login(mContext, arg);
    	}else{//走渠道主UI

            PDManager.getInstance().login(mContext, arg,0);

    	}
    	
    }
    


	/**
	 * Inflates the login select view once and caches it and its controls in fields. Every call
	 * adds the cached view to the activity's content frame.
	 */
	private void addLoginview(){
		if (myloginSelectView == null){
    		myloginSelectView = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayout("pd_sdk_international_login_select_dialog"), null);
        	Gest_Login_Btn = (Button)myloginSelectView.findViewById(mContext.getResources().getIdentifier("pd_guest_btn", "id", mContext.getPackageName()));
        	Facebook_Login_Btn = (Button)myloginSelectView.findViewById(mContext.getResources().getIdentifier("pd_facebook_btn", "id", mContext.getPackageName()));
        	Google_login_Btn = (Button)myloginSelectView.findViewById(mContext.getResources().getIdentifier("pd_google_btn", "id", mContext.getPackageName()));
        	Langue_setting_Btn = (Button)myloginSelectView.findViewById(mContext.getResources().getIdentifier("pd_langue_btn", "id", mContext.getPackageName()));




            pd_sdk_inter_login_userinfo_ll = (LinearLayout)myloginSelectView.findViewById(mContext.getResources().getIdentifier("pd_inter_login_user_ll", "id", mContext.getPackageName()));
            privacy_ib = (ImageButton) myloginSelectView.findViewById(mContext.getResources().getIdentifier("pd_inter_user_privacy_ib", "id", mContext.getPackageName()));
            privacy_tv = (TextView) myloginSelectView.findViewById(mContext.getResources().getIdentifier("pd_inter_user_privacy_tv", "id", mContext.getPackageName()));
            useragreement_ib = (ImageButton) myloginSelectView.findViewById(mContext.getResources().getIdentifier("pd_inter_user_agreement_ib", "id", mContext.getPackageName()));
            useragreement_tv = (TextView) myloginSelectView.findViewById(mContext.getResources().getIdentifier("pd_inter_user_agreement_tv", "id", mContext.getPackageName()));
            // Both consent boxes start ticked. The login buttons therefore skip the confirmation
            // dialog unless the user unticks one.
            privacy_ib.setSelected(true);
            useragreement_ib.setSelected(true);

            String inter_user_privacy_text = mContext.getString(mContext.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips", "string", mContext.getPackageName()));
            String privacy_policy = mContext.getString(mContext.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips_hint", "string", mContext.getPackageName()));
            String inter_user_agreement_text = mContext.getString(mContext.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips", "string", mContext.getPackageName()));
            String inter_user_agreement_hint_text = mContext.getString(mContext.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips_hint", "string", mContext.getPackageName()));


           SpannableString privacyspan = new SpannableString(inter_user_privacy_text);
           // The hint must occur inside the tips text. Otherwise indexOf returns -1 and setSpan
           // rejects the negative start. Only the hint part of the text becomes a clickable link.
           int stpriv = inter_user_privacy_text.indexOf(privacy_policy);
           int endpriv = stpriv+privacy_policy.length();
           privacyspan.setSpan(new PDClickable(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   PlatformLog.d("玩家点击隐私说明");
                   openweb("privacy");
               }
           }),stpriv,endpriv, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            privacy_tv.setText(privacyspan);
            // LinkMovementMethod is what makes the clickable span respond to taps inside the
            // TextView.
            privacy_tv.setMovementMethod(LinkMovementMethod.getInstance());


            SpannableString userAgreementSpan = new SpannableString(inter_user_agreement_text);
            int stuser = inter_user_agreement_text.indexOf(inter_user_agreement_hint_text);
            int enduser=stuser+inter_user_agreement_hint_text.length();
            userAgreementSpan.setSpan(new PDClickable(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlatformLog.d("玩家同意说明");
                    openweb("agreement");
                }
            }),stuser,enduser, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            useragreement_tv.setText(userAgreementSpan);
            useragreement_tv.setMovementMethod(LinkMovementMethod.getInstance());

            // Each image button acts as a checkbox, and its selected state is what
            // CheckforUserChecked reads.
            privacy_ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (privacy_ib.isSelected()){
                        privacy_ib.setSelected(false);
                    }else{
                        privacy_ib.setSelected(true);
                    }

                }
            });
            useragreement_ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (useragreement_ib.isSelected()){
                        useragreement_ib.setSelected(false);
                    }else{
                        useragreement_ib.setSelected(true);
                    }

                }
            });


        	Gest_Login_Btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PlatformLog.d("选择了游客登录");


					final Bundle arg = new Bundle();
					// The guest login with flag 1 runs only after consent is confirmed, either
					// already ticked or accepted in the dialog.
					CheckforUserChecked(new CheckCallback() {
						@Override
						public void onfinish() {
							PDManager.getInstance().login(mContext, arg, 1);
						}
					});
				}


			});
        	Facebook_Login_Btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					PlatformLog.d("选择了facebook平台登录");
					final Bundle arg = new Bundle();

					CheckforUserChecked(new CheckCallback() {
						@Override
						public void onfinish() {
							PDManager.getInstance().login(mContext, arg, 3);
						}
					});
				}
			});

        	Google_login_Btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PlatformLog.d("选择了google平台登录");
					final Bundle arg = new Bundle();
					CheckforUserChecked(new CheckCallback() {
						@Override
						public void onfinish() {
							PDManager.getInstance().login(mContext, arg, 2);
						}
					});

				}
			});
        	
        	// The settings button only shows a toast and changes nothing.
        	Langue_setting_Btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PlatformLog.d("点击了设置");
					Toast.makeText(mContext, ResourcesUtil.getString("pd_sdk_inter_setlangue"), Toast.LENGTH_LONG).show();
				}

			});



    	}
		
		((FrameLayout) mActivity.getWindow().getDecorView().findViewById(android.R.id.content)).addView(myloginSelectView);
		
		
	}



	/**
	 * Asks the SDK to reset the guest account with an empty bundle.
	 */
	public void reSetGuest(Activity activity) {
	    final Bundle bundle = new Bundle();
	    PDManager.getInstance().resetGuest(activity, bundle);


	  }


	/**
	 * A deferred action run once the user's consent is confirmed.
	 */
	private interface CheckCallback {

		public void onfinish();
	}

	/**
	 * Needs the boxes created by addLoginview. The action runs at once if both are ticked;
	 * otherwise the confirmation dialog decides.
	 */
	private void CheckforUserChecked(CheckCallback checkCallback) {

		if (useragreement_ib.isSelected() && privacy_ib.isSelected()){
			checkCallback.onfinish();
		}else{
			showUserInfoDialog(checkCallback);
		}

	}

	/**
	 * 显示用户协议与隐私政策确认弹窗
	 */
	private void showUserInfoDialog(final CheckCallback callback) {
		// A new dialog and view are built on each call. The button fields are overwritten each
		// time and point at the latest dialog.
		View dialogView = LayoutInflater.from(mActivity).inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_confirm"), null);
		UserWarningdialog = new AlertDialog.Builder(mActivity, ResourcesUtil.getStyle("pd_sdk_main_dialog")).create();
		// Back-press and outside taps cannot close it, so only confirm, cancel or the back image
		// end the dialog.
		UserWarningdialog.setCancelable(false);
		btnUserConfirm = (Button) dialogView.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm"));
		btnGuestCancel = (Button) dialogView.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_cancel"));
		back = (ImageView) dialogView.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));
		TextView agreement_tv = (TextView) dialogView.findViewById(ResourcesUtil.getId("pd_agreemengt_tv"));
		TextView policy_tv = (TextView) dialogView.findViewById(ResourcesUtil.getId("pd_inter_policy_tv"));
		String policyStr = mContext.getString(mContext.getResources().getIdentifier("pd_sdk_inter_user_confirm_dialog_policy_text", "string", mContext.getPackageName()));
		String agreementStr = mContext.getString(mContext.getResources().getIdentifier("pd_sdk_inter_user_confirm_dialog_agreemengt_text", "string", mContext.getPackageName()));
		SpannableString policyspan = new SpannableString(policyStr);
		// Unlike the select view, the whole string is the link here, spanning from 0 to its
		// length.
		policyspan.setSpan(new PDClickable(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlatformLog.d("玩家点击隐私说明");
				openweb("privacy");
			}
		}), 0, policyStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		policy_tv.setText(policyspan);
		policy_tv.setMovementMethod(LinkMovementMethod.getInstance());
		SpannableString regionalspan = new SpannableString(agreementStr);
		regionalspan.setSpan(new PDClickable(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlatformLog.d("玩家点击隐私说明");
				openweb("agreement");
			}
		}), 0, agreementStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreement_tv.setText(regionalspan);
		agreement_tv.setMovementMethod(LinkMovementMethod.getInstance());

		btnUserConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm runs the pending login, then ticks both boxes so later logins skip the
				// dialog, and closes it. Cancel and back only close the dialog, so the login is
				// dropped.
				callback.onfinish();
				privacy_ib.setSelected(true);
				useragreement_ib.setSelected(true);
				UserWarningdialog.dismiss();
			}
		});
		btnGuestCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserWarningdialog.dismiss();
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserWarningdialog.dismiss();
			}
		});
		// Size and content are applied after show(), once the dialog window exists. setContentView
		// replaces the AlertDialog's default layout with dialogView.
		UserWarningdialog.show();
		WindowManager.LayoutParams params = UserWarningdialog.getWindow().getAttributes();
		params.width = mActivity.getResources().getDimensionPixelSize(com.obvanix.utils.PDUtils.ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_w"));
		params.height = mActivity.getResources().getDimensionPixelSize(com.obvanix.utils.PDUtils.ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_h"));
		UserWarningdialog.getWindow().setAttributes(params);
		UserWarningdialog.getWindow().setContentView(dialogView);
	}

	/**
	 * Removes the cached view from the content frame. Failures are logged and do not propagate.
	 */
	private void removeLoginSelectView(){
    	FrameLayout view = (FrameLayout) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
    	try{
            
    		view.removeView(myloginSelectView);
    		
    	}catch (Exception e) {
			e.printStackTrace();
			PlatformLog.e("清除login select view 失败");
		}
    }
    
    @Override
    public void logout(Activity activity) {
        // After logout, mGameInfo is null. Payment results then carry a null game uid and state
        // 135 is ignored until gameStarted runs again. isLogin stays set until state 104 arrives.
        PDManager.getInstance().logout(activity);
        mGameInfo = null;
    }

    @Override
    public void exit(final Activity activity) {
        // Reports exit success to the game at once, without calling the SDK.
        PlatformCallbackHandle.callBackExit(Result.SUCCESS);
    }

    @Override
    public void userCenter(final Activity activity) {
        PDManager.getInstance().usercenter(activity);
    }
    
 
    @Override
    public void serviceCenter(Activity activity) {
    }

    @Override
    public void zdcCenter(Activity activity) {
    }

    @Override
    public void switchUser(Activity activity) {
    }

    @Override
    public void gameStarted(Activity activity, ChannelGameInfo info) {

        // Copies the game's role and server data into the shared PDGanmeInfo. doSetExtData later
        // updates that same object.
        this.mGameInfo = info;
        mpdGanmeInfo.setRoleLevel(info.getRoleLevel());
        mpdGanmeInfo.setRolename(info.getGameName());
        mpdGanmeInfo.setRoleId(info.getRoleId());
        mpdGanmeInfo.setServerId(info.getServerId());
        mpdGanmeInfo.setServerName(info.getServerName());
        mpdGanmeInfo.setChannelOid(info.getChannelOid());
        mpdGanmeInfo.setVipLevel(info.getVipLevel());
        mpdGanmeInfo.setGameUid(info.getGameUid());
        mpdGanmeInfo.setBalance(info.getBalance());
        mpdGanmeInfo.setPartyName(info.getPartyName());
        mpdGanmeInfo.setPushInfo(info.getPushInfo());
        mpdGanmeInfo.setToken(info.getToken());
    	// Mode 0 is used here; doSetExtData passes 1 for RoleLevelUp and 2 for CreateRole.
    	PDManager.getInstance().updateUserInfo(mpdGanmeInfo ,0);
        PDManager.getInstance().PDOnGameStarted(mActivity, mpdGanmeInfo);
    }

    @Override
    public void pay(Activity activity, String orderId, final GoodsItem goodsItem) {

        // Marks a normal purchase so states 108 to 110 go to the game. It also records the order
        // and item that those callbacks report.
        isRecharge = false;
        mgoodsItem = goodsItem;
        morderId = orderId;

        Bundle bundle = new Bundle();
        String itemName = goodsItem.getGoodsName();
        String amountCount = goodsItem.getGoodsNumber();//購買數量
        String itemId = goodsItem.getGoodsId();
        String itemType = goodsItem.getGoodsRegisterId();
        Double itemAmount =  goodsItem.getGoodsPrice();
        bundle.putSerializable("pdpayItem",new PDPayItem(itemName, amountCount, itemId, itemType, itemAmount,orderId));
        PDManager.getInstance().dopay(activity, bundle);


    }

    public void rechargeBilling(Activity activity, String orderId, final GoodsItem goodsItem, RechargeCallback rechargeCallback) {

        // Stores the callback statically, so a later rechargeBilling replaces it. isRecharge stays
        // true until pay is called.
        mRechargeCallback = rechargeCallback;

        isRecharge = true;
        mgoodsItem = goodsItem;
        morderId = orderId;

        Bundle bundle = new Bundle();
        String itemName = goodsItem.getGoodsName();
        String amountCount = goodsItem.getGoodsNumber();//購買數量
        String itemId = goodsItem.getGoodsId();
        String itemType = goodsItem.getGoodsRegisterId();
        Double itemAmount =  goodsItem.getGoodsPrice();
        bundle.putSerializable("pdpayItem",new PDPayItem(itemName, amountCount, itemId, itemType, itemAmount, orderId));
        PDManager.getInstance().dopay(activity, bundle);
    }

    @Override
    public boolean payHistory(Activity activity) {

        return false;
    }
    
    

    @Override
    public void floatWindow(Activity activity, boolean hide, int x, int y) {
    	// Opens the user center rather than positioning a float window.
    	userCenter(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    	try{
    		// Results go first to the SDK and then to FaceBookShareUtils. Any exception is logged
    		// and not rethrown, so the host activity keeps running.
    		PDManager.getInstance().PDSDKonActivityResult(requestCode, resultCode,
                    data);

            if(FaceBookShareUtils.getInstance() != null) {
                FaceBookShareUtils.getInstance().onActivityResult(activity,requestCode, resultCode, data);
            }
    	}catch(Exception e){
    		PlatformLog.e("onActivityResult channel error");
    		PlatformLog.e(e);
    	}
    	
       
    }

    @Override
    public void  onResume(final Activity activity) {

        // The float window is shown only when the user is logged in and floatball_show_flag is not
        // "0". The offset overload is used if init parsed an offset.
        if ((myfloatball_flag.equalsIgnoreCase("0")) || (! isLogin) ){

        }else{

            if (float_window_default_flag != 0){
                PDManager.getInstance().showFloatWindow(activity, floatwindow_offset);
            }else{
                PDManager.getInstance().showFloatWindow(activity);
            }

        }
        PDManager.getInstance().PDSDKonResume(activity);
        // The offline-message listener is registered on every resume and removed in onPause, so
        // notices are only handled while the activity is in the foreground.
        PlatformChannel.addCustomerServiceListen(activity, this.cmsCallback);
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration){

    }

    @Override
    public void onPause(Activity activity) {

            // Uses the same check as onResume, so the window is hidden only in the cases where
            // onResume showed it.
            if ((myfloatball_flag.equalsIgnoreCase("0")) || (! isLogin) ){

            }else{
                PDManager.getInstance().hideFloatWindow(activity);
            }
        PDManager.getInstance().PDSDKonPause(activity);
        PlatformChannel.removeCustomerServiceListen(activity, this.cmsCallback);
    }
    
    @Override
    public void onStop(Activity activity) {
        PDManager.getInstance().PDSDKonStop(activity);
    }
    
    @Override
    public void onDestroy(Activity activity){
        PDManager.getInstance().PDSDKonDestroy(activity);
    }
    
    @Override
    public void onRestart(Activity activity) {
        PDManager.getInstance().PDSDKonRestart(activity);
    }
    
    @Override
    public void onSaveInstanceState(Bundle paramBundle) {}
    
    @Override
    public void onNewIntent(Intent intent) {}

    @Override
    public void resourceClear(Activity activity) {}

    
    /*
     * 设置游戏扩展数据
     */
    @Override
    public String doSetExtData(final Activity activity,String extData,String changeType) {
    	// Returns "True" or "False" for isGooglePC. Every other path, including parse failures and
    	// unknown types, returns "".
    	PlatformLog.d( "doSetExtData data :"+extData+"|type : "+changeType);
    	 JSONObject jsonobj;
    	 String result ="False";
    	 switch (changeType) {
         case "RoleLevelUp":

      		// All six keys are required. A missing key returns "" without calling updateUserInfo,
      		// but fields set before the failing key stay changed in mpdGanmeInfo.
      		try {
      			jsonobj = new JSONObject(extData);
      			mpdGanmeInfo.setGameUid(jsonobj.getString("GameUid"));
      			mpdGanmeInfo.setRoleId(jsonobj.getString("RoleId"));
                mpdGanmeInfo.setRolename(jsonobj.getString("RoleName"));
                mpdGanmeInfo.setServerId(jsonobj.getString("ServerId"));
                mpdGanmeInfo.setServerName(jsonobj.getString("ServerName"));
                mpdGanmeInfo.setRoleLevel(jsonobj.getString("RoleLevel"));
			} catch (Exception e) {
				e.printStackTrace();
				PDLog.e("拓展数据解析错误");
				return "";
			}
      		
      		// Mode 1 is sent on level-up, as opposed to 2 for role creation and 0 in gameStarted.
      		PDManager.getInstance().updateUserInfo(mpdGanmeInfo ,1);
            break;
         case "CreateRole":
        	 try {
       			jsonobj = new JSONObject(extData);
       			mpdGanmeInfo.setGameUid(jsonobj.getString("GameUid"));
       			mpdGanmeInfo.setRoleId(jsonobj.getString("RoleId"));
                 mpdGanmeInfo.setRolename(jsonobj.getString("RoleName"));
                 mpdGanmeInfo.setServerId(jsonobj.getString("ServerId"));
                 mpdGanmeInfo.setServerName(jsonobj.getString("ServerName"));
                 mpdGanmeInfo.setRoleLevel(jsonobj.getString("RoleLevel"));
 			} catch (Exception e) {
 				e.printStackTrace();
 				PDLog.e("拓展数据解析错误");
 				return "";
 			}
             
        	 PDManager.getInstance().updateUserInfo(mpdGanmeInfo,2);
             break;
         case "isGooglePC":
        	 try {
        		 // Asks PackageManager whether the device reports the play HPE_EXPERIENCE system
        		 // feature, and returns "True" or "False" to match.
        		 boolean pcStatus = mActivity.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");

        		 PlatformLog.i( "isPC Flag :"+pcStatus);
        		 if (pcStatus)
        		 {
        			 result = "True";
        		 }
        		 else
        		 {
        			 result = "False";
        		 }
 			} catch (Exception e) {
 				e.printStackTrace();
 				PDLog.e("拓展数据解析错误");
 				return "False";
 			}
        	 return result;
         default:
             break;
     }
        return "";
    }

    @Override
    public boolean apiAvailable(int apiId) {
        // Reports ids 0 and 10 through 14 as available; every other id is unavailable.
        switch (apiId) {

        case 10:
        	return true;
        case 11:
        	return true;
        case 12:
        	return true;
        case 13:
        	return true;
        case 14:
        	return true;
    	case 0:
            return true;
        default:
            return false;
        }
    }

    /**
     * Static and ignores the activity; it hides the tips point shown by the offline-message
     * callback.
     */
    public static void closeTips(Activity activity) {
        PDManager.getInstance().hideTipsPoint();
    }

	@Override
	public void extCommonAPI(final Activity activity, Bundle bundle) {
    }
	
	
	@Override
	public void onStart(Activity activity){
		PDManager.getInstance().PDSDKonStart(activity);
	}


    public void doShare(final Activity activity, final String strjson) {
        PlatformLog.d("分享的数据为 ："+strjson);

        JSONObject jsonobjtips;
        int sharePlatform; String text_string; String image_string;
        // sharePlatform, Text and ImagePath must all be present, even for targets that are handed
        // the raw JSON. A missing key returns without any share callback.
        try{
            jsonobjtips = new JSONObject(strjson);
            sharePlatform = jsonobjtips.getInt("sharePlatform");
            text_string = jsonobjtips.getString("Text");
            image_string = jsonobjtips.getString("ImagePath");


        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // 10 goes to LineShareUtils, 8 to InsShareUtils and 7 to the SDK's general share with
        // result callbacks. Every other value, unknown ones included, goes to FaceBookShareUtils
        // with the raw JSON.
        switch(sharePlatform){

            case 10:
                LineShareUtils.getInstance().doLineShare(activity,strjson);
                break;
            case 8:
                InsShareUtils.getInstance().doInsShare(activity,strjson);
                break;
            case 7:
                PDShareInfo shareByGeneral = new PDShareInfo();
                shareByGeneral.setText(text_string);
                shareByGeneral.setImagePath(image_string);
                PDManager.getInstance().doShare(mActivity, shareByGeneral, new OnShareCallback() {
                    @Override
                    public void onSuccess(int shareCode, String msg) {
                        PlatformCallbackHandle.callBackShare(Result.SUCCESS);
                    }

                    @Override
                    public void onFailed(int shareCode, String msg) {
                        PlatformCallbackHandle.callBackShare(Result.FAILED);
                    }

                    @Override
                    public void onCancel(int shareCode,String msg) {
                        PlatformCallbackHandle.callBackShare(Result.CANCEL);
                    }
                });
                break;
            default:
                FaceBookShareUtils.getInstance().setActivity(activity);
                FaceBookShareUtils.getInstance().doShare(strjson);
                break;
        }

    }

    public void doStartQRLogin(final Activity activity,  final String customParams) {

        // After the QR reader yields a uuid, the SDK continues the QR login with that uuid and the
        // game's custom parameters. The final result then arrives as state 113, 114 or 115.
        QrcodeCallback qrcodecallback =  new QrcodeCallback() {
            @Override
            public void onSuccess(String loginuuid, int flag) {
                Bundle bundle = new Bundle();
                bundle.putString("customParam",customParams);
                bundle.putString("uuid",loginuuid);

                PDManager.getInstance().doStartQRLogin(activity, bundle);

            }

            @Override
            public void onFailed(String errorMsg, int errorCode) {
                PlatformCallbackHandle.callBackQrcode(Result.FAILED);
            }

            @Override
            public void onCancel(String msg, int errorCode) {
                PlatformCallbackHandle.callBackQrcode(Result.CANCEL);
            }
        };
        // The event is logged before the login check, so it is recorded even when the request
        // fails.
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "11", "");
        // QR login needs a logged-in user; otherwise the game gets FAILED at once and no reader
        // opens.
        if (! isLogin){
            PlatformCallbackHandle.callBackQrcode(Result.FAILED);
            return;
        }
        // The reader is found by class name through reflection and called as a static method with
        // the activity and the callback.
        ClassUtils.invokeStaticMethod("com.obvanix.plugin.qrcode.QrcodeAccessImpl",
                    "callQrcodeReader", new Object[] { mActivity, qrcodecallback },
                    Activity.class, QrcodeCallback.class);

    }

    private boolean canShowWeb;
    /**
     * Debounces web pages. The first call opens the page and blocks further calls for 1000 ms on
     * the main looper. For example, two taps 300 ms apart open one page.
     */
    private  void openweb(String url_type){
        if (canShowWeb){
            PlatformGame.getGameHandle().callWebView(mActivity,"",1,1,url_type,"");
            canShowWeb = false;
            // 一秒内不重复打开网页
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canShowWeb = true;
                }
            },1000);
        }
    }


	@Override
	public void onPrintAdGameEvent(Activity activity, String eventName,
			String eventValues) {
		// Forwards the event to AppsFlyer, with the values turned into a map by SignUtils.
		AppsFlyerLib.getInstance().logEvent(activity.getApplicationContext(),eventName,
	            SignUtils.getMap(eventValues));
	}
	
	/**
	 * 查询目前的登陆类型
	 * 
	 */
	public String  UserLoginType(Activity activity) {

		// Asks the SDK for the current login type and logs it.
		String currentType = PDManager.getInstance().UserLoginType(activity);

		PlatformLog.d("查询到目前的登陆类型为：" + currentType);
		return currentType;
	}
	
	

    /**
     * 绑定第三方平台功能
     * 
     * @param bind_type 要绑定的平台类型
     */
    public void doBindGuest(Activity activity, String bind_type) {
        // The platform to bind is passed under "bind_guest_type". The result comes back as state
        // 116, 117 or 118.
        Bundle bundle = new Bundle();
        bundle.putString("bind_guest_type", bind_type);
        PDManager.getInstance().bindGuest(activity, bundle);
    }
    
    public void doOpenFBFanPage(Activity activity)
    {
    	// Opens only when facebook_fanpage_flag is exactly "1", ignoring case; otherwise it logs
    	// an error.
    	if (!"1".equalsIgnoreCase(faceBook_FanPage_Flag)) {
            PlatformLog.e("facebook Fanpage flag is not open");
        } else {

		    	Uri uri = Uri.parse(Facebook_Fanpage_Android_Uri);
		        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		        // If some activity can handle the app URI, that URI is opened. Otherwise the HTTP
		        // URL is opened in whatever handles web links.
		        if(mActivity.getPackageManager().queryIntentActivities(intent,
		                PackageManager.MATCH_DEFAULT_ONLY).size()>0){
		        	mActivity.startActivity(intent);
		        }
		        else
		        {
		            //弹出一个网页
		        	Uri uri_web = Uri.parse(Facebook_Fanpage_Http_Url);
		        	Intent intent_web = new Intent(Intent.ACTION_VIEW,uri_web);
		        	mActivity.startActivity(intent_web);
		        }
	      
    	}
    }

}
