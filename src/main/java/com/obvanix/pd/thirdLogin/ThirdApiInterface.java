/*
 * The sign-in entry points each third-party provider implements, given the calling dialog and
 * extra options.
 */
package com.obvanix.pd.thirdLogin;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public interface ThirdApiInterface {
    void Login(DialogFragment mFmg, Bundle mExBundle);
    void Bind(DialogFragment mFmg, final Bundle mExBundle);
    void FastLogin(DialogFragment mFmg, Bundle mExBundle);
}
