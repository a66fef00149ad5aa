/*
 * Resolves resource ids by name in the app package, returning 0 when a name is absent. Most
 * lookups use the context stored by init, so init must run first; until then they return 0.
 * getLayout takes its own context instead and prefers an area-specific layout.
 */
package com.obvanix.utils.PDUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按名字取资源id, 找不到返回0
 */
public class ResourcesUtil {

    private static Context mContext;

    public static void init(Context context) {
        if (context != null) {
            // Keeping the application context means the static field does not hold on to an
            // Activity.
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getContext() {
        return mContext;
    }

    private static int getIdentifier(Context context, String name, String type) {
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 地区版本(PD_DOMAIN_AREA)有自己的布局<name>_<area>时用它, 否则用默认布局<name>
     */
    public static int getLayout(String name, Context context) {
        // With area "tw", "pd_login" tries pd_login_tw first. With an empty area the name ends in
        // "_", and the plain layout is used when that lookup finds nothing.
        int layout = getIdentifier(context, name + "_" + PDAppInfoUtils.getInstance().getPDDoMainArea(), "layout");
        return layout != 0 ? layout : getIdentifier(context, name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(mContext, name, "id");
    }

    public static int getString(String name) {
        return getIdentifier(mContext, name, "string");
    }

    public static int getDrawable(String name) {
        return getIdentifier(mContext, name, "drawable");
    }

    public static int getDimen(String name) {
        return getIdentifier(mContext, name, "dimen");
    }

    public static int getStyle(String name) {
        return getIdentifier(mContext, name, "style");
    }

    public static int getAnim(String name) {
        return getIdentifier(mContext, name, "anim");
    }

    public static int getColor(String name) {
        return getIdentifier(mContext, name, "color");
    }

    public static Bitmap GetBitmapByName(Context context, int resId) {
        if (context == null || resId == 0) {
            return null;
        }
        // decodeResource can still return null when the resource is not a decodable image.
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
