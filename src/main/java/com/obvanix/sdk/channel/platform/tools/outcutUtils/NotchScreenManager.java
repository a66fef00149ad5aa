/*
 * Handles display cutouts on Android 9 and later, letting the window draw into the cutout and
 * reporting how far content should be inset from it. getCutout returns null before Android 9, and
 * also when the decor view has no insets yet. Both offset methods turn that null into 0.
 */
package com.obvanix.sdk.channel.platform.tools.outcutUtils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * 刘海屏 (Android 9 以上的 DisplayCutout) 适配
 */
public class NotchScreenManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final NotchScreenManager ourInstance = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return ourInstance;
    }

    private NotchScreenManager() {
    }

    /**
     * 允许内容显示到刘海区域
     */
    public void setDisplayInNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // SHORT_EDGES lets content draw into cutouts on the short edges of the screen in both
            // orientations.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * @return 左右刘海中较大的宽度 (像素), 没有刘海时为 0
     */
    public int getHorizontalOffset(Activity activity) {
        DisplayCutout cutout = getCutout(activity);
        // The larger side is used so equal padding on both sides covers a cutout on either one:
        // left 0 and right 80 give 80.
        return cutout == null ? 0 : Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
    }

    /**
     * @return 顶部刘海高度 (像素), 没有刘海时为 0
     */
    public int getVerticalOffset(Activity activity) {
        DisplayCutout cutout = getCutout(activity);
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    private DisplayCutout getCutout(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        // getRootWindowInsets is null until the decor view is attached, so calls made before the
        // window is shown return offsets of 0.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
