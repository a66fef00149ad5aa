package com.obvanix.sdk.channel.platform.core.callback;

public interface OnBaseCallBack {
    /**
     * 网络请求成功回调
     * @param response 返回服务器信息
     * @param state 状态值
     */
    void onSuccess(String response, int state);

    /**
     * 网络连接失败后回调
     * @param error 回调的错误信息
     */
    void onFailed(String error);

    /**
     * 网络请求最终执行的操作
     */
    void onFinish();
}
