/*
 * Keeps the SDK order id and register id in the private SharedPreferences file pdsdk_google_sp and
 * reads them back by key. setGoogleSP writes both values in one synchronous commit. Each getter
 * goes through getGoogleformSP, which returns "" rather than null when a key is missing or empty.
 * The Purchase key is read here, but this class never writes it.
 */
package com.obvanix.sdk.payplugin.google.Impl.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obvanix.utils.LogUtils.PDLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于存取google支付相关的订单信息
 */

public class GoogleSPUtils {
    public static final String GOOGLE_SP_FILENAME = "pdsdk_google_sp";
    public static final String SP_PDSDK_REGISTER_NAME = "PDRegisterID";
    public static final String SP_PDSDK_ORDER_NAME = "PDOrder";
    public static final String SP_GOOGLE_PURCHASE_NAME = "Purchase";

    /**
     * 保存信息到SharedPreferences
     */
    private static boolean saveSP(Context mContext, String filename, Map<String, Object> data) {
        // MODE_PRIVATE limits the file to this app's uid.
        SharedPreferences sp = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Each value is stored by its runtime type. Other types, including null, are skipped, so a
        // null orderid leaves any previously stored value unchanged.
        for (Map.Entry<String, Object> map : data.entrySet()) {
            Object object = map.getValue();
            if (object instanceof Integer) {
                editor.putInt(map.getKey(), (Integer)map.getValue());
            } else if (object instanceof Float) {
                editor.putFloat(map.getKey(), (Float)map.getValue());
            } else if (object instanceof Long) {
                editor.putLong(map.getKey(), (Long)map.getValue());
            } else if (object instanceof Boolean) {
                editor.putBoolean(map.getKey(), (Boolean)map.getValue());
            } else if (object instanceof String) {
                editor.putString(map.getKey(), (String)map.getValue());
            }
        }
        // commit writes synchronously and returns whether it succeeded. setGoogleSP ignores that
        // result.
        return editor.commit();
    }

    /**
     * 从SharedPreferences获取信息
     */
    private static Map<String, Object> getSP(Context mContext, String filename) {
        SharedPreferences sp = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
        // getAll returns every entry in the file, and the unchecked cast lets callers look values
        // up by key.
        return (Map<String, Object>)sp.getAll();
    }

    public  static void setGoogleSP(Context context,String orderid,String registerId)
    {
        Map<String, Object> data = new HashMap<>();
        data.put(SP_PDSDK_ORDER_NAME,orderid);
        data.put(SP_PDSDK_REGISTER_NAME,registerId);
        saveSP(context,GOOGLE_SP_FILENAME,data);
    }

    public  static  String getGoogleformSP(Context context,String key)
    {
        Map<String,Object> data = getSP(context,GOOGLE_SP_FILENAME);
        if (data != null &&  data.get(key) != null   ) {
            // Stored values under these keys must be strings, because a value of another type
            // would make this cast throw.
            String datavalue = (String)data.get(key);
            if(!TextUtils.isEmpty(datavalue))
            {
                return  datavalue;
            }
        }

        // Missing keys, null values and empty strings all end here and yield "", so callers only
        // need an isEmpty check.
        PDLog.d("getUserInfoSP Key :"+key + " error");
        return "";
    }

    public static String getGoogleRegisterID(Context context)
    {
        return  getGoogleformSP(context,SP_PDSDK_REGISTER_NAME);
    }

    public static String getPDSDKOrderID(Context context)
    {
        return  getGoogleformSP(context,SP_PDSDK_ORDER_NAME);
    }

    public static String getGooglePurchase(Context context)
    {
        return  getGoogleformSP(context,SP_GOOGLE_PURCHASE_NAME);
    }
}
