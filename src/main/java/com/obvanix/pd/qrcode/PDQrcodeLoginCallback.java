/*
 * Declares three callbacks, for completion, cancellation and error, each taking an int code and a
 * message.
 */
package com.obvanix.pd.qrcode;

public interface PDQrcodeLoginCallback {
    void onComplete(int code, String msg);
    void onCancel(int code, String msg);
    void onError(int code, String msg);
}
