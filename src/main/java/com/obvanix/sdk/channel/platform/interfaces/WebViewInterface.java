/*
 * Steps a web-view screen delegates to an implementation: supplying the WebView, URL and
 * surrounding View, and loading data. It also reports success, failure, cancel, exit, back press
 * and activity results.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

public interface WebViewInterface {
    public WebView handleWebView(Activity activity);


    public String handleUrl(Activity activity);

    public View handleUI(Activity activity);

    public void handleData(Activity activity);

    public void handleSuccess(String success);

    public void handleFailed();

    public void handleCancel();

    public void handleExit();

    public void handleonBackPressed();

    public void onActivityResult(int requestCode, int resultCode, Intent data);

}
