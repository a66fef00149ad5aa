/*
 * Abstract base for the SDK's activities. Before creation, attachBaseContext wraps the context
 * through LangueManager, so resources resolve in the SDK's chosen language. onCreate then records
 * the default display's width, height and density and keeps a LayoutInflater for subclasses.
 * Subclasses must supply initView, initData and initEvent, but nothing here calls them, so each
 * subclass decides when they run. Short messages use a Toast; the "long" variants hand the text to
 * PDPopMsg instead.
 */
package com.obvanix.pd.UI.Base;

import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;

/**
 * 说明：封装基础方法<br>
 */
public abstract class BaseActivity extends FragmentActivity {

	protected LayoutInflater mInflater;

	/** 当前手机的屏幕宽度 */
	protected int mScreenWidth;
	/** 当前手机的屏幕高度 */
	protected int mScreenHeight;
	/** 当前手机屏幕的密度 */
	protected float mDensity;

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void initEvent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		// These are read once here, so the fields keep the pixel size of the orientation the
		// activity was created in.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		mDensity = dm.density;
		mInflater = LayoutInflater.from(this);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LangueManager.UpdateLangue(newBase));
	}

	/**
	 * 说明: 短时间显示Toast<br>
	 *
	 * @param msgId
	 *            文本id<br>
	 */
	protected void showShortToast(int msgId) {
		Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 说明: 短时间显示Toast<br>
	 *
	 * @param msg
	 *            要显示的文本<br>
	 */
	protected void showShortToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 说明: 通过PDPopMsg显示文本<br>
	 *
	 * @param msgId
	 *            文本id<br>
	 */
	protected void showLongToast(int msgId) {
		PDPopMsg.showMsg(this, msgId);
	}

	/**
	 * 说明: 通过PDPopMsg显示文本<br>
	 *
	 * @param msg
	 *            要显示的文本<br>
	 */
	protected void showLongToast(String msg) {
		PDPopMsg.showMsg(this, msg);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
	}
}
