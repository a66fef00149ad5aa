/*
 * Delivers SDK results to the game side by reflection: each OnHandleCallback method calls a
 * same-named static method on a class known here only by its name string, so this module has no
 * compile-time reference to that class.
 */
package com.obvanix.sdk.channel.platform;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleCallback;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;

/**
 * 反射调用位于com.obvanix.sdk.game.platform的ReflectResultFromChannel类
 *
 */

public class ReflectResultToGame implements OnHandleCallback {

    private static final String className = "com.obvanix.sdk.game.platform.ReflectResultFromChannel";

    @Override
    public void onPlatformConfig(PlatformConfig config) {
        // Values and types match by position, so the Object array and the class list must change
        // together; int.class and boolean.class need primitive target parameters, while the array
        // holds autoboxed values.
        ClassUtils.invokeStaticMethod(className,
                "onPlatformConfig",
                new Object[]{
                        config.getAppName(),
                        config.getAppVersionName(),
                        config.getAppVersionCode(),
                        config.getSdkVersionName(),
                        config.getSdkVersionCode(),
                        config.getIp(),
                        config.getDeviceId(),
                        config.getDebugMode(),
                        config.isLandscape(),
                        config.getChannelId(),
                        config.getAppKey(),
                        config.getCmbiAppId(),
                        config.getCmbiAppKey()
                },
                String.class, String.class,
                int.class, String.class,
                int.class, String.class,
                String.class, int.class, boolean.class,
                String.class, String.class, String.class, String.class);
    }

    @Override
    public void onCommonResult(String result) {
        ClassUtils.invokeStaticMethod(className,
                "onCommonResult",
                new Object[]{result},
                String.class);
    }

}
