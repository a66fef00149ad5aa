/*
 * Verify-code callback whose three outcomes all receive a code, a zone and a link string.
 */
package com.obvanix.utils.CallBack;

public interface OnVerifyCodeCallback {

    void onSuccess(int code, String zone, String link);

    void onFailed(int code, String zone, String link);

    void onCancel(int code, String zone, String link);
}
