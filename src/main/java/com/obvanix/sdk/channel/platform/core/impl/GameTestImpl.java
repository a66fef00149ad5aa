/*
 * Implements ChannelTestable by opening the product test list through ProductTestActivity from a
 * caller-supplied Activity, passing the game info read from InstanceCore.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.interfaces.ChannelTestable;
import com.obvanix.sdk.channel.platform.ui.activity.ProductTestActivity;

/**
 * 游戏测试的实现类
 */
public class GameTestImpl implements ChannelTestable {

    public GameTestImpl() {}

    @Override
    public void openTestProductList(Activity activity) {
        // The game info is read from InstanceCore on each call rather than stored in this
        // instance.
        ProductTestActivity.launchActivity(activity, InstanceCore.getGameInfo());
    }
}
