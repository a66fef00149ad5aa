/*
 * Stand-in for the Facebook Android SDK's com.facebook.login.LoginManager (the SDK cannot be had here).
 * A sign-in opens the Facebook screen (the stand-in FacebookActivity) for a result, as the SDK does; that
 * screen signs in the account a test has put here with putAccount, or is cancelled when there is none.
 * The result, handed to the registered CallbackManager, sets the current AccessToken and Profile and
 * reaches the FacebookCallback.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    /** The Facebook account the sign-in screen signs in: {user id, name}; null = the player cancels. */
    private static String[] account;

    public static LoginManager getInstance() {
        return instance;
    }

    /** Test side: the account that the next sign-ins return (null: they are cancelled). */
    public static synchronized void putAccount(String userId, String name) {
        account = userId == null ? null : new String[]{userId, name};
    }

    /** Read by the stand-in Facebook screen. */
    public static synchronized String[] account() {
        return account;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(fragment.getContext(), FacebookActivity.class)
                .setAction(FacebookActivity.ACTION_LOGIN)
                .putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        fragment.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode != Activity.RESULT_OK || data == null) {
                            callback.onCancel();
                            return true;
                        }
                        String userId = data.getStringExtra("user_id");
                        AccessToken token = new AccessToken(data.getStringExtra("access_token"), userId);
                        AccessToken.setCurrentAccessToken(token);
                        Profile.setCurrentProfile(new Profile(userId, data.getStringExtra("name")));
                        callback.onSuccess(new LoginResult(token));
                        return true;
                    }
                });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
