/*
 * Turns the Result of an SDK operation into a fixed integer status code, and turns a status code
 * into a short Chinese description. Each static get…Code method compares the Result by identity
 * against SUCCESS, FAILED and, for some operations, CANCEL, and picks the matching constant from
 * the nested Code class. Anything else, null included, gives -1. getContentByCode switches over
 * the same constants, so the usual path is Result to code to message text. No state is kept, and
 * every member is static, so calls may come in any order.
 */
package com.obvanix.sdk.channel.platform.core;

import com.obvanix.sdk.channel.platform.core.result.Result;

public class PlatformMessage {

    /**
     * Maps a game-exit outcome: SUCCESS gives 1103 and FAILED gives 1104. CANCEL has no exit code,
     * so like null it falls through to -1.
     */
    public static int getExitCode(Result result) {
        int retCode;
        if (result == Result.SUCCESS) {
            retCode = Code.GAME_EXIT_SUCCESS;
        } else if (result == Result.FAILED) {
            retCode = Code.GAME_EXIT_FAILED;
        }else {
            retCode = -1;
        }
        return retCode;
    }

    /**
     * Only SUCCESS has a gift-card info code (2400). FAILED, CANCEL and null all return -1, so the
     * code alone can't tell a failed lookup from an unrecognized result.
     */
    public static int getGiftCardInfo(Result result) {
        int retCode;
        if (result == Result.SUCCESS) {
            retCode = Code.CHECK_GIFTCARD_ITEM_INFO_SUCCESS;
        } else {
            retCode = -1;
        }
        return retCode;
    }

    /**
     * Gift-card purchase outcome: 2401 on SUCCESS and 2402 on FAILED. These sit right after the
     * info code 2400, so the three gift-card codes are consecutive in one block.
     */
    public static int getGiftCardPayCode(Result result) {
        int retCode;
        if (result == Result.SUCCESS) {
            retCode = Code.PURCHASES_GIFTCARD_ITEM_SUCCESS;
        } else if (result == Result.FAILED) {
            retCode = Code.PURCHASES_GIFTCARD_ITEM_FAILED;
        } else {
            retCode = -1;
        }
        return retCode;
    }

    /**
     * Notice-node query outcome: 2300 on SUCCESS and 2301 on FAILED. getContentByCode describes
     * these as a red-dot status query.
     */
    public static int getNoticeNodeCode(Result result) {
        int retCode;
        if (result == Result.SUCCESS) {
            retCode = Code.REQUEST_NOTICENODE_SUCCESS;
        } else if (result == Result.FAILED) {
            retCode = Code.REQUEST_NOTICENODE_FAILED;
        } else {
            retCode = -1;
        }
        return retCode;
    }

    /**
     * Questionnaire outcome: 1300 on SUCCESS and 1301 on FAILED. CANCEL gets no code of its own
     * and returns -1.
     */
    public static int getQuestionCode(Result result) {
        int retCode;
        if (result == Result.SUCCESS) {
            retCode = Code.DOQUESTION_SUCCESS;
        } else if (result == Result.FAILED) {
            retCode = Code.DOQUESTION_FAILED;
        } else {
            retCode = -1;
        }
        return retCode;
    }

    /**
     * One of the three-way mappers: SUCCESS 1600, FAILED 1601 and CANCEL 1602. Only null or
     * another constant reaches -1.
     */
    public static int getBaseWebviewCode(Result result) {
        int retCode;
        if (result == Result.SUCCESS) {
            retCode = Code.BASEWEBVIEW_SUCCESS;
        } else if (result == Result.FAILED) {
            retCode = Code.BASEWEBVIEW_FAILED;
        } else if (result == Result.CANCEL) {
            retCode = Code.BASEWEBVIEW_CANCEL;
        } else {
            retCode = -1;
        }
        return retCode;
    }

    /**
     * Language-change outcome: 2000 on SUCCESS and 2001 on FAILED. A cancelled change returns -1.
     */
    public static int getChangeLangueCode(Result result) {
        int retCode;
        if (result == Result.SUCCESS) {
            retCode = Code.CHANGE_LANGUAGE_SUCCESS;
        }else if (result == Result.FAILED) {
            retCode = Code.CHANGE_LANGUAGE_FAILED;
        } else {
            retCode = -1;
        }
        return retCode;
    }

    /**
     * Unlike every other mapper, CANCEL here throws IllegalArgumentException instead of giving -1,
     * so callers must not pass a cancelled init result. Null still returns -1, because each
     * identity check just fails.
     */
    public static int getInitCode(Result result) {
        int retCode;

        if (result == Result.SUCCESS) {
            retCode = Code.INIT_SUCCESS;
        } else if (result == Result.FAILED) {
            retCode = Code.INIT_FAILED;
        } else if (result == Result.CANCEL) {
            throw new IllegalArgumentException("init result is not support CANCEL");
        } else {
            retCode = -1;
        }
        return retCode;
    }

    /**
     * The checks run SUCCESS, CANCEL, then FAILED. The order doesn't matter, since identity
     * comparisons against distinct constants can't match twice. For example, CANCEL gives
     * LOGIN_CANCEL, 302.
     */
    public static int getLoginCode(Result result) {
        int retCode;

        if (result == Result.SUCCESS) {
            retCode = Code.LOGIN_SUCCESS;
        } else if (result == Result.CANCEL) {
            retCode = Code.LOGIN_CANCEL;
        } else if (result == Result.FAILED) {
            retCode = Code.LOGIN_FAILED;
        }else {
            retCode = -1;
        }

        return retCode;
    }

    /**
     * Account-switch outcome: SUCCESS 500, FAILED 501 and CANCEL 502, which follows the success,
     * failed, cancel numbering order.
     */
    public static int getSwitchUserCode(Result result) {
        int retCode;

        if (result == Result.SUCCESS) {
            retCode = Code.SWITCH_USER_SUCCESS;
        } else if (result == Result.FAILED) {
            retCode = Code.SWITCH_USER_FAILED;
        } else if (result == Result.CANCEL) {
            retCode = Code.SWITCH_USER_CANCEL;
        } else {
            retCode = -1;
        }

        return retCode;
    }

    /**
     * retCode starts at -1, and each branch below also assigns it. The result is the same as in
     * the mappers that declare it without a value.
     */
    public static int getLogoutCode(Result result) {
        int retCode = -1;

        if (result == Result.SUCCESS) {
            // Logout numbers cancel before failure: CANCEL gives 201 and FAILED gives 202. This is
            // the reverse of the login and switch-user blocks, so callers should compare against
            // the constants and not assume a suffix.
            retCode = Code.LOGOUT_SUCCESS;
        }else if (result == Result.CANCEL) {
            retCode = Code.LOGOUT_CANCEL;
        } else if (result == Result.FAILED) {
            retCode = Code.LOGOUT_FAILED;
        } else {
            retCode = -1;
        }
        return retCode;
    }


    /**
     * Payment outcome: SUCCESS 100, CANCEL 102 and FAILED 101. CANCEL is checked first, but the
     * numbering still puts FAILED at the lower value.
     */
    public static int getPayCode(Result result) {
        int retCode = -1;

        if (result == Result.SUCCESS) {
            retCode = Code.PAY_SUCCESS;
        } else if (result == Result.CANCEL) {
            retCode = Code.PAY_CANCEL;
        } else if (result == Result.FAILED) {
            retCode = Code.PAY_FAILED;
        } else {
            retCode = -1;
        }
        return retCode;
    }

    /**
     * Gateway (host) fetch outcome: 1101 on SUCCESS and 1102 on FAILED. It shares the 1100 block
     * with the exit and extension-data pairs.
     */
    public static int getHostCode(Result result) {
        int retCode = -1;

        if (result == Result.SUCCESS) {
            retCode = Code.HOST_SUCCESS;
        } else if (result == Result.FAILED) {
            retCode = Code.HOST_FAILED;
        } else {
            retCode = -1;
        }
        return retCode;
    }

    /**
     * Goods-data outcome: 800 on SUCCESS and 801 on FAILED.
     */
    public static int getGoodsDataCode(Result result) {
        int retCode = -1;

        if (result == Result.SUCCESS) {
            retCode = Code.GOODS_SUCCESS;
        } else if (result == Result.FAILED) {
            retCode = Code.GOODS_FAILED;
        } else {
            retCode = -1;
        }
        return retCode;
    }

    /**
     * Token verification outcome: 901 on SUCCESS and 902 on FAILED. Unlike most blocks, it starts
     * at 901, not at a round hundred.
     */
    public static int getVerifyTokenCode(Result result) {
        int retCode = -1;

        if (result == Result.SUCCESS) {
            retCode = Code.VERIFY_TOKEN_SUCCESS;
        } else if (result == Result.FAILED) {
            retCode = Code.VERIFY_TOKEN_FAILED;
        } else {
            retCode = -1;
        }
        return retCode;
    }

    /**
     * Returns the pay-history constants: SUCCESS gives 600 and FAILED gives 601. These are
     * separate from the 800 block that getGoodsDataCode returns.
     */
    public static int getGoodsCode(Result result) {
        int retCode = -1;

        if (result == Result.SUCCESS) {
            retCode = Code.PAY_HISTORY_SUCCESS;
        } else if (result == Result.FAILED) {
            retCode = Code.PAY_HISTORY_FAILED;
        } else {
            retCode = -1;
        }
        return retCode;
    }

    /**
     * Extension-data outcome: 1105 on SUCCESS and 1106 on FAILED, the third consecutive pair in
     * the 1100 block.
     */
    public static int getDoSetextDataCode(Result result) {
        int retCode = -1;

        if (result == Result.SUCCESS) {
            retCode = Code.DOSETEXTDATA_SUCCESS;
        } else if (result == Result.FAILED) {
            retCode = Code.DOSETEXTDATA_FAILED;
        } else {
            retCode = -1;
        }
        return retCode;
    }

    /**
     * Share outcome: SUCCESS 1200, FAILED 1201 and CANCEL 1202. Here failure takes the lower
     * suffix, unlike logout.
     */
    public static int getShareCode(Result result) {
        int retCode = -1;

        if (result == Result.SUCCESS) {
            retCode = Code.DOSHARE_SUCCESS;
        }  else if (result == Result.CANCEL) {
            retCode = Code.DOSHARE_CANCEL;
        }else if (result == Result.FAILED) {
            retCode = Code.DOSHARE_FAILED;
        } else {
            retCode = -1;
        }
        return retCode;
    }

    /**
     * QR-code login outcome: SUCCESS 1800, FAILED 1801 and CANCEL 1802.
     */
    public static int getQrcodeCode(Result result){
        int retCode = -1;

        if (result == Result.SUCCESS) {
            retCode = Code.QRCODE_LOGIN_SUCCESS;
        }  else if (result == Result.CANCEL) {
            retCode = Code.QRCODE_LOGIN_CANCEL;
        }else if (result == Result.FAILED) {
            retCode = Code.QRCODE_LOGIN_FAILED;
        } else {
            retCode = -1;
        }

        return retCode;
    }


    /**
     * Guest-binding outcome: SUCCESS 1900, FAILED 1901 and CANCEL 1902.
     */
    public static int getBindGuestCode(Result result) {
        int retCode = -1;

        if (result == Result.SUCCESS) {
            retCode = Code.BIND_GUEST_SUCCESS;
        }  else if (result == Result.CANCEL) {
            retCode = Code.BIND_GUEST_CANCEL;
        }else if (result == Result.FAILED) {
            retCode = Code.BIND_GUEST_FAILED;
        } else {
            retCode = -1;
        }

        return retCode;
    }

    /**
     * CANCEL and FAILED are joined into one branch, so a cancelled unbind reports 2101, the same
     * as a failed one. Only SUCCESS gives 2100.
     */
    public static int getUnBindGuestCode(Result result) {
        int retCode = -1;

        if (result == Result.SUCCESS) {
            retCode = Code.UNBIND_GUEST_SUCCESS;
        }else if (result == Result.CANCEL || result == Result.FAILED){
            retCode = Code.UNBIND_GUEST_FAILED;
        } else {
            retCode = -1;
        }

        return retCode;
    }

    /**
     * Image-path fetch outcome: 1400 on SUCCESS and 1401 on FAILED.
     */
    public static int getImagePathCode(Result result) {
        int retCode = -1;

        if (result == Result.SUCCESS) {
            retCode = Code.GETIMAGEPATH_SUCCESS;
        }else if (result == Result.FAILED){
            retCode = Code.GETIMAGEPATH_FAILED;
        } else {
            retCode = -1;
        }
        return retCode;
    }

    /**
     * Outcome of saving an image to the photo library: 1500 on SUCCESS and 1501 on FAILED.
     */
    public static int getDosaveImageToPhotoLibrarycode(Result result) {
        int retCode = -1;

        if (result == Result.SUCCESS) {
            retCode = Code.DOSAVEIMAGETOPHOTOLIBRARY_SUCCESS;
        }else if (result == Result.FAILED){
            retCode = Code.DOSAVEIMAGETOPHOTOLIBRARY_FAILED;
        } else {
            retCode = -1;
        }
        return retCode;
    }

    /**
     * Maps SUCCESS to 1700 and FAILED to 1701. Every other input, CANCEL included, gives -1.
     */
    public static int getPGVoicecode(Result result) {
        int retCode = -1;

        if (result == Result.SUCCESS) {
            retCode = Code.PGVOICE_SUCCESS;
        }else if (result == Result.FAILED){
            retCode = Code.PGVOICE_FAILED;
        } else {
            retCode = -1;
        }
        return retCode;
    }

    /**
     * Permission request outcome: 2200 on SUCCESS and 2201 on FAILED. A denial has to arrive as
     * FAILED to get a code.
     */
    public static int getRequestPermissionCode(Result result) {
        int retCode = -1;

        if (result == Result.SUCCESS) {
            retCode = Code.REQUEST_PERMISSION_SUCCESS;
        }else if (result == Result.FAILED){
            retCode = Code.REQUEST_PERMISSION_FAILED;
        } else {
            retCode = -1;
        }
        return retCode;
    }

    /**
     * Privacy-agreement outcome: getContentByCode describes 2500 (SUCCESS) as accepting the user
     * agreement and 2501 (FAILED) as refusing it.
     */
    public static int getPrivacyProtocolCode(Result result) {
        int retCode = -1;

        if (result == Result.SUCCESS) {
            retCode = Code.PRIVACY_PRPTOCOL_SUCCESS;
        }else if (result == Result.FAILED){
            retCode = Code.PRIVACY_PRPTOCOL_FAILED;
        } else {
            retCode = -1;
        }
        return retCode;
    }

    /**
     * Open-BBS outcome: SUCCESS 2600, FAILED 2602 and CANCEL 2601. Cancel takes the lower suffix
     * here, the reverse of share.
     */
    public static int getOpenBBSCode(Result result) {
        int retCode = -1;

        if (result == Result.SUCCESS) {
            retCode = Code.OPENBBS_SUCCESS;
        }else if (result == Result.FAILED){
            retCode = Code.OPENBBS_FAILED;

        }else if (result == Result.CANCEL){
            retCode = Code.OPENBBS_CANCEL;
        } else {
            retCode = -1;
        }
        return retCode;
    }

    /**
     * Only SUCCESS has a code, 2700. There is no failure constant, so FAILED and CANCEL both give
     * -1.
     */
    public static int getSendPageToChatCode(Result result) {
        int retCode = -1;

        if (result == Result.SUCCESS) {
            retCode = Code.SEND_PAGE_TOCHAT;
        }else{
            retCode = -1;
        }
        return retCode;
    }

    /**
     * Network image-path outcome: 2800 on SUCCESS and 2801 on FAILED.
     */
    public static int getUploadImagePathCode(Result result) {
        int retCode = -1;

        if (result == Result.SUCCESS) {
            retCode = Code.UPLOADIMAGEPATH_SUCCESS;
        }else if (result == Result.FAILED){
            retCode = Code.UPLOADIMAGEPATH_FAILED;
        } else {
            retCode = -1;
        }
        return retCode;
    }

    /**
     * Single-file download status query outcome: 2900 on SUCCESS and 2901 on FAILED.
     */
    public static int getSingleFileDownloadCode(Result result) {
        int retCode = -1;

        if (result == Result.SUCCESS) {
            retCode = Code.REQUEST_SINGALFILEDOWNLOAD_SUCCESS;
        }else if (result == Result.FAILED){
            retCode = Code.REQUEST_SINGALFILEDOWNLOAD_FAILED;
        } else {
            retCode = -1;
        }
        return retCode;
    }

    /**
     * Status codes grouped by operation, mostly one hundred per block (PAY at 100, LOGOUT at 200,
     * LOGIN at 300). The success code usually ends in 00, but the failed and cancel suffixes
     * follow no fixed order. Every value must stay unique, because getContentByCode uses these
     * fields as switch case labels and a duplicate label would not compile.
     */
    public static class Code {
        public static final int INIT_SUCCESS = 400;
        public static final int INIT_FAILED = 401;

        public static final int LOGIN_SUCCESS = 300;
        public static final int LOGIN_FAILED = 301;
        public static final int LOGIN_CANCEL = 302;

        public static final int LOGOUT_SUCCESS = 200;
        public static final int LOGOUT_CANCEL = 201;
        public static final int LOGOUT_FAILED = 202;

        public static final int SWITCH_USER_SUCCESS = 500;
        public static final int SWITCH_USER_FAILED = 501;
        public static final int SWITCH_USER_CANCEL = 502;

        public static final int PAY_SUCCESS = 100;
        public static final int PAY_FAILED = 101;
        public static final int PAY_CANCEL = 102;

        /**
         * This block starts at 901 rather than 900, so its success code does not end in 00.
         */
        public static final int VERIFY_TOKEN_SUCCESS = 901;
        public static final int VERIFY_TOKEN_FAILED = 902;

        /**
         * Host, game exit and extension data share the 1100 block as three consecutive pairs:
         * 1101–1102, 1103–1104 and 1105–1106.
         */
        public static final int HOST_SUCCESS = 1101;
        public static final int HOST_FAILED = 1102;

        public static final int GAME_EXIT_SUCCESS = 1103;
        public static final int GAME_EXIT_FAILED = 1104;

        public static final int DOSETEXTDATA_SUCCESS = 1105;
        public static final int DOSETEXTDATA_FAILED = 1106;

        /**
         * The declaration order differs from the numbering: CANCEL is 1202 and FAILED is 1201.
         */
        public static final int DOSHARE_SUCCESS = 1200;
        public static final int DOSHARE_CANCEL = 1202;
        public static final int DOSHARE_FAILED = 1201;

        public static final int DOQUESTION_SUCCESS = 1300;
        public static final int DOQUESTION_FAILED = 1301;

        public static final int GETIMAGEPATH_SUCCESS = 1400;
        public static final int GETIMAGEPATH_FAILED = 1401;

        public static final int DOSAVEIMAGETOPHOTOLIBRARY_SUCCESS = 1500;
        public static final int DOSAVEIMAGETOPHOTOLIBRARY_FAILED = 1501;

        public static final int BASEWEBVIEW_SUCCESS = 1600;
        public static final int BASEWEBVIEW_FAILED = 1601;
        public static final int BASEWEBVIEW_CANCEL = 1602;

        public static final int PGVOICE_SUCCESS = 1700;
        public static final int PGVOICE_FAILED = 1701;

        public static final int QRCODE_LOGIN_SUCCESS = 1800;
        public static final int QRCODE_LOGIN_FAILED = 1801;
        public static final int QRCODE_LOGIN_CANCEL = 1802;

        public static final int BIND_GUEST_SUCCESS = 1900;
        public static final int BIND_GUEST_FAILED = 1901;
        public static final int BIND_GUEST_CANCEL = 1902;

        public static final int CHANGE_LANGUAGE_SUCCESS = 2000;
        public static final int CHANGE_LANGUAGE_FAILED = 2001;

        /**
         * UNBIND_GUEST_CANCEL keeps its own value and a message in getContentByCode, but
         * getUnBindGuestCode maps cancellation to 2101.
         */
        public static final int UNBIND_GUEST_SUCCESS = 2100;
        public static final int UNBIND_GUEST_FAILED = 2101;
        public static final int UNBIND_GUEST_CANCEL = 2102;

        public static final int REQUEST_PERMISSION_SUCCESS =2200;
        public static final int REQUEST_PERMISSION_FAILED =2201;

        public static final int REQUEST_NOTICENODE_SUCCESS =2300;
        public static final int REQUEST_NOTICENODE_FAILED  =2301;

		/**
		 * The pay-history pair uses the 600 block, which getGoodsCode returns.
		 */
		public static final int PAY_HISTORY_SUCCESS = 600;
		public static final int PAY_HISTORY_FAILED = 601;

        public static final int GOODS_SUCCESS = 800;
        public static final int GOODS_FAILED = 801;

        /**
         * One gift-card block holds the info success code and the purchase pair. There is no
         * info-failure constant, which is why getGiftCardInfo returns -1 for FAILED.
         */
        public static final int CHECK_GIFTCARD_ITEM_INFO_SUCCESS  = 2400;
        public static final int PURCHASES_GIFTCARD_ITEM_SUCCESS = 2401;
        public static final int PURCHASES_GIFTCARD_ITEM_FAILED = 2402;

        public static final int PRIVACY_PRPTOCOL_SUCCESS = 2500;
        public static final int PRIVACY_PRPTOCOL_FAILED = 2501;

        /**
         * As in the share block, the declaration order differs from the numbering: FAILED is 2602
         * and CANCEL is 2601.
         */
        public static final int OPENBBS_SUCCESS = 2600;
        public static final int OPENBBS_FAILED = 2602;
        public static final int OPENBBS_CANCEL = 2601;


        /**
         * A single code with no failure or cancel partner. getContentByCode describes it as a
         * callback carrying game-related information.
         */
        public static final int SEND_PAGE_TOCHAT = 2700;

        public static final int UPLOADIMAGEPATH_SUCCESS = 2800;
        public static final int UPLOADIMAGEPATH_FAILED = 2801;

        public static final int REQUEST_SINGALFILEDOWNLOAD_SUCCESS = 2900;
        public static final int REQUEST_SINGALFILEDOWNLOAD_FAILED = 2901;

        }

    /**
     * Looks up a short Chinese description for a code. For example, 300 from
     * getLoginCode(Result.SUCCESS) matches LOGIN_SUCCESS and gives the login-success text.
     */
    public static String getContentByCode(int retCode) {
        // Starts empty so that unmatched codes, including the -1 the mappers give for unrecognized
        // results, return "" and never null.
        String msg = "";
        // Each case label is a Code constant, so the cases follow the constant values, not the
        // order of the methods above. Adding a code needs both a constant and a case here, or its
        // message comes back empty.
        switch (retCode) {
            case Code.INIT_SUCCESS:
                msg = "初始化成功";
                break;
            case Code.INIT_FAILED:
                msg = "初始化失败";
                break;
            case Code.LOGIN_SUCCESS:
                msg = "登录成功";
                break;
            case Code.LOGIN_FAILED:
                msg = "登录失败";
                break;
            case Code.LOGIN_CANCEL:
                msg = "取消登录";
                break;
            case Code.LOGOUT_SUCCESS:
                msg = "登出成功";
                break;
            case Code.LOGOUT_CANCEL:
                msg = "取消登出";
                break;
            case Code.LOGOUT_FAILED:
                msg = "登出失败";
                break;
            case Code.PAY_SUCCESS:
                msg = "支付成功";
                break;
            case Code.PAY_FAILED:
                msg = "支付失败";
                break;
            case Code.PAY_CANCEL:
                msg = "取消支付";
                break;
            // The token messages keep the literal word TOKEN beside the Chinese text.
            case Code.VERIFY_TOKEN_SUCCESS:
                msg = "TOKEN校验成功";
                break;
            case Code.VERIFY_TOKEN_FAILED:
                msg = "TOKEN校验失败";
                break;
            case Code.HOST_SUCCESS:
                msg = "网关获取成功";
                break;
            case Code.HOST_FAILED:
                msg = "网关获取失败";
                break;
            case Code.GAME_EXIT_SUCCESS:
                msg = "退出回调成功";
                break;
            case Code.GAME_EXIT_FAILED:
                msg = "退出回调失败";
                break;
            case Code.SWITCH_USER_SUCCESS:
                msg = "切换账号成功";
                break;
            case Code.SWITCH_USER_FAILED:
                msg = "切换账号失败";
                break;
            case Code.SWITCH_USER_CANCEL:
                msg = "切换账号取消";
                break;
            case Code.DOSETEXTDATA_SUCCESS:
                msg = "扩展数据处理成功";
                break;
            case Code.DOSETEXTDATA_FAILED:
                msg = "扩展数据处理失败";
                break;
            case Code.DOSHARE_SUCCESS:
                msg = "分享成功";
                break;
            case Code.DOSHARE_FAILED:
                msg = "分享失败";
                break;
            case Code.DOSHARE_CANCEL:
                msg = "分享取消";
                break;
            case Code.DOQUESTION_SUCCESS:
                msg = "问卷调查成功";
                break;
            case Code.DOQUESTION_FAILED:
                msg = "问卷调查失败";
                break;
            case Code.GETIMAGEPATH_SUCCESS:
                msg = "获取图片路径成功";
                break;
            case Code.GETIMAGEPATH_FAILED:
                msg = "获取图片路径失败";
                break;
            case Code.DOSAVEIMAGETOPHOTOLIBRARY_SUCCESS:
                msg = "图片保存图库成功";
                break;
            case Code.DOSAVEIMAGETOPHOTOLIBRARY_FAILED:
                msg = "图片保存图库失败";
                break;
            // The webview texts keep the English word webview beside the Chinese text, for
            // success, failure and cancel.
            case Code.BASEWEBVIEW_SUCCESS:
                msg = "通用webview访问成功";
                break;
            case Code.BASEWEBVIEW_FAILED:
                msg = "通用webview访问失败";
                break;
            case Code.BASEWEBVIEW_CANCEL:
                msg = "通用webview访问取消";
                break;

            case Code.QRCODE_LOGIN_SUCCESS:
                msg = "二维码登录成功";
                break;

            case Code.QRCODE_LOGIN_FAILED:
                msg = "二维码登录失败";
                break;
            case Code.QRCODE_LOGIN_CANCEL:
                msg = "二维码登录取消";
                break;
            case Code.BIND_GUEST_SUCCESS:
                msg = "绑定游客成功";
                break;
            case Code.BIND_GUEST_FAILED:
                msg = "绑定游客失败";
                break;
            case Code.BIND_GUEST_CANCEL:
                msg = "绑定游客取消";
                break;
            case Code.CHANGE_LANGUAGE_SUCCESS:
                msg = "切换语言成功";
                break;
            case Code.CHANGE_LANGUAGE_FAILED:
                msg = "切换语言失败";
                break;
            case Code.UNBIND_GUEST_SUCCESS:
                msg = "解绑游客成功";
                break;

            // Both a failed and a cancelled unbind from getUnBindGuestCode land here as 2101, so
            // the cancel text below is reached only when a caller passes 2102 directly.
            case Code.UNBIND_GUEST_FAILED:
                msg = "解绑游客失败";
                break;
            case Code.UNBIND_GUEST_CANCEL:
                msg = "解绑游客取消";
                break;
            case Code.REQUEST_PERMISSION_SUCCESS:
                msg = "申请权限成功";
                break;
            case Code.REQUEST_PERMISSION_FAILED:
                msg = "申请权限失败";
                break;
            case Code.REQUEST_NOTICENODE_SUCCESS:
                msg = "红点状态查询成功";
                break;
            case Code.REQUEST_NOTICENODE_FAILED:
                msg = "红点状态查询失败";
                break;
            // Gift-card info has only this success text. A failed lookup arrives as -1 and gets
            // the empty string.
            case Code.CHECK_GIFTCARD_ITEM_INFO_SUCCESS:
                msg = "查询到礼包信息";
                break;
            case Code.PURCHASES_GIFTCARD_ITEM_SUCCESS:
                msg = "礼包商品支付成功";
                break;
            case Code.PURCHASES_GIFTCARD_ITEM_FAILED:
                msg = "礼包商品支付失败";
                break;
            // These two texts read as accept and refuse, not success and failure, because the
            // privacy mapper uses SUCCESS and FAILED for the user's choice.
            case Code.PRIVACY_PRPTOCOL_SUCCESS:
                msg = "同意用户协议";
                break;
            case Code.PRIVACY_PRPTOCOL_FAILED:
                msg = "拒绝用户协议";
                break;
            case Code.OPENBBS_SUCCESS:
                msg = "打开BBS成功";
                break;
            case Code.OPENBBS_FAILED:
                msg = "打开BBS失败";
                break;
            case Code.OPENBBS_CANCEL:
                msg = "打开BBS取消";
                break;
            // This code has a single message whatever the outcome, since it pairs with the
            // success-only mapper getSendPageToChatCode.
            case Code.SEND_PAGE_TOCHAT:
                msg = "回调游戏相关信息";
                break;
            case Code.UPLOADIMAGEPATH_SUCCESS:
                msg = "获取网络图片路径成功";
                break;
            case Code.UPLOADIMAGEPATH_FAILED:
                msg = "获取网络图片路径失败";
                break;
            // The last case. Codes outside the listed constants skip every case, and the switch
            // has no default branch.
            case Code.REQUEST_SINGALFILEDOWNLOAD_SUCCESS:
                msg = "单个文件下载状态查询成功";
                break;
            case Code.REQUEST_SINGALFILEDOWNLOAD_FAILED:
                msg = "单个文件下载状态查询失败";
                break;

        }
        // Returns the text chosen by the switch, or the initial empty string when no case matched.
        return msg;

    }
}
