/*
 * Adds Twitter login and tweet sharing to the plugin interface using the Twitter Kit auth client
 * and tweet composer. init configures the SDK with the consumer key and secret from the plugin
 * config and must run before the other calls. doLogin authorizes through the auth client, whose
 * callback fires only after the host forwards activity or fragment results to this class. doshare
 * copies the image to a temporary JPEG in the external cache, ensures there is an active session
 * (authorizing first if needed) and then opens the composer with that image and text. The imageUri
 * field carries the copied image from the file step into the composer launch.
 */
package com.obvanix.sdk.plugin.twitter.Impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.obvanix.utils.CallBack.OnShareCallback;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDShareInfo;
import com.obvanix.utils.config.PDThirdUserInfo;

import java.io.File;
import java.io.FileOutputStream;

public class LoginAccessImpl implements LoginPluginInterface {
    private ThirdLoginCallback mThirdCallback;
    private PDLoginPluginConfig mLoginCofig;
    /**
     * Created in init. It is null before init, which doshare and onActivityResult check for.
     */
    private TwitterAuthClient mTwitterAuthClient;
    private TwitterCore twitterCore;
    private Activity mActvity;
    private Uri imageUri;

    @Override
    public void init(Context context, boolean allowLog, Bundle initData) {
        // initData must hold a PDLoginPluginConfig under "pdloginpluginconfig", giving the
        // consumer key (app key) and consumer secret (app secret).
        mLoginCofig = (PDLoginPluginConfig) initData.getSerializable("pdloginpluginconfig");
        String consumerKey = mLoginCofig.getPDLoginPluginAppKey();
        String consumerSecret = mLoginCofig.getPDLoginPluginAppSecret();
        TwitterConfig config = new TwitterConfig.Builder(context.getApplicationContext())
                .twitterAuthConfig(new TwitterAuthConfig(consumerKey, consumerSecret))
                .debug(allowLog).build();
        // The SDK is initialized before the auth client is created, since the client reads the
        // global Twitter setup made here.
        Twitter.initialize(config);
        mTwitterAuthClient = new TwitterAuthClient();
    }

    @Override
    public void initThirdOnFragment(DialogFragment dialogFragment) {

    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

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
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Passing the result on lets the auth client finish a pending authorize and call its
        // callback. Errors are logged and swallowed so the host activity keeps running.
        try {
            if (mTwitterAuthClient != null) {
                mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            PDLog.e("twitter的回调失败");
            e.printStackTrace();
        }

    }

    @Override
    public void onFragmentResult(DialogFragment dialogFragment, int requestCode, int resultCode, Intent data) {
        // This path has no null check or catch, so init must have run before a fragment result
        // arrives.
        mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void doLogout(Activity activity) {

    }

    @Override
    public void doLogin(DialogFragment fragment, Bundle params, final ThirdLoginCallback callback) {

        mThirdCallback = callback;
        // Authorization runs in the fragment's host activity, so its result comes back through
        // onActivityResult or onFragmentResult.
        mTwitterAuthClient.authorize(fragment.getActivity(), new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> twitterSessionResult) {
                String shortName = twitterSessionResult.data.getUserName();
                // The token pair is read from the active session, which authorize has just stored.
                TwitterAuthToken authToken = TwitterCore.getInstance().getSessionManager().getActiveSession().getAuthToken();
                String token = authToken.token;
                String secret = authToken.secret;

                PDThirdUserInfo info = new PDThirdUserInfo();
                info.setOpenName(shortName);
                info.setToken(token);
                // The token secret is placed in the open id slot, so the caller gets both the
                // token and the secret in one info object.
                info.setOpenId(secret);
                mThirdCallback.onSuccess(0, info);
            }

            @Override
            public void failure(TwitterException e) {
                e.printStackTrace();
                mThirdCallback.onFailed(1, new PDThirdUserInfo());
            }
        });

    }
    public void doshare(final Activity activity, final PDShareInfo info, final OnShareCallback callback) {

        // The share callback is stored in MyResultReceiver's static field before any checks run.
        MyResultReceiver.mCallback = callback;
        if (mTwitterAuthClient == null) {
            callback.onFailed(1, "没有初始化twitter");
        } else if (activity == null) {
            callback.onFailed(1, "activity null ");
        } else {
            String filePath = info.getImagePath();
            try {
                // remove earlier temp images before writing a new JPEG copy for the composer
                File[] files = activity.getExternalCacheDir().listFiles();
                for (File file : files) {
                    if (file.getName().contains("PDtempImge")) {
                        file.delete();
                    }

                }
                // Each copy gets a unique name: "PDtempImge" followed by the current time in
                // milliseconds. It is a plain file, not a directory.
                String saveDirPath = activity.getExternalCacheDir().getAbsolutePath() + "/PDtempImge" + System.currentTimeMillis() ;
                File savedir = new File(saveDirPath);

                if (!savedir.exists()) {
                    savedir.createNewFile();
                }

                FileOutputStream outputStream = new FileOutputStream(savedir);
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                // Decodes the source image and writes it as JPEG at quality 100, the maximum. Any
                // failure in this block is only printed, and imageUri keeps whatever value it had
                // before.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                imageUri = Uri.fromFile(savedir);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // With an active session the composer opens at once. Without one, the user is
            // authorized first and the composer opens from the success callback.
            TwitterSession sessionce = (TwitterSession) TwitterCore.getInstance().getSessionManager().getActiveSession();
            if (sessionce==null) {
                mTwitterAuthClient.authorize(activity, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                    @Override
                    public void success(Result<TwitterSession> result) {
                        // Re-reads the session that authorize just set. If it is still null, the
                        // share stops after a log entry and no callback is made.
                        TwitterSession session = (TwitterSession) TwitterCore.getInstance().getSessionManager().getActiveSession();
                        if (session==null) {
                            PDLog.e("session 为空");
                            return;
                        }
                        Intent intent = new ComposerActivity.Builder(activity)
                                .session(session)
                                .image(imageUri)
                                .text(info.getText())
                                .createIntent();
                        activity.startActivity(intent);
                    }

                    @Override
                    public void failure(TwitterException e) {
                        // On authorization failure the pending authorize is cancelled and the
                        // share is reported as failed with code 1.
                        mTwitterAuthClient.cancelAuthorize();
                        callback.onFailed(1, "twitter授权失败");
                    }
                });


            } else {
                // This launch matches the one in the authorize callback, but uses the session that
                // already exists.
                Intent intent = new ComposerActivity.Builder(activity)
                        .session(sessionce)
                        .image(imageUri)
                        .text(info.getText())
                        .createIntent();
                activity.startActivity(intent);
            }


        }

    }

}
