/*
 * Gathers the channel platform's startup settings into one object. build reads device facts,
 * package metadata and keys from the common.properties file through PropertiesUtil. It fills
 * defaults for optional flags, returns null when a required key is missing, and otherwise passes
 * everything to the constructor. All instance fields are final and exposed only through getters,
 * so a changed setting needs a new instance from build. The one piece of shared state is the
 * static mContext, which the constructor overwrites and getChannelParam reads.
 */
package com.obvanix.sdk.channel.platform.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.tools.FWLUtil;
import com.obvanix.sdk.mbi.util.NetWorkUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.channel.platform.tools.SystemUtils;

public class PlatformConfig {

	/** 应用程序的名字 */
	private final String appName;
	/** 应用程序的版本名称 */
	private final String appVersionName;
	/** 应用程序的版本号码 */
	private final int appVersionCode;
	/** SDK的版本名称 */
	private final String sdkVersionName;
	/** SDK的版本号码 */
	private final int sdkVersionCode;
	/** 调试模式 */
	private final int debugMode;
	/** 是否横屏 */
	private final boolean landscape;
	/** 手机IP地址 */
	private final String ip;
	/** 手机型号 */
	private final String phoneModel;
	/** 手机系统版本号 */
	private final String phoneSystem;
	/** 设备的唯一标识 */
	private final String deviceId;
	/** 渠道的ID */
	private final String channelId;
	/** 后台的appid */
	private final String appKey;
	/** CMBI的appid */
	private final String cmbiAppId;
	/** CMBI的AppKey */
	private final String cmbiAppKey;
	/** 是否启用推送 */
	private final String push_flag;
	/** 是否启用分享 */
	private final String share_flag;
	/** 是否启用官服 */
	private final String offical_flag;
	/** 是否启用IM  */
	private final String im_flag;
	/** 是否启用语音  */
	private final String voice_flag;
	/** 是否全屏  */
	private final String fullScreen_flag;
	/** 扩展渠道ID  */
	private final String ecid;
	/** 渠道激活码的标记位  */
	private final String act_code_flag;
	/** 是否在游戏内弹出Webview  */
	private final String webviewInGame_flag;
	/**
	 * Static and public, so it is shared by every instance. Each constructor call replaces it with
	 * that call's context.
	 */
	public static Context mContext;
	/**
	 * Unlike the other fields, these two are not constructor parameters; the constructor derives
	 * them from the context it is given.
	 */
	private final String packagename ;
	private final int hashcode ;

	/** 调试模式:0不调试 */
	public static final int MODE_ON_LINE = 0;
	/** 调试模式:1调试 */
	public static final int MODE_DEBUG = 1;
	/** 调试模式:2内部测试 */
	public static final int MODE_ANTENATAL = 2;

	public String getActcode_flag() {
		return act_code_flag;
	}

	public String getEcid() {
		return ecid;
	}

	/**
	 * Keys looked up in common.properties. A null lookup for the first few is fatal in build,
	 * while the flag keys fall back to "0".
	 */
	private static final String SDK_VERSION_NAME = "sdk_version_name";
	private static final String SDK_VERSION_CODE = "sdk_version_code";
	private static final String DEBUG_MODE = "debug_mode";
	private static final String ORIENTATION = "screen_orientation";
	private static final String CHANNEL_ID = "channel_id";
	private static final String APP_KEY = "app_key";
	private static final String APP_SECRET = "app_secret";
	private static final String CMBI_APP_ID = "cmbi_channel_id";
	private static final String CMBI_APP_KEY = "cmbi_app_key";
	/** 是否开启推送 */
	private static final String PUSH_FLAG = "push_flag";
	/** 是否开启分享 */
	private static final String SHARE_FLAG = "share_flag";
	/** 是否开启官服 */
	private static final String OFFICAL_FLAG = "offical";
	/** 是否开启IM  */
	private static final String IM_FLAG = "im_flag";
	/** 是否开启语音  */
	private static final String VOICE_FLAG = "voice_flag";
	/** 是否开启全屏  */
	private static final String FULLSCREEN_FLAG = "fullscreen_flag";
	/** 扩展渠道ID  */
	private static final String PD_EX_CHANNEL_ID = "ecid";
	/** 渠道激活码的标记位  */
	private static final String ACT_CODE_FLAG = "act_code_flag";
	/** 是否在游戏内弹出Webview  */
	private static final String WEBVIEWINGAME_FLAG = "webview_ingame_flag";

	/**
	 * Reads any key from common.properties using the static mContext rather than a caller-supplied
	 * context. Until a PlatformConfig has been constructed and has stored mContext, the lookup
	 * runs with whatever mContext holds at that moment.
	 */
	public static String getChannelParam(String value) {
		return PropertiesUtil.getString(mContext, "common.properties", value);
	}

	/** @return 应用程序的名字 */
	public String getAppName() {
		return this.appName;
	}

	/** @return 应用程序的版本名称 */
	public String getAppVersionName() {
		return this.appVersionName;
	}

	/** @return 应用程序的版本号码 */
	public int getAppVersionCode() {
		return this.appVersionCode;
	}

	/** @return SDK的版本名称 */
	public String getSdkVersionName() {
		return this.sdkVersionName;
	}

	/** @return SDK的版本号码 */
	public int getSdkVersionCode() {
		return this.sdkVersionCode;
	}

	/** @return 手机IP地址 */
	public String getIp() {
		return this.ip;
	}

	/** @return 设备的唯一标识 */
	public String getDeviceId() {
		return this.deviceId;
	}

	/** @return 调试模式 */
	public int getDebugMode() {
		return this.debugMode;
	}

	/** @return 是否横屏 */
	public boolean isLandscape() {
		return this.landscape;
	}

	/** @return 渠道的ID */
	public String getChannelId() {
		return this.channelId;
	}

	/** @return 后台的appid */
	public String getAppKey() {
		return this.appKey;
	}

	/** @return CMBI的Appid */
	public String getCmbiAppId() {
		return this.cmbiAppId;
	}

	/** @return CMBI的appKey */
	public String getCmbiAppKey() {
		return this.cmbiAppKey;
	}
	/**
	 * Each flag getter returns the raw property string, or "0" when build substituted a default.
	 * Callers compare strings rather than booleans.
	 */
	public String getShareFlag() {
		return this.share_flag;
	}
	public String getOfficalFlag() {
		return this.offical_flag;
	}
	public String getImFlag() {
		return this.im_flag;
	}
	public String getVoice_flag() {
		return voice_flag;
	}
	public String getFullScreen_flag() {
		return this.fullScreen_flag;
	}

	public String getWebviewInGame_flag() {
		return webviewInGame_flag;
	}

	public String getPushFlag() {
		return this.push_flag;
	}

	/**
	 * 显示所有配置信息
	 */
	public void printState() {
		// Logs only these five fields. The flags, device data and version info are not printed.
		PlatformLog.d("Debug Mode = " + this.debugMode);
		PlatformLog.d("Landscape = " + this.landscape);
		PlatformLog.d("appKey = " + this.appKey);
		PlatformLog.d("cmbiAppId = " + this.cmbiAppId);
		PlatformLog.d("cmbiAppKey = " + this.cmbiAppKey);
	}

	/**
	 * Only copies arguments into fields and does no validation, so defaults and required-key
	 * checks happen only when going through build. It also writes the shared static mContext as a
	 * side effect.
	 */
	public PlatformConfig(Context context, String appName, String appVersionName, int appVersionCode,
			String sdkVersionName, int sdkVersionCode, String ip, String deviceId, int debugMode, boolean landscape,
			String channelId, String appKey, String cmbiAppId, String cmbiAppKey,
			String push_flag,  String phoneModel,  String phoneSystem,  String share_flag,  String offical_flag,  String im_flag ,  String voice_flag ,  String fullScreen_flag,String ecid,String act_code_flag,String webviewShowinGame_flag) {
		mContext = context;
		this.appName = appName;
		this.packagename = context.getPackageName();
		// Derived from the context through FWLUtil.getCode and fixed for the instance's lifetime.
		this.hashcode = FWLUtil.getCode(mContext);

		this.appVersionName = appVersionName;
		this.appVersionCode = appVersionCode;
		this.sdkVersionName = sdkVersionName;
		this.sdkVersionCode = sdkVersionCode;
		this.ip = ip;
		this.deviceId = deviceId;
		this.debugMode = debugMode;
		this.landscape = landscape;
		this.channelId = channelId;
		this.appKey = appKey;
		this.cmbiAppId = cmbiAppId;
		this.cmbiAppKey = cmbiAppKey;
		this.push_flag = push_flag;
		this.phoneModel = phoneModel;
		this.phoneSystem = phoneSystem;
		this.share_flag = share_flag;
		this.offical_flag = offical_flag;
		this.im_flag = im_flag;
		this.voice_flag = voice_flag;
		this.fullScreen_flag = fullScreen_flag;
		this.ecid = ecid;
		this.act_code_flag = act_code_flag;
		this.webviewInGame_flag = webviewShowinGame_flag;
	}

	/**
	 * Returns null when any of debug_mode, screen_orientation, channel_id, app_key,
	 * cmbi_channel_id or cmbi_app_key is missing, so callers must check the result. Device,
	 * package and SDK values are all read before those checks, and defaults for optional flags are
	 * applied before them too.
	 */
	public static PlatformConfig build( Context context) {
		// Both come from helpers whose failure behaviour is not handled here. Unlike the model and
		// system version below, they are not wrapped in try/catch.
		String ip = NetWorkUtils.getLocalIpAddress(context);
		String deviceId = SystemUtils.getDeviceId(context);
		String appName = getApplicationName(context);
		String appVersionName = getAppVersionName(context);
		int appVersionCode = getAppVersionCode(context);
		String sdkVersionName = PropertiesUtil.getString(context, "common.properties", SDK_VERSION_NAME);
		int sdkVersionCode = PropertiesUtil.getInteger(context, "common.properties", SDK_VERSION_CODE);

		String phoneSystem,phoneModel;
		// If either SystemUtils call throws, both values become "PD_None", even if the first call
		// had already succeeded.
		try {
			phoneModel = SystemUtils.getModel();
			phoneSystem = SystemUtils.getSystemVersion();
		} catch (Exception e) {
			e.printStackTrace();
			PlatformLog.e("get phone info error ,just use default PD_None");
			phoneModel = "PD_None";
			phoneSystem = "PD_None";
		}

		// Every value is read as a string here. Type conversion happens only after the
		// required-key checks, so a missing key is rejected before any parsing.
		String debugModeStr = PropertiesUtil.getString(context, "common.properties", DEBUG_MODE);
		String orientationStr = PropertiesUtil.getString(context, "common.properties", ORIENTATION);
		String channelId = PropertiesUtil.getString(context, "common.properties", CHANNEL_ID);
		String appKey = PropertiesUtil.getString(context, "common.properties", APP_KEY);
		String cmbiAppid = PropertiesUtil.getString(context, "common.properties", CMBI_APP_ID);
		String cmbiAppkey = PropertiesUtil.getString(context, "common.properties", CMBI_APP_KEY);
		String push_flag = PropertiesUtil.getString(context, "common.properties", PUSH_FLAG);
		String share_flag = PropertiesUtil.getString(context, "common.properties", SHARE_FLAG);
		String offical_flag = PropertiesUtil.getString(context, "common.properties", OFFICAL_FLAG);
		String im_flag = PropertiesUtil.getString(context, "common.properties", IM_FLAG);
		String voice_flag = PropertiesUtil.getString(context, "common.properties", VOICE_FLAG);
		String fullScreen_flag = PropertiesUtil.getString(context, "common.properties", FULLSCREEN_FLAG);
		String ecid = PropertiesUtil.getString(context, "common.properties", PD_EX_CHANNEL_ID);
		String act_code_flag = PropertiesUtil.getString(context, "common.properties", ACT_CODE_FLAG);
		String webview_ingame_flag = PropertiesUtil.getString(context, "common.properties", WEBVIEWINGAME_FLAG);

		// Optional values get defaults here. sdk_version_name becomes "unKnow" and the flags
		// become "0".
		if (sdkVersionName == null) {
			sdkVersionName = "unKnow";
			PlatformLog.i("sdkVersion is null");
		}
		if (push_flag == null) {
			push_flag = "0";
			PlatformLog.i("push_flag is null, set 0");
		}
		if (im_flag == null) {
			im_flag = "0";
			PlatformLog.i("im_flag is null, set 0");
		}

		if (share_flag == null) {
			share_flag = "0";
			PlatformLog.i("share_flag is null, set 0");
		}
		if (offical_flag == null) {
			offical_flag = "0";
			PlatformLog.i("offical_flag is null, set 0");
		}
		if (voice_flag == null) {
			voice_flag = "0";
			PlatformLog.i("voice_flag is null, set 0");
		}
		// ecid, fullscreen_flag and webview_ingame_flag use TextUtils.isEmpty, so an empty string
		// such as "ecid=" is also replaced by "0". The other flags check only for null, so an
		// empty value passes through unchanged.
		if (TextUtils.isEmpty(ecid)) {
			ecid = "0";
			PlatformLog.i("ecid is null, set 0");
		}
		if (TextUtils.isEmpty(fullScreen_flag)) {
			fullScreen_flag = "0";
			PlatformLog.i("fullscreen_flag is null, set 0");
		}
		// act_code_flag is checked for null only, so an empty string is kept as "".
		if (act_code_flag == null) {
			act_code_flag = "0";
			PlatformLog.i("act_code_flag is null, set 0");
		}
		if (TextUtils.isEmpty(webview_ingame_flag)) {
			webview_ingame_flag = "0";
			PlatformLog.i("webview_ingame_flag is null, set 0");
		}

		// Unlike the optional flags, these keys have no fallback. The first missing one is logged
		// and ends the build with null, and later keys are not checked.
		if (debugModeStr == null) {
			PlatformLog.e("debugMode is null");
			return null;
		}
		if (orientationStr == null) {
			PlatformLog.e("orientation is null");
			return null;
		}
		if (channelId == null) {
			PlatformLog.e("channelId is null");
			return null;
		}
		if (appKey == null) {
			PlatformLog.e("appKey is null");
			return null;
		}
		if (cmbiAppid == null) {
			PlatformLog.e("cmbiAppid is null");
			return null;
		}
		if (cmbiAppkey == null) {
			PlatformLog.e("cmbiAppKey is null");
			return null;
		}
		// Integer.valueOf throws NumberFormatException for non-numeric text, so a value like
		// "debug" escapes build as an exception instead of a null return. The parsed value is not
		// range-checked against the MODE_ constants.
		int debugMode = Integer.valueOf(debugModeStr);
		// landscape is true only when the property is exactly "6". For example, "6" gives true,
		// while "06", " 6" or "0" give false.
		boolean orientation = orientationStr.equals("6");

		// The argument order must match the constructor's long parameter list. Several adjacent
		// parameters are Strings, so a swap would compile without error.
		return new PlatformConfig(context, appName, appVersionName, appVersionCode, sdkVersionName, sdkVersionCode, ip,
				deviceId, debugMode, orientation, channelId, appKey, cmbiAppid, cmbiAppkey, push_flag, phoneModel, phoneSystem, share_flag, offical_flag, im_flag,voice_flag,fullScreen_flag,ecid,
				act_code_flag,webview_ingame_flag);
	}

	/**
	 * Resolves the label shown for this package through the application context's PackageManager,
	 * then casts the returned CharSequence to String.
	 */
	private static String getApplicationName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// The cast assumes getApplicationLabel returns a String instance.
		return (String) packageManager.getApplicationLabel(applicationInfo);
	}



	/**
	 * Falls back to "unKnow" when PackageInfo cannot be loaded. If the package info exists but
	 * versionName is unset, this returns whatever versionName holds.
	 */
	private static String getAppVersionName(Context context) {
		String version = null;
		PackageInfo info = null;
		PackageManager pm = context.getPackageManager();
		try {
			info = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// info stays null only if getPackageInfo threw NameNotFoundException, which is caught and
		// printed above.
		if (info == null) {
			version = "unKnow";
		} else {
			version = info.versionName;
		}
		return version;
	}

	/**
	 * Same lookup as getAppVersionName, but the fallback is 0. Zero therefore means either
	 * "unavailable" or a real version code of 0.
	 */
	private static int getAppVersionCode(Context context) {
		int version = 0;
		PackageInfo info = null;
		PackageManager pm = context.getPackageManager();
		try {
			info = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Uses the int versionCode field of PackageInfo.
		if (info != null) {
			version = info.versionCode;
		}
		return version;
	}

	public String getPhoneModel() {
		return phoneModel;
	}

	public String getPhoneSystem() {
		return phoneSystem;
	}

	/**
	 * Returns the same field as getPushFlag.
	 */
	public String getPush_flag() {
		return push_flag;
	}

	public String getPackagename() {
		return packagename;
	}

	/**
	 * This is the value FWLUtil.getCode produced at construction, not Object.hashCode.
	 */
	public int getHashcode() {
		return hashcode;
	}
}
