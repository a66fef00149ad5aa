/*
 * Validates user input against fixed regular expressions and turns server return codes into
 * display text. Each input check returns false for null.
 */
package com.obvanix.utils.PDUtils;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 输入规则与服务器返回码
 */
public class PDStringUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /**
     * Accepts 8 to 15 digits, with no plus sign or spaces.
     */
    private static final Pattern MOBILE = Pattern.compile("^[0-9]{8,15}$");
    // 密码: 6-20位, 字母数字与常用符号, 无空格
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,20}$");
    // 自定义帐号: 字母开头, 6-20位字母数字下划线
    private static final Pattern CUSTOM = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{5,19}$");
    private static final Pattern PHONE_CODE = Pattern.compile("^[0-9]{4,6}$");
    private static final Pattern EMAIL_CODE = Pattern.compile("^[A-Za-z0-9]{4,8}$");

    private static boolean matches(Pattern pattern, String str) {
        return str != null && pattern.matcher(str).matches();
    }

    public static boolean isEmail(String str) {
        return matches(EMAIL, str);
    }

    /**
     * 注册邮箱: 邮箱格式, 不超过50位
     */
    public static boolean isRegisterEmail(String str) {
        // The length is checked only after isEmail, which has already rejected null.
        return isEmail(str) && str.length() <= 50;
    }

    public static boolean isMobileNO(String str) {
        return matches(MOBILE, str);
    }

    public static boolean isPassword(String str) {
        return matches(PASSWORD, str);
    }

    public static boolean isCustom(String str) {
        return matches(CUSTOM, str);
    }

    public static boolean isPhoenCode(String str) {
        return matches(PHONE_CODE, str);
    }

    /**
     * 邮箱验证码: 还没有验证码(空)时也可以提交, 服务器会要求验证码
     */
    public static boolean isEmailCode(String str) {
        // Null fails, "" passes, and "a1b2" passes.
        return str != null && (str.isEmpty() || EMAIL_CODE.matcher(str).matches());
    }

    /**
     * 台湾登录帐号: 自定义帐号, 邮箱或手机号
     */
    public static boolean isTwAccount(String str) {
        // An all-digit entry such as "12345678" can only match as a mobile number, because custom
        // accounts must start with a letter.
        return isCustom(str) || isEmail(str) || isMobileNO(str);
    }

    /**
     * 海外登录帐号: 自定义帐号或邮箱
     */
    public static boolean isOverseaAccount(String str) {
        return isCustom(str) || isEmail(str);
    }

    /**
     * 服务器返回码对应的提示: 资源 ServerCode_<info>, 否则服务器的msg
     */
    public static String getServerReturnCode(int info, Context context, String msg) {
        // For info 1001 this looks up the string ServerCode_1001. Failing that, it uses the server
        // msg, then pd_sdk_error_server_code formatted with info, then the bare number.
        int id = context.getResources().getIdentifier("ServerCode_" + info, "string", context.getPackageName());
        if (id != 0) {
            return context.getString(id);
        }
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        id = context.getResources().getIdentifier("pd_sdk_error_server_code", "string", context.getPackageName());
        return id != 0 ? context.getString(id, info) : String.valueOf(info);
    }
}
