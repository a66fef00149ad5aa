/*
 * Connects Facebook Login to the plugin interface. init starts the SDK and app-event logging, and
 * initThirdOnFragment creates the CallbackManager and registers the login callback. doLogin stores
 * the caller's callback and requests the public_profile and email permissions, and
 * onFragmentResult passes results to the CallbackManager. Success reports code 0 with name, user
 * id and token, cancel reports 2, and error reports 1. initThirdOnFragment has to run before
 * onFragmentResult, and doLogin before any outcome, because each uses state set earlier.
 */
package com.obvanix.sdk.plugin.facebook.Impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDThirdUserInfo;

import java.util.Arrays;

public class LoginAccessImpl implements LoginPluginInterface {
	private CallbackManager callbackManager;
	private Activity mActvity;
	private ThirdLoginCallback mThirdCallback;
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onFragmentResult(DialogFragment fragment,int requestCode, int resultCode, Intent data) {
		// Throws if initThirdOnFragment has not yet created callbackManager.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void init(Context context, boolean debug, Bundle cfg) {
		FacebookSdk.sdkInitialize(context);
		// The cast means init needs an Activity as its context.
		AppEventsLogger.activateApp(((Activity)context).getApplication());
	}

	@Override
	public void onResume(Activity activity) {

	}

	@Override
	public void onPause(Activity activity) {

	}

	@Override
	public void onDestroy(Activity activity) {

	}

	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public void onStart(Activity activity) {

	}

	@Override
	public void onRestart(Activity activity) {

	}
	@Override
	public void doLogout(final Activity activity) {
		LoginManager.getInstance().logOut();
	}

	/**
	 *
	 * @param bundle 传输登录参数
	 * @param callback  设置登录回调
	 */
	@Override
	public void doLogin(DialogFragment fragment,Bundle bundle, ThirdLoginCallback callback) {
		mThirdCallback = callback;
		// Login is started from the fragment, so the result comes back through the fragment, and
		// onFragmentResult then hands it to callbackManager.
		LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("public_profile", "email"));
	}
	@Override
	public void initThirdOnFragment(DialogFragment fragment) {
		FaceBookInit();
	}
	protected void FaceBookInit()
	{
		 callbackManager = CallbackManager.Factory.create();
		 LoginManager.getInstance().registerCallback(callbackManager,
			new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					FbLoginSuccess(loginResult);
				}

				@Override
				public void onCancel() {
					mThirdCallback.onFailed(2,new PDThirdUserInfo());
				}

				@Override
				public void onError(FacebookException exception) {
					exception.printStackTrace();
					// A token that is still present during an error is treated as a stale session
					// and cleared, so the next attempt starts fresh.
					if (AccessToken.getCurrentAccessToken() != null) {
						PDLog.e("当前登录态失效，facebook重新登录");
						LoginManager.getInstance().logOut();
					}
					mThirdCallback.onFailed(1,new PDThirdUserInfo());
				}
			});
	}
	
	ProfileTracker mProfileTracker;
	/**
	 * The profile may not be loaded yet when login succeeds. This method reports the current
	 * profile at once if it exists, and also tracks the next profile change. Both paths go through
	 * getFbUserInfo.
	 */
	private void FbLoginSuccess(LoginResult loginResult) {
       
		mProfileTracker= new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile,
                                                   Profile currentProfile) {
                if (currentProfile != null) {
                	getFbUserInfo( currentProfile);
                }
                // Tracking stops after the first change, so the tracker reacts only once per
                // login.
                mProfileTracker.stopTracking();
            }
        };
        mProfileTracker.startTracking();
        
		if (loginResult.getAccessToken() != null) {
			Profile profile = Profile.getCurrentProfile();
			getFbUserInfo(profile);

		}
	}

	/**
	 * Reports success only when both the current token and the profile are non-null, and otherwise
	 * does nothing. The open id is the token's user id, and the token is the raw access-token
	 * string.
	 */
	private void getFbUserInfo(Profile profile) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		if (accessToken != null && profile != null) {
			String access_token = accessToken.getToken();
			String userId = accessToken.getUserId();
			String name = profile.getName();
			Bundle params = new Bundle();

			PDThirdUserInfo mInfo = new PDThirdUserInfo();

			mInfo.setOpenName(name);
			mInfo.setOpenId(userId);
			mInfo.setToken(access_token);

			mThirdCallback.onSuccess(0,mInfo);
		}
	}
	   
}
