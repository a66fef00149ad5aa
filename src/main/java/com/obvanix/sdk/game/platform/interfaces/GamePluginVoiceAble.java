/*
 * Voice-chat calls for rooms, microphone, speaker and recorded messages. Every method returns
 * void, so no outcome comes back through a return value.
 */
package com.obvanix.sdk.game.platform.interfaces;

import android.app.Activity;

/**
 * 游戏语音接口，由 GameHandleImpl 实现
 */
public interface GamePluginVoiceAble {
    void PGVLoop();

    void PGVSetMode(int nMold);

    void PGVJoinTeamRoom(String roomName);

    void PGVJoinNationalRoom(final String roomName, final int nMold);

    void PGVQuitRoom(String id);

    void PGVOpenMic();

    void PGVCloseMic();

    void PGVOpenSpeaker();

    void PGVCloseSpeaker();

    void PGVSetMaxMessageLength(final int msTime);

    void PGVStartRecording();

    void PGVCancelRecording();

    void PGVStopRecording();

    void PGVDownRecordedFile(final String fileID, final String filePath);

    void PGVPlayLocalRecordedFile(final String filePath);

    void PGVPlayServerRecordedFile(final String channelParams, final String strFileID);

    void PGVStopPlayRecordedFile();

    void PGVTranslateRecordedFile(final String filePath, final int language);
}
