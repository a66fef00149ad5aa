/*
 * Shares images or links to Facebook through the Facebook SDK ShareDialog and reports the outcome
 * to PlatformCallbackHandle. setActivity must run before doShare, because it creates the
 * CallbackManager and ShareDialog and registers facebookShareCallback under SHARE_REQUEST_CODE.
 * The host activity must forward onActivityResult so the CallbackManager can deliver results.
 * doShare parses a JSON string into the static myPdShareInfo and dispatches by platform and share
 * type. Facebook outcomes go through mPdShareCallback, which defaults to this instance, and end as
 * a SUCCESS, FAILED or CANCEL result.
 */
package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.utils.config.PDShareInfo;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.interfaces.PDShareCallBack;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.SystemUtils.PDResloadUtil;

import java.io.File;

import org.json.JSONObject;

public class FaceBookShareUtils implements PDShareCallBack {
    public final static  int  SHARE_REQUEST_CODE = 0x512;

    private ShareLinkContent.Builder shareLinkContentBuilder ;
    private SharePhoto.Builder sharePhotoContentBuilder ;

    private CallbackManager mCallBackManager; //用于分享回调

    private ShareDialog shareDialog;
    private Activity mActivity;
    /**
     * Static and replaced on every doShare call, so it holds only the most recent share request.
     */
    public static PDShareInfo myPdShareInfo;
    /**
     * Static and set to this instance the first time it is null. Every error, cancel and success
     * path checks it before use.
     */
    private static PDShareCallBack mPdShareCallback;

    private static String facebookPkgName = "com.facebook.katana";

    public static FaceBookShareUtils getInstance()
    {
        return  SingletonHolder.instance;
    }

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily and once.
     */
    private static class SingletonHolder
    {
        private static FaceBookShareUtils instance = new FaceBookShareUtils();
    }

    public void setActivity(Activity ac)
    {
        // Passing the same activity again is a no-op. A new activity gets a fresh CallbackManager
        // and dialog, so results register against the current screen.
        if(mActivity != ac) {
            if (null == mPdShareCallback) {
                mPdShareCallback = this;
            }
            mActivity = ac;

            if (mCallBackManager != null) {
                mCallBackManager = null;
            }
            mCallBackManager = CallbackManager.Factory.create();
            PDLog.e("callbackManage :" + mCallBackManager);

            if (shareDialog != null) {
                shareDialog = null;
            }
            shareDialog = new ShareDialog(mActivity);
            // The dialog's results reach facebookShareCallback only when onActivityResult forwards
            // them to this same manager.
            shareDialog.registerCallback(mCallBackManager, facebookShareCallback, SHARE_REQUEST_CODE);
        }
    }

    public void onActivityResult(Activity activity,  int requestCode, int resultCode, Intent data)
    {
        // If setActivity was never called, there is no manager and the activity result is dropped.
        if(mCallBackManager != null )
        {
            mCallBackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 检测应用是否存在 apkName为包名
     */
    public static boolean checkApkExist(Context context, String apkName)
    {
        if(TextUtils.isEmpty(apkName))
            return false;
        try
        {
            // Throws NameNotFoundException when the package is absent, which maps to false. An
            // empty name returns false without a lookup.
            context.getPackageManager().getApplicationInfo(apkName,PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public static boolean checkFacebookExist(Context context)
    {
        return  checkApkExist(context,facebookPkgName);
    }


    /**
     * 进行facebook分享
     * @param strJson 分享参数json
     */
    public void doShare(String strJson)
    {
        myPdShareInfo = new PDShareInfo();

        try {
            if (null == mPdShareCallback) {
                mPdShareCallback = this;
            }

            // getString and getInt throw when a key is missing, so all six keys are required. Any
            // missing key ends in the catch and produces onError.
            JSONObject myjsonObject = new JSONObject(strJson);
            myPdShareInfo.setText(myjsonObject.getString("Text"));
            myPdShareInfo.setTitle(myjsonObject.getString("Title"));
            myPdShareInfo.setUrl(myjsonObject.getString("Url"));
            myPdShareInfo.setImagePath(myjsonObject.getString("ImagePath"));
            myPdShareInfo.setShareType(myjsonObject.getInt("shareType"));
            // Only sharePlatform 4 is handled. Any other platform returns from doShare without
            // calling a callback.
            myPdShareInfo.setSharePlatform(myjsonObject.getInt("sharePlatform"));

            // 4: facebook平台
            if (myPdShareInfo.getSharePlatform() == 4) {
                // 2: 图片分享, 3: 链接分享
                if (myPdShareInfo.getShareType() == 2) {
                    // Type 2 shares the image file at ImagePath.
                    doShareWithImage(myPdShareInfo.getImagePath(), myPdShareInfo.getText());
                } else if (myPdShareInfo.getShareType() == 3) {
                    // Type 3 shares a link built from the Url field.
                    doShareWithURL(myPdShareInfo.getTitle(), myPdShareInfo.getImagePath(), myPdShareInfo.getUrl(), myPdShareInfo.getText());
                } else {
                    // Any other share type on platform 4 is reported as an error with code 1,
                    // which becomes a FAILED result.
                    if (mPdShareCallback != null) {
                        mPdShareCallback.onError(1, "解析分享json失败,分享失败");
                    }
                }
            }

        } catch (Exception e) {
            //- 数据解析失败
            e.printStackTrace();
            if(mPdShareCallback != null)
                mPdShareCallback.onError(1,"解析分享json失败,分享失败");
            PlatformLog.e("解析分享json失败,分享失败");
        }
    }

    private void doShareWithText(String content)
    {

    }

    private void doShareWithURL(String contentTitle, String contentImageUrl, String contentUrl, String contentText)
    {
        shareLinkContentBuilder = new ShareLinkContent.Builder();
        shareLinkContentBuilder.setContentUrl(Uri.parse(contentUrl));

        ShareLinkContent shareLinkContent = shareLinkContentBuilder.build();
        // If the dialog cannot show the link content, the failure is only logged and no share
        // callback fires.
        if(shareDialog.canShow(shareLinkContent,ShareDialog.Mode.AUTOMATIC))
        {
            shareDialog.show(shareLinkContent);
        }else
        {
            Log.e("share_tag", "不能执行分享URL" );
        }
    }

    private void doShareWithImage(String contentImageUrl, String contentText)
    {
        File imageFile = new File(contentImageUrl);
        String strMsg = "";
        // A missing image file is reported as an error before any dialog work, so shareDialog is
        // never touched in that case.
        if(!imageFile.exists()  )
        {
            strMsg = "找不到图片，不能进行分享";
            PDLog.e(strMsg);
            if(mPdShareCallback != null)
                mPdShareCallback.onError(1,strMsg);
            return;
        }
        sharePhotoContentBuilder = new SharePhoto.Builder();

        // The whole file is decoded into a full-size Bitmap in memory.
        Bitmap bparp = BitmapFactory.decodeFile(contentImageUrl);

        sharePhotoContentBuilder.setBitmap(bparp);
        SharePhoto sharePhoto = sharePhotoContentBuilder.build();
        SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();
        // NATIVE mode shows the dialog through the Facebook app. Errors arrive in
        // facebookShareCallback.onError, which shows the not-installed message.
        shareDialog.show(sharePhotoContent,ShareDialog.Mode.NATIVE  );
    }


    /**
     * 分享回调
     */
    @Override
    public void onComplete(int code, String msg) {
        // The code and msg arguments are ignored, and each of the three overrides maps straight to
        // one Result value.
        PlatformCallbackHandle.callBackShare(Result.SUCCESS);
    }

    @Override
    public void onError(int code, String msg) {
        PlatformCallbackHandle.callBackShare(Result.FAILED);
    }

    @Override
    public void onCancel(int code, String msg) {
        PlatformCallbackHandle.callBackShare(Result.CANCEL);
    }

    /**
     * Converts Facebook SDK outcomes into PDShareCallBack calls with code 0 for success, 2 for
     * cancel and 1 for error.
     */
    private FacebookCallback facebookShareCallback = new FacebookCallback() {
        @Override
        public void onSuccess(Object o) {

            if(mPdShareCallback != null)
                mPdShareCallback.onComplete(0,"share success");
            PDLog.e("facebook share success");
        }

        @Override
        public void onCancel() {
            if(mPdShareCallback != null)
                mPdShareCallback.onCancel(2,"share success");
            PDLog.d("facebook share cancel");
        }

        @Override
        public void onError(FacebookException e) {
            // The same not-installed message is shown for every Facebook error, and it relies on
            // setActivity having set mActivity.
            String strMsg = mActivity.getString(PDResloadUtil.getString(mActivity,"pd_sdk_share_facebook_not_intall_msg"));
            PDPopMsg.showMsg(mActivity,strMsg);

            if(mPdShareCallback != null)
                mPdShareCallback.onError(1,"share error");

            PDLog.e("facebook share error:"+e);

        }
    };
}
