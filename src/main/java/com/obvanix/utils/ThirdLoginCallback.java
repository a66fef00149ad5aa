/*
 * Third-party login result callback; success and cancel receive a channel number, failure an error
 * code, and all three a PDThirdUserInfo.
 */
package com.obvanix.utils;

import com.obvanix.utils.config.PDThirdUserInfo;

/**
 * 第三方登录回调
 */
public interface ThirdLoginCallback {
    void onSuccess(int channel_pd, PDThirdUserInfo thirdUserInfo);
    void onFailed(int error_code, PDThirdUserInfo thirdUserInfo);
    void onCancel(int channel_pd, PDThirdUserInfo thirdUserInfo);
}
