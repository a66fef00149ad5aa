/*
 * Base activity for the unified web view screens. attachBaseContext wraps the incoming context
 * with LangueManager.UpdateLangue, and onCreate keeps the screen on while the activity is shown.
 */
package com.obvanix.utils.UI.PDUCUnifiedWebview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;

/**
 * Activity基类
 */

public class PDUCUnifiedWebviewBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before any resources are loaded, means the activity uses the adjusted
        // context from the start.
        super.attachBaseContext(LangueManager.UpdateLangue(newBase));
    }
}
