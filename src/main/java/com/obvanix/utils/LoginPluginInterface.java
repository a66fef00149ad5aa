/*
 * Login plugin contract: on top of the inherited lifecycle and fragment hooks, it logs in from a
 * DialogFragment and reports through ThirdLoginCallback, then logs out from an activity.
 */
package com.obvanix.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public interface LoginPluginInterface extends LifeCycleAble, LoginFragmentInterface {
    /**
     * sdk内部调用此方法以初始化
     */
    void init(Context context, boolean debug, Bundle config);

    void doLogin(DialogFragment f, Bundle config, ThirdLoginCallback cb);

    void doLogout(Activity a);

}
