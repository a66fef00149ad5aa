/*
 * Forwards platform results to the OnGameHandleCallback that was registered last. onPlatformConfig
 * bundles its thirteen arguments into a PlatformConfigImpl and passes it on, and onCommonResult
 * passes the result string through unchanged. The callback lives in one static field, so
 * setHandleCallback must run first; calling either forwarding method before that throws a
 * NullPointerException.
 */
package com.obvanix.sdk.game.platform;

import com.obvanix.sdk.game.platform.impl.PlatformConfigImpl;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

public class ReflectResultFromChannel {

    private static OnGameHandleCallback mHandleCallback;

    public static void setHandleCallback(OnGameHandleCallback handleCallback) {
        // Replaces any earlier callback, so only the most recent one receives results.
        mHandleCallback = handleCallback;
    }

    public static void onPlatformConfig(String baseDir
            , String packageName
            , int packageVersion
            , String nativeSdkName
            , int nativeSdkVersion
            , String debugIp
            , String debugToken
            , int debugMode
            , boolean isScreenOrientationLandscape
            , String chid
            , String cardAppKey
            , String cghiAppId
            , String cghiAppKey) {
        // Arguments go to the constructor in the order they arrive, so reordering either list
        // would silently swap same-typed values such as the String fields.
        PlatformConfigImpl platformConfig = new PlatformConfigImpl(
                baseDir,
                packageName,
                packageVersion,
                nativeSdkName,
                nativeSdkVersion,
                debugIp,
                debugToken,
                debugMode,
                isScreenOrientationLandscape,
                chid,
                cardAppKey,
                cghiAppId,
                cghiAppKey
        );
        mHandleCallback.onPlatformConfig(platformConfig);
    }

    public static void onCommonResult(String result) {
        mHandleCallback.onCommonResult(result);
    }
}
