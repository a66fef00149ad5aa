/*
 * Single hook that receives the in-game role information as a PDPayUserInfo.
 */
package com.obvanix.utils;

import com.obvanix.utils.config.PDPayUserInfo;

public interface ThirdSDKUploadUserInfoInterface {
    /**
     * 上传游戏内角色信息时执行不同的操作
     */
    void uploadUserInfo(PDPayUserInfo paymentUserInfo);
}
