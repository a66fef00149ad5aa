/*
 * Splash screen subclass whose only own behaviour is closing itself when the splash ends.
 */
package com.obvanix.PDUnitySDK;

import com.obvanix.sdk.platform.impl.MySplashActivity;

/**
 * 游戏的闪屏页面，MainActivity 按类名启动；动画结束后关闭，回到游戏
 */
public class SplashActivity extends MySplashActivity {

    @Override
    public void initSplash() {
    }

    @Override
    public void endSplash() {
        finish();
    }
}
