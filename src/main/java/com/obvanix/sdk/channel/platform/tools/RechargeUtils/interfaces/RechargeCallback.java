package com.obvanix.sdk.channel.platform.tools.RechargeUtils.interfaces;

public interface RechargeCallback {
    /**
     * 充值成功
     * @param msg  Recharge success
     */
    void onSuccess(String msg);

    /**
     * 充值失败
     * @param msg Recharge error
     */
    void onFailed(String msg);

    /**
     * 充值取消
     * @param msg  Recharge cancel
     */
    void onCancel(String msg);
}
