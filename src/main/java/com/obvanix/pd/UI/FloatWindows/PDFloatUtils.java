/*
 * Static helpers for a floating overlay window: they measure the status bar, choose a
 * WindowManager window type from the target SDK and OS level, store a per-UID show flag, convert
 * between dp and px, and add a view to a WindowManager. The only shared state is the
 * "PD_FloatWindow_Type" preferences file, which the setter and getter both use, keyed by the UID
 * string.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.obvanix.utils.LogUtils.PDLog;

@SuppressWarnings("unused")
public class PDFloatUtils {

	//气泡提示停留时间
	public static Long PD_CLOSE_POPWINDOW_TIME = 3000l;
	
	/**
	 * 获取状态栏的高度
	 */
	public static int getStatusBarHeight(Activity activity) {
		int statusBarHeight=0;
		Rect rect = new Rect();
		if(activity==null){
			return 0;
		}
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);
		// The top of the visible display frame is taken as the status bar height; when it is 0,
		// the system "status_bar_height" dimension is used instead.
		statusBarHeight = rect.top;
		if (statusBarHeight == 0) {
			int identifier = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (identifier > 0) {
				statusBarHeight = activity.getResources()
						.getDimensionPixelSize(identifier);
			}
		}
		return statusBarHeight;
	}

	/***
	 *  判断权限问题
	 * */
	public static  int checkPemission( Context context) {
		// 0 is returned only when both target and device are API 23 or above and overlay
		// permission is not granted.
		int type = 0;
		if ( context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M){
			//targetSdkVersion为23+
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Settings.canDrawOverlays(context)) { //有权限
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
						type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
					}else {
						type = WindowManager.LayoutParams.TYPE_PHONE;
					}

				} else {
					PDLog.d("没有对应的悬浮球权限，不再展示悬浮球");
				}
			} else {
				type = WindowManager.LayoutParams.TYPE_PHONE;
			}
		}else{
			//targetSdkVersion为23以下
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  //4.4以上
				// Targets below API 23 use TYPE_APPLICATION_OVERLAY on API 26+, TYPE_TOAST on API
				// 19–24, and TYPE_PHONE on API 25 and below 19.
				if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O ){//android8.0+系统
					type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
				}else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N){//7.0及以下使用toast窗口
					type = WindowManager.LayoutParams.TYPE_TOAST;
				}else{// 7.1
					type = WindowManager.LayoutParams.TYPE_PHONE;
				}

			}else{
				type = WindowManager.LayoutParams.TYPE_PHONE;
			}

		}
		return type;
	}

	/**
	 * 将当前该悬浮球的状态保存在本地，存储到Android中使用SharedPreferences类来存取数据
	 *
	 * @param context 上下文
	 * @param Uid     用户UID
	 * @param isShow  是否显示悬浮球
	 */
	public static void setUserFloatWindowType(Context context, String Uid, boolean isShow) {
		// 获得SharedPreferences的Editor对象，命名文件为PD_FloatWindow_Type
		SharedPreferences.Editor editor = context.getSharedPreferences("PD_FloatWindow_Type", Context.MODE_PRIVATE).edit();
		editor.putBoolean(Uid, isShow);
		// apply() writes to disk asynchronously but updates the in-memory values at once.
		editor.apply();
	}

	//读取SharedPreferences中的类型
	public static Boolean getUserFloatWindowType(Context context, String Uid) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("PD_FloatWindow_Type", Context.MODE_PRIVATE);
		// The default is true, so a UID with no saved value is shown.
		return sharedPreferences.getBoolean(Uid, true);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 *
	 * @param context  上下文
	 * @param dpValue  The dp value.
	 * @return The length in pixels.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel; for example,
		// 10dp at density 2.75 gives 27.5 + 0.5 = 28px.
		return (int) (dpValue * scale + 0.5F);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp(dip)
	 *
	 * @param context  上下文
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// For example, 100px at density 3 gives 33.33 + 0.5, which truncates to 33dp.
		return (int) (pxValue / scale + 0.5F);
	}

	public static void AddViewSafely(WindowManager windowManager,View localView,WindowManager.LayoutParams wmParams){
		if (windowManager == null || localView == null || wmParams == null){
			return;
		}
		//针对4.4以上
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			// WindowManager rejects adding a view that is already attached, so the view is added
			// only if it is not; isAttachedToWindow needs API 19, so older devices add it without
			// this check.
			if (!localView.isAttachedToWindow()){ //没有添加过该View
				windowManager.addView(localView,wmParams);
			}
		}else{
			windowManager.addView(localView,wmParams);
		}
	}
}
