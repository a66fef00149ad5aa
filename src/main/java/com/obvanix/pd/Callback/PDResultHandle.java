/*
 * Builds serialized JSON result objects that always carry state_code and message, plus either a
 * data field or login fields. Any exception is logged, and the object built up to that point is
 * still returned.
 */
package com.obvanix.pd.Callback;

import android.os.Bundle;

import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class PDResultHandle {
    public static String getCommonResult(int code, String message, String data) {
        JSONObject resultJson = null;
        try {
            resultJson = new JSONObject();
            resultJson.put("state_code", code);
            resultJson.put("message", message);
            // 添加额外的扩展信息数据
            // 判断额外的扩展信息数据格式，不然报错
            if (data.startsWith("{")) {
                resultJson.put("data", new JSONObject(data));
            } else if (data.startsWith("[")) {
                resultJson.put("data", new JSONArray(data));
            } else {
                resultJson.put("data", data);
            }
        } catch (Exception e) {
            PDLog.e(e);
        }
        return resultJson.toString();
    }
    /**
     * 当登录结果类型为RESULT_CODE_SUCCESS的时候，Bundle返回的数据如下：
     * userid      通道方userId：
     * account_id     PD提供的id
     * nickname  通道方用户昵称
     * token       通道方返回的token
      */
    public static String getLoginResult(int code, String message, Bundle loginInfo) {
        JSONObject resultJson = null;
        try {
            resultJson = new JSONObject();
            resultJson.put("state_code", code);
            resultJson.put("message", message);

            JSONObject dataJson = new JSONObject();
            if (loginInfo != null) {
                // These fields go at the top level next to state_code, not under data. A null
                // bundle yields code and message only, and org.json's put with a null value drops
                // that key.
                resultJson.put("token", loginInfo.getString("token"));
                resultJson.put("userid", loginInfo.getString("userid"));
                resultJson.put("nickname", loginInfo.getString("nickname"));
            }
        } catch (Exception e) {
            PDLog.e(e);
        }
        return resultJson.toString();
    }
    /**
     * Pay results carry no data field at all.
     */
    public static String getPayResult(int code, String message) {
        JSONObject resultJson = null;
        try {
            resultJson = new JSONObject();
            resultJson.put("state_code", code);
            resultJson.put("message", message);
        } catch (Exception e) {
            PDLog.e(e);
        }
        return resultJson.toString();
    }
}
