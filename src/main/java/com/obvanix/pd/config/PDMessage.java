/*
 * Translates per-operation ResultCode outcomes into the integer message codes held in the nested
 * Code class, and turns those codes back into Chinese display text. Each get method compares its
 * argument by reference against the three imported ResultCode constants and returns -1 when none
 * match, which includes null. getContentByCode is the reverse lookup and returns an empty string
 * for -1 or any other unknown number. All members are static and keep no state, so calls need no
 * setup or order.
 */
package com.obvanix.pd.config;

import com.obvanix.pd.Callback.ResultCode;

import static com.obvanix.pd.Callback.ResultCode.RESULT_CODE_CANCEL;
import static com.obvanix.pd.Callback.ResultCode.RESULT_CODE_FAIL;
import static com.obvanix.pd.Callback.ResultCode.RESULT_CODE_SUCCESS;

public class PDMessage {
    /**
     * Init has only success and failure outcomes: SUCCESS gives 100 and FAIL gives 101, while
     * CANCEL throws IllegalArgumentException instead of returning -1, so callers passing a cancel
     * outcome must handle the exception.
     */
    public static int getInitCode(ResultCode code) {
        // -1 is the fallback for an argument that matches none of the three constants, such as
        // null; it is not a Code value, so getContentByCode(-1) yields an empty string.
        int result = -1;
        if (code == RESULT_CODE_SUCCESS) {
            result = Code.PD_MSG_INIT_SUCCESS;
        } else if (code == RESULT_CODE_FAIL) {
            result = Code.PD_MSG_INIT_FAIL;
        } else if (code == RESULT_CODE_CANCEL) {
            throw new IllegalArgumentException("init result is not support CANCEL");
        }
        return result;
    }

    /**
     * Same shape as getInitCode: SUCCESS gives 102, FAIL gives 103 and CANCEL throws.
     */
    public static int getLoginCode(ResultCode code) {
        int result = -1;
        if (code == RESULT_CODE_SUCCESS) {
            result = Code.PD_MSG_LOGIN_SUCCESS;
        } else if (code == RESULT_CODE_FAIL) {
            result = Code.PD_MSG_LOGIN_FAIL;
        } else if (code == RESULT_CODE_CANCEL) {
            throw new IllegalArgumentException("login result is not support CANCEL");
        }
        return result;
    }

    /**
     * Logout follows the same rule: 104 or 105, and CANCEL throws IllegalArgumentException.
     */
    public static int getLogoutCode(ResultCode code) {
        int result = -1;
        if (code == RESULT_CODE_SUCCESS) {
            result = Code.PD_MSG_LOGOUT_SUCCESS;
        } else if (code == RESULT_CODE_FAIL) {
            result = Code.PD_MSG_LOGOUT_FAIL;
        } else if (code == RESULT_CODE_CANCEL) {
            throw new IllegalArgumentException("login result is not support CANCEL");
        }
        return result;
    }

    /**
     * User-center outcome maps to 106 or 107, and a cancel outcome is rejected with an exception
     * rather than mapped.
     */
    public static int getUsercenterCode(ResultCode code) {
        int result = -1;
        if (code == RESULT_CODE_SUCCESS) {
            result = Code.PD_MSG_USERCENTER_SUCCESS;
        } else if (code == RESULT_CODE_FAIL) {
            result = Code.PD_MSG_USERCENTER_FAIL;
        } else if (code == RESULT_CODE_CANCEL) {
            throw new IllegalArgumentException("login result is not support CANCEL");
        }
        return result;
    }

    /**
     * Unlike the methods above, pay maps all three outcomes, so CANCEL returns 110 rather than
     * throwing, and only an unmatched argument gives -1.
     */
    public static int getPayCode(ResultCode code) {
        int result = -1;
        if (code == RESULT_CODE_SUCCESS) {
            result = Code.PD_MSG_PAY_SUCCESS;
        } else if (code == RESULT_CODE_FAIL) {
            result = Code.PD_MSG_PAY_FAIL;
        } else if (code == RESULT_CODE_CANCEL) {
            result = Code.PD_MSG_PAY_CANCEL;
        }
        return result;
    }

    /**
     * Only SUCCESS is mapped, to 111; FAIL and CANCEL fall through to -1 without an exception, so
     * callers cannot tell them apart from an unmatched argument.
     */
    public static int getUsercenterInitCode(ResultCode code) {
        int result = -1;
        if (code == RESULT_CODE_SUCCESS) {
            result = Code.PD_MSG_USERCENTER_INIT_SUCCESS;
        }
        return result;
    }

    /**
     * Likewise only SUCCESS maps, to 112, and every other argument returns -1.
     */
    public static int getFAQCode(ResultCode code) {
        int result = -1;
        if (code == RESULT_CODE_SUCCESS) {
            result = Code.PD_MSG_USERCENTER_OPEN_FAQ;
        }
        return result;
    }

    /**
     * QR-code login maps success, failure and cancel to 113, 114 and 115.
     */
    public static int getQrcodeLogin(ResultCode code) {
        int result = -1;
        if (code == RESULT_CODE_SUCCESS) {
            result = Code.PD_MSG_QRCODE_LOGIN_SUCCESS;
        } else if(code == RESULT_CODE_FAIL) {
            result = Code.PD_MSG_QRCODE_LOGIN_FAILED;
        } else if(code == RESULT_CODE_CANCEL) {
            result = Code.PD_MSG_QRCODE_LOGIN_CANCEL;
        }
        return result;
    }

    /**
     * Guest binding maps success, failure and cancel to 116, 117 and 118.
     */
    public static int getBindGUest(ResultCode code) {
        int result = -1;
        if (code == RESULT_CODE_SUCCESS) {
            result = Code.PD_MSG_BIND_GUEST_SUCCESS;
        } else if(code == RESULT_CODE_FAIL) {
            result = Code.PD_MSG_BIND_GUEST_FAILED;
        } else if(code == RESULT_CODE_CANCEL) {
            result = Code.PD_MSG_BIND_GUEST_CANCEL;
        }
        return result;
    }

    /**
     * Guest unbinding maps the three outcomes to 120, 121 and 122; 119 sits between the bind and
     * unbind codes and is not returned by any mapper here.
     */
    public static int getUnbindGUest(ResultCode code) {
        int result = -1;
        if (code == RESULT_CODE_SUCCESS) {
            result = Code.PD_MSG_UNBIND_GUEST_SUCCESS;
        } else if(code == RESULT_CODE_FAIL) {
            result = Code.PD_MSG_UNBIND_GUEST_FAILED;
        } else if(code == RESULT_CODE_CANCEL) {
            result = Code.PD_MSG_UNBIND_GUEST_CANCEL;
        }
        return result;
    }

    /**
     * Takes no outcome and always returns 135.
     */
    public static int getPayOOapCallbackCode() {
        return Code.PD_MSG_PAY_OOAP_CALLBACK;
    }

    /**
     * Reverse lookup from a code to its text: for example, getPayCode(RESULT_CODE_CANCEL) returns
     * 110, and passing 110 here yields the pay-cancel text. Codes 119, 130 and 131 have text here
     * although no method in this class returns them.
     */
    public static String getContentByCode(int code) {
        // Starts empty so that any code without a case, including the -1 fallback, returns an
        // empty string rather than null.
        String content = "";
        switch (code) {
            // Case labels must be compile-time constants, which the static final fields of Code
            // are; two Code constants with the same value used here would make this switch fail to
            // compile.
            case Code.PD_MSG_INIT_SUCCESS:
                content = "初始化成功";
                break;
            case Code.PD_MSG_INIT_FAIL:
                content = "初始化失败";
                break;
            case Code.PD_MSG_LOGIN_SUCCESS:
                content = "登录成功";
                break;
            case Code.PD_MSG_LOGIN_FAIL:
                content = "登录失败";
                break;
            case Code.PD_MSG_LOGOUT_SUCCESS:
                content = "登出成功";
                break;
            case Code.PD_MSG_LOGOUT_FAIL:
                content = "登出失败";
                break;
            case Code.PD_MSG_USERCENTER_SUCCESS:
                content = "用户中心完成";
                break;
            case Code.PD_MSG_USERCENTER_FAIL:
                content = "用户中心失败";
                break;
            case Code.PD_MSG_USERCENTER_INIT_SUCCESS:
                content = "用户中心初始化完成";
                break;
            case Code.PD_MSG_USERCENTER_OPEN_FAQ:
                content = "打开FAQ";
                break;
            case Code.PD_MSG_PAY_SUCCESS:
                content = "支付成功";
                break;
            case Code.PD_MSG_PAY_FAIL:
                content = "支付失败";
                break;
            case Code.PD_MSG_PAY_CANCEL:
                content = "支付取消";
                break;
            case Code.PD_MSG_PAY_OOAP_SUCCESS:
                content = "OOAP支付成功";
                break;
            case Code.PD_MSG_PAY_OOAP_FAILED:
                content = "OOAP支付失败";
                break;
            case Code.PD_MSG_QRCODE_LOGIN_SUCCESS:
                content = "二维码扫码成功";
                break;
            case Code.PD_MSG_QRCODE_LOGIN_FAILED:
                content = "二维码扫码失败";
                break;
            case Code.PD_MSG_QRCODE_LOGIN_CANCEL:
                content = "二维码扫码取消";
                break;
            case Code.PD_MSG_AUTOLOGIN_EMPTY:
                content = "无法自动登陆";
                break;
            case Code.PD_MSG_BIND_GUEST_SUCCESS:
                content = "绑定游客账号成功";
                break;
            case Code.PD_MSG_BIND_GUEST_FAILED:
                content = "绑定游客账号失败";
                break;
            case Code.PD_MSG_BIND_GUEST_CANCEL:
                content = "绑定游戏账号取消";
                break;
            case Code.PD_MSG_UNBIND_GUEST_SUCCESS:
                content = "解绑游戏账号成功";
                break;
            case Code.PD_MSG_UNBIND_GUEST_FAILED:
                content = "解绑游戏账号失败";
                break;
            case Code.PD_MSG_UNBIND_GUEST_CANCEL:
                content = "解绑游戏账号取消";
                break;
            case Code.PD_MSG_PAY_OOAP_CALLBACK:
                content = "OOAP支付回调";
                break;
        }
        return content;
    }

    /**
     * Codes 100 to 122 are numbered consecutively, with a gap before the OOAP block at 130. These
     * numbers are what every mapper above returns and what getContentByCode switches on, so
     * changing one changes the ints callers receive.
     */
    public static class Code {

        public static final int PD_MSG_INIT_SUCCESS             = 100; //初始化成功
        public static final int PD_MSG_INIT_FAIL                = 101; //初始化失败
        public static final int PD_MSG_LOGIN_SUCCESS            = 102; //登录成功
        public static final int PD_MSG_LOGIN_FAIL               = 103; //登录失败
        public static final int PD_MSG_LOGOUT_SUCCESS           = 104; //登出成功
        public static final int PD_MSG_LOGOUT_FAIL              = 105; //登出失败
        public static final int PD_MSG_USERCENTER_SUCCESS       = 106; //用户中心完成
        public static final int PD_MSG_USERCENTER_FAIL          = 107; //用户中心失败
        public static final int PD_MSG_PAY_SUCCESS              = 108; //支付成功
        public static final int PD_MSG_PAY_FAIL                 = 109; //支付失败
        public static final int PD_MSG_PAY_CANCEL               = 110; //支付取消
        public static final int PD_MSG_USERCENTER_INIT_SUCCESS  = 111; //用户中心初始化完成
        public static final int PD_MSG_USERCENTER_OPEN_FAQ      = 112; //打开FAQ
        public static final int PD_MSG_QRCODE_LOGIN_SUCCESS     = 113; //二维码扫码成功
        public static final int PD_MSG_QRCODE_LOGIN_FAILED      = 114; //二维码扫码失败
        public static final int PD_MSG_QRCODE_LOGIN_CANCEL      = 115; //二维码扫码取消
        public static final int PD_MSG_BIND_GUEST_SUCCESS       = 116; //绑定游客账号成功
        public static final int PD_MSG_BIND_GUEST_FAILED        = 117; //绑定游客账号失败
        public static final int PD_MSG_BIND_GUEST_CANCEL        = 118; //绑定游戏账号取消
        public static final int PD_MSG_AUTOLOGIN_EMPTY          = 119; //无法自动登陆
        public static final int PD_MSG_UNBIND_GUEST_SUCCESS     = 120; //解绑游戏账号成功
        public static final int PD_MSG_UNBIND_GUEST_FAILED      = 121; //解绑游戏账号失败
        public static final int PD_MSG_UNBIND_GUEST_CANCEL      = 122; //解绑游戏账号取消

        /**
         * Of the OOAP block, only 135 has a mapper in this class, while 130 and 131 appear only in
         * getContentByCode.
         */
        public static final int PD_MSG_PAY_OOAP_SUCCESS         = 130; // OOAP支付成功
        public static final int PD_MSG_PAY_OOAP_FAILED          = 131; // OOAP支付失败
        public static final int PD_MSG_PAY_OOAP_CALLBACK        = 135; // OOAP支付回调
    }
}
