/*
 * Callback for fetching the logged-in user; each outcome carries an error code and a message.
 */
package com.obvanix.utils.CallBack;

public interface OnGetLoginUserCallback {
    void onFailed(int error_code,String message);

    void onSuccess(int error_code,String message);
}
