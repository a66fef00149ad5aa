/*
 * Two-method callback: one passes a string result, the other delivers a PlatformConfigAble such as
 * PlatformConfigImpl.
 */
package com.obvanix.sdk.game.platform.interfaces.callback;

import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;

/**
 * 渠道结果回调给游戏
 */
public interface OnGameHandleCallback {
    void onCommonResult(String result);

    void onPlatformConfig(PlatformConfigAble config);
}
