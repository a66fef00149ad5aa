/*
 * Builds the JSON strings that are sent to the payment handler. Every result holds state_code and
 * message; getCommonResult also adds a data field and getOOAPPayResult a sku field. An error while
 * building is logged, and the object built so far is still returned as a string.
 */
package com.obvanix.utils.CallBack;

import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class PDPayCallbackHandle {
    public static String getCommonResult(int error_code,String message,String data){
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("state_code",error_code);
            obj.put("message",message);
            // Text starting with { is parsed as an object and text starting with [ as an array, so
            // it nests as JSON instead of as a quoted string; for example, data "[1,2]" yields
            // "data":[1,2]. If that parse fails, the result has no data key.
            if(data.startsWith("{")){
                obj.put("data",new JSONObject(data));
            }else if (data.startsWith("[")){
                obj.put("data",new JSONArray(data));
            }else {
                obj.put("data",data);
            }

        } catch (Exception e) {
            PDLog.e(e);
        }
        return obj.toString();
    }

    public static String getPayResult(int error_code,String message){
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("state_code",error_code);
            obj.put("message",message);
        } catch (Exception e) {
            PDLog.e(e);
        }
        return obj.toString();
    }

    public static String getOOAPPayResult(int error_code,String msg,String Sku){
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("state_code",error_code);
            obj.put("message",msg);
            obj.put("sku",Sku);
        } catch (Exception e) {
            PDLog.e(e);
        }
        return obj.toString();
    }

}
