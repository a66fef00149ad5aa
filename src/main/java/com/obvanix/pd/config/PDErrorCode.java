/*
 * Collects numeric result codes: login-state and registration codes at the top level, and
 * activation-code results in a nested class. They are plain int constants rather than an enum, so
 * callers compare with == or switch on them. Within each login kind, the "needs activation" code
 * is one below the "needs certification" code, for example email 10112110 and 10112111, or phone
 * 10112208 and 10112209.
 */
package com.obvanix.pd.config;

public class PDErrorCode {

    /**
     * Unlike the eight-digit codes below, this is a small number in the same range as ERROR_PARAM
     * (10) and ERROR_SIGN (17) in the nested class.
     */
    public static final int LOGIN_NEED_CAPTCHA_VERTIFY = 15;

    public static final int DEVICE_ERROR = 10111104;       //设备错误
    public static final int IP_ERROR = 10111105;           //ip错误

    public static final int GURST_NEED_CERTIFICATION = 10111107;     //游客登陆，需要实名认证！
    public static final int GUEST_NEED_ACTIVITION = 10111106;       //游客登录，需要激活

    public static final int EMAIL_LOGIN_NEED_ACTIVITION = 10112110;//邮箱登陆，需要激活
    public static final int EMAIL_LOGIN_NEED_CERTIFICATION = 10112111;//邮箱登陆，需要实名认证！

    public static final int THIRD_LOGIN_NEED_ACTIVITION = 10112608;         //第三方登陆，需要激活
    public static final int THIRD_LOGIN_NEED_CERTIFICATION = 10112609;      //第三方登陆，需要实名认证

    public static final int PHONE_LOGIN_NEED_ACTIVITION = 10112208;//手机登陆，需要激活
    public static final int PHONE_LOGIN_NEED_CERTIFICATION = 10112209;//手机登陆，需要实名认证！

    public static final int REFIND_LOGIN_NEED_ACTIVITION = 10112805; //手机重邦登陆，需要激活

    /**
     * Auto-login has a third code, 10112411, directly after its activation and certification pair
     * 10112409 and 10112410.
     */
    public static final int AUTOLOGIN_NEED_CERTIFICATION = 10112410; //自动登录 需要实名认证
    public static final int AUTO_LOGIN_NEED_ACTIVITION = 10112409;    //自动登录，需要激活
    public static final int AUTOLOGIN_CERTIFICATION_ERROR = 10112411;  //自动登录实名认证 错误
    
    public static final int REGISTER_MAIL_EXIST                  = 10115101; //邮箱已经存在
    public static final int REGISTER_MAIL_NEED_CODE              = 10111207; //邮箱注册，需要验证！
    public static final int REGISTER_MAIL_SEND_FAIL              = 10115106; //邮件发送失败

    /**
     * This is an inner, non-static class, but its members are compile-time constants, so they are
     * read as PDErrorCode.PDActivationErrorCode.Code_used without any instance. Values run from
     * 101 to 118 with no 116.
     */
    public class PDActivationErrorCode{
        public static final int Code_sigle_not_exeist = 101; //激活码单个不存在
        public static final int Code_not_exeist = 102;       //激活码不存在
        public static final int code_useless = 103;          //激活码已取消
        public static final int Code_used = 104;             //激活码已使用
        public static final int code_batch_not_exeist= 105;  //批次不存在
        public static final int code_batch_fobidden = 106;   //批次已禁用
        public static final int code_batch_not_userful = 107;//批次未生效
        public static final int code_batch_timeout = 108;    //批次已失效
        public static final int code_subject_error = 109;     //存在不属于该用户的激活码
        public static final int code_subject_forbidden= 110; //坊主已禁用
        public static final int code_subject_useup = 111;    //坊主剩余金额不足
        public static final int code_father_useup = 112;    //代理剩余金额不足
        public static final int code_channel_forbidden = 113;//该渠道已禁用
        public static final int code_use = 114;   //不能在该游戏使用
        public static final int code_use_failed = 115;     //激活码使用失败
        public static final int code_activation_succ = 117;//激活码激活成功
        public static final int code_activation_failed = 118; //激活码激活失败
        public static final int ERROR_SIGN = 17;         //数字签名错误
        public static final int ERROR_PARAM = 10;        //参数错误
    }

}
