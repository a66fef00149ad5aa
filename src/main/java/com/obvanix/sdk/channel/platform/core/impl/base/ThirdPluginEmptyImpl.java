/*
 * No-op implementation of ThirdPluginlAccessible. Every callback has an empty body, from init,
 * login and pay through the activity lifecycle hooks to resourceClear, so calling one changes
 * nothing and never touches the Activity, Intent or Bundle passed in. The three methods that
 * return something give fixed values meaning absence: false for the two boolean queries and null
 * for the extension-data call. An instance can sit where a real plugin would go, and callers can
 * call through it without null checks.
 */
package com.obvanix.sdk.channel.platform.core.impl.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;

public class ThirdPluginEmptyImpl implements ThirdPluginlAccessible {


    @Override
    public void init(Activity activity, PlatformConfig platformConfig) {

    }

    @Override
    public void login(Activity activity, boolean isSwitchAccount) {

    }

    @Override
    public boolean apiAvailable(int apiid) {
        // Returns false for every api id, zero and negative ids included, so a caller that checks
        // availability first will skip each optional API.
        return false;
    }

    @Override
    public void floatWindow(Activity activity, boolean show,int letf, int top) {

    }

    @Override
    public void serviceCenter(Activity activity) {

    }

    @Override
    public void zdcCenter(Activity activity) {

    }

    @Override
    public void userCenter(Activity activity) {

    }

    @Override
    public void switchUser(Activity activity) {

    }

    @Override
    public void pay(Activity activity, String orderId, GoodsItem goodsItem) {

    }

    @Override
    public void extCommonAPI(Activity activity, Bundle bundle) {

    }

    @Override
    public String doSetExtData(Activity activity, String key, String ext) {
        // Returns null whatever key and ext are given, so callers that read this result must be
        // ready for null.
        return null;
    }

    @Override
    public void gameStarted(Activity activity, ChannelGameInfo channelGameInfo) {

    }

    @Override
    public void logout(Activity activity) {

    }

    @Override
    public void exit(Activity activity) {

    }



    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onPrintAdGameEvent(Activity activity, String eventID, String paramsStr) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public boolean payHistory(Activity activity) {
        // Always false, so no payment-history request is ever reported as handled.
        return false;
    }

    @Override
    public void resourceClear(Activity activity) {

    }
}
