/*
 * Completion callback that delivers either a string result or a platform configuration object.
 */
package com.obvanix.sdk.channel.platform.interfaces.callback;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/**
 * Description: 处理完成回调
 */
public interface OnHandleCallback {

    void onCommonResult(String result);

    void onPlatformConfig(PlatformConfig platformConfig);

}
