/*
 * Forwards Activity lifecycle events into the SDK. Most methods receive the Activity. onNewIntent,
 * onConfigurationChanged, onSaveInstanceState and onRequestPermissionsResult receive only the
 * event data. onBackPressed is the only one that returns a value.
 */
package com.obvanix.sdk.game.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 游戏Activity生命周期回调，由 GameHandleImpl 实现
 */
public interface GameLifeCycleAble {
    boolean onBackPressed(Activity context);

    void onStart(Activity context);

    void onResume(Activity context);

    void onPause(Activity context);

    void onStop(Activity context);

    void onDestroy(Activity context);

    void onActivityResult(Activity context, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onRestart(Activity context);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);
}
