/*
 * Package-private singleton that is created eagerly when the class loads; the private constructor
 * makes getInstance the only way to obtain it.
 */
package com.obvanix.utils.SystemUtils;

import android.app.Activity;

import com.obvanix.utils.CallBack.OnVerifyCodeCallback;

class VerrifyCodeUtils {
    private static final VerrifyCodeUtils ourInstance = new VerrifyCodeUtils();

    static VerrifyCodeUtils getInstance() {
        return ourInstance;
    }

    private VerrifyCodeUtils() {
    }

    public  void doCheckVerifyCode(Activity activity,final OnVerifyCodeCallback unLockCallback){
    }
}
