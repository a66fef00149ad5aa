/*
 * Constant table of voice function codes in a nested class; the outer class holds nothing else.
 */
package com.obvanix.sdk.channel.platform.core;

/**
 * 语音SDK常量
 */
public class PDVoiceMessage {


    /**
     * Codes are hexadecimal ints from 0x0000 to 0x0012. 0x000C is not assigned, so 0x000B
     * (download) is followed directly by 0x000D (play).
     */
    public static class PGVoice_func_code {
        public static final int PGV_FUNC_CODE_NULL = (0x0000);
        public static final int PGV_FUNC_CODE_SET_MODE = (0x0001);
        public static final int PGV_FUNC_CODE_JOIN_ROOM = (0x0002);
        public static final int PGV_FUNC_CODE_QUIT_ROOM = (0x0003);
        public static final int PGV_FUNC_CODE_OPEN_MIC = (0x0004);
        public static final int PGV_FUNC_CODE_CLOS_EMIC = (0x0005);
        public static final int PGV_FUNC_CODE_OPEN_SPEAKER = (0x0006);
        public static final int PGV_FUNC_CODE_CLOSE_SPEAKER = (0x0007);
        public static final int PGV_FUNC_CODE_START_RECORDING = (0x0008); //开始录制语音
        public static final int PGV_FUNC_CODE_CANCEL_RECORDING = (0x0009); //取消录制语音
        public static final int PGV_FUNC_CODE_STOP_RECORDING = (0x000A); //停止录制语音
        public static final int PGV_FUNC_CODE_DOWN_RECORDING = (0x000B); //下载历史录音
        public static final int PGV_FUNC_CODE_PLAY_SERVER_RECORD = (0x000D); //播放历史录音
        public static final int PGV_FUNC_CODE_STOP_PLAY_RECORD = (0x000E); //停止播放历史录音
        public static final int PGV_FUNC_CODE_TRANSLATE_RECORD = (0x000F); //语音转文字
        public static final int PGV_FUNC_CODE_PLAY_RECORD_DONE = (0x0010); //语音结束自动回调给客户端，客户端不能调用
        /**
         * The description of this constant sits on the comment line below it, not beside it.
         */
        public static final int PGV_FUNC_CODE_MEMBER_VOICE_CHANGE = (0x0011);
        //房间在线人员音量变化回调给客户端
        public static final int PGV_FUNC_CODE_PLAY_LOCAL_RECORD = (0x0012); //播放本地录音
    }

    ;

}
