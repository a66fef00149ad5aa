/*
 * Full-screen scanner that decodes a QR code through the ZXing-based BaseCaptureActivity and hands
 * the text to a callback. CreateCapture stores the callback in a static field before starting the
 * activity, because the Intent carries no reference to it; onCreate finishes at once if none was
 * set. Decoded text goes to onSuccess with code 0, while the back key and the back image report
 * onCancel with the cancel code. The static callback is never cleared, so each launch overwrites
 * the previous one.
 */
package com.obvanix.plugin.qrcode.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.Result;
import com.google.zxing.client.android.AutoScannerView;
import com.google.zxing.client.android.BaseCaptureActivity;
import com.google.zxing.tools.QrcodeGetResources;
import com.obvanix.plugin.qrcode.Contants;
import com.obvanix.sdk.channel.platform.interfaces.QrcodeCallback;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

public class QrcodeLoginCaptureActivity extends BaseCaptureActivity {
    private final static String TAG = QrcodeLoginCaptureActivity.class.getSimpleName();
    private SurfaceView surfaceView;
    private AutoScannerView autoScannerView;
    private ImageView imageView;
    private Activity mActivity;
    /**
     * Static so that CreateCapture, which runs without an instance, can reach the activity created
     * later by the system.
     */
    private static QrcodeCallback mQrcodeCallback;
    private boolean isSuccess = false;

    public static void CreateCapture(Context context, QrcodeCallback qrcodeCallback) {
        mQrcodeCallback = qrcodeCallback;
        Intent intent = new Intent(context, QrcodeLoginCaptureActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Checked before any layout is set, so an activity without a callback closes without
        // building its views.
        if (mQrcodeCallback == null) {
            // no callback to report to, just close the scanner
            PlatformLog.e("set QrcodeCallback error ,exit!");
            finish();
            return;
        }
        setContentView(QrcodeGetResources.getLayout("pd_platform_qrcode_wechat_capture"));
        surfaceView = findViewById(QrcodeGetResources.getId("preview_view"));
        autoScannerView = findViewById(QrcodeGetResources.getId("autoscanner_view"));
        imageView = (ImageView) findViewById(QrcodeGetResources.getId("pd_iv_payment_back"));
        // The back image reports cancel with PD_QRCODE_RES_CANCLE (1) and then closes the scanner.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQrcodeCallback.onCancel("扫码取消", Contants.PD_QRCODE_RES_CANCLE);
                mActivity.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancel is reported after the base class handles the key, using the same message and code
        // as the back image.
        mQrcodeCallback.onCancel("扫码取消", Contants.PD_QRCODE_RES_CANCLE);
        finish();
    }

    @Override
    protected void onResume() {
        // A portrait screen is switched to landscape before the base class resumes the camera.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
        // Hands the inherited cameraManager to the overlay after super.onResume, so the overlay
        // gets whatever the base class holds at that point.
        autoScannerView.setCameraManager(cameraManager);

    }

    @Override
    public SurfaceView getSurfaceView() {
        // Falls back to a fresh lookup when the field has not been set yet, such as when onCreate
        // has not reached that assignment.
        if (surfaceView == null) {
            return findViewById(QrcodeGetResources.getId("preview_view"));
        }
        return surfaceView;
    }

    @Override
    public void dealDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        Log.i(TAG, "dealDecode ~~~~~ " + rawResult.getText() + " " + barcode + " " + scaleFactor);
        // An event is recorded through MBILogManager before the beep and the callback.
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "12", "");
        playBeepSoundAndVibrate(true, false);
        // The raw decoded text is passed with code 0, matching PD_QRCODE_RES_SUCCESS; any parsing
        // of its content is left to the callback.
        mQrcodeCallback.onSuccess(rawResult.getText(), 0);
        isSuccess = true;
        finish();
    }

    private void showProcessDialog() {
        ProgressDialog dialog = new ProgressDialog(mActivity);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
