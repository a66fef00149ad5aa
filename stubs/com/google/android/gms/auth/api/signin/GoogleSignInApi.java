/*
 * Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi (cannot be had here).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {

    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
