/*
 * Application subclass that runs the parent's setup, then starts the crash-service plugin, and
 * installs MultiDex when the base context is attached.
 */
package com.obvanix.sdk.platform.impl;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.obvanix.pd.ZlSDKApplication;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDCrashServicePlugin;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

public class PDOvApplication extends ZlSDKApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Debug mode is on only when the common property "debug_mode" is exactly "1"; any other
        // value turns it off.
        PDCrashServicePlugin.init(this, PropertiesUtil.getCommPro(this,"debug_mode").equals("1"));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }
}
