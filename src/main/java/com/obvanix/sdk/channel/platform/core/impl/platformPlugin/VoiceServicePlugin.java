/*
 * Forwards voice-chat requests from the game to an optional voice handler class, which is reached
 * only through reflection by its class name, so the SDK still runs when that module is not
 * packaged. Each public method first calls bCheckVoiceState, which reads the "voice_flag" common
 * property. If that check passes, ClassUtils.findMethod confirms that the handler exposes a method
 * with the given name and parameter types, and only then does ClassUtils.invokeMethod call it with
 * the same argument array. When the method is absent, most operations report Result.FAILED through
 * PlatformCallbackHandle.callbackPDVoice with a per-operation number, while the lifecycle, loop,
 * init and max-length methods only log. The class keeps no state besides the handler class name.
 */
package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.app.Activity;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

public class VoiceServicePlugin {
    /**
     * Every reflective lookup and invocation below is resolved against this fully qualified class
     * name, so changing it redirects all operations at once.
     */
    private static String PLATFORM_PLUGIN_VOICE_NAME = "com.obvanix.pgvoice.PDVoiceHandler";

    /**
     * 检测语音开关状态
     *
     * @return true 开启  false关闭
     */
    public static Boolean bCheckVoiceState(Activity activity) {
        // Only the exact value "0" turns voice off. The comparison is on the property string, so
        // "1", "false" or an empty string all leave voice enabled.
        if (PropertiesUtil.getCommPro(activity, "voice_flag").equals("0")) {
            PlatformLog.i("PGVoice 服务处于关闭状态");
            return false;
        }

        // Any value other than "0" ends here, e.g. "1" or "" both return true.
        return true;
    }

    /**
     * 暂停语音
     */
    public static void onPause(Activity activity) {
        // When voice is switched off, the call returns with no callback, so a caller waiting for a
        // PDVoice result gets nothing. The only trace is the info log written inside
        // bCheckVoiceState.
        if (!bCheckVoiceState(
                activity)) {
            return;
        }
        // The same name and empty argument array go to findMethod and invokeMethod, so the check
        // guards exactly the call that follows. This method has no else branch, so a missing
        // handler is silent here.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVPause", new Object[0])) {
            PlatformLog.d("PGVPause() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVPause", new Object[0]);
        }
    }

    /**
     * 恢复语音
     */
    public static void onResume(Activity activity) {
        if (!bCheckVoiceState(
                activity)) {
            return;
        }

        // As with pause, a missing PGVResume produces neither a log nor a callback. The debug text
        // written on success says onResume rather than the handler method name.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVResume", new Object[0])) {
            PlatformLog.d("onResume() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVResume", new Object[0]);
        }
    }

    /**
     * 驱动语音模块的循环
     */
    public static void PGVLoop(Activity activity) {
        if (!bCheckVoiceState(
                activity)) {
            return;
        }

        // The success path writes no log, only the missing-module path does. No callback is sent
        // either way.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVLoop", new Object[0])) {
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVLoop", new Object[0]);
        } else {
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    /**
     * 初始化语音模块
     *
     * @param isDebug 未使用
     */
    public static void PGVInit(Activity activity, int isDebug) {
        if (!bCheckVoiceState(
                activity)) {
            return;
        }

        // The value stored under "key_pdvoice_appkey" is held in appId and becomes the second
        // handler argument. The value under "key_pdvoice_appid" is held in appkey and becomes the
        // third.
        String appId = PlatformConfig.getChannelParam("key_pdvoice_appkey");
        String appkey = PlatformConfig.getChannelParam("key_pdvoice_appid");
        // The game UID from InstanceCore is what the handler receives as its fourth, server-area
        // argument.
        String serverAreaId = InstanceCore.getGameInfo().getGameUid();

        // A null or empty value in any of the three fields stops initialisation before reflection
        // is attempted. The only report is the error log, and no PDVoice callback is sent.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appkey) || TextUtils.isEmpty(serverAreaId)) {
            PlatformLog.e("PGVInit 参数初始化失败,请检查参数设置!");
            return;
        }

        // The explicit Activity.class and String.class types select the four-parameter PGVInit.
        // The argument array and the type list must keep the same order, here and in the
        // invokeMethod call, or the lookup and the call would disagree.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVInit",
                new Object[]{activity, appId, appkey, serverAreaId}, Activity.class, String.class,
                String.class, String.class)) {
            PlatformLog.d("PGVInit() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVInit",
                    new Object[]{activity, appId, appkey, serverAreaId}, Activity.class, String.class,
                    String.class, String.class);
        } else {
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    /**
     * 设置服务模式
     * 模块缺失时的回调编号为 1
     */
    public static void PGVSetMode(Activity activity, int nMold) {
        if (!bCheckVoiceState(
                activity)) {
            return;
        }

        // nMold is autoboxed into an Integer inside the array, so int.class is passed explicitly.
        // The runtime class of the boxed value would not match a primitive int parameter.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVSetMode", new Object[]{nMold}, int.class)) {
            PlatformLog.d("PGVSetMode() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVSetMode", new Object[]{nMold}, int.class);
        } else {
            // Number 1 tells the callback receiver which operation failed. The final argument
            // carries no extra data.
            PlatformCallbackHandle.callbackPDVoice(1, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    /**
     * 进入队伍语音
     * 模块缺失时的回调编号为 2
     *
     * @param roomName 房间名
     */
    public static void PGVJoinTeamRoom(Activity activity, String roomName) {
        if (!bCheckVoiceState(
                activity)) {
            return;
        }

        // A null roomName is still placed in the array. Matching relies on the explicit
        // String.class, not on the argument's runtime class.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVJoinTeamRoom", new Object[]{roomName}, String.class)) {
            PlatformLog.d("PGVJoinTeamRoom() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVJoinTeamRoom", new Object[]{roomName}, String.class);
        } else {
            // Team-room join failures are reported with number 2.
            PlatformCallbackHandle.callbackPDVoice(2, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    /**
     * 进入国家语音
     * 模块缺失时的回调编号为 2
     *
     * @param roomName 房间名
     * @param role     角色
     */
    public static void PGVJoinNationalRoom(Activity activity, String roomName, int role) {
        if (!bCheckVoiceState(
                activity)) {
            return;
        }

        // The room name and role go through as String and primitive int, in that order, in both
        // the lookup and the call.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVJoinNationalRoom", new Object[]{roomName, role},
                String.class, int.class)) {
            PlatformLog.d("PGVJoinNationalRoom() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVJoinNationalRoom", new Object[]{roomName, role},
                    String.class, int.class);
        } else {
            // This reuses number 2 from PGVJoinTeamRoom, so from the number alone a receiver
            // cannot tell which kind of join failed.
            PlatformCallbackHandle.callbackPDVoice(2, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    /**
     * 退出房间语音
     * 模块缺失时的回调编号为 3
     *
     * @param roomName 房间名
     */
    public static void PGVQuitRoom(Activity activity, String roomName) {
        if (!bCheckVoiceState(
                activity)) {
            return;
        }

        // Quitting takes the room name, so the handler decides which joined room to leave.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVQuitRoom", new Object[]{roomName}, String.class)) {
            PlatformLog.d("PGVQuitRoom() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVQuitRoom", new Object[]{roomName}, String.class);
        } else {
            // Quit failures are reported with number 3.
            PlatformCallbackHandle.callbackPDVoice(3, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    /**
     * 打开麦克风
     * 模块缺失时的回调编号为 4
     */
    public static void PGVOpenMic(Activity activity) {
        if (!bCheckVoiceState(
                activity)) {
            return;
        }

        // The microphone and speaker toggles take no arguments, and their missing-module numbers
        // run from 4 to 7 in the order open mic, close mic, open speaker, close speaker.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVOpenMic", new Object[0])) {
            PlatformLog.d("PGVOpenMic() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVOpenMic", new Object[0]);
        } else {
            PlatformCallbackHandle.callbackPDVoice(4, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    /**
     * 关闭麦克风
     * 模块缺失时的回调编号为 5
     */
    public static void PGVCloseMic(Activity activity) {
        if (!bCheckVoiceState(
                activity)) {
            return;
        }

        // If the close call is missing, number 5 is sent. The handler's own success result, if
        // any, is not observed here.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVCloseMic", new Object[0])) {
            PlatformLog.d("PGVCloseMic() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVCloseMic", new Object[0]);
        } else {
            PlatformCallbackHandle.callbackPDVoice(5, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }

    }

    /**
     * 打开扬声器
     * 模块缺失时的回调编号为 6
     */
    public static void PGVOpenSpeaker(Activity activity) {
        if (!bCheckVoiceState(
                activity)) {
            return;
        }

        // Speaker control follows the same check-then-invoke pattern, with number 6 for a missing
        // open call.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVOpenSpeaker", new Object[0])) {
            PlatformLog.d("PGVOpenSpeaker() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVOpenSpeaker", new Object[0]);
        } else {
            PlatformCallbackHandle.callbackPDVoice(6, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    /**
     * 关闭扬声器
     * 模块缺失时的回调编号为 7
     */
    public static void PGVCloseSpeaker(Activity activity) {
        if (!bCheckVoiceState(
                activity)) {
            return;
        }

        // A missing close-speaker call is reported with number 7.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVCloseSpeaker", new Object[0])) {
            PlatformLog.d("PGVCloseSpeaker() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVCloseSpeaker", new Object[0]);
        } else {
            PlatformCallbackHandle.callbackPDVoice(7, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    /**
     * 设置录制时间
     *
     * @param msTime 单位 毫秒
     */
    public static void PGVSetMaxMessageLength(Activity activity, int msTime) {
        if (!bCheckVoiceState(
                activity)) {
            return;
        }

        // msTime is given in milliseconds, e.g. 60000 for a one-minute limit, and is passed
        // unchanged. A missing method is only logged, with no callback number.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVSetMaxMessageLength", new Object[]{msTime}, int.class)) {
            PlatformLog.d("PGVSetMaxMessageLength() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVSetMaxMessageLength", new Object[]{msTime},
                    int.class);
        } else {
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    /**
     * 开始录音
     * 模块缺失时的回调编号为 8
     */
    public static void PGVStartRecording(Activity activity) {
        if (!bCheckVoiceState(
                activity)) {
            return;
        }

        // Recording start, cancel and stop use numbers 8, 9 and 10. Each call is independent, so
        // this class does not check whether a recording is in progress.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVStartRecording", new Object[0])) {
            PlatformLog.d("PGVStartRecording() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVStartRecording", new Object[0]);
        } else {
            PlatformCallbackHandle.callbackPDVoice(8, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    /**
     * 取消录音
     * 模块缺失时的回调编号为 9
     */
    public static void PGVCancelRecording(Activity activity) {
        if (!bCheckVoiceState(
                activity)) {
            return;
        }

        // Cancelling is forwarded without arguments. The handler is left to discard whatever
        // recording it holds.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVCancelRecording", new Object[0])) {
            PlatformLog.d("PGVCancelRecording() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVCancelRecording", new Object[0]);

        } else {
            PlatformCallbackHandle.callbackPDVoice(9, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    /**
     * 停止录音
     * 模块缺失时的回调编号为 10
     */
    public static void PGVStopRecording(Activity activity) {
        if (!bCheckVoiceState(
                activity)) {
            return;
        }

        // Stopping is forwarded as a separate method from cancelling, and the handler decides what
        // to do with the recorded data.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVStopRecording", new Object[0])) {
            PlatformLog.d("PGVStopRecording() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVStopRecording", new Object[0]);
        } else {
            PlatformCallbackHandle.callbackPDVoice(10, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    /**
     * 下载录音文件
     * 模块缺失时的回调编号为 11
     *
     * @param url    录音地址
     * @param fileID 录音文件ID
     */
    public static void PGVDownRecordedFile(Activity activity, String url, String fileID) {
        if (!bCheckVoiceState(
                activity)) {
            return;
        }

        // The URL comes first and the file ID second, matching the two String.class entries.
        // Swapping the arguments would still pass the type check but send the wrong values.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVDownRecordedFile", new Object[]{url, fileID},
                String.class, String.class)) {
            PlatformLog.d("PGVDownRecordedFile() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVDownRecordedFile", new Object[]{url, fileID},
                    String.class, String.class);
        } else {
            PlatformCallbackHandle.callbackPDVoice(11, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    /**
     * 播放本地录音
     * 模块缺失时的回调编号为 18
     */
    public static void PGVPlayLocalRecordedFile(Activity activity, String fileParams) {
        if (!bCheckVoiceState(
                activity)) {
            return;
        }

        // fileParams is handed to the handler as a single opaque string, and its format is not
        // checked here.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVPlayLocalRecordedFile", new Object[]{fileParams},
                String.class)) {
            PlatformLog.d("PGVPlayLocalRecordedFile() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVPlayLocalRecordedFile", new Object[]{fileParams},
                    String.class);
        } else {
            // A missing local-playback method is reported with number 18.
            PlatformCallbackHandle.callbackPDVoice(18, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    /**
     * 播放服务器录音
     * 模块缺失时的回调编号为 13
     *
     * @param url       录音地址
     * @param strFileID 服务器语音fileID
     */
    public static void PGVPlayServerRecordedFile(Activity activity, final String url, final String strFileID) {
        if (!bCheckVoiceState(
                activity)) {
            return;
        }

        // Server playback takes the URL and file ID in the same order as PGVDownRecordedFile.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVPlayServerRecordedFile", new Object[]{url, strFileID},
                String.class, String.class)) {
            PlatformLog.d("PGVPlayServerRecordedFile() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVPlayServerRecordedFile",
                    new Object[]{url, strFileID}, String.class, String.class);

        } else {
            // A missing server-playback method is reported with number 13.
            PlatformCallbackHandle.callbackPDVoice(13, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }

    }

    /**
     * 停止播放录音
     * 模块缺失时的回调编号为 14
     */
    public static void PGVStopPlayRecordedFile(Activity activity) {
        if (!bCheckVoiceState(
                activity)) {
            return;
        }

        // A single no-argument stop call is forwarded here, so this class makes no distinction
        // between stopping local playback and stopping server playback.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVStopPlayRecordedFile", new Object[0])) {
            PlatformLog.d("PGVStopPlayRecordedFile() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVStopPlayRecordedFile", new Object[0]);
        } else {
            PlatformCallbackHandle.callbackPDVoice(14, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }

    /**
     * 转语言
     * 模块缺失时的回调编号为 15
     *
     * @param fileParams 所需要转化文件
     * @param language   目标语言
     */
    public static void PGVTranslateRecordedFile(Activity activity, String fileParams, int language) {
        if (!bCheckVoiceState(
                activity)) {
            return;
        }

        // The target language is passed as a primitive int, e.g. a value of 2 travels as Integer 2
        // matched against int.class. Its meaning is left to the handler.
        if (ClassUtils.findMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVTranslateRecordedFile",
                new Object[]{fileParams, language}, String.class, int.class)) {
            PlatformLog.d("PGVTranslateRecordedFile() 调用");
            ClassUtils.invokeMethod(PLATFORM_PLUGIN_VOICE_NAME, "PGVTranslateRecordedFile",
                    new Object[]{fileParams, language}, String.class, int.class);
        } else {
            // A missing translate method is reported with number 15.
            PlatformCallbackHandle.callbackPDVoice(15, "PDVoice 模块没有导入", Result.FAILED, null);
            PlatformLog.d("PDVoice 模块没有导入");
        }
    }
}
