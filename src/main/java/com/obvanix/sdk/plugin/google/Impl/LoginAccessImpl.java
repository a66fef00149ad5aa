/*
 * Connects Google Sign-In to the plugin interface through GLoginHelper. init reads the plugin
 * config from the bundle key "pdloginpluginconfig" and keeps its app key as the Google id, and
 * initThirdOnFragment passes that id to GLoginHelper.doInit. doLogin stores the callback and
 * launches sign-in from the fragment with request code 7, and onFragmentResult turns that result
 * into a PDThirdUserInfo. The calls go init, initThirdOnFragment, doLogin, then result, since each
 * step uses state set by the one before.
 */
package com.obvanix.sdk.plugin.google.Impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDThirdUserInfo;

public class LoginAccessImpl implements LoginPluginInterface {
	private Activity mActvity;
	private ThirdLoginCallback mThirdCallback;
	private PDLoginPluginConfig mLoginCofig ;
	private String googleId;
	@Override
	public void onActivityResult(Activity activity, int requestCode,int resultCode, Intent data) {

	}

	@Override
	public void onFragmentResult(DialogFragment fragment, int requestCode, int resultCode, Intent data) {
		// Only request code 7, the one doLogin uses, is handled; all other codes are ignored.
		if (requestCode == 7) {
			PDLog.d("onFragmentResult google 回调");
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			handleSignInResult(result);
		}
	}

	@Override
	public void init(Context context, boolean debug, Bundle cfg) {
		// cfg must carry a PDLoginPluginConfig under this key. If the entry is missing,
		// mLoginCofig is null and the next line throws.
		mLoginCofig = (PDLoginPluginConfig) cfg.getSerializable("pdloginpluginconfig");
		googleId = mLoginCofig.getPDLoginPluginAppKey();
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
		GLoginHelper.getInstance().doGoogleLogout();
	}
	/**
	 *
	 * @param bundle 传输登录参数
	 * @param callback  设置登录回调
	 */
	@Override
	public void doLogin(DialogFragment fragment,Bundle bundle, ThirdLoginCallback callback) {
		mThirdCallback = callback;
		final FragmentActivity activity = fragment.getActivity();
		// The flag starts false and is set only by doInit. If initThirdOnFragment never ran, this
		// branch falls through to the error dialog.
		if (GLoginHelper.getInstance().isbSupportGoogleService()) {
			Intent intent = GLoginHelper.getInstance()
					.doLogin();
			fragment.startActivityForResult(intent, 7);
		} else {
			//搞不定google服务
			GLoginHelper.getInstance().showGoogleErrorDialog(activity);
			// Code 3 separates missing Play Services from sign-in failure, which reports 1.
			mThirdCallback.onFailed(3,new PDThirdUserInfo());
		}
	}

	@Override
	public void initThirdOnFragment(DialogFragment fragment) {
		GLoginHelper.getInstance().doInit(fragment.getActivity(), googleId);
	}


	private void handleSignInResult(GoogleSignInResult result) {
		 Log.d("tg", "handleSignInResult:" + result.isSuccess());	
		  if (result.isSuccess()) {
		    GoogleSignInAccount acct = result.getSignInAccount();
		// Get account information
		    Log.e("tg", "display name: " + acct.getDisplayName());
					
		    String personName = acct.getDisplayName();
			String personPhotoUrl = acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : null;

			String idToken = acct.getIdToken();
			String googleUserId = acct.getId();
			String email = acct.getEmail();

			// The token field gets the ID token, not an access token. The open id is the Google
			// account id, and the name is the display name.
			PDThirdUserInfo mInfo = new PDThirdUserInfo();
			mInfo.setToken(idToken);
			mInfo.setOpenId(googleUserId);
			mInfo.setOpenName(personName);

			mThirdCallback.onSuccess(0,mInfo);

		  } else {
			  // On failure the client is signed out so the next attempt starts without a cached
			  // account, then code 1 is reported.
			  GLoginHelper.getInstance().doGoogleLogout();
			  mThirdCallback.onFailed(1,new PDThirdUserInfo());

		  }
	}
	
}
