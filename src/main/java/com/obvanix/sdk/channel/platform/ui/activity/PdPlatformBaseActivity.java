/*
 * Base activity that keeps the screen on and calls NotchScreenManager's setDisplayInNotch during
 * creation, then calls SystemUtils.hideBottomBar on resume and on every focus change. It also
 * attaches the context returned by LangueManager.UpdateLangue in place of the given one.
 */
package com.obvanix.sdk.channel.platform.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;
import com.obvanix.sdk.channel.platform.tools.SystemUtils;
import com.obvanix.sdk.channel.platform.tools.outcutUtils.NotchScreenManager;

public class PdPlatformBaseActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* 屏幕常亮 */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		NotchScreenManager.getInstance().setDisplayInNotch(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SystemUtils.hideBottomBar(getWindow());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on both focus gain and loss, since focus can change without onResume being called.
		SystemUtils.hideBottomBar(getWindow());
	}

	/**
	 * 配置语言
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		// Swapping the context here, before onCreate, lets resources loaded later come from the
		// returned context.
		super.attachBaseContext(LangueManager.UpdateLangue(newBase));
	}
}
