/*
 * Stand-in for Tencent GCloud Voice's notify interface (com.tencent.gcloud.voice.IGCloudVoiceNotify): the
 * results of GCloudVoiceEngine's asynchronous calls, handed over in GCloudVoiceEngine.Poll().
 */
package com.tencent.gcloud.voice;

public interface IGCloudVoiceNotify {
    void OnJoinRoom(int code, String roomName, int memberID);

    void OnStatusUpdate(int status, String roomName, int memberID);

    void OnQuitRoom(int code, String roomName);

    void OnUploadFile(int code, String filePath, String fileID);

    void OnDownloadFile(int code, String filePath, String fileID);

    void OnPlayRecordedFile(int code, String filePath);

    void OnApplyMessageKey(int code);

    void OnSpeechToText(int code, String fileID, String result);

    void OnRecording(char[] data, int dataLength);

    void OnMemberVoice(int[] members, int count);

    void OnRoleChanged(int code, String roomName, int memberID, int role);
}
