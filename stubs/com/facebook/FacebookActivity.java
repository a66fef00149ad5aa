/*
 * Stand-in for the Facebook Android SDK's com.facebook.FacebookActivity (the SDK cannot be had here): the
 * Facebook screen that LoginManager and ShareDialog open for a result. Login: it signs in the account put in
 * LoginManager (its access token is made from the user id) or, with none, is cancelled. Share: it posts the
 * content it was given and answers the post id. It shows nothing and finishes at once.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.LoginManager;

import java.util.concurrent.atomic.AtomicLong;

public class FacebookActivity extends Activity {

    public static final String ACTION_LOGIN = "com.facebook.stand-in.LOGIN";
    public static final String ACTION_SHARE = "com.facebook.stand-in.SHARE";

    private static final AtomicLong nextPostId = new AtomicLong(1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (ACTION_LOGIN.equals(intent.getAction())) {
            String[] account = LoginManager.account();
            if (account == null) {
                setResult(RESULT_CANCELED);
            } else {
                setResult(RESULT_OK, new Intent().putExtra("user_id", account[0]).putExtra("name", account[1])
                        .putExtra("access_token", "EAAB" + account[0]));
            }
        } else if (ACTION_SHARE.equals(intent.getAction())) {
            // Ids count up from 1001 per process rather than coming from Facebook.
            setResult(RESULT_OK, new Intent().putExtra("post_id", String.valueOf(nextPostId.incrementAndGet())));
        }
        finish();
    }
}
