/*
 * Stand-in for the LINE SDK's login screen (com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;
 * the LINE SDK cannot be had here). It signs in the account put in LineLoginApi (an access token for the
 * channel id it was opened with), or is cancelled when there is none. It shows nothing and finishes at once.
 */
package com.linecorp.linesdk.auth.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.linecorp.linesdk.auth.LineLoginApi;

public class LineAuthenticationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] account = LineLoginApi.account();
        if (account == null) {
            setResult(RESULT_CANCELED, new Intent());
        } else {
            String channelId = getIntent().getStringExtra("channel_id");
            setResult(RESULT_OK, new Intent().putExtra("user_id", account[0]).putExtra("display_name", account[1])
                    .putExtra("access_token", "eyJ" + channelId + "/" + account[0]));
        }
        finish();
    }
}
