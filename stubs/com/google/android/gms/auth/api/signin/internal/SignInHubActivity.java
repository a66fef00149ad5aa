/*
 * Stand-in for Google Play services' sign-in screen (com.google.android.gms.auth.api.signin.internal.SignInHubActivity,
 * which cannot be had here). It signs in the account put in GoogleSignIn, or is cancelled when there is none.
 * The id token is issued for the requested server client id (an unsigned token naming that audience and the
 * account id); the e-mail only when it was asked for. It shows nothing and finishes at once.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONObject;

public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] account = GoogleSignIn.account();
        if (account == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent().putExtra("id", account[0]).putExtra("name", account[1]);
            if (getIntent().getBooleanExtra("request_email", false)) {
                data.putExtra("email", account[2]);
            }
            String clientId = getIntent().getStringExtra("server_client_id");
            if (clientId != null) {
                data.putExtra("id_token", idToken(clientId, account[0]));
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private static String idToken(String clientId, String id) {
        try {
            String claims = new JSONObject().put("aud", clientId).put("sub", id).toString();
            // JWT parts are base64url, unpadded and unwrapped; the final dot leaves the signature
            // empty, unlike Google's signed tokens.
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            return Base64.encodeToString("{\"alg\":\"none\"}".getBytes("UTF-8"), flags) + "."
                    + Base64.encodeToString(claims.getBytes("UTF-8"), flags) + ".";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
