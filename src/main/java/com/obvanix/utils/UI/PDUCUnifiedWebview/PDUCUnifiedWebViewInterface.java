/*
 * Callbacks that a unified web view implementation supplies. They build the view, the web view and
 * the URL for an activity, and react to back presses, activity results, data loading, success with
 * a payload, failure, cancel and exit.
 */
package com.obvanix.utils.UI.PDUCUnifiedWebview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

public interface PDUCUnifiedWebViewInterface {

    View handleUI(Activity mActivity);

    WebView handleWebView(Activity mActivity);

    String handleUrl(Activity mActivity);

    void handleFailed();

    void handleOnBackPressed();

    void handleData(Activity mActivity);

    void handleActivityResult(int requestCode, int resultCode, Intent data);

    void handleExit();

    void handleSuccess(String payload);

    void handleCancel();
}
