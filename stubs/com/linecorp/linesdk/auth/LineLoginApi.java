/*
 * Stand-in for the LINE SDK's com.linecorp.linesdk.auth.LineLoginApi (the LINE SDK cannot be had here).
 * The login screen (the stand-in LineAuthenticationActivity) signs in the LINE account a test has put here
 * with putAccount, or is cancelled when there is none.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;

import java.util.ArrayList;

public final class LineLoginApi {

    /** {user id, display name} of the account the login screen signs in; null = the player cancels. */
    private static String[] account;

    /** Test side: the account that the next logins return (null: they are cancelled). */
    public static synchronized void putAccount(String userId, String displayName) {
        account = userId == null ? null : new String[]{userId, displayName};
    }

    /** Read by the stand-in login screen. */
    public static synchronized String[] account() {
        return account;
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<String>();
        for (Scope scope : params.scopes) {
            scopes.add(scope.getCode());
        }
        return new Intent(context, LineAuthenticationActivity.class)
                .putExtra("channel_id", channelId)
                .putStringArrayListExtra("scopes", scopes);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, new LineApiError("no result"));
        }
        if (data.getStringExtra("user_id") == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("cancelled"));
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineCredential(new LineAccessToken(data.getStringExtra("access_token"))),
                new LineProfile(data.getStringExtra("user_id"), data.getStringExtra("display_name")), null);
    }
}
