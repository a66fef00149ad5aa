package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.utils.config.PDShareInfo;

import org.json.JSONObject;

public class LineShareUtils {

    public static LineShareUtils getInstance()
    {
        return  ourInstance;
    }

    private static final LineShareUtils ourInstance = new LineShareUtils();

    private LineShareUtils() {
    }


    public void doLineShare(Activity activity, String strJson)
    {
        PlatformLog.d("开始执行ins分享");
        FaceBookShareUtils.myPdShareInfo = new PDShareInfo();

        try {

            // Any of the six keys missing or of the wrong type throws and lands in the catch,
            // reporting FAILED.
            JSONObject myjsonObject = new JSONObject(strJson);
            FaceBookShareUtils.myPdShareInfo.setText(myjsonObject.getString("Text"));
            FaceBookShareUtils.myPdShareInfo.setTitle(myjsonObject.getString("Title"));
            FaceBookShareUtils.myPdShareInfo.setUrl(myjsonObject.getString("Url"));
            FaceBookShareUtils.myPdShareInfo.setImagePath(myjsonObject.getString("ImagePath"));
            FaceBookShareUtils.myPdShareInfo.setShareType(myjsonObject.getInt("shareType"));
            FaceBookShareUtils.myPdShareInfo.setSharePlatform(myjsonObject.getInt("sharePlatform"));

            //支持的分享
            //line://msg/text/TEXT	纯文字
            //line://msg/image	图片
            Intent intent = new Intent(Intent.ACTION_SEND);
            String completeUrl = "";
            // 1: 文字分享
            if(FaceBookShareUtils.myPdShareInfo.getShareType() == 1) {
                PlatformLog.d("分享类型为文字分享");
                completeUrl = "line://msg/text/" + Uri.encode(FaceBookShareUtils.myPdShareInfo.getText());

                Uri uri = Uri.parse(completeUrl);

            }
            // 2: 图片分享
            else if(FaceBookShareUtils.myPdShareInfo.getShareType() == 2) {
                PlatformLog.d("分享类型为图片分享");
                completeUrl = "line://msg/image"  + FaceBookShareUtils.myPdShareInfo.getImagePath();
            }
            else
            {
                PlatformLog.d("不支持的Line分享类型");
                return;
            }

            Uri uri = Uri.parse(completeUrl);
            Intent intentLine = new Intent(Intent.ACTION_VIEW,uri);
            activity.startActivity(intentLine);

            // SUCCESS is reported once the activity launch returns, not when a message is actually
            // sent.
            PlatformCallbackHandle.callBackShare(Result.SUCCESS);



        } catch (Exception e) {
            //- 数据解析失败
            e.printStackTrace();
            PlatformLog.e("解析分享json失败,分享失败");
            PlatformCallbackHandle.callBackShare(Result.FAILED);
        }
    }
}
