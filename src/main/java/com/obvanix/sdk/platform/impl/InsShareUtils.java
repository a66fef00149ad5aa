/*
 * Shares a local image or video file to another app through Android's send chooser, driven by a
 * JSON request. doInsShare parses the JSON into a PDShareInfo kept on the single shared instance.
 * It checks the platform and share type, then hands the file path and a MIME type to
 * createInstagramIntent. Any other platform value returns without a callback. Parse or launch
 * exceptions report FAILED, while a successful chooser launch reports SUCCESS.
 */
package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.utils.config.PDShareInfo;

import java.io.File;

import org.json.JSONObject;

public class InsShareUtils {

    private PDShareInfo  myPdShareInfo;

    public static InsShareUtils getInstance()
    {
        return  ourInstance;
    }

    /**
     * Created eagerly at class load; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static final  InsShareUtils ourInstance = new InsShareUtils();

    private InsShareUtils() {
    }

    private void createInstagramIntent(Activity myActivity,String type, String mediaPath){
        // Create the new Intent using the 'Send' action.
        Intent share = new Intent(Intent.ACTION_SEND);
        // Set the MIME type
        share.setType(type);

        // Create the URI from the media
        File media = new File(mediaPath);
        // From API 24 (N) the file is exposed as a URI from ShareFileProvider under the package
        // name plus ".sharefileprovider", e.g. com.example.game.sharefileprovider; older releases
        // use a plain file URI.
        Uri uri =  Build.VERSION.SDK_INT >= Build.VERSION_CODES.N?
                ShareFileProvider.getUriForFile(myActivity, myActivity.getPackageName()+".sharefileprovider", media)
                :Uri.fromFile(media);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app picked in the chooser read the stream URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Start the Intent
        myActivity.startActivity(Intent.createChooser(share, "Share to"));
        // SUCCESS means only that the chooser was started, not that the user finished sharing.
        PlatformCallbackHandle.callBackShare(Result.SUCCESS);
    }

    private  void  shareImage(Activity myActivity,String iamgeUrl)
    {
        createInstagramIntent(myActivity, "image/*" ,iamgeUrl);
    }

    private  void shareVideo(Activity myActivity,String videoUrl)
    {
        createInstagramIntent(myActivity, "video/*",videoUrl);
    }

    public void doInsShare(Activity myActivity, String strJson)
    {
        PlatformLog.d("开始执行ins分享");
        myPdShareInfo = new PDShareInfo();

        try {

            JSONObject myjsonObject = new JSONObject(strJson);
            // A missing key or wrong value type throws here, so all six keys are required or the
            // catch reports FAILED.
            myPdShareInfo.setText(myjsonObject.getString("Text"));
            myPdShareInfo.setTitle(myjsonObject.getString("Title"));
            myPdShareInfo.setUrl(myjsonObject.getString("Url"));
            myPdShareInfo.setImagePath(myjsonObject.getString("ImagePath"));
            myPdShareInfo.setShareType(myjsonObject.getInt("shareType"));
            myPdShareInfo.setSharePlatform(myjsonObject.getInt("sharePlatform"));

            // 8: instagram平台
            if (myPdShareInfo.getSharePlatform() == 8 ) {
                // 2: 图片分享, 6: 视频分享
                if (myPdShareInfo.getShareType() == 2) {
                    shareImage(myActivity,myPdShareInfo.getImagePath());

                } else if (myPdShareInfo.getShareType() == 6) {
                    // Video shares take the file path from the Url field, not ImagePath.
                    shareVideo(myActivity,myPdShareInfo.getUrl());
                } else {
                    PlatformLog.e("ins 不支持的分享type："+myPdShareInfo.getShareType());
                    PlatformCallbackHandle.callBackShare(Result.FAILED);

                }
            }

        } catch (Exception e) {
            //- 数据解析失败
            e.printStackTrace();
            PlatformLog.e("解析分享json失败,分享失败");
            PlatformCallbackHandle.callBackShare(Result.FAILED);
        }
    }
}
