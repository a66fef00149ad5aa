/*
 * Wraps the preferences file named PlatformProperty behind static accessors synchronized on the
 * class. The single instance is created lazily by whichever of HasKeyFormSP, GetValueFormSP or
 * SetValueFormSP runs first, and it keeps that call's context. getInstance alone never creates it:
 * until one of those has run, it logs an error and returns null.
 */
package com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils;

import android.content.Context;

import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.Base.BasePreference;

/**
 * sharepreference封装sdk内部的属性存储
 */


public class PlatformPropertySP extends BasePreference {

    private static PlatformPropertySP preferenceUtils;

    private final static String PropertyFileName = "PlatformProperty";

    private PlatformPropertySP(Context context) {
        super(context, PropertyFileName);
    }

    public static synchronized PlatformPropertySP getInstance() {
        if (preferenceUtils == null) {
            PlatformLog.e("PlatformPropertySP  need init ,please check");
        }
        return preferenceUtils;
    }

    /**
     * @param KeyName 属性字段
     * @return 是否找到属性
     */
    public static synchronized Boolean HasKeyFormSP(Context context, String KeyName) {
        if (preferenceUtils == null) {
            // Once the instance exists, later calls ignore their context argument.
            preferenceUtils = new PlatformPropertySP(context);
        }
        PlatformPropertySP instance = getInstance();
        if (instance.contains(KeyName)) {
            return true;
        }
        return false;
    }

    /**
     * @param KeyName 属性字段
     * @return Object
     */
    public static synchronized Object GetValueFormSP(Context context, String KeyName, Object defaultvalue) {
        if (preferenceUtils == null) {
            preferenceUtils = new PlatformPropertySP(context);
        }
        PlatformPropertySP instance = getInstance();
        // Only existing keys are read: a missing key throws UnsupportedOperationException instead
        // of returning defaultvalue, so callers check HasKeyFormSP first or catch the exception.
        if (instance.contains(KeyName)) {
            return instance.get(KeyName, defaultvalue);
        } else {
            throw new UnsupportedOperationException("can find " + KeyName + " in SP!");
        }
    }

    /**
     * @param KeyName  属性字段
     * @param setValue 字段值
     */
    public static synchronized void SetValueFormSP(Context context, String KeyName, Object setValue) {
        // Creating the instance here lets a write succeed even before any read has run.
        if (preferenceUtils == null) {
            preferenceUtils = new PlatformPropertySP(context);
        }
        PlatformPropertySP instance = getInstance();
        instance.put(KeyName, setValue);
    }
}
