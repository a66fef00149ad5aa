package com.obvanix.utils.CallBack;

/**
 * 支付返回Code
 */
public enum PDPaymentResultCode {
    /**
     * 成功
     */
    RESULT_CODE_SUCCESS,
    /**
     * 失败
     */
    RESULT_CODE_FAIL,
    /**
     * 取消
     */
    RESULT_CODE_CANCEL,
}
