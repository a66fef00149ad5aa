/*
 * Builds the JSON strings returned as results of SDK operations. Each public builder creates a
 * JSONObject, puts an integer state_code and a message, adds its own fields and returns
 * toString(). Any exception while filling the object is logged through PlatformLog, and the fields
 * set so far are still returned. Builders that take a string result parse it when it starts with {
 * or [, so invalid JSON drops data and every field put after it. Only the login builder reads
 * shared state: the InstanceCore config, PlatformConfig channel params and the operator value from
 * MBILogManager. It also encrypts its payload with DesUtil.
 */
package com.obvanix.sdk.channel.platform.core.result;

import android.os.Bundle;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.tools.FWLUtil;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.mbi.manager.MBILogManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Set;

/**
 * Has only static members and keeps no fields, so it needs no instance.
 */
public class ResultHandle {

	/**
	 * 通用接口返回数据
	 * @param state_code
	 * @param message
	 * @param result
	 * @return
	 */
	public static String getCommonResult(int state_code, String message, Bundle result) {
		JSONObject jsonobject = null;
		try {
			jsonobject = new JSONObject();
			jsonobject.put("state_code", state_code);
			jsonobject.put("message", message);
			// Each Bundle entry is copied into a nested object, so data is real JSON rather than a
			// string; a null Bundle gives data {}.
			JSONObject jsons = new JSONObject();
			if (result != null) {
				Set<String> keyset = result.keySet();
				Iterator<String> iterator = keyset.iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					jsons.put(key, result.get(key));
				}
			}
			jsonobject.put("data", jsons);
		} catch (Exception e) {
			PlatformLog.e(e);
		}
		return jsonobject.toString();
	}

	/**
	 * Flat result with no data field; custparam is written under the key customparams. With
	 * org.json, putting a null value removes the key, so a null permission or custparam is simply
	 * absent.
	 */
	public static String getpermissionResult(int state_code, String message,String permission,String custparam) {
		JSONObject jsonobject = null;
		try {
			jsonobject = new JSONObject();
			jsonobject.put("state_code", state_code);
			jsonobject.put("message", message);
			jsonobject.put("permission", permission);
			jsonobject.put("customparams", custparam);
		} catch (Exception e) {
			PlatformLog.e(e);
		}
		return jsonobject.toString();
	}
	
	/**
	 * 通用接口返回数据，data为JSON对象、JSON数组或普通字符串
	 * 
	 * @param state_code
	 * @param message
	 * @param result
	 * @return
	 */
	public static String getCommonResult(int state_code, String message, String result) {
		JSONObject jsonobject = null;
		try {
			jsonobject = new JSONObject();
			jsonobject.put("state_code", state_code);
			jsonobject.put("message", message);
			// The parsed value is written back as a string, so data arrives escaped: result
			// {"a":1} gives "data":"{\"a\":1}". A null result, or text starting with { or [ that
			// is not valid JSON, throws and leaves data unset.
			if (result.startsWith("{")) {
				jsonobject.put("data", new JSONObject(result).toString());
			} else if (result.startsWith("[")) {
				jsonobject.put("data", new JSONArray(result).toString());
			} else {
				jsonobject.put("data", result);
			}
		} catch (Exception e) {
			PlatformLog.e(e);
		}
		return jsonobject.toString();
	}

	/**
	 * 公告通用数据接口规则
	 * 
	 * @param state_code
	 * @param message
	 * @param result
	 * @param notice_id
	 * @return
	 */
	public static String getNoticeResult(int state_code, String message, String result, String notice_id) {
		JSONObject jsonobject = null;
		try {
			jsonobject = new JSONObject();
			jsonobject.put("state_code", state_code);
			// notice_id is put before the data step, so it is still present when parsing result
			// fails; the data rules match getCommonResult(String).
			jsonobject.put("notice_id", notice_id);
			jsonobject.put("message", message);
			if (result.startsWith("{")) {
				jsonobject.put("data", new JSONObject(result).toString());
			} else if (result.startsWith("[")) {
				jsonobject.put("data", new JSONArray(result).toString());
			} else {
				jsonobject.put("data", result);
			}
		} catch (Exception e) {
			PlatformLog.e(e);
		}
		return jsonobject.toString();
	}

	/**
	 * Json通用数据结构返回
	 * 
	 * @param state_code
	 * @param message
	 * @param result
	 * @return
	 */
	public static String getJsonCommonResult(int state_code, String message, String result) {
		JSONObject jsonobject = null;
		try {
			jsonobject = new JSONObject();
			jsonobject.put("state_code", state_code);
			jsonobject.put("message", message);
			if (result.startsWith("{")) {
				// Unlike the other string builders, this one embeds the parsed object or array as
				// is, so {"a":1} gives "data":{"a":1}.
				jsonobject.put("data", new JSONObject(result));
			} else if (result.startsWith("[")) {
				jsonobject.put("data", new JSONArray(result));
			} else {
				jsonobject.put("data", result);
			}
		} catch (Exception e) {
			PlatformLog.e(e);
		}
		return jsonobject.toString();
	}

	/**
	 * 游戏自定义结构体
	 * 
	 * @param state_code
	 * @param message
	 * @param result
	 * @param type
	 * @return
	 */
	public static String getExDataResult(int state_code, String message, String result, String type) {
		JSONObject jsonobject = null;
		try {
			jsonobject = new JSONObject();
			jsonobject.put("state_code", state_code);
			jsonobject.put("message", message);
			if (result.startsWith("{")) {
				jsonobject.put("data", new JSONObject(result).toString());
			} else if (result.startsWith("[")) {
				jsonobject.put("data", new JSONArray(result).toString());
			} else {
				jsonobject.put("data", result);
			}
			// type comes after data, so a parse failure on result leaves type out too.
			jsonobject.put("type", type);
		} catch (Exception e) {
			PlatformLog.e(e);
		}
		return jsonobject.toString();
	}

	/**
	 * 支付结果，data中只包含uid
	 * 
	 * @param state_code
	 * @param uid
	 * @param orderid
	 * @param goodsItem
	 * @param message
	 * @return
	 */
	public static String getPayResult(int state_code, String uid, String orderid, GoodsItem goodsItem, String message) {
		JSONObject jsonobject = null;
		try {
			jsonobject = new JSONObject();
			jsonobject.put("state_code", state_code);
			jsonobject.put("message", message);
			JSONObject jsons = new JSONObject();
			jsons.put("uid", uid);
			// data is a string holding a one-field object, so uid 42 gives
			// "data":"{\"uid\":\"42\"}".
			jsonobject.put("data", jsons.toString());
		} catch (Exception e) {
			PlatformLog.e(e);
		}
		return jsonobject.toString();
	}

	/**
	 * 游戏语音接口返回
	 * 
	 * @param type
	 * @param code
	 * @param msg
	 * @param data
	 * @return
	 */
	public static String getPGVoiceResultData(int type, int code, String msg, String data) {
		JSONObject jsonobject = null;
		try {
			jsonobject = new JSONObject();
			// data is stored unchanged, without the { or [ parsing used by the other string
			// builders.
			jsonobject.put("func_type", type);
			jsonobject.put("state_code", code);
			jsonobject.put("message", msg);
			jsonobject.put("data", data);

		} catch (Exception e) {
			PlatformLog.e(e);
		}
		return jsonobject.toString();
	}

	/**
	 * 登录结果，data中为加密后的验证信息
	 * 
	 * @param state_code
	 * @param message
	 * @param bundle
	 * @return
	 */
	public static String getLoginResult(int state_code, String message, Bundle bundle) {
		JSONObject jsonobject = null;
		try {
			jsonobject = new JSONObject();
			jsonobject.put("state_code", state_code);
			jsonobject.put("message", message);
			JSONObject jsons = new JSONObject();
			// A null bundle skips everything below, so the result holds only state_code and
			// message.
			if (bundle != null) {
				// mNewOid holds the token value; getMyFile uses the oid first and falls back to
				// it.
				String mKeyOid = bundle.getString("oid");
				String mNewOid = bundle.getString("token");
				// The token sits unencrypted at the top level and, through the copy loop, also
				// inside the encrypted payload.
				jsonobject.put("token", bundle.getString("token"));
				Set<String> keyset = bundle.keySet();
				Iterator<String> iterator = keyset.iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					// channel_id and opcode are left out of the copy. channel_id is put back below
					// as a string, and opcode appears only in the outer, unencrypted object.
					if ("channel_id".equals(key)) {
						continue;
					}
					if ("opcode".equals(key)) {
						continue;
					}

					jsons.put(key, bundle.get(key));
				}
				// These puts run after the copy loop, so they replace any Bundle entries with the
				// same keys.
				jsons.put("sdkversion", InstanceCore.getConfig().getSdkVersionName());
				jsons.put("system", "android");
				jsons.put("gamechannel", InstanceCore.getConfig().getCmbiAppId());
				jsons.put("app_key", InstanceCore.getConfig().getAppKey());
				jsons.put("channel_id", bundle.getString("channel_id"));

				String mECID = bundle.getString("channel_id");
				// ecid is added only for this single channel id, and only when the ecid channel
				// param is non-empty.
				if (!TextUtils.isEmpty(mECID) && mECID.equals("1000000002")) {
					if (!TextUtils.isEmpty(PlatformConfig.getChannelParam("ecid"))) {
						jsons.put("ecid", PlatformConfig.getChannelParam("ecid"));

					}
				}

				jsons.put("gameinfo", getMyFile(mKeyOid, mNewOid));
				jsons.put("gamecode", getMyMd5());

				// 加密最多重试3次
				String data = "";
				// Only exceptions advance the counter; after the third one the loop stops with
				// data still empty, and an empty validateInfo is sent.
				int time = 0;
				while (TextUtils.isEmpty(data) && time != 3) {
					try {
						data = new DesUtil().encrypt(jsons.toString());
					} catch (Exception e) {
						PlatformLog.e(e);
						time += 1;
					}
				}
				JSONObject jsn = new JSONObject();
				jsn.put("validateInfo", data);
				// data is the string form of the object holding validateInfo, not a nested object.
				jsonobject.put("data", jsn.toString());
				jsonobject.put("channel_id", bundle.getString("channel_id"));
				jsonobject.put("opcode", bundle.getString("opcode"));
				// operators is present only when MBILogManager has a non-empty stored value.
				if (!TextUtils.isEmpty(MBILogManager.getOpreatorValueformSp())) {
					jsonobject.put("operators", MBILogManager.getOpreatorValueformSp());
				}

				// Each of the three checks compares the channel app_key with one fixed value. With
				// a non-empty oid, the matching check sets userid to a fixed prefix plus the oid.
				// Since app_key has a single value, at most one check matches.
				if (!TextUtils.isEmpty(bundle.getString("oid"))
						&& PlatformConfig.getChannelParam("app_key").equals("1563533022505")) {
					jsonobject.put("userid", "591000000002" + bundle.getString("oid"));
				}

				if (!TextUtils.isEmpty(bundle.getString("oid"))
						&& PlatformConfig.getChannelParam("app_key").equals("1616148119215")) {
					jsonobject.put("userid", "741000000002" + bundle.getString("oid"));
				}

				if (!TextUtils.isEmpty(bundle.getString("oid"))
						&& PlatformConfig.getChannelParam("app_key").equals("1616148179190")) {
					jsonobject.put("userid", "751000000002" + bundle.getString("oid"));
				}

			}
		} catch (Exception e) {
			PlatformLog.e(e);
		}
		return jsonobject.toString();
	}

	/**
	 * Joins the config package name, the config hash code and FWLUtil.getApkMetaInfMd5() with
	 * "&&", as in name&&hash&&value, for the gamecode field.
	 */
	private static String getMyMd5() {
		StringBuffer gameinfo = new StringBuffer();
		gameinfo.append(InstanceCore.getConfig().getPackagename()).append("&&");
		gameinfo.append(InstanceCore.getConfig().getHashcode()).append("&&");
		gameinfo.append(FWLUtil.getApkMetaInfMd5());
		return gameinfo.toString();
	}

	/**
	 * Chooses the oid, else the token, else "0", keeps at most its first 15 characters and passes
	 * that to FWLUtil.getFile for the gameinfo field. A 20-character oid is cut to characters 0 to
	 * 14, while a 10-character one is kept whole.
	 */
	private static String getMyFile(String mKeyOid, String mNewOid) {
		String result;
		if (!TextUtils.isEmpty(mKeyOid)) {
			if (mKeyOid.length() >= 15) {
				result = mKeyOid.substring(0, 15);
			} else {
				result = mKeyOid;
			}
		} else if (!TextUtils.isEmpty(mNewOid)) {
			if (mNewOid.length() >= 15) {
				result = mNewOid.substring(0, 15);
			} else {
				result = mNewOid;
			}
		} else {
			result = "0";
		}

		return FWLUtil.getFile(result);
	}

	/**
	 * 语音接口返回数据
	 * 
	 * @param state_code
	 * @param message
	 * @param result
	 * @param dataInfo
	 * @return
	 */
	public static String getPFVoiceResult(int state_code, String message, int result, Bundle dataInfo) {
		JSONObject jsonobject = null;
		try {
			jsonobject = new JSONObject();
			jsonobject.put("state_code", state_code);
			// The int result is sent as func_code, and data is copied from the Bundle as in
			// getCommonResult(Bundle).
			jsonobject.put("func_code", result);
			jsonobject.put("message", message);
			JSONObject jsons = new JSONObject();
			if (dataInfo != null) {
				Set<String> keyset = dataInfo.keySet();
				Iterator<String> iterator = keyset.iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					jsons.put(key, dataInfo.get(key));
				}
			}
			jsonobject.put("data", jsons);
		} catch (Exception e) {
			PlatformLog.e(e);
		}
		return jsonobject.toString();
	}
}
