/*
 * Looks up resource ids by name in the app's own package, so code can refer to resources without
 * compiled R constants. init must run first to store a Context. Each typed getter passes its
 * resource type to getIdentifier, which logs an error and returns 0 when the context is missing or
 * no resource has that name.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;

/**
 * 按资源名称获取应用包内的资源 id
 */
public class ResourcesUtil {

    /**
     * Created lazily, under the class lock, by getInstance.
     */
    private static ResourcesUtil sInstance;
    private static Context mContext;

    public static synchronized ResourcesUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ResourcesUtil();
        }
        return sInstance;
    }

    public static void init(Context context) {
        // The application context is preferred, so the static field does not keep an activity
        // alive.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static int getIdentifier(String name, String type) {
        if (mContext == null) {
            PlatformLog.e("ResourcesUtil need init, can not find " + type + " " + name);
            return 0;
        }
        int id = mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
        // 0 is what Resources.getIdentifier returns for an unknown name, and callers receive that
        // same 0 after the log line.
        if (id == 0) {
            PlatformLog.e("ResourcesUtil can not find " + type + " " + name);
        }
        return id;
    }

    public static int getString(String name) {
        return getIdentifier(name, "string");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getDimen(String name) {
        return getIdentifier(name, "dimen");
    }

    public static int getStyle(String name) {
        return getIdentifier(name, "style");
    }

    public static int getColor(String name) {
        return getIdentifier(name, "color");
    }
}
