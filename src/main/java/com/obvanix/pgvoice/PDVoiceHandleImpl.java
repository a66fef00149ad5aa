/*
 * Wraps the shared GCloudVoiceEngine in a singleton whose PGV methods drive real-time rooms, the
 * mic, the speaker, recording and playback. Each outcome goes to
 * PlatformCallbackHandle.callbackPDVoice with an operation code, a message, a Result and an
 * optional Bundle. Later results arrive through the IGCloudVoiceNotify methods, and PGVLoop polls
 * the engine for them. After a recording stops, the file is uploaded through NetworkPlatform on a
 * new thread. A server reply with text is reported at once; otherwise the file is renamed,
 * uploaded to the engine and tracked in voiceList, then in GUploadSuccessVoiceList, until
 * OnSpeechToText reports it. PGVInit must run first: it sets mContent and registers this object
 * for engine callbacks.
 */
package com.obvanix.pgvoice;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.tencent.gcloud.voice.IGCloudVoiceNotify;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PDVoiceHandleImpl implements IGCloudVoiceNotify {

    //超时时间（毫秒）
    private static int MAX_TIMEOUT_DEF = 5000;
    /**
     * Language argument that OnUploadFile passes to SpeechToText; PGVTranslateRecordedFile passes
     * a literal 0 instead.
     */
    private static int DEF_LANGUAGE = 0;

    /**
     * Set to the server's "fileid" each time OnPDUploadVoicefileSuccess parses an upload reply,
     * and kept until the next one. The parameter in PGVStopRecordingForUpdate and the local in
     * PGVDeleteRecordingFile hide this field inside those methods.
     */
    public static String fileID = "";

    /**
     * Created lazily by newInstance and shared by every caller afterwards.
     */
    private static PDVoiceHandleImpl _instance;
    /**
     * Fetched once when the class loads, so every instance method and callback works on the same
     * engine object.
     */
    private static GCloudVoiceEngine engine = GCloudVoiceEngine.getInstance();

    /**
     * Activity stored by PGVInit. PDVoiceFileUtils uses it to resolve the record, download and
     * upload paths, so file methods called before PGVInit pass null there.
     */
    private Activity mContent;

    /**
     * Keyed by the renamed upload path. Each value is the url/fileId/filepath/filelength map built
     * in OnPDTranslateServerFile, and it waits here until OnUploadFile reports code 11 for that
     * path.
     */
    private Map<String, Object> voiceList = new HashMap<String, Object>();
    /**
     * Keyed by the engine file id from a successful OnUploadFile. It holds the same map until
     * OnSpeechToText removes it, either to report text or to report a failure.
     */
    private Map<String, Object> GUploadSuccessVoiceList = new HashMap<String, Object>();
    /**
     * Engine file id from the last successful OnDownloadFile, which PGVTranslateRecordedFile
     * converts to text.
     */
    private static String _tempFileID;

    /**
     * 单例模式
     */
    public static synchronized PDVoiceHandleImpl newInstance() {
        // The method is already synchronized on the class, so the inner lock only nests the same
        // monitor. Every call after the first returns the same object.
        if (_instance == null) {
            synchronized (PDVoiceHandleImpl.class) {
                if (_instance == null) {
                    _instance = new PDVoiceHandleImpl();
                }
            }
        }
        return _instance;
    }

    /**
     * 暂停语音后台引擎
     */
    public void PGVPause() {
        engine.Pause();
    }

    /**
     * 恢复语音后台引擎
     */
    public void PGVResume() {
        engine.Resume();
    }

    /**
     * 驱动语音引擎处理回调
     */
    public void PGVLoop() {
        // Called repeatedly by the game loop, so the engine can deliver pending results to the On*
        // callbacks on this thread.
        engine.Poll();
    }

    /**
     * 初始化
     */
    public void PGVInit(Activity activity, String sdkAppId, String APPID, String AppKEY) {
        // Stored before any engine step, so path helpers have an activity even when a later step
        // fails.
        mContent = activity;
        // Each engine step returns 0 on success. The first non-zero code is logged and ends init,
        // the remaining steps are skipped, and no game callback is sent.
        int nRet = engine.init(activity.getApplicationContext(), activity);
        if (nRet != 0) {
            PlatformLog.e("GVoice Return", "init Ret code " + nRet);
            return;
        }

        //设置游戏id，密钥
        nRet = engine.SetAppInfo(APPID, sdkAppId, AppKEY);
        if (nRet != 0) {
            PlatformLog.e("GVoice Return", "SetAppInfo Ret code " + nRet);
            return;
        }
        nRet = engine.Init();
        if (nRet != 0) {
            PlatformLog.e("GVoice Return", "Init Ret code " + nRet);
            return;
        }
        // Registers this object, so the engine's join, quit, upload, download, play, key and
        // speech-to-text results reach the On* methods below.
        nRet = engine.SetNotify(this);
        if (nRet != 0) {
            PlatformLog.e("GVoice Return", "SetNotify Ret code " + nRet);
            return;
        }
        // Asks for the message key with the 5000 ms timeout; the result arrives later in
        // OnApplyMessageKey.
        nRet = engine.ApplyMessageKey(MAX_TIMEOUT_DEF);
        if (nRet != 0) {
            PlatformLog.e("GVoice Return", "ApplyMessageKey Ret code " + nRet);
            return;
        }
        // Game mode 1 becomes engine mode 2, and the result also fires callback code 1 during
        // init.
        PGVSetMode(1);
        //设置消息最大长度
        engine.SetMaxMessageLength(15000);

        // Hands the voice directory from PDVoiceFileUtils.getVoiceDir to deleteFile on every
        // successful init.
        PDVoiceFileUtils.deleteFile(PDVoiceFileUtils.getVoiceDir(mContent));

    }

    /**
     * 设置游戏场景模式
     *
     * @param iMode
     */
    public void PGVSetMode(int iMode) {
        // 1000 is the value for unknown modes: for iMode 2, neither branch runs and "code1000" is
        // reported as failure without any engine call. Mode 0 maps to engine mode 0 and mode 1
        // maps to engine mode 2.
        int nRet = 1000;
        if (iMode == 0) {
            nRet = engine.SetMode(0);
        }
        if (iMode == 1) {
            nRet = engine.SetMode(2);
        }
        if (nRet != 0) {
            PlatformLog.e("GVoice Return", "PGVSetMode Ret code " + nRet);
            PlatformCallbackHandle.callbackPDVoice(1, "设置场景模式失败了:code" + nRet, Result.FAILED, null);
        } else {
            PlatformCallbackHandle.callbackPDVoice(1, "设置场景模式" + iMode + "成功", Result.SUCCESS, null);
        }
    }

    /**
     * 加入房间
     *
     * @param roomName
     */
    public void PGVJoinTeamRoom(String roomName) {
        // Only a synchronous failure is reported here. Success comes later from OnJoinRoom under
        // the same code 2.
        int nRet = engine.JoinTeamRoom(roomName, MAX_TIMEOUT_DEF);
        if (nRet != 0) {
            PlatformLog.e("GVoice Return", "JoinTeamRoom Ret code " + nRet);
            PlatformCallbackHandle.callbackPDVoice(2, "加入房间失败：code" + nRet, Result.FAILED, null);
        }
    }

    /**
     * 加入跨国房间
     *
     * @param roomName
     * @param nationalLevel
     */
    public void PGVJoinNationalRoom(String roomName, int nationalLevel) {
        // nationalLevel is passed through unchanged; results share code 2 with team rooms, and
        // OnJoinRoom reports success.
        int nRet = engine.JoinNationalRoom(roomName, nationalLevel, MAX_TIMEOUT_DEF);
        if (nRet != 0) {
            PlatformLog.e("GVoice Return", "JoinNationalRoom Ret code " + nRet);
            PlatformCallbackHandle.callbackPDVoice(2, "加入房间失败：code" + nRet, Result.FAILED, null);
        }
    }


    /**
     * 离开房间
     *
     * @param roomName
     */
    public void PGVQuitRoom(String roomName) {
        // A non-zero return reports code 3 at once; success is reported by OnQuitRoom.
        int nRet = engine.QuitRoom(roomName, MAX_TIMEOUT_DEF);

        if (nRet != 0) {
            PlatformLog.e("GVoice Return", "QuitRoom Ret code " + nRet);
            PlatformCallbackHandle.callbackPDVoice(3, "离开实时语音房间失败：code" + nRet, Result.FAILED, null);
        }
    }

    /**
     * 打开麦克风
     */
    public void PGVOpenMic() {

        // Reported under code 4 either way, since the engine result is known as soon as the call
        // returns.
        int nRet = engine.OpenMic();
        if (nRet != 0) {
            PlatformLog.e("GVoice Return", "OpenMic Ret code " + nRet);
            PlatformCallbackHandle.callbackPDVoice(4, "打开实时语音麦克风失败;code" + nRet, Result.FAILED, null);
        } else {
            PlatformCallbackHandle.callbackPDVoice(4, "打开实时语音麦克风成功", Result.SUCCESS, null);
        }

    }

    /**
     * 关闭麦克风
     */
    public void PGVCloseMic() {
        // Mic close results use code 5.
        int nRet = engine.CloseMic();
        if (nRet != 0) {
            PlatformLog.e("GVoice Return", "CloseMic Ret code " + nRet);
            PlatformCallbackHandle.callbackPDVoice(5, "关闭实时语音麦克风失败;code" + nRet, Result.FAILED, null);
        } else {
            PlatformCallbackHandle.callbackPDVoice(5, "关闭实时语音麦克风成功", Result.SUCCESS, null);
        }

    }

    /**
     * 打开扬声器
     */
    public void PGVOpenSpeaker() {
        // Speaker open results use code 6.
        int nRet = engine.OpenSpeaker();
        if (nRet != 0) {
            PlatformLog.e("GVoice Return", "OpenSpeaker Ret code " + nRet);
            PlatformCallbackHandle.callbackPDVoice(6, "开打实时语音扬声器失败;code" + nRet, Result.FAILED, null);
        } else {
            PlatformCallbackHandle.callbackPDVoice(6, "开打实时语音扬声器成功", Result.SUCCESS, null);
        }
    }

    /**
     * 关闭扬声器
     */
    public void PGVCloseSpeaker() {
        // Speaker close results use code 7.
        int nRet = engine.CloseSpeaker();
        if (nRet != 0) {
            PlatformLog.e("GVoice Return", "CloseSpeaker Ret code " + nRet);
            PlatformCallbackHandle.callbackPDVoice(7, "关闭实时语音扬声器失败;code" + nRet, Result.FAILED, null);
        } else {
            PlatformCallbackHandle.callbackPDVoice(7, "关闭实时语音扬声器成功", Result.SUCCESS, null);
        }
    }

    /**
     * 设置语音消息长度
     *
     * @param iMaxSize
     */
    public void PGVsetMaxMessageLength(int iMaxSize) {
        // No callback is sent and the return value is not checked; PGVInit already sets 15000 this
        // way.
        engine.SetMaxMessageLength(iMaxSize);
    }

    /**
     * 开始录制语音文件
     */
    public void PGVStartRecording() {
        // Records to getRecordPath, the same file that both upload overloads later read. Start
        // results use code 8.
        int nRet = engine.StartRecording(PDVoiceFileUtils.getRecordPath(mContent));
        if (nRet != 0) {
            PlatformLog.e("GVoice Return", "StartRecording Ret code " + nRet);
            PlatformCallbackHandle.callbackPDVoice(8, "开始录制音频文件失败;code" + nRet, Result.FAILED, null);
        } else {
            PlatformCallbackHandle.callbackPDVoice(8, "开始录制音频文件成功", Result.SUCCESS, null);
        }
    }

    /**
     * 取消录制音频
     */
    public void PGVCancelRecording() {
        // Stops the engine exactly as PGVStopRecording does, but starts no upload, so the file
        // stays at the record path until the next recording or init. Code 9 is shared with stop
        // failures.
        int nRet = engine.StopRecording();
        if (nRet != 0) {
            PlatformLog.e("GVoice Return", "StopPlayFile Ret code " + nRet);
            PlatformCallbackHandle.callbackPDVoice(9, "取消录制音频文件失败;code" + nRet, Result.FAILED, null);
        } else {
            PlatformCallbackHandle.callbackPDVoice(9, "取消录制音频文件成功", Result.SUCCESS, null);
        }
    }

    /**
     * 停止录制音频
     *
     * @param expireTime
     */
    public void PGVStopRecording(long expireTime) {
        // On success there is no code 9 callback; the outcome arrives later under code 10 from the
        // upload chain.
        int nRet = engine.StopRecording();
        if (nRet != 0) {
            PlatformLog.e("GVoice Return", "StopPlayFile Ret code " + nRet);
            PlatformCallbackHandle.callbackPDVoice(9, "停止录制音频文件失败;code" + nRet, Result.FAILED, null);
        } else {
            PGVUploadFile(expireTime);
        }
    }

    /**
     * 停止录制音频
     *
     * @param expireTime
     */
    public void PGVStopRecordingForUpdate(String fileID, long expireTime) {
        // Differs from PGVStopRecording only by passing fileID on to the two-argument upload
        // overload.
        int nRet = engine.StopRecording();
        if (nRet != 0) {
            PlatformLog.e("GVoice Return", "StopPlayFile Ret code " + nRet);
            PlatformCallbackHandle.callbackPDVoice(9, "停止录制音频文件失败;code" + nRet, Result.FAILED, null);
        } else {
            PGVUploadFile(expireTime, fileID);
        }
    }

    /**
     * 删除文件
     */
    public void PGVDeleteRecordingFile(String strFileID) {
        final Activity ac = mContent;
        final String fileID = strFileID;
        // A null or empty id returns without any callback, so the caller gets no code 19 in that
        // case.
        if (TextUtils.isEmpty(strFileID)) {
            return;
        }

        // The network call runs on a new thread, so the code 19 callbacks come from whatever
        // thread NetworkPlatform uses.
        new Thread(new Runnable() {

            @Override
            public void run() {
                NetworkPlatform.getInstance().deleteVoiceFile(ac, null, fileID, new OnNetworkCallBack() {

                    @Override
                    public void onHandlerResult(Object[] arrayOfObject, HandleStatus handleStatus, Object data) {
                        PlatformLog.d("OnPDUploadVoicefileSuccess", "delete======= " + data);
                        // The reply text is parsed as JSON there; only retcode 0 with errormsg
                        // "OK" counts as a successful delete.
                        OnPDDeleteVoicefileSuccess(data.toString());
                    }

                    @Override
                    public void onHandlerFinish(Object[] arrayOfObject, HandleStatus handleStatus) {

                    }

                    @Override
                    public void onHandlerError(Object[] arrayOfObject, HandleStatus handleStatus, Object data,
                                               HandleError handleError) {
                        PlatformLog.d("OnPDUploadVoicefileSuccess", "delete==== " + handleError);
                        // Any network error reports code 19 failure; the error is only logged.
                        OnPDDeleteVoicefileFail();

                    }
                });
            }
        }).start();
    }


    /**
     * 上传录制语音文件到服务端
     *
     * @param expireTime
     */
    public void PGVUploadFile(final long expireTime) {
        // The Runnable captures the activity here, but it resolves the record path from mContent
        // when it runs.
        final Activity ac = mContent;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // One entry, keyed by the file's name, pointing at the current recording.
                Map map = new HashMap<String, File>();
                File file = new File(PDVoiceFileUtils.getRecordPath(mContent));
                map.put(file.getName(), file);
                // expireTime goes to the upload unchanged. The reply string feeds
                // OnPDUploadVoicefileSuccess, and errors report code 10 and delete the recording.
                NetworkPlatform.getInstance().uploadfile(ac, map, null, expireTime, new OnNetworkCallBack() {

                    @Override
                    public void onHandlerResult(Object[] arrayOfObject, HandleStatus handleStatus, Object data) {
                        OnPDUploadVoicefileSuccess(data.toString());
                    }

                    @Override
                    public void onHandlerFinish(Object[] arrayOfObject, HandleStatus handleStatus) {

                    }

                    @Override
                    public void onHandlerError(Object[] arrayOfObject, HandleStatus handleStatus, Object data,
                                               HandleError handleError) {
                        OnPDUpladVoicefileFail();

                    }
                });
            }
        }).start();


    }


    /**
     * 停止录制语音文件上传到服务端
     *
     * @param expireTime
     */
    public void PGVUploadFile(final long expireTime, final String FileID) {
        // Same flow as the one-argument overload, except FileID is also handed to uploadfile.
        final Activity ac = mContent;
        new Thread(new Runnable() {
            @Override
            public void run() {

                Map map = new HashMap<String, File>();
                File file = new File(PDVoiceFileUtils.getRecordPath(mContent));
                map.put(file.getName(), file);
                // The reply goes through the same handlers as the one-argument overload, so
                // success and failure are still code 10.
                NetworkPlatform.getInstance().uploadfile(ac, map, null, expireTime, FileID, new OnNetworkCallBack() {

                    @Override
                    public void onHandlerResult(Object[] arrayOfObject, HandleStatus handleStatus, Object data) {
                        OnPDUploadVoicefileSuccess(data.toString());
                    }

                    @Override
                    public void onHandlerFinish(Object[] arrayOfObject, HandleStatus handleStatus) {

                    }

                    @Override
                    public void onHandlerError(Object[] arrayOfObject, HandleStatus handleStatus, Object data,
                                               HandleError handleError) {

                        OnPDUpladVoicefileFail();
                    }
                });
            }
        }).start();

    }


    /**
     * 下载录制语音文件
     *
     * @param url
     * @param strFileID
     */
    public void PGVDownRecordedFile(final String url, final String strFileID) {
        // Both arguments must be non-null and non-empty. For example, an empty strFileID skips the
        // download and reports code 11 failure at once.
        if (url != null && url.length() > 0 && strFileID != null && strFileID.length() > 0) {
            final Activity ac = mContent;

            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Saves to getDownFilePath(ac, strFileID), which is the path
                    // PGVPlayLocalRecordedFile later builds from the same id.
                    NetworkPlatform.getInstance().downfile(ac, url,
                            PDVoiceFileUtils.getDownFilePath(ac, strFileID), null, new OnNetworkCallBack() {

                                @Override
                                public void onHandlerResult(Object[] arrayOfObject, HandleStatus handleStatus, Object data) {
                                    // Success reports code 11 with only the fileID in the bundle.
                                    OnPDDownRecordFileSuccess(strFileID);
                                }

                                @Override
                                public void onHandlerFinish(Object[] arrayOfObject, HandleStatus handleStatus) {
                                    Log.e("22", "22");

                                }

                                @Override
                                public void onHandlerError(Object[] arrayOfObject, HandleStatus handleStatus, Object data,
                                                           HandleError handleError) {
                                    // Download errors share code 11 with the parameter failure;
                                    // only the message text differs.
                                    PlatformCallbackHandle.callbackPDVoice(11, "下载语音文件失败了。", Result.FAILED, null);
                                }
                            });

                }
            }).start();


        } else {
            PlatformLog.e("GVoice Error", "DownloadRecordedFile fail,params is error ");
            PlatformCallbackHandle.callbackPDVoice(11, "下载语音文件失败,请检查相关的参数的正确性", Result.FAILED, null);
        }
    }

    /**
     * 播放本地语音文件
     *
     * @param strFileID
     */
    public void PGVPlayLocalRecordedFile(String strFileID) {
        int nRet = -1;
        // The file is found by id alone, so it must have been saved earlier through
        // getDownFilePath with the same id.
        String FilePath = PDVoiceFileUtils.getDownFilePath(mContent, strFileID);
        File mfile = new File(FilePath);
        // The engine is called only when the file exists. All three outcomes use code 18, and
        // playback completion arrives later in OnPlayRecordedFile under code 16.
        if (mfile.exists()) {

            nRet = engine.PlayRecordedFile(FilePath);
            if (nRet == 0) {
                PlatformCallbackHandle.callbackPDVoice(18, "开始播放", Result.SUCCESS, null);
            } else {

                PlatformCallbackHandle.callbackPDVoice(18, "开始播放:code" + nRet, Result.FAILED, null);

            }

        } else {
            PlatformCallbackHandle.callbackPDVoice(18, "开始播放:文件不存在", Result.FAILED, null);

        }
    }

    /**
     * 播放远程语音文件
     *
     * @param url
     * @param strFileID
     */
    public void PGVPlayServerRecordedFile(final String url, final String strFileID) {
        // Invalid arguments are reported under code 11, like download failures, not under playback
        // code 18.
        if (url != null && url.length() > 0 && strFileID != null && strFileID.length() > 0) {
            // Hands the download path to deleteFile before each fetch, before the new file is
            // written.
            PDVoiceFileUtils.deleteFile(PDVoiceFileUtils.getDownLoadPath(mContent));
            final Activity ac = mContent;

            new Thread(new Runnable() {

                @Override
                public void run() {
                    NetworkPlatform.getInstance().downfile(ac, url,
                            PDVoiceFileUtils.getDownFilePath(ac, strFileID), null, new OnNetworkCallBack() {

                                @Override
                                public void onHandlerResult(Object[] arrayOfObject, HandleStatus handleStatus, Object data) {
                                    // Playback starts from the network callback, so any code 18
                                    // result here comes from that thread, not the caller's.
                                    PGVPlayLocalRecordedFile(strFileID);
                                }

                                @Override
                                public void onHandlerFinish(Object[] arrayOfObject, HandleStatus handleStatus) {
                                    Log.e("22", "22");

                                }

                                @Override
                                public void onHandlerError(Object[] arrayOfObject, HandleStatus handleStatus, Object data,
                                                           HandleError handleError) {
                                    PlatformCallbackHandle.callbackPDVoice(11, "下载语音文件失败了。", Result.FAILED, null);
                                }
                            });

                }
            }).start();


        } else {
            PlatformLog.e("GVoice Error", "DownloadRecordedFile fail,params is error ");
            PlatformCallbackHandle.callbackPDVoice(11, "播放远程语音文件失败,请检查相关的参数的正确性", Result.FAILED, null);
        }

    }

    /**
     * 停止播放本地语音文件
     */
    public void PGVStopPlayRecordedFile() {
        // Stop results use code 14 for both outcomes.
        int nRet = engine.StopPlayFile();
        if (nRet != 0) {
            PlatformLog.e("GVoice Return", "StopPlayFile Ret code " + nRet);
            PlatformCallbackHandle.callbackPDVoice(14, "停止播放本地文件失败了：code" + nRet, Result.FAILED, null);
        } else {
            PlatformCallbackHandle.callbackPDVoice(14, "停止播放本地文件成功", Result.SUCCESS, null);
        }
    }


    /**
     * 把最近下载的语音文件翻译成文字
     */
    public void PGVTranslateRecordedFile(String filePath, int lang) {

        // Converts the id saved by the last successful OnDownloadFile, with language 0. The text
        // arrives in OnSpeechToText, and only a synchronous failure is reported here under code
        // 15.
        int nRet = engine.SpeechToText(_tempFileID, MAX_TIMEOUT_DEF, 0);

        if (nRet != 0) {
            PlatformLog.e("GVoice Return", "SpeechToText Ret code " + nRet);
            PlatformCallbackHandle.callbackPDVoice(15, "翻译文件失败：code" + nRet, Result.FAILED, null);
        }


    }

    /**
     * 实时语音回调操作，根据code做出不同的反应
     */
    @Override
    public void OnJoinRoom(int code, String roomName, int memberId) {
        // Code 1 is the only success. The bundle carries roomName, memberID and the code, and both
        // outcomes use callback code 2.
        if (code == 1) {
            Bundle data = new Bundle();
            data.putString("roomName", roomName);
            data.putInt("memberID", memberId);
            data.putInt("code", code);
            PlatformCallbackHandle.callbackPDVoice(2, "加入房间成功", Result.SUCCESS, data);
        } else {
            PlatformLog.e("GVoice Return", "OnJoinRoom Ret code " + code);
            PlatformCallbackHandle.callbackPDVoice(2, "加入房间失败:code" + code, Result.FAILED, null);
        }
    }

    @Override
    public void OnStatusUpdate(int i, String s, int i1) {
        Log.e("devuser", "OnStatusUpdate CallBack code=" + i + " roomname:" + s + " memberID:" + i1);
    }

    /**
     * 退出房间
     */
    @Override
    public void OnQuitRoom(int code, String roomName) {
        // Code 6 is treated as success; any other code reports failure, both under callback code
        // 3.
        if (code == 6) {
            Bundle data = new Bundle();
            data.putString("roomName", roomName);
            data.putInt("code", code);
            PlatformCallbackHandle.callbackPDVoice(3, "离开实时语音房间成功", Result.SUCCESS, data);
        } else {
            PlatformLog.e("GVoice Return", "OnQuitRoom Ret code " + code);
            PlatformCallbackHandle.callbackPDVoice(3, "离开实时语音房间失败:code" + code, Result.FAILED, null);
        }
    }

    /**
     * 上传本地音频
     */
    @Override
    public void OnUploadFile(int code, String s, String s1) {
        // s is the local path and s1 is the engine file id. On code 11, only uploads tracked in
        // voiceList move to GUploadSuccessVoiceList and trigger SpeechToText; other paths are
        // ignored.
        if (code == 11) {
            Object purl = voiceList.get(s);
            if (purl != null) {
                voiceList.remove(s);
                GUploadSuccessVoiceList.put(s1, purl);
                engine.SpeechToText(s1, MAX_TIMEOUT_DEF, DEF_LANGUAGE);
            }
        } else {
            // A failed upload reports code 10 and deletes the upload file built from s1.
            PlatformLog.e("GVoice Return", "OnUploadFile Ret code " + code);
            PlatformCallbackHandle.callbackPDVoice(10, "上传翻译文件失败:code" + code, Result.FAILED, null);
            PDVoiceFileUtils.deleteFile(PDVoiceFileUtils.getUploadFilepath(mContent, s1));
        }
    }

    /**
     * 下载云端文件
     */
    @Override
    public void OnDownloadFile(int code, String filePath, String fileID) {
        // Code 13 stores the id for PGVTranslateRecordedFile, then reports code 11 with filePath
        // and fileID.
        if (code == 13) {

            _tempFileID = fileID;
            Bundle data = new Bundle();
            data.putString("filePath", filePath);
            data.putString("fileID", fileID);
            data.putInt("code", code);
            PlatformCallbackHandle.callbackPDVoice(11, "下载gvoice 文件成功", Result.SUCCESS, data);
        } else {
            PlatformLog.e("GVoice Return", "OnDownloadFile Ret code " + code);
            PlatformCallbackHandle.callbackPDVoice(11, "下载gvoice 文件失败", Result.FAILED, null);
        }

    }

    /**
     * 播放本地音频
     */
    @Override
    public void OnPlayRecordedFile(int code, String filePath) {
        // Code 21 means playback finished. It reports code 16 and then deletes the upload file
        // built from filePath.
        if (code == 21) {
            Bundle data = new Bundle();
            data.putString("filePath", filePath);
            data.putInt("code", code);
            PlatformCallbackHandle.callbackPDVoice(16, "播放本地语音完成", Result.SUCCESS, data);
            PDVoiceFileUtils.deleteFile(PDVoiceFileUtils.getUploadFilepath(mContent, filePath));
        } else {
            PlatformLog.e("GVoice Return", "OnPlayRecordedFile Ret code " + code);
            PlatformCallbackHandle.callbackPDVoice(16, "播放语音文件失败", Result.FAILED, null);
        }
    }

    /**
     * 申请与权限相关的秘钥
     */
    @Override
    public void OnApplyMessageKey(int code) {
        // Code 7 is accepted silently, and any other code is only logged; the game gets no
        // callback either way.
        if (code != 7) {
            PlatformLog.e("GVoice Return", "OnPlayRecordedFile Ret code " + code);
        }
    }

    /**
     * 语音转换文字
     */
    @Override
    public void OnSpeechToText(int code, String fileID, String text) {
        // Code 15 finishes the engine path: the map stored by OnUploadFile supplies url, fileId
        // and filelength, the text is reported under code 10, and then the renamed upload file is
        // deleted. Untracked ids are ignored.
        if (code == 15) {
            Map<String, Object> purl = (Map<String, Object>) GUploadSuccessVoiceList.get(fileID);
            if (purl != null) {
                GUploadSuccessVoiceList.remove(fileID);
                OnPDRecordFileSuccess(purl.get("url").toString(), purl.get("fileId").toString(),
                        purl.get("filelength").toString(), text);
                PDVoiceFileUtils.deleteFile(PDVoiceFileUtils.getUploadFilepath(mContent, purl.get("fileId").toString()));
            }
        } else {
            PlatformLog.e("GVoice Return", "OnSpeechToText Ret code " + code);
            // Failure is reported only for ids this object tracked, and removing the id keeps a
            // later callback for it from reporting again.
            if (GUploadSuccessVoiceList.remove(fileID) != null) {
                PlatformCallbackHandle.callbackPDVoice(10, "语音转换文字失败:code" + code, Result.FAILED, null);
            }
        }
    }

    /**
     * 测试协议
     */
    @Override
    public void OnRecording(char[] nDataLength, int nDataSize) {
        // Forwards the engine's recording data under code 8, the same code as start recording
        // results.
        Bundle data = new Bundle();
        data.putInt("nDataLength", nDataSize);
        data.putCharArray("nDataLength", nDataLength);
        PlatformCallbackHandle.callbackPDVoice(8, "测试协议", Result.SUCCESS, data);
    }


    public void OnStreamSpeechToText(int i, int i1, String s) {
        Log.i("other", "OnStreamSpeechToText CallBack  result:" + s);
    }

    @Override
    public void OnMemberVoice(int[] ints, int i) {
    }

    /**
     * 仅打印日志
     *
     * @param i
     * @param s
     * @param i1
     * @param i2
     */
    @Override
    public void OnRoleChanged(int i, String s, int i1, int i2) {
        Log.e("Warnning", "OnRoleChanged i == " + i + "  s ==" + s + "  i1 == " + i1 + "  i2 == " + i2);
    }

    /**
     * Code 11 is shared with OnDownloadFile and the download failures; Result and the message tell
     * them apart.
     */
    public void OnPDDownRecordFileSuccess(String fileID) {
        int iPDDownSuccesss = 11;
        String msg = "下载文件成功";
        Result result = Result.SUCCESS;
        Bundle bundle = new Bundle();
        bundle.putString("fileID", fileID);
        PlatformCallbackHandle.callbackPDVoice(iPDDownSuccesss, msg, result, bundle);

    }

    /**
     * Both upload paths end here with code 10: a reply that already has text, and engine
     * speech-to-text. The bundle carries url, fileID, fileLength and fileText.
     */
    public void OnPDRecordFileSuccess(String url, String fileID, String fileLength, String fileText) {
        int iPDUploadSuccess = 10;
        String msg = "停止播放语音文件成功";
        Result result = Result.SUCCESS;
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("fileID", fileID);
        bundle.putString("fileLength", fileLength);
        bundle.putString("fileText", fileText);
        PlatformCallbackHandle.callbackPDVoice(iPDUploadSuccess, msg, result, bundle);
    }

    private void OnPDDeleteVoicefileFail() {
        PlatformCallbackHandle.callbackPDVoice(19, "删除语音文件失败", Result.FAILED, null);
    }

    private void OnPDDeleteVoicefileSuccess(String response) {
        // A null reply returns without any callback.
        if (response == null) {
            return;
        }
        // Example: {"retcode":0,"errormsg":"OK"} reports success; retcode 0 with any other
        // message, or a non-zero retcode, reports failure. Malformed JSON or a missing key only
        // prints a stack trace and sends no callback.
        try {
            JSONObject obj = new JSONObject(response);
            String err = obj.getString("errormsg");
            int retcode = obj.getInt("retcode");
            if (retcode == 0) {
                if (err.equals("OK")) {
                    PlatformCallbackHandle.callbackPDVoice(19, "删除语音文件成功", Result.SUCCESS, null);
                } else {
                    PlatformCallbackHandle.callbackPDVoice(19, "删除语音文件失败", Result.FAILED, null);
                }
            } else {
                PlatformCallbackHandle.callbackPDVoice(19, "删除语音文件失败", Result.FAILED, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes the recording, so a failed upload leaves no file at the record path for a later
     * upload to pick up.
     */
    public void OnPDUpladVoicefileFail() {
        PlatformCallbackHandle.callbackPDVoice(10, "停止播放语音文件失败，上传文件失败了", Result.FAILED, null);
        PDVoiceFileUtils.deleteFile(PDVoiceFileUtils.getRecordPath(mContent));
    }

    private void OnPDUploadVoicefileSuccess(String response) {
        // A null reply returns silently; every other failure below falls through to the code 10
        // callback.
        if (response == null) {
            return;
        }
        // String.valueOf(time) is what both branches report as the file length after the
        // GetFileParam call with index 12.
        Float time = 0.1f;
        try {
            Integer paramIndex = 12;
            engine.GetFileParam(PDVoiceFileUtils.getRecordPath(mContent), paramIndex, time);
            // url, fileid, text, tStatus and retcode are all required. A missing key throws
            // JSONException, and the empty catch then sends it to the failure callback.
            JSONObject obj = new JSONObject(response);
            String url = obj.getString("url");
            String fileID = obj.getString("fileid");
            PDVoiceHandleImpl.fileID = fileID;
            String text = obj.getString("text");
            int tStatus = obj.getInt("tStatus");
            int retcode = obj.getInt("retcode");
            // With retcode 0, tStatus 1 means the reply already has text, which is reported
            // directly and the recording is deleted. Any other tStatus takes the engine
            // speech-to-text path.
            if (retcode == 0) {
                if (tStatus == 1) {
                    OnPDRecordFileSuccess(url, fileID, String.valueOf(time), text);
                    PDVoiceFileUtils.deleteFile(PDVoiceFileUtils.getRecordPath(mContent));
                } else {
                    OnPDTranslateServerFile(url, fileID, String.valueOf(time));
                }

                // Skips the failure callback below. A non-zero retcode does not return and ends as
                // failure.
                return;
            }
        } catch (Exception e) {

        }
        PlatformCallbackHandle.callbackPDVoice(10, "停止播放语音文件失败，上传文件失败了", Result.FAILED, null);
    }


    public void OnPDTranslateServerFile(String url, String fileID, String fileLength) {
        // The recording is renamed after fileID first. If the rename fails, nothing is tracked or
        // uploaded and no callback is sent.
        if (PDVoiceFileUtils.changeFileName(PDVoiceFileUtils.getRecordPath(mContent), fileID)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("url", url);
            map.put("fileId", fileID);
            String upFilePath = PDVoiceFileUtils.getChangeFilePath(PDVoiceFileUtils.getRecordPath(mContent), fileID);
            map.put("filepath", upFilePath);
            map.put("filelength", fileLength);
            // The key must match the path the engine later passes to OnUploadFile as s, or the
            // entry is never picked up.
            voiceList.put(upFilePath, map);
            // The engine upload result arrives in OnUploadFile, and code 11 there moves this map
            // on to speech-to-text.
            if (fileID != null) {
                engine.UploadRecordedFile(upFilePath, MAX_TIMEOUT_DEF);
            }
        }
    }
}
