/*
 * Looks up a string resource id by name in the context's package; 0 means not found.
 */
package com.obvanix.utils.SystemUtils;

import android.content.Context;

/**
 * 按名字取字符串资源id
 */
public class PDResloadUtil {

    public static int getString(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
