/*
 * HttpRequest calls this on its worker thread with a String result.
 */
package com.obvanix.sdk.mbi.callback;

/**
 * 上传结果: 成功时error为null
 */
public interface ResponseListener {

    void onResponse(Object result, Exception error);
}
