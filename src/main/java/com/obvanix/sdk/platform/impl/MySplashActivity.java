package com.obvanix.sdk.platform.impl;

import com.obvanix.sdk.channel.platform.ui.activity.PlatformSplashActivity;

/**
 * @description 开启游戏前的页面
 */
public abstract class MySplashActivity extends PlatformSplashActivity {
}
