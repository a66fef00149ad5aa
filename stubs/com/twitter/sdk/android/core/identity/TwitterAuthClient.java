/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterAuthClient (cannot be had here).
 * authorize() opens the authorization screen (the stand-in OAuthActivity) for a result with request code 140,
 * as Twitter Kit does; that screen signs in the account a test has put here with putAccount, or is
 * cancelled when there is none. The result, handed to onActivityResult, makes the active session and
 * reaches the callback.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    /** {user id, screen name} of the account the authorization screen signs in; null = the player cancels. */
    private static String[] account;

    private final TwitterAuthConfig authConfig;
    private Callback<TwitterSession> pending;

    public TwitterAuthClient() {
        authConfig = Twitter.getAuthConfig();
    }

    /** Test side: the account that the next authorizations return (null: they are cancelled). */
    public static synchronized void putAccount(String userId, String userName) {
        account = userId == null ? null : new String[]{userId, userName};
    }

    /** Read by the stand-in authorization screen. */
    static synchronized String[] account() {
        return account;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        // A second call replaces the waiting callback; Twitter Kit instead fails the new request
        // while one is in progress.
        pending = callback;
        activity.startActivityForResult(new Intent(activity, OAuthActivity.class)
                .putExtra("consumer_key", authConfig.getConsumerKey()), TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE || pending == null) {
            return;
        }
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            TwitterSession session = new TwitterSession(new TwitterAuthToken(data.getStringExtra("tk"), data.getStringExtra("ts")),
                    data.getStringExtra("user_id"), data.getStringExtra("screen_name"));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<TwitterSession>(session));
        } else {
            callback.failure(new TwitterException("Authorize failed."));
        }
    }

    public void cancelAuthorize() {
        pending = null;
    }
}
