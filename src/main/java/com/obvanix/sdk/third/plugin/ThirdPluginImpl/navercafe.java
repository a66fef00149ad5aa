/*
 * Sets up the Glink community SDK from channel parameters and routes its floating-widget
 * screenshot and screen-recording callbacks into the SDK's image and video write screens. init
 * must run first, because it fills the fields that gameStarted reads and registers every listener.
 * The community home opens in two ways: at game start when the flag parameter is "1", or when
 * doSetExtData receives "navercafe". The other interface methods are empty or return false.
 */
package com.obvanix.sdk.third.plugin.ThirdPluginImpl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.naver.glink.android.sdk.Glink;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class navercafe implements ThirdPluginlAccessible {

    /**
     * Parsed from the "cafeId" channel parameter; a missing or non-numeric value makes
     * Integer.parseInt throw, so init stops before Glink.init.
     */
    private int cafeId;
    private String clientId ;
    private String clientSecret;
    /**
     * Set to "" when the parameter is absent, so gameStarted opens nothing unless the value is
     * exactly "1" (case-insensitive).
     */
    private String cafe_startgame_flag;
    @Override
    public void init(final Activity activity, PlatformConfig ptnlConfig) {
        // Any exception while reading or parsing the parameters ends init early. Glink is then
        // never initialized and none of the listeners below are registered.
        try {
            cafeId = Integer.parseInt(PlatformConfig.getChannelParam("cafeId"));
            clientId = PlatformConfig.getChannelParam("cafeclientId");
            clientSecret = PlatformConfig.getChannelParam("cafeclientSecret");
            // A null result is mapped to "" so that later comparisons always see a string; the
            // parameter is read twice under the same key.
            cafe_startgame_flag = PlatformConfig.getChannelParam("cafe_startgame_flag")==null?"":PlatformConfig.getChannelParam("cafe_startgame_flag");
        }catch (Exception e){
            PlatformLog.e("cafe 参数初始化错误");
            return;
        }

        Glink.init(activity, clientId, clientSecret, cafeId);  //你的cafeId，客户端id，客户端密钥。
        // 是准备用视屏还是截图。
        Glink.setUseVideoRecord(activity, true);
        Glink.setUseScreenshot(activity, false);
        Glink.showWidgetWhenUnloadSdk(activity, false);
        //  截图
        /**
         *  以下为floating button 截图监听方法，由使用者决定是否使用此button，如使用，需要自己实现此OnWidgetScreenshotClickListener。
         */
        Glink.setOnWidgetScreenshotClickListener(new Glink.OnWidgetScreenshotClickListener() {
            @Override
            public void onScreenshotClick() {
                // screenshot returns a file URI string, or null if the file could not be created,
                // and that value goes straight to the image write screen.
                String screenPath = screenshot(activity);
                PlatformLog.e("cafe 截图 url ："+screenPath);
                Glink.startImageWrite(activity, screenPath);
            }
        });
        // 视频
        /**
         * 以下为录屏结束的监听方法，使用者需要自己实现此OnRecordFinishListener
         */
        Glink.setOnRecordFinishListener(new Glink.OnRecordFinishListener() {
            @Override
            public void onRecordFinished(String path) {
                // The path comes from the SDK's own recorder and is handed back to its video write
                // screen unchanged.
                Glink.startVideoWrite(activity, path);
            }
        });
        Glink.setOnSdkStoppedListener(new Glink.OnSdkStoppedListener() {
            @Override
            public void onSdkStopped() {
            }
        });
        Glink.setChannelCode("ko");
    }
    /**
     * Captures the whole window through the root view's drawing cache and writes it as a PNG into
     * the app's internal files directory. The file name carries the current millis, e.g. 12345
     * gives "screenshot12345.png". Returns the file's URI string.
     */
    public String screenshot(Activity activity) {
        View decorView = activity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache(true);
        Bitmap bitmap = decorView.getDrawingCache(true);
        String filename = "screenshot" + System.currentTimeMillis() + ".png";
        String url=null;
        OutputStream fout = null;
        try {
            File imageFile = new File(activity.getFilesDir(), filename);
            imageFile.createNewFile();
            // The URI is taken before the bitmap is written. If the stream or compression fails
            // after this, the URI is still returned; if createNewFile throws, url stays null.
            url = imageFile.toURI().toString();
            fout = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Turning the cache off after the write releases it, so the next capture builds a fresh
        // one.
        decorView.setDrawingCacheEnabled(false);
        return url;
    }

    @Override
    public void login(Activity activity, boolean isUserLaunch) {

    }

    @Override
    public void switchUser(Activity activity) {

    }

    @Override
    public void logout(Activity activity) {

    }

    @Override
    public boolean apiAvailable(int type) {
        // Reports every API type as unavailable.
        return false;
    }

    @Override
    public void pay(Activity activity, String uuid, GoodsItem goodsItem) {

    }

    @Override
    public boolean payHistory(Activity activity) {
        return false;
    }

    @Override
    public void gameStarted(Activity activity, ChannelGameInfo channelGameInfo) {
        // Comparing from the literal side returns false for a null flag, so nothing opens if init
        // returned before the flag was set.
        if ("1".equalsIgnoreCase(cafe_startgame_flag)) {
            PlatformLog.d("startgame展示cafe");
            Glink.startHome(activity);
        }
    }

    @Override
    public String doSetExtData(Activity activity, String extName, String extInfo) {
        // Matches on extInfo, not extName, and ignores case; any other value does nothing, and the
        // method returns null in every case.
        if (extInfo.equalsIgnoreCase("navercafe")){
            PlatformLog.d("navercafe接口");
            PlatformLog.d("cafe startHome start");
            Glink.startHome(activity);
            PlatformLog.d("cafe startHome end");
        }
        return null;
    }

    @Override
    public void serviceCenter(Activity activity) {

    }

    @Override
    public void zdcCenter(Activity activity) {

    }

    @Override
    public void userCenter(Activity activity) {

    }

    @Override
    public void floatWindow(Activity activity, boolean isShow, int position, int sub) {

    }

    @Override
    public void resourceClear(Activity activity) {

    }

    @Override
    public void exit(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void extCommonAPI(Activity activity, Bundle data) {

    }

    @Override
    public void onPrintAdGameEvent(Activity activity, String eventType, String eventData) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
