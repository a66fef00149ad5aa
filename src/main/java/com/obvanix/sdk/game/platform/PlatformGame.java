/*
 * Exposes one shared handle object through static getters, each returning it under a different
 * interface. Game code, Activity lifecycle callbacks, voice plugin callbacks and debug tooling
 * therefore all reach the same GameHandleImpl instance, and state set through one view is seen by
 * the others. The nested classes only hold int constants: selectors in Api, result codes in Code
 * and run modes in Debug.
 */
package com.obvanix.sdk.game.platform;

import com.obvanix.sdk.game.platform.impl.GameHandleImpl;
import com.obvanix.sdk.game.platform.interfaces.GameHandleAble;
import com.obvanix.sdk.game.platform.interfaces.GameLifeCycleAble;
import com.obvanix.sdk.game.platform.interfaces.GamePluginVoiceAble;
import com.obvanix.sdk.game.platform.interfaces.GameTestable;

public class PlatformGame {

    /**
     * Created once, when PlatformGame is first initialized. It must stay declared above the three
     * casts below: static fields initialize in text order, and casting a still-null field would
     * quietly store null in all three.
     */
    private static final GameHandleAble GAME_HANDLE_ABLE = new GameHandleImpl();
    /**
     * These casts require GameHandleImpl to implement every one of these interfaces. If it stops
     * doing so, class initialization throws, and every getter call fails, not only the one for the
     * missing interface.
     */
    private static final GameLifeCycleAble GAME_LIFE_CYCLE_ABLE = (GameLifeCycleAble) GAME_HANDLE_ABLE;
    private static final GameTestable GAME_TESTABLE = (GameTestable) GAME_HANDLE_ABLE;
    private static final GamePluginVoiceAble GAME_PI_VOICE_ABLE = (GamePluginVoiceAble) GAME_HANDLE_ABLE;

    /**
     * 游戏句柄
     * 供游戏使用
     *
     * @return GameHandleAble
     */
    public static GameHandleAble getGameHandle() {
        return GAME_HANDLE_ABLE;
    }

    /**
     * 游戏生命周期
     * 供Activity调用方法，进行生命周期回调
     *
     * @return GameLifeCycleAble
     */
    public static GameLifeCycleAble getGameLifeCycle() {
        return GAME_LIFE_CYCLE_ABLE;
    }

    /**
     * 游戏语音回调
     * 供游戏使用
     *
     * @return GamePluginVoiceAble
     */
    public static GamePluginVoiceAble getGameVoiceHandle() {
        return GAME_PI_VOICE_ABLE;
    }

    /**
     * 游戏调试接口
     * 供调试工具使用
     *
     * @return GameTestable
     */
    public static GameTestable getGameTestable() {
        return GAME_TESTABLE;
    }


    /**
     * Selectors numbered 0 to 5 with no gaps and no repeats, so each value maps back to exactly
     * one name.
     */
    public static class Api {
        public static final int LOGOUT = 0;
        public static final int EXIT = 1;
        public static final int USER_CENTER = 2;
        public static final int SWITCH_USER = 3;
        public static final int ZDC_CENTER = 4;
        public static final int FLOAT_WINDOW = 5;
    }

    /**
     * Result codes, with one hundred-block per operation. In most groups the endings 00, 01 and 02
     * mean success, failure and cancel, but some groups below differ, so compare against the named
     * constants rather than deriving the outcome from the digits.
     */
    public static class Code {

        public static final int PAY_SUCCESS = 100;
        public static final int PAY_FAILED = 101;
        public static final int PAY_CANCEL = 102;
        public static final int LOGOUT_SUCCESS = 200;
        /**
         * Failure here is 202 and cancel is 201, the reverse of the PAY and SWITCH_USER groups.
         */
        public static final int LOGOUT_FAILED = 202;
        public static final int LOGOUT_CANCEL = 201;
        public static final int SWITCH_USER_SUCCESS = 500;
        public static final int SWITCH_USER_FAILED = 501;
        public static final int SWITCH_USER_CANCEL = 502;
        public static final int PAY_HISTORY_SUCCESS = 600;
        public static final int PAY_HISTORY_FAILED = 601;
        public static final int REQUEST_NOTICENODE_SUCCESS = 2300;
        public static final int REQUEST_NOTICENODE_FAILED = 2301;
        public static final int GOODS_SUCCESS = 800;
        public static final int CHECK_GIFTCARD_ITEM_INFO_SUCCESS = 2400;
        public static final int PURCHASES_GIFTCARD_ITEM_SUCCESS = 2401;
        public static final int PURCHASES_GIFTCARD_ITEM_FAILED = 2402;
        public static final int GOODS_FAILED = 801;
        public static final int LOGIN_SUCCESS = 300;
        public static final int LOGIN_FAILED = 301;
        public static final int LOGIN_CANCEL = 302;
        public static final int REQUEST_PERMISSION_SUCCESS = 2200;
        public static final int REQUEST_PERMISSION_FAILED = 2201;
        /**
         * This group starts at 901, so 900 is not a token code.
         */
        public static final int VERIFY_TOKEN_SUCCESS = 901;
        public static final int VERIFY_TOKEN_FAILED = 902;
        public static final int INIT_SUCCESS = 400;
        public static final int INIT_FAILED = 401;
        /**
         * GAME_EXIT, HOST and DOSETEXTDATA share the 1100 block: 1101 and 1102 for host, 1103 and
         * 1104 for exit, 1105 and 1106 for ext data.
         */
        public static final int GAME_EXIT_SUCCESS = 1103;
        public static final int GAME_EXIT_FAILED = 1104;
        public static final int HOST_SUCCESS = 1101;
        public static final int HOST_FAILED = 1102;
        public static final int DOSHARE_SUCCESS = 1200;
        public static final int DOSHARE_FAILED = 1201;
        public static final int DOSHARE_CANCEL = 1202;
        public static final int DOSETEXTDATA_SUCCESS = 1105;
        public static final int DOSETEXTDATA_FAILED = 1106;
        public static final int BASEWEBVIEW_SUCCESS = 1600;
        public static final int BASEWEBVIEW_FAILED = 1601;
        public static final int BASEWEBVIEW_CANCEL = 1602;
        public static final int DOQUESTION_SUCCESS = 1300;
        public static final int DOQUESTION_FAILED = 1301;
        public static final int DOSAVEIMAGETOPHOTOLIBRARY_SUCCESS = 1500;
        public static final int DOSAVEIMAGETOPHOTOLIBRARY_FAILED = 1501;
        public static final int GETIMAGEPATH_SUCCESS = 1400;
        public static final int GETIMAGEPATH_FAILED = 1401;
        /**
         * Listed failure first, but the values still follow the pattern of 00 for success and 01
         * for failure.
         */
        public static final int PGVOICE_FAILED = 1701;
        public static final int PGVOICE_SUCCESS = 1700;

        public static final int QRCODE_LOGIN_SUCCESS = 1800;
        public static final int QRCODE_LOGIN_FAILED = 1801;
        public static final int QRCODE_LOGIN_CANCEL = 1802;

        public static final int BIND_GUEST_SUCCESS = 1900;
        public static final int BIND_GUEST_FAILED = 1901;
        public static final int BIND_GUEST_CANCEL = 1902;

        public static final int UNBIND_GUEST_SUCCESS = 2100;
        public static final int UNBIND_GUEST_FAILED = 2101;
        public static final int UNBIND_GUEST_CANCEL = 2102;

        public static final int CHANGE_LANGUAGE_SUCCESS = 2000;
        public static final int CHANGE_LANGUAGE_FAILED = 2001;

        public static final int PRIVACY_PRPTOCOL_SUCCESS = 2500;
        public static final int PRIVACY_PRPTOCOL_FAILED = 2501;

        public static final int OPENBBS_SUCCESS = 2600;
        /**
         * As with LOGOUT, failure is 2602 and cancel is 2601.
         */
        public static final int OPENBBS_FAILED = 2602;
        public static final int OPENBBS_CANCEL = 2601;

        /**
         * A single code, with no matching failure or cancel value.
         */
        public static final int SEND_PAGE_TOCHAT = 2700;
    }

    /**
     * Run modes 0, 1 and 2; MODE_ON_LINE is 0, which is also the value of any int field that was
     * never set.
     */
    public static class Debug {
        public static final int MODE_ON_LINE = 0;
        public static final int MODE_DEBUG = 1;
        public static final int MODE_ANTENATAL = 2;

    }

}
