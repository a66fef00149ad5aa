/*
 * Static helpers for the push code that convert between date strings and epoch milliseconds, find
 * the app icon as a bitmap or as a resource id, scale a bitmap, and check whether the app's own
 * process is in the background. The methods share no state, and the two icon lookups are
 * synchronized on the class.
 */
package com.obvanix.sdk.third.push.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PushHelper {

    /**
     * Joins the pieces into one string that matches the "yyyyMMdd HH:mm" pattern and parses it in
     * the device's default time zone. Any parse failure is printed and becomes 0.
     */
    public static Long StringTimeToLocalTime(String dateString, String hour, String min) {
        String format = "yyyyMMdd HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String s = dateString+" "+hour+":"+min;
        try {
            return sdf.parse(s).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    public static synchronized Bitmap getApplicationIcon(Context pContext) {
        ApplicationInfo appInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = pContext.getApplicationContext().getPackageManager();
            appInfo = packageManager.getApplicationInfo(pContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ((BitmapDrawable) packageManager.getApplicationIcon(appInfo)).getBitmap();
    }

    public static synchronized int getApplicationIconId(Context pContext) {
        String rname = "pd_push_icon";
        // getIdentifier yields 0 when the app has no drawable named pd_push_icon, and that is the
        // case that switches to the manifest icon.
        int icon = pContext.getResources().getIdentifier(rname, "drawable", pContext.getPackageName());
        if (icon == 0) {
            PlatformLog.d("can't find  " + rname + ".png!" + "use default icon");
            icon = pContext.getApplicationInfo().icon;
        } else {
            PlatformLog.d("find  " + rname + ".png!" + "use it");
        }
        return icon;
    }

    //压缩图片
    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        Bitmap BitmapOrg = bitmap;
        int width = BitmapOrg.getWidth();
        int height = BitmapOrg.getHeight();
        int newWidth = w;
        int newHeight = h;
        // Each axis is scaled on its own, so the aspect ratio is not kept: a 200x100 bitmap asked
        // for 50x50 gets factors 0.25 and 0.5. The filter flag smooths the result, and the source
        // bitmap is left as it is.
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizeBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width, height, matrix, true);
        return resizeBitmap;
    }

    // Only the first process named after the package is checked
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                // Only the exact IMPORTANCE_BACKGROUND level counts. Foreground, visible or
                // service levels return false, as does finding no process with the package name.
                if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    public static String getTimeToString(Long time){
        // Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the default time zone on a
        // 24-hour clock, the reverse direction of StringTimeToLocalTime.
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
}
