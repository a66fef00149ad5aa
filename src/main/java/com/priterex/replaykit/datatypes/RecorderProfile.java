/*
 * Derives recording settings from the raw screen size. The screen's short side is scaled down to
 * the quality's target, keeping the aspect ratio. Both sides are then rounded down to multiples of
 * 16, the frame rate is fixed at 30, and the bit rate follows from width × height × 30 × 0.1 ×
 * bitrateFactor.
 */
package com.priterex.replaykit.datatypes;

import android.content.Context;
import android.graphics.Point;

import com.priterex.replaykit.internal.VideoQualityType;
import com.priterex.replaykit.utils.Helper;

public class RecorderProfile {

    private static final int FRAME_RATE = 30;
    // bits per pixel per frame at bitrate factor 1
    private static final float BITS_PER_PIXEL = 0.1f;

    public int width;
    public int height;
    public int videoBitRate;
    public int videoFrameRate;

    public static RecorderProfile getRecorderProfile(Context context, VideoQualityType quality, float bitrateFactor) {
        Point screenSize = Helper.getRawScreenSize(context);
        int shortSide = Math.min(screenSize.x, screenSize.y);
        // Any quality not matched below keeps the native short side, so scale stays 1.
        int targetShortSide = shortSide;

        switch (quality) {
            case QUALITY_1080P:
                targetShortSide = 1080;
                break;
            case QUALITY_720P:
                targetShortSide = 720;
                break;
            case QUALITY_480P:
                targetShortSide = 480;
                break;
            default:
                break;
        }

        // never larger than the screen; the aspect ratio of the screen is kept
        float scale = Math.min(1f, (float) targetShortSide / shortSide);

        RecorderProfile profile = new RecorderProfile();
        profile.width = alignToEncoder(screenSize.x * scale);
        profile.height = alignToEncoder(screenSize.y * scale);
        profile.videoFrameRate = FRAME_RATE;
        // E.g. 720 × 1600 × 30 × 0.1 × 1 is about 3.46 million bits per second; a bitrateFactor of
        // 2 doubles it.
        profile.videoBitRate = (int) (profile.width * profile.height * FRAME_RATE * BITS_PER_PIXEL * bitrateFactor);
        return profile;
    }

    // H264 encoders want sizes in multiples of 16
    private static int alignToEncoder(float size) {
        // Truncates first, then integer-divides: 810.4 becomes 810, 810 / 16 = 50, times 16 = 800.
        // Sizes below 16 are raised to 16.
        return Math.max(16, ((int) size / 16) * 16);
    }
}
