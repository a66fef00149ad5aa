/*
 * Stand-in for Tencent GCloud Voice's engine (com.tencent.gcloud.voice.GCloudVoiceEngine), a voice service
 * with native libraries that cannot be had here, and for the device it drives. It keeps in memory the
 * rooms joined, the microphone and speaker states, and a "cloud" of uploaded files. The microphone hears
 * what a test puts in `microphone`: StopRecording writes it to the file StartRecording was given; playing
 * a file puts what it holds on `speaker`; speech-to-text of an uploaded file reads it back. Calls answer
 * 0 when done; the results of asynchronous calls wait until Poll() hands them to the notify.
 */
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GCloudVoiceEngine {
    public static final int SUCC = 0, NEED_INIT = 1, BAD_PARAM = 2, BAD_STATE = 3, NO_FILE = 4;
    /** Codes of the notify callbacks. */
    static final int JOIN_SUCC = 1, QUIT_SUCC = 6, KEY_SUCC = 7, UPLOAD_SUCC = 11, STT_SUCC = 15, PLAY_DONE = 21, FAILED = -1;

    private static final GCloudVoiceEngine INSTANCE = new GCloudVoiceEngine();

    /** What the player says into the microphone. */
    public volatile String microphone = "";
    /** What the speaker played, a line each file. */
    public final List<String> speaker = Collections.synchronizedList(new ArrayList<String>());

    private final List<Runnable> pending = new ArrayList<Runnable>();
    private final Map<String, byte[]> cloud = new ConcurrentHashMap<String, byte[]>();
    private final Set<String> rooms = Collections.synchronizedSet(new HashSet<String>());
    private IGCloudVoiceNotify notify;
    private String appId;
    private boolean inited, micOpen, speakerOpen;
    private int members;
    private String recordingPath, playing;

    public static GCloudVoiceEngine getInstance() {
        return INSTANCE;
    }

    public int init(Context context, Activity activity) {
        return context == null || activity == null ? BAD_PARAM : SUCC;
    }

    public int SetAppInfo(String appID, String appKey, String openID) {
        if (empty(appID) || empty(appKey) || empty(openID)) {
            return BAD_PARAM;
        }
        appId = appID;
        return SUCC;
    }

    public int Init() {
        inited = appId != null;
        return inited ? SUCC : NEED_INIT;
    }

    public int SetNotify(IGCloudVoiceNotify notify) {
        this.notify = notify;
        return SUCC;
    }

    public int ApplyMessageKey(int msTimeout) {
        return inited ? post(new Runnable() { public void run() { notify.OnApplyMessageKey(KEY_SUCC); } }) : NEED_INIT;
    }

    public int SetMode(int mode) {
        return inited ? SUCC : NEED_INIT;
    }

    public int SetMaxMessageLength(int msTime) {
        return msTime > 0 ? SUCC : BAD_PARAM;
    }

    public int JoinTeamRoom(final String roomName, int msTimeout) {
        if (!inited || empty(roomName)) {
            return inited ? BAD_PARAM : NEED_INIT;
        }
        rooms.add(roomName);
        final int member = ++members;
        return post(new Runnable() { public void run() { notify.OnJoinRoom(JOIN_SUCC, roomName, member); } });
    }

    public int JoinNationalRoom(String roomName, int role, int msTimeout) {
        return JoinTeamRoom(roomName, msTimeout);
    }

    public int QuitRoom(final String roomName, int msTimeout) {
        if (!rooms.remove(roomName)) {
            return BAD_STATE;
        }
        if (rooms.isEmpty()) {
            micOpen = speakerOpen = false;
        }
        return post(new Runnable() { public void run() { notify.OnQuitRoom(QUIT_SUCC, roomName); } });
    }

    /** The microphone and speaker of real-time voice work in a room. */
    public int OpenMic() {
        micOpen = !rooms.isEmpty();
        return micOpen ? SUCC : BAD_STATE;
    }

    public int CloseMic() {
        micOpen = false;
        return SUCC;
    }

    public int OpenSpeaker() {
        speakerOpen = !rooms.isEmpty();
        return speakerOpen ? SUCC : BAD_STATE;
    }

    public int CloseSpeaker() {
        speakerOpen = false;
        return SUCC;
    }

    public synchronized int StartRecording(String filePath) {
        if (!inited || empty(filePath) || recordingPath != null) {
            return !inited ? NEED_INIT : empty(filePath) ? BAD_PARAM : BAD_STATE;
        }
        recordingPath = filePath;
        return SUCC;
    }

    /** Ends the recording: what the microphone heard goes to the file. */
    public synchronized int StopRecording() {
        if (recordingPath == null) {
            return BAD_STATE;
        }
        File file = new File(recordingPath);
        recordingPath = null;
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), microphone.getBytes(StandardCharsets.UTF_8));
            return SUCC;
        } catch (IOException e) {
            return NO_FILE;
        }
    }

    public int PlayRecordedFile(final String filePath) {
        final byte[] voice = read(filePath);
        if (voice == null) {
            return NO_FILE;
        }
        playing = filePath;
        return post(new Runnable() {
            public void run() {
                if (filePath.equals(playing)) {
                    playing = null;
                    speaker.add(new String(voice, StandardCharsets.UTF_8));
                    notify.OnPlayRecordedFile(PLAY_DONE, filePath);
                }
            }
        });
    }

    public int StopPlayFile() {
        if (playing == null) {
            return BAD_STATE;
        }
        playing = null;
        return SUCC;
    }

    public int UploadRecordedFile(final String filePath, int msTimeout) {
        byte[] voice = read(filePath);
        if (!inited || voice == null) {
            return inited ? NO_FILE : NEED_INIT;
        }
        final String fileID = UUID.randomUUID().toString();
        cloud.put(fileID, voice);
        return post(new Runnable() { public void run() { notify.OnUploadFile(UPLOAD_SUCC, filePath, fileID); } });
    }

    public int SpeechToText(final String fileID, int msTimeout, int language) {
        final byte[] voice = fileID == null ? null : cloud.get(fileID);
        return post(new Runnable() {
            public void run() {
                notify.OnSpeechToText(voice == null ? FAILED : STT_SUCC, fileID,
                        voice == null ? "" : new String(voice, StandardCharsets.UTF_8));
            }
        });
    }

    /** The value can't be handed back through a boxed Float: only says whether the file is there. */
    public int GetFileParam(String filePath, Integer index, Float value) {
        return read(filePath) == null ? NO_FILE : SUCC;
    }

    public int Pause() {
        return SUCC;
    }

    public int Resume() {
        return SUCC;
    }

    /** Hands the waiting results to the notify, on the caller's thread. */
    public int Poll() {
        List<Runnable> due;
        synchronized (pending) {
            due = new ArrayList<Runnable>(pending);
            pending.clear();
        }
        for (Runnable r : due) {
            if (notify != null) {
                r.run();
            }
        }
        return SUCC;
    }

    private int post(Runnable result) {
        synchronized (pending) {
            pending.add(result);
        }
        return SUCC;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static byte[] read(String filePath) {
        try {
            return filePath == null ? null : Files.readAllBytes(new File(filePath).toPath());
        } catch (IOException e) {
            return null;
        }
    }
}
