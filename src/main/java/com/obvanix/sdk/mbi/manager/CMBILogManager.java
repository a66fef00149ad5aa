/*
 * Reports window openings and button clicks as "event" logs. Each public method fixes a short
 * event code and calls printEventLog with count "0". printEventLog checks the context, builds the
 * text with LogUtils.getEventContent and hands it to MBILogManager.sendHttpLog for upload. The
 * page_ methods send an empty event code, and the action_ methods send a three-letter code.
 * Several action methods share one code, so a code alone does not name the method that sent it.
 */
package com.obvanix.sdk.mbi.manager;

import android.content.Context;

import com.obvanix.sdk.mbi.log.MBILog;
import com.obvanix.sdk.mbi.util.LogUtils;

public class CMBILogManager {

    /**
     * Logger used here only to report a null context.
     */
    private static MBILog log = MBILog.getInstance();

    /**
     * Guard before every upload: a null context is logged and the event is dropped, so it never
     * reaches LogUtils or the HTTP layer and no exception reaches the caller.
     */
    private static boolean check(final Context context) {
        if (context == null) {
            log.e("printLog context is null");
            return false;
        }
        return true;
    }

    /**
     * count, event and sMemo go into the log text unchanged. Every method in this class passes "0"
     * as count, and action_A_Goods_Buy is the only one that passes its caller's memo; the rest
     * pass an empty string.
     */
    public static void printEventLog(final Context context, final String count, final String event,
                                     final String sMemo) {
        if (check(context)) {
            // Uses the "event" type tag; headers, app key and upload URL are handled inside
            // sendHttpLog.
            MBILogManager.sendHttpLog(context, "event", LogUtils.getEventContent(context, count, event, sMemo));
        }
    }

    /**
     * 开始打开登录窗口事件
     */
    public static void page_A_Login(Context context) {
        // All ten page_ methods send the same empty event code with count "0" and an empty memo,
        // so the event field alone does not tell one window from another.
        String event = "";
        printEventLog(context, "0", event, "");
    }

    /**
     * 开始打开注册窗口事件
     */
    public static void page_A_Register(Context context) {
        String event = "";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点开始打开支付窗口
     */
    public static void page_A_Goods(Context context) {
        String event = "";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点开始打开客服窗口
     */
    public static void page_A_Server(Context context) {
        String event = "";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点开始打开支付窗口1
     */
    public static void page_B_Payway1(Context context) {
        String event = "";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点开始打开支付窗口2
     */
    public static void page_B_Payway2(Context context) {
        String event = "";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点开始打开手机卡支付窗口
     */
    public static void page_B_PhoneCard(Context context) {
        String event = "";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击开始打开游戏点卡窗口
     */
    public static void page_B_GameCard(Context context) {
        String event = "";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点开始打开充值记录查询窗口
     */
    public static void page_B_RechargeRecord(Context context) {
        String event = "";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点开始打开常见问题与反馈查询窗口
     */
    public static void page_B_FeedbackQuery(Context context) {
        String event = "";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击窗口A的“登录”按钮
     */
    public static void action_A_Login_Login(Context context) {
        // action_A_Register_Login sends the same code, MDL, so both login buttons give identical
        // event codes.
        String event = "MDL";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击窗口A的“一键注册”按钮
     */
    public static void action_A_Login_OneKeyRegister(Context context) {
        // Every action method keeps the same shape: a fixed code, count "0" and, except for the
        // buy method, an empty memo.
        String event = "MKS";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击窗口A的“新浪微博”按钮
     */
    public static void action_A_Login_SINA(Context context) {
        String event = "MWB";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击窗口A的“腾讯QQ”按钮
     */
    public static void action_A_Login_QQ(Context context) {
        String event = "MQQ";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击窗口A的“忘记密码？”按钮
     */
    public static void action_A_Login_ForgetPswd(Context context) {
        String event = "MWJ";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击窗口A的“关闭”按钮
     */
    public static void action_A_Login_Close(Context context) {
        String event = "MGB";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击窗口A的“用户注册”按钮
     */
    public static void action_A_Register_UserRegister(Context context) {
        String event = "MYH";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击窗口A的“手机注册”按钮
     */
    public static void action_A_Register_PhoneRegister(Context context) {
        // action_B_Payway2_PhoneCard reuses MSJ.
        String event = "MSJ";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击窗口A的“验证码”按钮
     */
    public static void action_A_Register_AuthCode(Context context) {
        String event = "MYZ";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击窗口A的“进入游戏”按钮
     */
    public static void action_A_Register_IntoGame(Context context) {
        // action_B_OneKeyRegister_Login reuses MJR.
        String event = "MJR";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击窗口A的“进入游戏”按钮二次确认
     */
    public static void action_A_Register_IntoGame_2(Context context) {
        String event = "MZC";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击窗口A的用户名称编辑框
     */
    public static void action_A_Register_UserEditText(Context context) {
        String event = "MZH";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击窗口A中的“返回”按钮
     */
    public static void action_A_Register_Back(Context context) {
        // action_B_OneKeyRegister_Back reuses MFH.
        String event = "MFH";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击窗口A中的“登录”按钮
     */
    public static void action_A_Register_Login(Context context) {
        String event = "MDL";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击窗口A中的“购买”按钮
     */
    public static void action_A_Goods_Buy(Context context, String sMemo) {
        // Forwards the caller's sMemo into the log text unchanged; a null here is passed on as
        // null, since only the context is checked.
        String event = "MGM";
        printEventLog(context, "0", event, sMemo);
    }

    /**
     * 点击窗口A中的“充值记录”页签
     */
    public static void action_A_Goods_RechargeRecord(Context context) {
        String event = "MJL";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击窗口A中的“问题点单”按钮
     */
    public static void action_A_Server_Question(Context context, String sMemo) {
        // Sends code MWT with an empty memo; the sMemo argument does not reach printEventLog.
        String event = "MWT";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击窗口A中的“用户反馈”页签
     */
    public static void action_A_Server_Feedback(Context context) {
        String event = "MFK";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击窗口A中的“即时聊天”页签
     */
    public static void action_A_Server_IM(Context context) {
        String event = "MIM";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击窗口A中的“电话客服”页签
     */
    public static void action_A_Server_TEL(Context context) {
        String event = "MDH";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击窗口A中的“社区论坛”页签
     */
    public static void action_A_Server_BBS(Context context) {
        String event = "MLT";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击窗口B中的“进入游戏”按钮
     */
    public static void action_B_OneKeyRegister_Login(Context context) {
        String event = "MJR";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击窗口B中的“返回”按钮
     */
    public static void action_B_OneKeyRegister_Back(Context context) {
        String event = "MFH";
        printEventLog(context, "0", event, "");
    }

    /**
     * 选择在线充值MD0
     */
    public static void action_B_Payway1_MDO(Context context) {
        String event = "MDX";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击“支付宝(网页)”
     */
    public static void action_B_Payway1_AlipayWap(Context context) {
        String event = "MWY";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击“支付宝(手游)”
     */
    public static void action_B_Payway1_AlipaySY(Context context) {
        String event = "MSY";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击“云联支付”
     */
    public static void action_B_Payway1_UPPay(Context context) {
        String event = "MYL";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击“财付通”
     */
    public static void action_B_Payway1_CFTPay(Context context) {
        String event = "MCF";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击“MO9充值”
     */
    public static void action_B_Payway1_MO9(Context context) {
        String event = "MMO";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击“手机卡充值”
     */
    public static void action_B_Payway2_PhoneCard(Context context) {
        String event = "MSJ";
        printEventLog(context, "0", event, "");
    }

    /**
     * 点击“游戏点卡充值”
     */
    public static void action_B_Payway2_GameCard(Context context) {
        String event = "MYX";
        printEventLog(context, "0", event, "");
    }

    /**
     * 从下拉列表中选择具体面额
     */
    public static void action_B_PhoneCard_Select(Context context, String sMemo) {
        // Shares code MLX with action_B_GameCard_Select, and both send an empty memo whatever
        // sMemo holds.
        String event = "MLX";
        printEventLog(context, "0", event, "");
    }

    /**
     * 在手机卡充值窗口点击“支付”按钮
     */
    public static void action_B_PhoneCard_Pay(Context context) {
        // Shares code MZF with action_B_GameCard_Pay.
        String event = "MZF";
        printEventLog(context, "0", event, "");
    }

    /**
     * 从下拉列表中选择具体面额
     */
    public static void action_B_GameCard_Select(Context context, String sMemo) {
        String event = "MLX";
        printEventLog(context, "0", event, "");
    }

    /**
     * 在游戏点卡充值窗口点击“支付”按钮
     */
    public static void action_B_GameCard_Pay(Context context) {
        String event = "MZF";
        printEventLog(context, "0", event, "");
    }

    /**
     * Sends MQH with count "0" and an empty memo, like the other action methods.
     */
    public static void action_B_Login_Change(Context context) {
        String event = "MQH";
        printEventLog(context, "0", event, "");
    }

}
