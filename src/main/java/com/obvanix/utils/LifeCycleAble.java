/*
 * Hooks that receive the activity at each lifecycle step, plus activity results, so that a plugin
 * can follow the host activity it is attached to.
 */
package com.obvanix.utils;

import android.app.Activity;
import android.content.Intent;

public interface LifeCycleAble {

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onResume(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);
}
