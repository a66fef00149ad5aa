/*
 * Receives a single result string; PDPayCallback passes it JSON built by PDPayCallbackHandle.
 */
package com.obvanix.utils.CallBack;

public interface OnPDHandleCallback {
    void onCommonResult(String result);
}
