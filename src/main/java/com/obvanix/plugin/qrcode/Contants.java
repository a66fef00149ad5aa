/*
 * Shared constants for the QR-code plugin. They cover the integer result codes reported to
 * callbacks, their message strings, the JSON key names, the action values, and the numeric status
 * codes for the confirm and login actions. The enum MEG pairs each result code 0–4 with a message,
 * so a code can be turned back into text.
 */
package com.obvanix.plugin.qrcode;

public class Contants {
    /**
     * Result codes 0–4 here match the index values in MEG below. If one side changes without the
     * other, MEG.getName(int) returns another text or null for that code.
     */
    public static final int PD_QRCODE_RES_SUCCESS = 0;
    public static final int PD_QRCODE_RES_CANCLE = 1;
    public static final int PD_QRCODE_RES_ERROR = 2;
    public static final int PD_QRCODE_RES_JSON_RROR = 3;
    public static final int PD_QRCODE_RES_UUID_ERROR = 4;//(用于平台二维码无法解析uuid)

    public static final String PD_QRCODE_RES_SUCCESS_MSG = "扫码成功";
    public static final String PD_QRCODE_RES_CANCEL_MSG = "扫码取消";
    public static final String PD_QRCODE_RES_FAILED_MSG = "扫码失败";


    public static final String PD_QRCODE_ACCOUNT = "account";
    public static final String PD_QRCODE_ACTION = "action";
    public static final String PD_QRCODE_CODE = "code";
    public static final String PD_QRCODE_CUSTOMPARAM = "customParam";
    public static final String PD_QRCODE_TOKEN = "token";
    public static final String PD_QRCODE_UUID = "uuid";

    public static final String PD_QRCODE_ACTION_QRLOGIN = "qrlogin";// 二维码登录
    public static final String PD_QRCODE_ACTION_QRCONFIRM = "qrconfirm";// 二维码确认

    /**
     * Confirm and login status codes both start at 1 and overlap in value, so a number is only
     * read correctly together with its action, qrconfirm or qrlogin.
     */
    public static final int PD_QRCODE_QRCONFIRM_SUCCESS = 1;//用户确认成功
    public static final int PD_QRCODE_QRCONFIRM_OVERTIME = 2;//二维码已经失效
    public static final int PD_QRCODE_QRCONFIRM_SYSTERMERROR = 3;//系统繁忙，请稍后再试

    public static final int PD_QRCODE_QRLOGIN_SUCCESS = 1;//登录成功
    public static final int PD_QRCODE_QRLOGIN_TOKEN_ERROR = 2;//账号令牌已过期，请重新登录
    public static final int PD_QRCODE_QRLOGIN_USERINFO_ERROR = 3;//获取用户信息错误
    public static final int PD_QRCODE_QRLOGIN_CONFIRM_ERROR = 4;//二维码已经失效,请刷新二维码
    public static final int PD_QRCODE_QRLOGIN_SYSTERM_ERROR = 5;//系统繁忙，请稍后再试
    public static final int PD_QRCODE_QRLOGIN_CHANNEL_ERROR = 6;//渠道未接入扫码登录

    public enum MEG{
        SUCCES("扫码成功", 0),
        CANCLE("扫码取消", 1),
        ERROR("扫码失败", 2),
        JSON_ERROR("扫码JSON解析错误", 3),
        UUID_ERROR("扫码解析UUID", 4);

        private String name;
        private int index;

        MEG(String s, int i) {
            name = s;
            index = i;
        }

        /**
         * Scans every constant in declaration order and returns the name of the first whose index
         * matches, or null if none does. For example, getName(3) gives the JSON-error text and
         * getName(7) gives null.
         */
        public static String getName(int i){
            for(MEG c : MEG.values()){
                if(c.getIndex() == i){
                    return c.name;
                }
            }
            return null;
        }
        public String getName() {
            return name;
        }
        /**
         * The setters change the shared enum constant itself, so a new name or index is seen by
         * every later caller, including getName(int) lookups.
         */
        public void setName(String name) {
            this.name = name;
        }
        public int getIndex() {
            return index;
        }
        public void setIndex(int index) {
            this.index = index;
        }
    }
}
