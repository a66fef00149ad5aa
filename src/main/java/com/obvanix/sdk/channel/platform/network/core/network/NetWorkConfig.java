/*
 * Process-wide static settings for the networking layer. They hold the application context, the
 * debug flag and the log tag, plus default header, result and error handlers that NetworkCenter
 * assigns and that each new NetworkBuilder copies when it is constructed.
 */
package com.obvanix.sdk.channel.platform.network.core.network;

import android.content.Context;

import com.obvanix.sdk.channel.platform.network.core.network.Interface.ErrorParsable;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.RequestHeaders;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.ResultParser;
import com.android.volley.VolleyLog;

public class NetWorkConfig {
    // 全局context
    private static Context context;
    // 是否为debug模式
    private static boolean debug;
    // 封装的log，默认打印tag
    private static String logTag = "MultiNetwork";

    protected static RequestHeaders requestHeaders;
    protected static ResultParser resultParser;
    protected static ErrorParsable errorParsable;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        NetWorkConfig.context = context;
    }

    /**
     * Also pushes the tag and debug flag into Volley's own logging so both loggers stay in step;
     * until this is called the tag is MultiNetwork.
     */
    public static void config(boolean isDebug, String logTag){
        NetWorkConfig.debug = isDebug;
        NetWorkConfig.logTag = logTag;
        VolleyLog.setTag(NetWorkConfig.logTag);
        VolleyLog.DEBUG = isDebug;
    }

    public static String getLogTag() {
        return logTag;
    }

    public static boolean isDebug(){
        return debug;
    }

}
