/*
 * Stand-in for the zxing Android scanner module's resource lookup: the app's layouts and ids by name.
 * The scanner's BaseCaptureActivity gives it the context.
 */
package com.google.zxing.tools;

import android.content.Context;

public class QrcodeGetResources {

    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static int getLayout(String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
