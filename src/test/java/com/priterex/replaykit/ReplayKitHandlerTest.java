/*
 * Robolectric tests that drive ReplayKitHandler's singleton from a Unity player activity, reading
 * its replies from UnityPlayer.messages as lines that begin with TO_GAME. Each test resets the
 * singleton, calls handler methods in the order the game would, and answers the dialogs the
 * plug-in opens by delivering results through the activity's shadow. waitFor idles the main looper
 * and polls the list, so replies that finish on other threads are still seen. A content provider
 * and a projection proxy record what the plug-in writes and calls.
 */
package com.priterex.replaykit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.priterex.replaykit.internal.ScreenRecordingService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The game's C# drives ReplayKitHandler; the results come back as UnitySendMessage("ReplayKitInternal", ...). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReplayKitHandlerTest {

    /**
     * waitFor appends a method name and a space to this prefix; the rest of a matching line is
     * that message's data.
     */
    private static final String TO_GAME = "UnitySendMessage ReplayKitInternal ";

    private ActivityController<UnityPlayerActivity> controller;
    private Activity activity;
    /**
     * A synchronized list, so the proxy can add names on whatever thread invokes it while the test
     * calls contains.
     */
    private final List<String> projectionCalls = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        // The message list is static and would otherwise carry over from the previous test.
        UnityPlayer.messages.clear();
        // a new game process: the plug-in's singleton is made again for this game's activity
        Field instance = ReplayKitHandler.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void recordsTheScreenAndSavesTheRecordingToTheGallery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registering under MediaStore.AUTHORITY routes the plug-in's media store inserts, updates
        // and file opens here, and the assertions below read the provider's maps.
        MediaStoreStandIn mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Android hosts the declared service that the plug-in binds
        ScreenRecordingService service = Robolectric.buildService(ScreenRecordingService.class).create().get();
        // With this mapping, binding that component returns the binder from onBind(null), so the
        // handler talks to this service object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenRecordingService.class), service.onBind(null));

        ReplayKitHandler handler = ReplayKitHandler.getInstance();
        handler.initialise();
        waitFor("OnReplayKitInitialiseSuccess");

        handler.setMicrophoneStatus(false);
        handler.prepareRecording();
        answerScreenCaptureConsent(true);
        waitFor("OnPrepareRecordingSuccess");

        handler.startRecording(2, 1.0f);
        waitFor("OnReplayKitRecordingStarted");
        assertTrue(handler.isRecording());
        assertTrue("the granted projection is started", projectionCalls.contains("start"));

        handler.stopRecording();
        waitFor("OnReplayKitRecordingStopped");
        String path = waitFor("OnReplayKitRecordingAvailable");
        // Only the parent is checked because the handler picks the file name; the directory must
        // be ReplayKit under the app's files dir.
        assertEquals(new File(activity.getFilesDir(), "ReplayKit").getPath(), new File(path).getParent());
        assertEquals(path, handler.getRecordingPath());
        assertTrue(handler.isPreviewAvailable());
        // Polls up to 100 times at 20 ms, about two seconds, so the assertion tolerates a
        // recording flag that clears after the stop messages.
        for (int i = 0; i < 100 && handler.isRecording(); i++) {
            Thread.sleep(20);
        }
        assertFalse(handler.isRecording());

        // what the encoder wrote into the file it was given
        byte[] video = "ftypmp42 recorded frames".getBytes("UTF-8");
        // Known bytes in the recording let the gallery copy be compared byte for byte below.
        Files.write(new File(path).toPath(), video);
        handler.savePreviewRecordingToGallery("clip");
        waitFor("OnReplayKitPreviewSaveSuccess");
        // This test inserts one row, so the first value is the saved video's row.
        ContentValues row = mediaStore.rows.values().iterator().next();
        assertEquals("clip", row.getAsString(MediaStore.Video.Media.DISPLAY_NAME));
        // The expected relative path is Movies/ followed by the app label that the package manager
        // reports.
        assertEquals("Movies/" + app.getPackageManager().getApplicationLabel(app.getApplicationInfo()), row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // A pending flag of 0 means an update cleared it, merged into the row that insert stored.
        assertEquals(Integer.valueOf(0), row.getAsInteger(MediaStore.Video.Media.IS_PENDING));
        assertArrayEquals(video, Files.readAllBytes(mediaStore.files.values().iterator().next().toPath()));

        assertTrue(handler.previewRecording());
        idle();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        // The preview's data uri belongs to a file provider whose authority is the package name
        // plus .replaykit.fileprovider.
        assertEquals(app.getPackageName() + ".replaykit.fileprovider", preview.getData().getAuthority());
    }

    @Test
    public void deniedConsentOrMicrophoneFailsTheRecording() throws Exception {
        ReplayKitHandler handler = ReplayKitHandler.getInstance();
        handler.prepareRecording();
        answerScreenCaptureConsent(false);
        assertEquals("SCREEN_RECORDING_PERMISSION_UNAVAILABLE", waitFor("OnReplayKitRecordingFailed"));
        assertFalse(UnityPlayer.messages.contains(TO_GAME + "OnPrepareRecordingSuccess "));

        UnityPlayer.messages.clear();
        handler.setMicrophoneStatus(true);
        handler.startRecording(0, 1.0f);
        idle();
        // the system's permission dialog: the player refuses the microphone
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The permission dialog is an activity-for-result intent that carries the requested names,
        // and RECORD_AUDIO must be the only one.
        String[] asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[]{android.Manifest.permission.RECORD_AUDIO}, asked);
        // the screen turns while the dialog is up
        activity = controller.recreate().get();
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED});
        // The original request intent is answered on the recreated activity, so the denial must
        // still reach the handler after recreation.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
        idle();
        assertEquals("MICROPHONE_PERMISSION_UNAVAILABLE", waitFor("OnReplayKitRecordingFailed"));
        assertFalse(handler.isRecording());
    }

    /** The system's screen-capture consent dialog answering the request the plug-in started. */
    private void answerScreenCaptureConsent(boolean granted) {
        idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("screen capture consent asked", request);
        Intent data = null;
        if (granted) {
            final Binder token = new Binder();
            // The proxy logs every method name and returns the token from asBinder, true for
            // boolean methods, 0 for int methods and null for all others.
            IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                        projectionCalls.add(method.getName());
                        if (method.getName().equals("asBinder")) return token;
                        return method.getReturnType() == boolean.class ? Boolean.TRUE
                                : method.getReturnType() == int.class ? 0 : null;
                    });
            // After attachInterface, a local interface lookup on the token yields this proxy, so
            // the plug-in's projection calls land in projectionCalls.
            token.attachInterface(projection, IMediaProjection.class.getName());
            Bundle extras = new Bundle();
            // The binder goes under the extra key that MediaProjectionManager uses for a granted
            // projection.
            extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
            data = new Intent().putExtras(extras);
        }
        shadowOf(activity).receiveResult(request.intent, granted ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        idle();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so posted work and delivered results are
        // handled before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (bounded) for the message to the game and returns its data. */
    private static String waitFor(String method) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds, each idling the looper and then scanning
        // the list while holding its monitor.
        for (int i = 0; i < 250; i++) {
            idle();
            synchronized (UnityPlayer.messages) {
                for (String line : UnityPlayer.messages) {
                    // The trailing space stops one name from matching a longer one that starts
                    // with it, and the earliest matching line is returned.
                    if (line.startsWith(TO_GAME + method + " ")) {
                        return line.substring((TO_GAME + method + " ").length());
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError(method + " not sent; got " + UnityPlayer.messages);
    }

    /** The system's media store, as far as saving a video needs it: rows and the file written for each. */
    public static class MediaStoreStandIn extends ContentProvider {
        final Map<Uri, ContentValues> rows = new HashMap<>();
        final Map<Uri, File> files = new HashMap<>();

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // Ids are rows.size() + 1, so the first insert gets id 1; delete removes nothing, so
            // the ids stay distinct.
            Uri row = ContentUris.withAppendedId(uri, rows.size() + 1);
            rows.put(row, new ContentValues(values));
            return row;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Keys missing from the update keep the values they had at insert.
            rows.get(uri).putAll(values);
            return 1;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The file is named media- plus the row id, for example media-1 for the first row, and
            // is kept so the test can read the bytes the plug-in wrote.
            File file = new File(getContext().getCacheDir(), "media-" + uri.getLastPathSegment());
            files.put(uri, file);
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    }
}
