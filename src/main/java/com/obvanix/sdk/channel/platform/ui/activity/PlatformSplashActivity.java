/*
 * Shows a full-screen splash sequence of up to three images, each fading in over two seconds, and
 * then calls endSplash. onCreate first reads the "splash_screen_flag" property and skips the whole
 * sequence unless it is "1" or missing. initView looks up the image view and may request a
 * different orientation. initAnimation then collects the frame drawables for the current
 * orientation and starts the chain. Each frame's animation listener starts the next frame until
 * the list is used up.
 */
package com.obvanix.sdk.channel.platform.ui.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;

import com.obvanix.sdk.channel.platform.interfaces.SplashAccessible;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

import java.util.ArrayList;

/**
 * 用于处理开屏动画处理的Activity
 * 
 */

public abstract class PlatformSplashActivity extends PdPlatformBaseActivity
		implements SplashAccessible {
	/**
	 * Frame names are these prefixes plus 1 to 3, e.g. "platform_sdk_splash_vertical_01".
	 */
	private static final String SPLASH_HORIZONTAL_DRAWABLE_PREFIX_NAME = "platform_sdk_splash_horizontal_0";
	private static final String SPLASH_VERTICAL_DRAWABLE_PREFIX_NAME = "platform_sdk_splash_vertical_0";
	private static final String MAINACTIVITY_NAME = "com.obvanix.sdk.platform.content.MainActivity";

        private Configuration mConfiguration;
	private ImageView imageView;

	/**
	 * Resource ids of the frames that were found, in display order; i indexes the frame now
	 * showing.
	 */
	private ArrayList<Integer> mdrawableids;
	private int i = 0;

	private String TAG = "SPLASH";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlatformLog.d("splash！onCreate -> start");
		// Resolved by name at runtime, so the layout must exist under this name in the host app's
		// resources.
		int layoutid = getResources().getIdentifier("pd_platform_splash",
				"layout", getPackageName());
		// Window features must be requested before any content view is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		checksplashflag();
		// With splash turned off, endSplash runs and no layout, view or animation is created.
		if (!isSplash()) {
			endSplash();
			return;
		}

		initSplash();
		setContentView(layoutid);
		// initView must run before initAnimation, because it sets mConfiguration and imageView,
		// which initAnimation and startAnimation read.
		initView();
		initAnimation();
		PlatformLog.d("splash！onCreate -> stop");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		int imageid = getResources().getIdentifier("pd_platform_splash", "id",
				getPackageName());
		imageView = (ImageView) findViewById(imageid); 

                mConfiguration  = getResources().getConfiguration();
                // No change is needed when the current orientation already matches the configured
                // one, e.g. landscape with isLandscape() true.
                if ( (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE && isLandscape() ) || mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT && !isLandscape()){
			PlatformLog.d("splash do not change orientation ！");
			return;
                }

                PlatformLog.d("change orientation splash！");
		setRequestedOrientation(!isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
       }
       
	private void initAnimation() {
		mdrawableids = new ArrayList<Integer>();
		mdrawableids.clear();
		for (int j = 1; j <= 3; j++) {
			int drawableid = 0;
			// mConfiguration still holds the orientation read before any change was requested, so
			// horizontal frames are used only when both that orientation and the property are
			// landscape.
			if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE && isLandscape()) {
				drawableid = getResources().getIdentifier(
						SPLASH_HORIZONTAL_DRAWABLE_PREFIX_NAME + j,
						"drawable", getPackageName());
			} else {
				drawableid = getResources().getIdentifier(
						SPLASH_VERTICAL_DRAWABLE_PREFIX_NAME + j, "drawable",
						getPackageName());
			}
			// getIdentifier returns 0 for a missing name, so absent frames are skipped; if only
			// _01 and _02 exist, two frames play.
			if (drawableid != 0) { 
				mdrawableids.add(drawableid);
			}
		}
		// With no frames at all, the splash ends at once instead of indexing an empty list.
		if(mdrawableids.size() == 0){
			endSplash();
			return;
		}
		startAnimation();
		PlatformLog.d("开始动画，一共有" + mdrawableids.size() + "个动画");

	}

	/**
	 * Shows frame i and fades it in; the end callback advances i and recurses, so two frames take
	 * about four seconds before endSplash.
	 */
	private void startAnimation() {
		imageView.setImageResource(mdrawableids.get(i));
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setDuration(2000);
		aa.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				i++;
				// The equality check stops after the last index, e.g. i becomes 2 with two frames.
				if (i == mdrawableids.size()) {
					endSplash();
					return;
				}
				startAnimation();
			}
		});
		imageView.setAnimation(aa);
		aa.start();
	}


	/**
	 * Leaving out the super call means the back key does nothing while the splash is showing.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Landscape is assumed when the property is missing; otherwise only the value "6" counts as
	 * landscape.
	 */
	private boolean isLandscape(){
		String screenOrientation = getScreen_orientation();
		if(screenOrientation == null){
			Log.e("PlatformSplashActivity", "screen_orientation is null!");
			return true;
		}
		if(screenOrientation.equals("6"))
				return true;
		else
				return false;
	}

	public String getScreen_orientation(){
		return PropertiesUtil.getCommPro(this,"screen_orientation");
	}

	public String getSplash_Screen_flag(){
		return PropertiesUtil.getCommPro(this, "splash_screen_flag");
	}

	private void checksplashflag(){
		return ;		
	}

	/**
	 * Any value other than "1" turns the splash off; a missing flag keeps it on.
	 */
	private boolean isSplash(){
		String splashFlag = getSplash_Screen_flag();
		if(splashFlag == null) {
			Log.e("PlatformSplashActivity", "Splash_Screen_flag is null!");
			return true;
		}
		if(splashFlag.equals("1")) 
		return true;
    
		else
		  return false;
	}

}
