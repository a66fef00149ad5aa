/*
 * Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInResult (cannot be
 * had here): the outcome of the sign-in screen; no account means it was cancelled.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
