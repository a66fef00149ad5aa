/*
 * Declares the Android Activity lifecycle callbacks an implementation receives, plus activity
 * results, permission results and back presses.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;

/**
 * 需要提供生命周期接口的操作
 *
 */

public interface LifeCycleAble {
	public void onResume(Activity activity);
	public void onPause(Activity activity);
	public void onStart(Activity activity);
	public void onRestart(Activity activity);
	public void onStop(Activity activity);
	public void onDestroy(Activity activity);
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	/**
	 * The only hook without an Activity; onBackPressed below returns a boolean.
	 */
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults);
	public  boolean onBackPressed(Activity activity);
}
