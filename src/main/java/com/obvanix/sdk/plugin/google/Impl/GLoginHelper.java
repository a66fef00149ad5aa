/*
 * Process-wide singleton holding at most one GoogleSignInClient. doInit checks Play Services
 * availability and, only on SUCCESS, builds a client that requests an ID token for the given id
 * plus the email. doLogin returns the client's sign-in intent, and doGoogleLogout signs it out.
 * The availability flag and the saved error code feed isbSupportGoogleService and
 * showGoogleErrorDialog.
 */
package com.obvanix.sdk.plugin.google.Impl;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.obvanix.utils.LogUtils.PDLog;

public class GLoginHelper implements
		GoogleApiClient.OnConnectionFailedListener {

	private int nGoogleServiceErrorCode;
	private boolean bSupportGoogleService;
	 private GoogleSignInClient mGoogleSignInClient;

	/**
	 * The holder class is initialised on the first getInstance call, and JVM class initialisation
	 * creates the instance only once.
	 */
	private static class SingletonHolder {
		/** 单例对象 */
		private static GLoginHelper instance = new GLoginHelper();
	}

	public static GLoginHelper getInstance() {
		return SingletonHolder.instance;
	}

	public void doInit(FragmentActivity oActivity,String googleLoginID) {

		// While no client exists, each call re-checks availability. After a client is built, later
		// calls do nothing.
		if (mGoogleSignInClient == null) {
			bSupportGoogleService = true;
			nGoogleServiceErrorCode = 0;

			GoogleApiAvailability googleApiAvailability = GoogleApiAvailability
					.getInstance();
			nGoogleServiceErrorCode = googleApiAvailability
					.isGooglePlayServicesAvailable(oActivity);

			if (nGoogleServiceErrorCode != ConnectionResult.SUCCESS) {
				// Returning here leaves the client null and keeps the error code for
				// showGoogleErrorDialog.
				bSupportGoogleService = false;
				
				return;
			}
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestIdToken(googleLoginID)
					.requestEmail().build();

			mGoogleSignInClient = GoogleSignIn.getClient(oActivity, gso);

		}
	}

	public boolean isbSupportGoogleService() {
		return bSupportGoogleService;
	}

	public void showGoogleErrorDialog(Activity activity) {
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability
				.getInstance();
		googleApiAvailability.showErrorDialogFragment(activity,
				nGoogleServiceErrorCode, 512);
	}

	public Intent doLogin() {
		if (mGoogleSignInClient != null) {
			return mGoogleSignInClient.getSignInIntent();
		}else {
			// Without a client the caller gets an empty Intent with no target.
			return new Intent();
		}
	}

	 public void doGoogleLogout (){
		 // If doInit never built a client, the call throws, and the catch only logs the message.
		 try {
			 mGoogleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
				 @Override
				 public void onComplete(Task<Void> task) {
					 PDLog.e("gooogle logout success");
				 }
			 });
		 }catch (Exception e){
			 Log.d("tg","doGoogleLogout:"+e.getMessage());
		 }

	       
		
	}

	 


	/**
	 * Connection failures are only logged.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d("tg","onConnectionFailed:"+connectionResult);
	}
	
	
}
