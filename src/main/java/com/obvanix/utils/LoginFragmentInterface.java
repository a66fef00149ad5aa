/*
 * Hooks that let a login plugin attach to a DialogFragment and receive that fragment's activity
 * results.
 */
package com.obvanix.utils;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;

public interface LoginFragmentInterface{
    void initThirdOnFragment(DialogFragment f);

    void onFragmentResult(DialogFragment f, int requestCode, int resultCode, Intent data);
}
