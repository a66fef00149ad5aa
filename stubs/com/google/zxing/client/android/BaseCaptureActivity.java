/*
 * Stand-in for the zxing Android scanner screen's base activity (the WeChat-style zxing module that
 * plugin/qrcode's QrcodeLoginCaptureActivity extends). There is no camera here: decode(frame) takes the
 * picture the camera would have seen, decodes it with zxing core and hands the Result to dealDecode, as the
 * scanner does with a preview frame that holds a QR code.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.tools.QrcodeGetResources;

public abstract class BaseCaptureActivity extends Activity {

    protected CameraManager cameraManager;

    public abstract SurfaceView getSurfaceView();

    public abstract void dealDecode(Result rawResult, Bitmap barcode, float scaleFactor);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QrcodeGetResources.init(this);
        cameraManager = new CameraManager(getApplication());
    }

    /** A camera frame: true when it held a QR code, which then went to dealDecode. */
    public boolean decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            dealDecode(result, frame, 1f);
            return true;
        } catch (ReaderException notFound) {
            return false;
        }
    }

    /** No speaker or vibrator here. */
    public void playBeepSoundAndVibrate(boolean playBeep, boolean vibrate) {
    }
}
