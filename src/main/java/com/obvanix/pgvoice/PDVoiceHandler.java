/*
 * Static facade for the voice features: each method forwards its arguments unchanged to the object
 * returned by PDVoiceHandleImpl.newInstance() and returns nothing, keeping no state and doing no
 * checks of its own. Any order of calls the features need, and any validation, lives behind that
 * call.
 */
package com.obvanix.pgvoice;

import android.app.Activity;

public class PDVoiceHandler {
    public static void PGVLoop(){
        PDVoiceHandleImpl.newInstance().PGVLoop();
    }

    /**
     * The activity, key, open id and user name reach the implementation unchanged.
     */
    public static void PGVInit(Activity activity, String apiKey, String openId, String userName){
        PDVoiceHandleImpl.newInstance().PGVInit(activity,apiKey,openId,userName);
    }

    public static void PGVSetMode(int iMode){
        PDVoiceHandleImpl.newInstance().PGVSetMode(iMode);
    }

    static public void PGVJoinTeamRoom(String teamId){
        PDVoiceHandleImpl.newInstance().PGVJoinTeamRoom(teamId);
    }

    static public void PGVJoinNationalRoom(String country,int level){
        PDVoiceHandleImpl.newInstance().PGVJoinNationalRoom(country,level);
    }

    static public void PGVQuitRoom(String roomId){
        PDVoiceHandleImpl.newInstance().PGVQuitRoom(roomId);
    }

    static public void PGVOpenMic(){
        PDVoiceHandleImpl.newInstance().PGVOpenMic();
    }

    static public void PGVCloseMic(){
        PDVoiceHandleImpl.newInstance().PGVCloseMic();
    }

    static public void PGVOpenSpeaker(){
        PDVoiceHandleImpl.newInstance().PGVOpenSpeaker();
    }

    static public void PGVCloseSpeaker(){
        PDVoiceHandleImpl.newInstance().PGVCloseSpeaker();
    }


    static public void PGVSetMaxMessageLength(int iLength){
        // Forwards to the implementation's method spelled with a lowercase s after PGV.
        PDVoiceHandleImpl.newInstance().PGVsetMaxMessageLength(iLength);
    }

    static public void PGVStartRecording(){
        PDVoiceHandleImpl.newInstance().PGVStartRecording();
    }

    static public void PGVCancelRecording(){
        PDVoiceHandleImpl.newInstance().PGVCancelRecording();
    }

    static public void PGVStopRecording(){
        // Has no parameter of its own and always passes 0 to the implementation's one-argument
        // stop, so this route cannot pass any other value.
        PDVoiceHandleImpl.newInstance().PGVStopRecording(0);
    }

    /**
     * The file id and callback string pass through untouched; this method neither validates nor
     * stores them.
     */
    static public void PGVDownRecordedFile(String strFileId,String strCallBackJS){
        PDVoiceHandleImpl.newInstance().PGVDownRecordedFile(strFileId,strCallBackJS);
    }

    static public void  PGVPlayLocalRecordedFile(String strFilePath){
        PDVoiceHandleImpl.newInstance().PGVPlayLocalRecordedFile(strFilePath);
    }

    /**
     * Unlike PGVStopRecording, this route lets the caller supply the user id and a length.
     */
    static public void PGVStopRecordingForUpdate(String userId, long length){
        PDVoiceHandleImpl.newInstance().PGVStopRecordingForUpdate(userId,length);
    }

    static public void PGVDeleteRecordingFile(String strFileId){
        PDVoiceHandleImpl.newInstance().PGVDeleteRecordingFile(strFileId);
    }

    static public void PGVPlayServerRecordedFile(String strFileId,String strCallbackJs){
        PDVoiceHandleImpl.newInstance().PGVPlayServerRecordedFile(strFileId,strCallbackJs);
    }
    static public void PGVStopPlayRecordedFile(){
        PDVoiceHandleImpl.newInstance().PGVStopPlayRecordedFile();
    }

    static public void PGVTranslateRecordedFile(String getVoiceText, int iTranslateMode) {
        PDVoiceHandleImpl.newInstance().PGVTranslateRecordedFile(getVoiceText,iTranslateMode);
    }
    //应用进入后台的回调通知
    static public void PGVPause(){
        PDVoiceHandleImpl.newInstance().PGVPause();
    }
    //应用从后台切回前台的回调通知
    static public void PGVResume(){
        PDVoiceHandleImpl.newInstance().PGVResume();
    }

}
