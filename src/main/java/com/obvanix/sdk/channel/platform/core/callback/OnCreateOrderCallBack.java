package com.obvanix.sdk.channel.platform.core.callback;

public interface OnCreateOrderCallBack {
    /**
     * 网络连接成功后的回调
     * @param response 回调的信息
     * @param orderid 订单号
     */
    void onSuccess(String response, String orderid);

    /**
     * 网路连接失败后回调
     * @param error 回调的错误信息
     * @param data  回调的透传信息
     */
    void onFailed(String error, String data);

    /**
     * 网络最终执行的所有操作
     */
    void onFinish();
}
