package com.obvanix.pd.Callback;

/**
 * 结果状态码
 */
public enum ResultCode {
    /**
     * 返回的状态码  成功
     */
    RESULT_CODE_SUCCESS,
    /**
     * 返回的状态码  失败
     */
    RESULT_CODE_FAIL,
    /**
     * 返回的状态码  取消
     */
    RESULT_CODE_CANCEL
}
