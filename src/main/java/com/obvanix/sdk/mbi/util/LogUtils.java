/*
 * Builds delimited text records for analytics logging and writes them to named files in the memory
 * log directory. The ...FirstLine methods build header lines of column names. The ...Content
 * methods build the matching value lines. Fields in both are joined with the 0x01 control
 * character, and most content builders share getCommonContent for device, channel, version,
 * network and resolution values. printLogLine creates the target file if it is absent, while
 * printLogContent writes only into a file that already exists, so content is refused until a line
 * has been written first. Several builders read the static MBILogManager.mAccount directly, so it
 * must be non-null when they run.
 */
package com.obvanix.sdk.mbi.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.mbi.constant.MBIConstant;
import com.obvanix.sdk.mbi.entity.MBIAccount;
import com.obvanix.sdk.mbi.log.MBILog;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;

public class LogUtils {
	/**
	 * Field delimiter between columns in every header and content line built here.
	 */
	private static final char SEPARATOR = 0x01;
	/**
	 * Splits sub-values inside a single field: country from the next value in the operator field,
	 * and screen size from CPU ABI in the resolution field.
	 */
	private static final char COUNTRY_SEPARATOR = 0x02;
	/**
	 * Marks the start of the network operator name inside the composite operator field.
	 */
	private static final char AOP_SEPARATOR = 0x03;
	/**
	 * Shared logger used to report write results and exceptions.
	 */
	private static MBILog log = MBILog.getInstance();

	/**
	 * write a log line to the main memory log
	 */
	public static boolean printLogLine(final Context context,
			final String line, final String name) {
		// The result is false when MEMORY_DIR is empty or the file cannot be created or written;
		// otherwise it is true.
		return printLogLineToME(context, line, name);
	}

	/**
	 * write the whole content to the main memory log
	 */
	public static boolean printLogContent(final Context context,
			final String content, final String name) {
		// Unlike printLogLine, this never creates the file, so it returns false if no earlier
		// printLogLine call created the file under this name.
		return printLogContentToME(context, content, name);
	}

	/**
	 * write every line log to the SDCARD
	 */
	@SuppressWarnings("unused")
	@Deprecated
	private static boolean printLogLineToSD(Context context, String line,
			String name) {
		// An empty SD card root stops the write before any directory or file is touched.
		if (TextUtils.isEmpty(MBIConstant.DIR.SDCARD_DIR)) {
			log.e("SDCARD_AbsolutePath is null");
			return false;
		}

		if (!FileUtils.isExistDir(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR)) {
			FileUtils.createMemory(context,
					MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR);
		}

		// From here the behaviour matches the memory variant, creating the file on demand.
		return writeLogLine(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR, line,
				name);
	}

	/**
	 * write every print all the contents to the SDCARD
	 */
	@SuppressWarnings("unused")
	@Deprecated
	private static boolean printLogContentToSD(Context context, String content,
			String name) {
		if (TextUtils.isEmpty(MBIConstant.DIR.SDCARD_DIR)) {
			log.e("SDCARD_AbsolutePath is null");
			return false;
		}

		if (!FileUtils.isExistDir(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR)) {
			FileUtils.createMemory(context,
					MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR);
		}

		return writeLogContent(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR,
				content, name);
	}

	/**
	 * write every row of main memory log
	 */
	private static boolean printLogLineToME(Context context, String line,
			String name) {
		// Without a memory root there is no valid target path, so the method fails early instead
		// of building a path from an empty prefix.
		if (TextUtils.isEmpty(MBIConstant.DIR.MEMORY_DIR)) {
			log.e("MEMORY_AbsolutePath is null");
			return false;
		}

		// create the directory if it does not exist
		if (!FileUtils.isExistDir(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR)) {
			FileUtils.createMemory(context,
					MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR);
		}

		// writeLogLine resolves the file as MEMORY_CMBI_GAME_LOG_DIR plus the platform separator
		// plus name, and creates it if it is missing.
		return writeLogLine(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, line,
				name);
	}

	/**
	 * write all the contents of the main memory log
	 */
	private static boolean printLogContentToME(Context context,
			String content, String name) {
		// The same early exit as printLogLineToME keeps both memory writers consistent when the
		// root is unset.
		if (TextUtils.isEmpty(MBIConstant.DIR.MEMORY_DIR)) {
			log.e("MEMORY_AbsolutePath is null");
			return false;
		}

		// create the directory if it does not exist
		if (!FileUtils.isExistDir(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR)) {
			FileUtils.createMemory(context,
					MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR);
		}

		// writeLogContent only writes to an existing file, so the directory check above does not
		// make this call succeed on its own.
		return writeLogContent(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR,
				content, name);
	}

	/**
	 * write every row of log, creating the file if needed
	 */
	private static boolean writeLogLine(String path, String line, String name) {
		// success records whether the target file exists, either because it was already there or
		// because createNewFile just made it.
		File file = null;
		boolean success = false;
		try {
			file = new File(path + File.separator + name);
			if (!file.exists()) {
				// createNewFile returns false if another caller created the file in the meantime,
				// and this call then reports failure without writing.
				success = file.createNewFile();
			} else {
				success = true;
				log.d("printGameEventLog :" + line);
			}

			// A file that could not be created is reported as a failure and nothing is written.
			if (success) {
				FileUtils.write(file, line);
				log.d("write line success:" + line);

				return true;
			} else {
				log.d("write line failure:" + line);

				return false;
			}

		} catch (Exception e) {

			// Any exception from file creation or writing, such as a missing parent directory, is
			// logged and ends in the false return below.
			log.e(e);
		}

		return false;
	}

	/**
	 * write all the contents log, only into an existing file
	 */
	private static boolean writeLogContent(String path, String content,
			String name) {
		// This writer never creates files, which separates it from writeLogLine.
		File file = null;
		try {
			file = new File(path + File.separator + name);

			if (file.exists()) {
				FileUtils.write(file, content);
				log.d("write content success:" + content);

				return true;
			}

			// A missing file is a silent failure: false is returned with no log entry.
			return false;
		} catch (Exception e) {

			log.e(e);
		}

		return false;
	}

	/**
	 * Lists the ten shared column names that every ...FirstLine header in the record-style formats
	 * starts with.
	 */
	private static String getCommonFirstLine() {
		StringBuffer sb = new StringBuffer();

		sb.append("time").append(SEPARATOR).append("deviceid")
				.append(SEPARATOR).append("gamechannel").append(SEPARATOR)
				.append("gameverion").append(SEPARATOR).append("operators")
				.append(SEPARATOR).append("system").append(SEPARATOR)
				.append("device").append(SEPARATOR).append("resolution")
				.append(SEPARATOR).append("network").append(SEPARATOR)
				.append("isjailbreak");

		return sb.toString();
	}

	/**
	 * Returns a string that starts with a separator, so callers put the timestamp in front of it.
	 * It also stores the composite operator value in shared preferences the first time that stored
	 * value is empty.
	 */
	private static String getCommonContent(Context context) {

		PropertiesUtil.getString(context, "common.properties", "cmbi_channel_id");
		String deviceid = SystemUtils.getDeviceId(context);
				
		// The channel ID from common.properties fills the gamechannel column and decides the ecid
		// prefix below.
		String gamechannel = PropertiesUtil.getString(context, "common.properties", "cmbi_channel_id");
		String ecid = PropertiesUtil.getString(context, "common.properties", "ecid");
		if(TextUtils.isEmpty(gamechannel) || gamechannel == null){
			gamechannel = "0";
		}
		
		String gameverion = SystemUtils.getAppVersionName(context);
		if(TextUtils.isEmpty(gameverion) || gameverion == null){
			gameverion = "0";
		}
		
		String operators = NetWorkUtils.getOperator(context);		
		// Builds a composite field. For example, with country c, name n and no operator it becomes
		// "_" + c + 0x02 + n + 0x03 + "0".
		String OPERATORS_NAME = "_" + SystemUtils.getSystemCountry() + COUNTRY_SEPARATOR + SystemUtils.getGooglePCName(context) + AOP_SEPARATOR + (TextUtils.isEmpty(operators)||operators==null?"0":operators);
		
		// channel 1000000002 prefixes the operator field with the ecid
		if(gamechannel.equals("1000000002") && !TextUtils.isEmpty(ecid)){
			// With ecid "E", the field reads "E_" followed by the country and the rest.
			OPERATORS_NAME = ecid + OPERATORS_NAME;
		}
		
		// Only an empty stored value is replaced, so the first computed operator string is kept
		// even if later calls compute a different one.
		if (TextUtils.isEmpty(SPUtils.getOpSP(context))) {						
			log.d(" bi write opreator");
			SPUtils.setOpSP(context, OPERATORS_NAME);
		}
				
		String system = SystemUtils.getSystemVersion();
		if(TextUtils.isEmpty(system) || system == null){
			system = "0";
		}
		
		// Product and model are joined with a space.
		String device = SystemUtils.getProduct() + " "
		+ SystemUtils.getModel();
		if(TextUtils.isEmpty(device) || device == null){
			device = "0";
		}
		
		// Screen size is read through MBIServiceManager's context rather than the context passed
		// in.
		int width = SystemUtils.getScreenWidthSize(MBIServiceManager.getContext());
		int height = SystemUtils.getScreenHeightSize(MBIServiceManager.getContext());
		// keep the larger side in width so the result reads smaller*larger
		if (width <= height) {
            int temp = width;
            width = height;
            height = temp;
        }
		
		// For a 1080 by 1920 portrait screen the sides are swapped first, and a 1920 by 1080
		// landscape screen is not; both yield "1080*1920".
		String firstResolution = height + "*" + width;
		if(TextUtils.isEmpty(firstResolution) || firstResolution == null){
			firstResolution = "0";
		}
		
		String lastResolution = "";
		// API 21 and later report the first entry of SUPPORTED_ABIS, and older releases use the
		// single CPU_ABI value.
		if(Build.VERSION.SDK_INT >= 21) {
			lastResolution = Build.SUPPORTED_ABIS[0];
		}else {
			lastResolution = Build.CPU_ABI;
		}
		
		// The resolution column carries screen size and ABI in one field, for example "1080*1920"
		// + 0x02 + ABI.
		String resolution = firstResolution + COUNTRY_SEPARATOR + lastResolution; 
		
		String network = NetWorkUtils.getNetType(context);
		if(TextUtils.isEmpty(network) || network == null){
			network = "0";
		}
		
		// The root check becomes "1" for true and "0" for false.
		String isjailbreak = SystemUtils.getRootAhth() ? "1" : "0";
		String gaId = SystemUtils.getGoolgeAdvertisingID(context);
		
		StringBuilder sb = new StringBuilder();
		// The leading separator lets callers append this string directly after their time value.
		sb.append(SEPARATOR)
				.append(deviceid).append(SEPARATOR)
				.append(gamechannel).append(SEPARATOR)
				.append(gameverion).append(SEPARATOR)
				.append(OPERATORS_NAME).append(SEPARATOR)
				.append(system).append(SEPARATOR)
				.append(device).append(SEPARATOR)
				.append(resolution).append(SEPARATOR)
				.append(network).append(SEPARATOR)
				.append(isjailbreak).append(SEPARATOR)
				.append(gaId.isEmpty() ? "" : gaId)
				;
		return sb.toString();
	}

	/**
	 * first Line format
	 */
	public static String getActiveFirstLine() {
		// The activation header is the common columns plus code and version.
		StringBuffer sb = new StringBuffer();
		sb.append(getCommonFirstLine()).append(SEPARATOR).append("code")
		.append(SEPARATOR).append("version");
		return sb.toString();
	}

	/**
	 * content Line format
	 */
	public static String getActiveContent(Context context) {

		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

		StringBuffer sb = new StringBuffer();
		
		// A time that failed to format becomes "0". getCommonContent supplies the separator after
		// it, and the record ends with event code 1001 and the SDK version.
		sb.append(TextUtils.isEmpty(time)? "0" : time)
		.append(getCommonContent(context)).append(SEPARATOR)
		.append("1001")
		.append(SEPARATOR).append(MBIConstant.SDK_VER);
		return sb.toString();
	}

	/**
	 * Builds a standalone record that does not use getCommonContent. adType is the first field.
	 * Size is width*height from the given context with no swap, and it is followed by local IP,
	 * root flag, app version, network type, operator and the advertising ID.
	 */
	public static String getAdActiveContent(Context context,String adType) {
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		StringBuffer sb = new StringBuffer();
			sb.append(adType).append(SEPARATOR)
		.append(TextUtils.isEmpty(time)?"0":time).append(SEPARATOR)
		.append(PropertiesUtil.getString(context,"common.properties",
				"app_key")).append(SEPARATOR)
		.append(SystemUtils.getDeviceId(context)).append(SEPARATOR)
				.append(context.getPackageName()).append(SEPARATOR)
		.append(SystemUtils.getModel()).append(SEPARATOR)
		.append(SystemUtils.getSystemVersion()).append(SEPARATOR)
		.append(String.format("%d*%d",
				SystemUtils.getScreenWidthSize(context),
				SystemUtils.getScreenHeightSize(context))).append(SEPARATOR)
		.append(NetWorkUtils.getLocalIpAddress(context)).append(SEPARATOR);
		// An exception from the root check writes "0" with its separator, so the fields after it
		// keep their positions.
		try {
			sb.append(SystemUtils.getRootAhth()?"1":"0").append(SEPARATOR);
		}catch (Exception exception){
			sb.append("0").append(SEPARATOR);
		}
		sb.append(SystemUtils.getAppVersionName(context)).append(SEPARATOR)
		.append(NetWorkUtils.getNetType(context)).append(SEPARATOR)
				.append(NetWorkUtils.getOperator(context)).append(SEPARATOR);
		String gaId = SystemUtils.getGoolgeAdvertisingID(context);
		// The advertising ID is the last field, with no separator after it.
		sb.append(gaId.isEmpty()? "" : gaId);

		return sb.toString();
	}

	public static String getAdCPSContent(Context context) {
		// The time is normalised before building because the same value is used both as a field
		// and as input to the hash.
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		StringBuffer sb = new StringBuffer();
		if (TextUtils.isEmpty(time)) {
			time = "0";
		}
		// The record is tagged "cps_android" and carries the app key, device ID, channel ID and
		// pd_cps_id.
		sb.append("cps_android").append(SEPARATOR)
		.append(time).append(SEPARATOR)
		.append(PropertiesUtil.getString(context,"common.properties",
				"app_key")).append(SEPARATOR)
		.append(SystemUtils.getDeviceId(context)).append(SEPARATOR)
		.append(PropertiesUtil.getString(context, "common.properties", "cmbi_channel_id"))
				.append(SEPARATOR)
		.append(PropertiesUtil.getString(context, "common.properties", "pd_cps_id"))
				.append(SEPARATOR)
		.append(MD5Utils.getMD5String(SystemUtils.getDeviceId(context).toUpperCase()
				+ PropertiesUtil.getString(context, "common.properties", "pd_cps_id")
				+ time))
				.append(SEPARATOR)
		.append(SystemUtils.getModel()).append(SEPARATOR)
		.append(SystemUtils.getSystemVersion()).append(SEPARATOR)
		.append(String.format("%d*%d",
				SystemUtils.getScreenWidthSize(context),
				SystemUtils.getScreenHeightSize(context))).append(SEPARATOR)
		.append(NetWorkUtils.getLocalIpAddress(context)).append(SEPARATOR);
		try {
			sb.append(SystemUtils.getRootAhth()?"1":"0").append(SEPARATOR);
		}catch (Exception exception){
			sb.append("0").append(SEPARATOR);
		}
		sb.append(SystemUtils.getAppVersionName(context)).append(SEPARATOR)
		.append(NetWorkUtils.getNetType(context)).append(SEPARATOR)
				.append(NetWorkUtils.getOperator(context)).append(SEPARATOR);
		String gaId = SystemUtils.getGoolgeAdvertisingID(context);
		sb.append(gaId.isEmpty()? "" : gaId);

		return sb.toString();
	}


	/**
	 * The layout is the same as getAdActiveContent, except that the fixed tag "validuser_android"
	 * takes the place of the ad type.
	 */
	public static String getValiduser(Context context) {
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		StringBuffer sb = new StringBuffer();
		sb.append("validuser_android").append(SEPARATOR)
				.append(TextUtils.isEmpty(time)?"0":time).append(SEPARATOR)
				.append(PropertiesUtil.getString(context,"common.properties",
						"app_key")).append(SEPARATOR)
				.append(SystemUtils.getDeviceId(context)).append(SEPARATOR)
				.append(context.getPackageName()).append(SEPARATOR)
				.append(SystemUtils.getModel()).append(SEPARATOR)
				.append(SystemUtils.getSystemVersion()).append(SEPARATOR)
				.append(String.format("%d*%d",
						SystemUtils.getScreenWidthSize(context),
						SystemUtils.getScreenHeightSize(context))).append(SEPARATOR)
				.append(NetWorkUtils.getLocalIpAddress(context)).append(SEPARATOR);
		// A failing root check still produces a "0" field, so the column count stays unchanged.
		try {
			sb.append(SystemUtils.getRootAhth()?"1":"0").append(SEPARATOR);
		}catch (Exception exception){
			sb.append("0").append(SEPARATOR);
		}
		sb.append(SystemUtils.getAppVersionName(context)).append(SEPARATOR)
				.append(NetWorkUtils.getNetType(context)).append(SEPARATOR)
				.append(NetWorkUtils.getOperator(context)).append(SEPARATOR);
		String gaId = SystemUtils.getGoolgeAdvertisingID(context);
		sb.append(gaId.isEmpty()? "" : gaId);

		return sb.toString();
	}


	/**
	 * first Line format
	 */
	public static String getStartFirstLine() {
		// The header is identical to the activation header; only the content's code differs.
		StringBuffer sb = new StringBuffer();
		sb.append(getCommonFirstLine()).append(SEPARATOR).append("code")
				.append(SEPARATOR).append("version");

		return sb.toString();
	}

	/**
	 * content Line format
	 */
	public static String getStartContent(Context context) {

		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

		StringBuffer sb = new StringBuffer();
		// The common fields are followed by event code 1000 and the SDK version.
		sb.append(TextUtils.isEmpty(time)? "0" : time)
				.append(getCommonContent(context)).append(SEPARATOR)
				.append("1000")
				.append(SEPARATOR).append(MBIConstant.SDK_VER);

		return sb.toString();
	}

	/**
	 * first Line format
	 */
	public static String getSDKStartFirstLine() {
		// The columns are the same as the start header, paired with getSDKStartContent.
		StringBuffer sb = new StringBuffer();
		sb.append(getCommonFirstLine()).append(SEPARATOR).append("code")
		.append(SEPARATOR).append("version");

		return sb.toString();
	}

	/**
	 * content Line format
	 */
	public static String getSDKStartContent(Context context) {

		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

		StringBuffer sb = new StringBuffer();
		// The common fields are followed by event code 1003 and the SDK version.
		sb.append(TextUtils.isEmpty(time)? "0" : time)
		.append(getCommonContent(context)).append(SEPARATOR)
		.append("1003")
		.append(SEPARATOR).append(MBIConstant.SDK_VER);

		return sb.toString();
	}


	/**
	 * first Line format
	 */
	public static String getLoginFirstLine() {

		StringBuffer sb = new StringBuffer();
		// Account columns sit between the common columns and code/version, matching the value
		// order in getLoginContent.
		sb.append(getCommonFirstLine()).append(SEPARATOR)
				.append("accountid").append(SEPARATOR)
				.append("gamerealm").append(SEPARATOR)
				.append("userid")
				.append(SEPARATOR).append("code").append(SEPARATOR)
				.append("version");

		return sb.toString();
	}

	/**
	 * Content Line format
	 */
	public static String getLoginContent(Context context, MBIAccount mAccount) {
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		String accountid = null;
		String gamerealm = null;
		String userid = null;
		// A null account leaves all three values null, and each is written as "0" below.
		if (mAccount != null) {
			accountid = mAccount.getAccountid();
			gamerealm = mAccount.getGamerealm();
			userid = mAccount.getUserid();
		}

		StringBuffer sb = new StringBuffer();
		// Record order is time, common fields, account ID, realm, user ID, code 2060, then SDK
		// version.
		sb.append(TextUtils.isEmpty(time)? "0" : time)
				.append(getCommonContent(context)).append(SEPARATOR)
				.append(TextUtils.isEmpty(accountid)? "0" : accountid)
				.append(SEPARATOR)
				.append(TextUtils.isEmpty(gamerealm)? "0" : gamerealm)
				.append(SEPARATOR)
				.append(TextUtils.isEmpty(userid)? "0" : userid)
				.append(SEPARATOR)
				.append("2060")
				.append(SEPARATOR).append(
						MBIConstant.SDK_VER);

		return sb.toString();
	}


	/**
	 * Content Line format
	 */
	public static String getGabrielContent(Context context, MBIAccount mAccount) {
		// This builder reuses the login account fields, then adds the result of
		// SystemUtils.getActivityInfo between the code and the SDK version.
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		String accountid = null;
		String gamerealm = null;
		String userid = null;
		if (mAccount != null) {
			accountid = mAccount.getAccountid();
			gamerealm = mAccount.getGamerealm();
			userid = mAccount.getUserid();
		}
		// userid is defaulted before building because the same value is also passed to
		// getActivityInfo.
		if (TextUtils.isEmpty(userid)) {
			userid = "0";
		}

		StringBuffer sb = new StringBuffer();
		// Code 9666 follows the user ID, and the activity info is appended before the SDK version.
		sb.append(TextUtils.isEmpty(time)? "0" : time)
				.append(getCommonContent(context)).append(SEPARATOR)
				.append(TextUtils.isEmpty(accountid)? "0" : accountid)
				.append(SEPARATOR)
				.append(TextUtils.isEmpty(gamerealm)? "0" : gamerealm)
				.append(SEPARATOR)
				.append(userid)
				.append(SEPARATOR)
				.append("9666")
				.append(SEPARATOR).append(SystemUtils.getActivityInfo(userid))
				.append(SEPARATOR).append(MBIConstant.SDK_VER);

		return sb.toString();
	}

	/**
	 * first Line format
	 */
	public static String getRegisterFirstLine() {

		StringBuffer sb = new StringBuffer();
		// The user ID is the only account column in the registration header.
		sb.append(getCommonFirstLine()).append(SEPARATOR)
				.append("userid")
				.append(SEPARATOR).append("code")
				.append(SEPARATOR).append("version");

		return sb.toString();
	}

	/**
	 * content Line format
	 */
	public static String getRegisterContent(Context context, MBIAccount mAccount) {
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		String userid = null;
		// A null account or an empty user ID produces "0" in the record.
		if (mAccount != null) {
			userid = mAccount.getUserid();
		}
		
		StringBuffer sb = new StringBuffer();
		// Registration records carry event code 1045.
		sb.append(TextUtils.isEmpty(time)? "0" : time)
				.append(getCommonContent(context)).append(SEPARATOR)
				.append(TextUtils.isEmpty(userid)? "0" : userid)
				.append(SEPARATOR)
				.append("1045")
				.append(SEPARATOR).append(MBIConstant.SDK_VER);

		return sb.toString();
	}

	/**
	 * first Line format
	 */
	public static String getOnlineFirstLine() {
		StringBuffer sb = new StringBuffer();
		// The header lists realm, user ID, code and version; the content adds performance fields
		// after the version.
		sb.append(getCommonFirstLine()).append(SEPARATOR)
				.append("gamerealm").append(SEPARATOR).append("userid")
				.append(SEPARATOR).append("code")
				.append(SEPARATOR).append("version");
		return sb.toString();
	}

	/**
	 * content Line format
	 */
	public static String getOnlineContent(Context context, MBIAccount mAccount) {

		// Gathers device, CPU and memory readings alongside the account fields for a single online
		// record.
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		String deviceType = SystemUtils.getProduct() + " "
				+ SystemUtils.getModel();

		// CPU usage is appended as returned, with no "0" fallback.
		String cpusage = SystemUtils.getTotalCpuUsage();
		int cpuFreq = SystemUtils.getCurCpuFreq();

		long heapmax = SystemUtils.getMemoryTotalMB(context);
		long heapusage = SystemUtils.getMemoryUsageMB(context);

		String gamerealm = null;
		String userid = null;
		if (mAccount != null) {
			gamerealm = mAccount.getGamerealm();
			userid = mAccount.getUserid();
		}

		StringBuffer sb = new StringBuffer();
		// After code 9950 and the SDK version come device type, CPU usage, CPU frequency, total
		// memory and used memory in MB.
		sb.append(TextUtils.isEmpty(time)? "0" : time)
				.append(getCommonContent(context)).append(SEPARATOR)
				.append(TextUtils.isEmpty(gamerealm)? "0" : gamerealm)
				.append(SEPARATOR)
				.append(TextUtils.isEmpty(userid)? "0" : userid)
				.append(SEPARATOR)
				.append("9950")
				.append(SEPARATOR)
				.append(MBIConstant.SDK_VER)
				.append(SEPARATOR)
				.append(TextUtils.isEmpty(deviceType)? "0" : deviceType)
				.append(SEPARATOR)
				.append(cpusage)
				.append(SEPARATOR)
				.append(cpuFreq).append(SEPARATOR)
				.append(heapmax)
				.append(SEPARATOR)
				.append(heapusage);
		return sb.toString();
	}

	/**
	 * first Line format
	 */
	public static String getRegisterButFirstLine() {
		StringBuffer sb = new StringBuffer();
		// This header has no account columns, only the common ones plus code and version.
		sb.append(getCommonFirstLine()).append(SEPARATOR)
				.append("code")
				.append(SEPARATOR).append("version");
		return sb.toString();
	}

	/**
	 * content Line format
	 */
	public static String getRegisterButContent(Context context) {
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		StringBuffer sb = new StringBuffer();
		// Registration-button records carry code 1015 and no account fields.
		sb.append(TextUtils.isEmpty(time)? "0" : time)
				.append(getCommonContent(context)).append(SEPARATOR)
				.append("1015")
				.append(SEPARATOR)
				.append(MBIConstant.SDK_VER);
		return sb.toString();
	}

	/**
	 * first Line format
	 */
	public static String getLoginButFirstLine() {
		StringBuffer sb = new StringBuffer();
		// The columns are the same as getRegisterButFirstLine.
		sb.append(getCommonFirstLine()).append(SEPARATOR)
				.append("code")
				.append(SEPARATOR).append("version");
		return sb.toString();
	}

	/**
	 * content Line format
	 */
	public static String getLoginButContent(Context context) {
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		StringBuffer sb = new StringBuffer();
		// Login-button records carry code 2015.
		sb.append(TextUtils.isEmpty(time)? "0" : time)
				.append(getCommonContent(context)).append(SEPARATOR)
				.append("2015")
				.append(SEPARATOR).append(
						MBIConstant.SDK_VER);
		return sb.toString();
	}

	/**
	 * first Line format
	 */
	public static String getRechargeButFirstLine() {
		StringBuffer sb = new StringBuffer();
		// The recharge header adds realm, level, user ID and role ID, in the order
		// getRechargeButContent writes them.
		sb.append(getCommonFirstLine()).append(SEPARATOR)
				.append("gamerealm").append(SEPARATOR).append("level")
				.append(SEPARATOR).append("userid").append(SEPARATOR)
				.append("roleid").append(SEPARATOR).append("code")
				.append(SEPARATOR).append("version");
		return sb.toString();
	}

	/**
	 * content Line format
	 */
	public static String getRechargeButContent(Context context,
			MBIAccount mAccount) {
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		String gamerealm = null;
		String level = null;
		String userid = null;
		String roleid = null;
		// Each missing account value becomes "0" when the record is built.
		if (mAccount != null) {
			gamerealm = mAccount.getGamerealm();
			level = mAccount.getLevel();
			userid = mAccount.getUserid();
			roleid = mAccount.getRoleid();
		}

		StringBuffer sb = new StringBuffer();
		// The four account fields are followed by code 5005 and the SDK version.
		sb.append(TextUtils.isEmpty(time)? "0" : time)
				.append(getCommonContent(context)).append(SEPARATOR)
				.append(TextUtils.isEmpty(gamerealm)? "0" : gamerealm)
				.append(SEPARATOR)
				.append(TextUtils.isEmpty(level)? "0" : level)
				.append(SEPARATOR)
				.append(TextUtils.isEmpty(userid)? "0" : userid)
				.append(SEPARATOR)
				.append(TextUtils.isEmpty(roleid)? "0" : roleid)
				.append(SEPARATOR)
				.append("5005")
				.append(SEPARATOR).append(
						MBIConstant.SDK_VER);
		return sb.toString();
	}

	/**
	 * Builds a "#"-prefixed header for game-event files, reading the realm and user ID from
	 * MBILogManager.mAccount.
	 */
	public static String getGameEventFirstLine(Context context, String content) {
		String appid = PropertiesUtil.getString(context, "common.properties", "cmbi_app_key");
		String sdkVersion = MBIConstant.SDK_VER;
		String channel_id = PropertiesUtil.getString(context, "common.properties", "cmbi_channel_id");
		String device = SystemUtils.getDeviceId(context);
		String app_version = SystemUtils.getAppVersionName(context);
		
		String gamerealm = null;
		if (MBILogManager.mAccount.getGamerealm() != null) {
			gamerealm = MBILogManager.mAccount.getGamerealm();
		}

		String userid = null;
		if (MBILogManager.mAccount.getUserid() != null) {
			userid = MBILogManager.mAccount.getUserid();
		}

		if(TextUtils.isEmpty(userid)){
			userid = "0";
		}
		
		if(TextUtils.isEmpty(app_version)){
			app_version = "0";
		}
		// The realm written to the header comes from content rather than from the account when
		// content is present.
		if (TextUtils.isEmpty(content)) {
			 gamerealm = "0";
		} else {
			// the server id from the remark replaces the account's realm
			try {
				// For content {"serverid":"12"} the realm becomes "12". If parsing fails or the
				// key is absent, the value taken from the account is kept, and StringBuffer writes
				// a null String as "null".
				JSONObject json = new JSONObject(content);
				gamerealm = json.getString("serverid");
			} catch (Exception e) {
			
				e.printStackTrace();
			}
		}

		StringBuffer sb = new StringBuffer();
		// Field order is app key, SDK version, "android", realm, channel, device ID, user ID, then
		// "V" plus the app version, for example "V1.2".
		sb.append("#")
				.append(appid).append(SEPARATOR).append(sdkVersion)
				.append(SEPARATOR).append("android")
				.append(SEPARATOR).append(gamerealm) // gamerealm
				.append(SEPARATOR).append(channel_id)
				.append(SEPARATOR).append(device)
				.append(SEPARATOR).append(userid)
				.append(SEPARATOR)
				.append("V" + app_version)
				;

		return sb.toString();
	}

	/**
	 * The first eight fields repeat the game-event header without "#". After them come a compact
	 * timestamp, the event ID, the device type, the caller's content and the advertising ID.
	 */
	public static String getGameEventContent(Context context, String strtime,
			String eventId, String content) {

		String appid = PropertiesUtil.getString(context,
				"common.properties", "cmbi_app_key");
		String sdkVersion = MBIConstant.SDK_VER;
		// The realm and user ID are not defaulted here, so a null value is appended as the text
		// "null".
		String gamerealm = MBILogManager.mAccount.getGamerealm()!=null? MBILogManager.mAccount.getGamerealm() : null;
		String channel_id = PropertiesUtil.getString(context,
				"common.properties", "cmbi_channel_id");
		String device = SystemUtils.getDeviceId(context);
		String userid = MBILogManager.mAccount.getUserid()!=null? MBILogManager.mAccount.getUserid() : null;
		String app_version = SystemUtils.getAppVersionName(context);
		// This timestamp uses the compact yyyyMMddHHmmss form, unlike the spaced format used by
		// the record builders above.
		String time = DateUtils.formatDate(new Date(), "yyyyMMddHHmmss");
		String deviceType = SystemUtils.getProduct() + " "
				+ SystemUtils.getModel();
		
		if(TextUtils.isEmpty(deviceType)){
			deviceType = "0";
		}
		StringBuffer sb = new StringBuffer();
		String gaId = SystemUtils.getGoolgeAdvertisingID(context);

		sb.append(appid)
		.append(SEPARATOR)
		.append(sdkVersion)
		.append(SEPARATOR)
		.append("android")
		.append(SEPARATOR)
		.append(gamerealm) // gamerealm
		.append(SEPARATOR)
		.append(channel_id)
		.append(SEPARATOR)
		.append(device)
		.append(SEPARATOR)
		.append(userid)
		.append(SEPARATOR)
		.append("V"
				+ app_version)
				.append(SEPARATOR)
				.append(time)
				.append(SEPARATOR)
				.append(eventId)
				.append(SEPARATOR)
				.append(deviceType)
				.append(SEPARATOR)
				.append(content)
				.append(SEPARATOR)
				.append(gaId.isEmpty()? "" : gaId);

		return sb.toString();
	}

	/**
	 * Builds a second "#"-prefixed header. It takes channel from the channel_id key and
	 * real_channel from cmbi_channel_id.
	 */
	public static String getEventFirstLine(Context context) {
		String appid = PropertiesUtil.getString(context, "common.properties", "cmbi_app_key");
		String sdkVersion = MBIConstant.SDK_VER;
		String channel = PropertiesUtil.getString(context, "common.properties", "channel_id");
		String device = SystemUtils.getDeviceId(context);
		String real_channel = PropertiesUtil.getString(context, "common.properties", "cmbi_channel_id");
		String app_version = SystemUtils.getAppVersionName(context);

		String userid = null;
		if (MBILogManager.mAccount.getUserid() != null) {
			userid = MBILogManager.mAccount.getUserid();
		}

		// The user ID and app version fall back to "0", but the channel values are appended as
		// read.
		if(TextUtils.isEmpty(userid)){
			userid = "0";
		}
		
		if(TextUtils.isEmpty(app_version)){
			app_version = "0";
		}

		StringBuffer sb = new StringBuffer();
		// The channel comes right after "android", and real_channel comes just before the version.
		sb.append("#")
		.append(appid).append(SEPARATOR).append(sdkVersion)
		.append(SEPARATOR).append("android")
		.append(SEPARATOR).append(channel).append(SEPARATOR)
		.append(device).append(SEPARATOR)
		.append(userid).append(SEPARATOR)
		.append(real_channel).append(SEPARATOR)
		.append("V" + app_version);

		return sb.toString();
	}

	public static String getEventContent(Context context, String duration,
			String action, String remark) {

		// Event lines contain only the timestamp, duration, action and remark, relying on the
		// header above for identity fields.
		String time = DateUtils.formatDate(new Date(), "yyyyMMddHHmmss");

		StringBuffer sb = new StringBuffer();

		sb.append(time).append(SEPARATOR).append(duration)
		.append(SEPARATOR).append(action)
		.append(SEPARATOR).append(remark);

		return sb.toString();
	}

	/**
	 * content Line format
	 */
	public static String getAdEventContent(Context context,
			String eventId, String content) {

		// Rebuilds most common fields inline instead of calling getCommonContent. It leaves out
		// the ABI from the resolution and does not update the stored operator value.
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

		String deviceid = SystemUtils.getDeviceId(context);
		String channel_id = PropertiesUtil.getString(context, "common.properties",
				"cmbi_channel_id");
		String app_version = SystemUtils.getAppVersionName(context);
		String real_channel = PropertiesUtil.getString(context, "common.properties",
						"cmbi_channel_id");
		String operators = NetWorkUtils.getOperator(context);
		String ecid = PropertiesUtil.getString(context, "common.properties", "ecid");
		String OPERATORS_NAME = "_" + SystemUtils.getSystemCountry()+COUNTRY_SEPARATOR+SystemUtils.getGooglePCName(context)+AOP_SEPARATOR + (TextUtils.isEmpty(operators)||operators==null?"0":operators);

		// channel 1000000002 prefixes the operator field with the ecid
		if(real_channel.equals("1000000002") && !TextUtils.isEmpty(ecid)){
			OPERATORS_NAME = ecid + OPERATORS_NAME;
		}

		String system = SystemUtils.getSystemVersion();
		if(TextUtils.isEmpty(system) || system == null){
			system = "0";
		}

		String device = SystemUtils.getProduct() + " "
				+ SystemUtils.getModel();
		if(TextUtils.isEmpty(device)){
			device = "0";
		}

		// The same orientation swap as in getCommonContent gives a smaller*larger size string.
		int width = SystemUtils.getScreenWidthSize(MBIServiceManager.getContext());
		int height = SystemUtils.getScreenHeightSize(MBIServiceManager.getContext());
		// keep the larger side in width so the result reads smaller*larger
		if (width <= height) {
			int temp = width;
			width = height;
			height = temp;
		}

		String firstResolution = height + "*" + width;
		if(TextUtils.isEmpty(firstResolution) || firstResolution == null){
			firstResolution = "0";
		}

		String network = NetWorkUtils.getNetType(context);
		if(TextUtils.isEmpty(network) || network == null){
			network = "0";
		}

		String isjailbreak = SystemUtils.getRootAhth() ? "1" : "0";

		// The advertising ID here comes from SPUtils storage rather than from SystemUtils.
		String googleId = SPUtils.getGoogleIDSP(context);
		String cpsId = PropertiesUtil.getString(context, "common.properties",
				"pd_cps_id");

		StringBuffer sb = new StringBuffer();
		// After fixed code 1000 and the SDK version come two empty fields, then the stored
		// advertising ID, the CPS ID, the event ID and the caller's content.
		sb.append(time)
		.append(SEPARATOR)
		.append(deviceid)
		.append(SEPARATOR)
		.append(channel_id)
		.append(SEPARATOR)
		.append(app_version)
		.append(SEPARATOR)
		.append(OPERATORS_NAME)
		.append(SEPARATOR)
		.append(system)
		.append(SEPARATOR)
		.append(device)
		.append(SEPARATOR)
		.append(firstResolution)
		.append(SEPARATOR)
		.append(network)
		.append(SEPARATOR)
		.append(isjailbreak)
		.append(SEPARATOR)
		.append("1000")
		.append(SEPARATOR)
		.append(MBIConstant.SDK_VER)
		.append(SEPARATOR)
		.append("")
		.append(SEPARATOR)
		.append("")
		.append(SEPARATOR)
		.append(TextUtils.isEmpty(googleId) ? "" : googleId)
		.append(SEPARATOR)
		.append(TextUtils.isEmpty(cpsId) ? "" : cpsId)
		.append(SEPARATOR)
		.append(eventId)
		.append(SEPARATOR)
		.append(content);

		return sb.toString();
	}
}
