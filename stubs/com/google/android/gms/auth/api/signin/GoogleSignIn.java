/*
 * Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn (cannot be had
 * here). The sign-in screen (the stand-in SignInHubActivity) signs in the Google account a test has put
 * here with putAccount, or is cancelled when there is none.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {

    /** {id, display name, e-mail} of the account the sign-in screen signs in; null = the player cancels. */
    private static String[] account;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** Test side: the account that the next sign-ins return (null: they are cancelled). */
    public static synchronized void putAccount(String id, String displayName, String email) {
        account = id == null ? null : new String[]{id, displayName, email};
    }

    /** Read by the stand-in sign-in screen. */
    public static synchronized String[] account() {
        return account;
    }
}
