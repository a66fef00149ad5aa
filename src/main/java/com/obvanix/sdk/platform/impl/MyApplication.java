/*
 * Application subclass of ZlSDKApplication that starts crash reporting in onCreate, with debug
 * mode on only when the debug_mode property equals "1". It installs MultiDex when the base context
 * is attached.
 */
package com.obvanix.sdk.platform.impl;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.obvanix.pd.ZlSDKApplication;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDCrashServicePlugin;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

/**
 * @description 要求自定义Application在这里添加
 */

public class MyApplication extends ZlSDKApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        //初始化crash服务
        PDCrashServicePlugin.init( this, PropertiesUtil.getCommPro(this,"debug_mode").equals("1") );
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate runs, so classes in secondary dex files
        // can load.
        MultiDex.install(base);

    }
}
