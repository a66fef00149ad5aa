/*
 * Defines int codes for optional SDK features and turns some of them back into names.
 */
package com.obvanix.sdk.channel.platform.interfaces;

/**
 * 定义所有渠道和引擎需要支持的api
 *
 */
public class AvailableApi {


    public static final int LOGOUT         = 0;//注销
    public static final int SHARE 		   = 1;//分享
    public static final int OFFICALL 	   = 2;//客服中心
    public static final int QQ_VIP 	       = 3;//QQ会员
    public static final int YSDK_FORUM 	   = 4;//论坛
    public static final int MYCARD_PLATFORM= 5;//MyCard平台
    /**
     * Codes are not in declaration order: USER_CENTER is 10 and SWITCH_USER is 11, and no code
     * uses 6 to 9.
     */
    public static final int SWITCH_USER    = 11;//切换账号
    public static final int USER_CENTER    = 10;//用户中心
    public static final int ZDC_CENTER     = 12;//ZDC中心
    public static final int FLOAT_WINDOW   = 13;//悬浮框
    public static final int EXIT  	       = 14;//退出

    /**
     * Only codes 0 to 4 have names; any other code, MYCARD_PLATFORM and 10 to 14 included, returns
     * an empty string.
     */
    public static String getApiName(int apiCode){
        switch (apiCode){
            case LOGOUT:
                return "LOGOUT";
            case SHARE:
                return "SHARE";
            case OFFICALL:
                return "OFFICALL";
            case QQ_VIP:
                return "QQ_VIP";
            case YSDK_FORUM:
                return "YSDK_FORUM";
        }
        return  "";
    }
}
