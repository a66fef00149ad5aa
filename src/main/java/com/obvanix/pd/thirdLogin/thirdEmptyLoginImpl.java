/*
 * Implements the login plugin interface with every lifecycle, result and logout method empty, so
 * calling them has no effect. doLogin is the only method that acts: it logs an error and reports
 * failure.
 */
package com.obvanix.pd.thirdLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDThirdUserInfo;

/**
 * 第三方登录空实现: 未配置或未找到插件时使用, 登录直接回调失败
 */
public class thirdEmptyLoginImpl implements LoginPluginInterface {

    @Override
    public void init(Context context, boolean debug, Bundle config) {

    }

    @Override
    public void doLogin(DialogFragment f, Bundle config, ThirdLoginCallback cb) {
        PDLog.e("第三方登录插件未配置, 登录失败");
        // A null callback is allowed; the login then fails with only the log entry.
        if (cb != null) {
            // Failure uses code 1 and a new, unfilled PDThirdUserInfo, so the callback receives an
            // object rather than null.
            cb.onFailed(1, new PDThirdUserInfo());
        }
    }

    @Override
    public void doLogout(Activity a) {

    }

    @Override
    public void initThirdOnFragment(DialogFragment f) {

    }

    @Override
    public void onFragmentResult(DialogFragment f, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }
}
