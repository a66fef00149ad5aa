/*
 * Stand-in for Twitter Kit's authorization screen (com.twitter.sdk.android.core.identity.OAuthActivity;
 * cannot be had here). It signs in the account put in TwitterAuthClient, with an access token and secret
 * for the consumer key it was opened with, or is cancelled when there is none. It shows nothing and
 * finishes at once.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class OAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] account = TwitterAuthClient.account();
        if (account == null) {
            setResult(RESULT_CANCELED);
        } else {
            String consumerKey = getIntent().getStringExtra("consumer_key");
            setResult(RESULT_OK, new Intent().putExtra("user_id", account[0]).putExtra("screen_name", account[1])
                    .putExtra("tk", account[0] + "-" + Integer.toHexString((consumerKey + account[0]).hashCode()))
                    .putExtra("ts", Integer.toHexString((account[0] + consumerKey).hashCode())));
        }
        finish();
    }
}
