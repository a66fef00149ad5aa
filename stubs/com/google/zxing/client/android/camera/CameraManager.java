/*
 * Stand-in for the zxing Android scanner's camera manager: there is no camera; the frames come through
 * BaseCaptureActivity.decode.
 */
package com.google.zxing.client.android.camera;

import android.content.Context;

public class CameraManager {

    public CameraManager(Context context) {
    }
}
