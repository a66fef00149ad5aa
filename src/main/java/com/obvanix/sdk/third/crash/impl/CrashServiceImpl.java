package com.obvanix.sdk.third.crash.impl;

import android.content.Context;

public class CrashServiceImpl {
    /**
     * 初始化crash服务
     *
     * @param appContext
     * @param debugModel 测试模式
     */
    public static void PDCrashInit(Context appContext, boolean debugModel) {
        //Bugly的接口，初始化崩溃收集
        PDCrashWithBugly.newInstance().onInit(appContext, debugModel);
    }
}
