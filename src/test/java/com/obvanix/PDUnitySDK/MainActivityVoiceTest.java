/*
 * Before each test, setUp waits for init and calls GameStart with a role, then reads the first
 * voice result, whose func_code 1 is the message mode. The private voice helper calls PGVLoop and
 * drains the main looper in turns, as the game polls, and scans UnityPlayer.messages for the next
 * voice callback. The seen index is shared by every call in a test, so results are read one by one
 * in the order they arrive. Each test issues a PGV* call and then checks the func_code and data of
 * the next result.
 */
package com.obvanix.PDUnitySDK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Looper;

import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.VoiceServicePlugin;
import com.obvanix.stubserver.ServiceEndpoints;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Voice chat from the game: after GameStart (voice_flag 1) the PGV* calls end in onDoPDVoiceCallback*; the game polls with PGVLoop. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityVoiceTest {
    /**
     * A recorded voice message is this prefix, then Success or Failed, a space and the JSON
     * payload.
     */
    private static final String PREFIX = "UnitySendMessage PDSDKMain onDoPDVoiceCallback";
    private Game game;
    /**
     * Index of the first message in UnityPlayer.messages not yet scanned. It persists across
     * voice() calls, so a result already returned is never returned again.
     */
    private int seen;

    @Before
    public void setUp() throws Exception {
        game = Game.start();
        assertNotNull(game.waitFor("onInitSuccess"));
        game.activity.GameStart("{\"RoleId\":\"r1\",\"GameUid\":\"u1001\",\"ServerId\":\"s1\",\"RoleLevel\":\"3\"}");
        assertEquals("GameStart sets the message mode", 1, voice(true).getInt("func_code"));
    }

    @After
    public void tearDown() {
        game.stop();
    }

    /** The game's next voice result (polling the engine as the game does), checked Success or Failed. */
    private JSONObject voice(boolean success) throws Exception {
        // At most 1000 rounds with a 20 ms sleep, about twenty seconds, before the helper gives
        // up.
        for (int i = 0; i < 1000; i++) {
            game.activity.PGVLoop();
            shadowOf(Looper.getMainLooper()).idle();
            // Messages can also come from other threads, such as the download thread, so the list
            // is read under its own lock.
            synchronized (UnityPlayer.messages) {
                for (; seen < UnityPlayer.messages.size(); seen++) {
                    String m = UnityPlayer.messages.get(seen);
                    if (m.startsWith(PREFIX)) {
                        // The return skips the for loop's own increment, so seen is advanced here.
                        // Without it the next call would find the same message again.
                        seen++;
                        assertTrue(m, m.startsWith(PREFIX + (success ? "Success " : "Failed ")));
                        // The space after the prefix is searched from PREFIX.length(), so it is
                        // the one after Success or Failed. For "…CallbackSuccess {…}" the JSON
                        // starts one character after that space.
                        return new JSONObject(m.substring(m.indexOf(' ', PREFIX.length()) + 1));
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no voice result came back");
    }

    @Test
    public void roomMicSpeakerAndQuitEachSucceedWithTheirFuncCode() throws Exception {
        game.activity.PGVJoinTeamRoom("team-7");
        JSONObject joined = voice(true);
        assertEquals(2, joined.getInt("func_code"));
        assertEquals("team-7", joined.getJSONObject("data").getString("roomName"));
        game.activity.PGVOpenMic();
        assertEquals(4, voice(true).getInt("func_code"));
        game.activity.PGVOpenSpeaker();
        assertEquals(6, voice(true).getInt("func_code"));
        game.activity.PGVQuitRoom("team-7");
        assertEquals(3, voice(true).getInt("func_code"));
        game.activity.PGVQuitRoom("team-7");
        // Quitting a room a second time reports Failed and still carries func_code 3.
        assertEquals("a room left already is not quit again", 3, voice(false).getInt("func_code"));
        game.activity.PGVOpenMic();
        assertEquals("out of every room the mic does not open", 4, voice(false).getInt("func_code"));
    }

    @Test
    public void recordingIsUploadedWithItsTextThenDownloadedAndPlayed() throws Exception {
        game.activity.PGVStopRecording();
        // Without a recording in progress, the stop reports Failed with func_code 9.
        assertEquals("a stop with no recording fails", 9, voice(false).getInt("func_code"));

        // The engine stub's microphone field holds what the recording will contain. The same text
        // should come back as fileText and as the uploaded bytes.
        GCloudVoiceEngine.getInstance().microphone = "meet at the bridge";
        game.activity.PGVStartRecording();
        assertEquals(8, voice(true).getInt("func_code"));
        game.activity.PGVStopRecording();
        JSONObject uploaded = voice(true);
        assertEquals(10, uploaded.getInt("func_code"));
        JSONObject data = uploaded.getJSONObject("data");
        assertEquals("meet at the bridge", data.getString("fileText"));
        ServiceEndpoints files = (ServiceEndpoints) game.server.store.get("services");
        // The stub server keeps uploaded voice files as bytes keyed by the fileID in the result,
        // so the upload is checked on the server side too.
        assertEquals("meet at the bridge", new String(files.voiceFiles.get(data.getString("fileID")), "UTF-8"));

        game.activity.PGVPlayServerRecordedFile(data.getString("url"), data.getString("fileID"));
        // playback starts on the downloaded file (18, from the download thread) and ends (16, from the poll), in either order
        assertEquals(18 * 16, voice(true).getInt("func_code") * voice(true).getInt("func_code"));
        // The last entry the speaker stub received is the played file, which must be the recorded
        // text.
        assertEquals("meet at the bridge", GCloudVoiceEngine.getInstance().speaker.get(GCloudVoiceEngine.getInstance().speaker.size() - 1));
    }

    @Test
    public void voiceFlagZeroTurnsVoiceOff() throws Exception {
        // With the shipped assets, voice_flag is 1 and the check reports voice on.
        assertTrue(VoiceServicePlugin.bCheckVoiceState(game.activity));
        // the shipped configuration with voice_flag=0, as the assets of a game that does not use voice
        String config = new String(Files.readAllBytes(Paths.get("src/main/assets/common.properties")), "UTF-8");
        // The temporary apk holds only assets/common.properties, with voice_flag=1 replaced by
        // voice_flag=0. The replace changes nothing unless the file has exactly that text.
        File apk = File.createTempFile("voice-off", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/common.properties"));
            zip.write(config.replace("voice_flag=1", "voice_flag=0").getBytes("UTF-8"));
        }
        // AssetManager's no-arg constructor and addAssetPath are reached by reflection. The
        // anonymous Activity returns these assets, so bCheckVoiceState reads the altered
        // configuration.
        final AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        Activity voiceOff = new Activity() {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        assertFalse(VoiceServicePlugin.bCheckVoiceState(voiceOff));
    }
}
