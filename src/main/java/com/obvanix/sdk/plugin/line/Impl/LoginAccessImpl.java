/*
 * Adds LINE login to the plugin interface by building a LINE API client from the channel id in the
 * plugin config, launching the LINE login screen from a dialog fragment and turning its result
 * into a PDThirdUserInfo for the caller. init must run before doLogin and doLogout, because it
 * sets the channel id and the shared static client. doLogin stores the callback and starts the
 * login activity, and the host must pass the fragment result to onFragmentResult, which reports
 * success (0), failure (1) or cancel (2).
 */
package com.obvanix.sdk.plugin.line.Impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDThirdUserInfo;

import java.net.URLEncoder;
import java.util.Arrays;

public class LoginAccessImpl implements LoginPluginInterface {
    private Activity mActvity;
    /**
     * Static, so every instance shares the client last built by init; doLogout uses it to end the
     * LINE session.
     */
    private static LineApiClient lineApiClient;
    private ThirdLoginCallback mThirdCallback;
    private String mLineChannelid;
    private PDLoginPluginConfig mLoginCofig;
    /**
     * Passed to startActivityForResult in doLogin and matched in onFragmentResult, so results with
     * any other request code are ignored.
     */
    private int REQUEST_CODE = 1076;

    @Override
    public void init(Context context, boolean allowLog, Bundle initData) {
        // initData must hold a PDLoginPluginConfig under "pdloginpluginconfig"; its app key is
        // used as the LINE channel id, both for this client and for the login intent.
        mLoginCofig=(PDLoginPluginConfig) initData.getSerializable("pdloginpluginconfig");
            this.mLineChannelid=mLoginCofig.getPDLoginPluginAppKey();
        LineApiClientBuilder apiClientBuilder = new LineApiClientBuilder(context.getApplicationContext(), mLineChannelid);
        lineApiClient = apiClientBuilder.build();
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

    }

    @Override
    public void onFragmentResult(DialogFragment dialogFragment, int requestCode, int resultCode, Intent data) {

        // Only the result of the login launched by doLogin is handled; all other requests pass
        // through untouched.
        if (REQUEST_CODE == requestCode) {
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            switch (result.getResponseCode()) {
                case SUCCESS:
                    try {
                        // The token is URL-encoded as UTF-8, so a token such as "a+b/c" reaches
                        // the callback as "a%2Bb%2Fc".
                        String token = URLEncoder.encode(result.getLineCredential().getAccessToken().getTokenString(), "UTF-8");
                        String userId = result.getLineProfile().getUserId();
                        PDThirdUserInfo info = new PDThirdUserInfo();
                        // fall back to the user id when the display name is empty
                        info.setOpenName(result.getLineProfile().getDisplayName().isEmpty() ? result.getLineProfile().getUserId() : result.getLineProfile().getDisplayName());
                        info.setToken(token);
                        info.setOpenId(userId);
                        // The callback codes are 0 for success, 1 for failure and 2 for cancel,
                        // and the same codes are used in every branch.
                        mThirdCallback.onSuccess(0, info);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mThirdCallback.onFailed(1, new PDThirdUserInfo());
                    }
                    break;
                case CANCEL:
                    PDLog.e("LINE Login Canceled by user!!");
                    mThirdCallback.onCancel(2, new PDThirdUserInfo());
                    break;
                // Covers every response code other than SUCCESS and CANCEL. It logs the error
                // data, ends any LINE session, then reports failure with an empty user info.
                default:
                    PDLog.e("Login FAILED!");
                    PDLog.e(result.getErrorData().toString());
                    doLogout(mActvity);
                    mThirdCallback.onFailed(1, new PDThirdUserInfo());
                    break;
            }
        }
    }

    @Override
    public void doLogout(Activity activity) {

        // The client is null until init has run, and then the logout is skipped. The logout call
        // runs on AsyncTask's background executor so it stays off the UI thread.
        if (lineApiClient != null) {
            AsyncTask.execute(new Runnable() {
                                  @Override
                                  public void run() {

                                      lineApiClient.logout();

                                  }
                              }
            );
        }

    }

    @Override
    public void doLogin(DialogFragment fragment, Bundle params, ThirdLoginCallback callback) {
        // Saved before the launch because the result arrives later, in onFragmentResult, which
        // reports through this field.
        mThirdCallback = callback;

        try{
            // Only the PROFILE scope is requested, which gives the user id and display name read
            // on success.
            LineAuthenticationParams lineAuthenticationParams = new LineAuthenticationParams.Builder()
                    .scopes(Arrays.asList(Scope.PROFILE))
                    .build();
            Intent loginIntent = LineLoginApi.getLoginIntent(fragment.getContext(), mLineChannelid, lineAuthenticationParams);
            // The fragment starts the login, so the result goes to the fragment and reaches this
            // class only if the host forwards it to onFragmentResult.
            fragment.startActivityForResult(loginIntent, REQUEST_CODE);

        }catch (Exception e) {

            // An error while building or launching the intent is reported as failure (code 1)
            // right away.
            PDLog.e(e.toString());
            this.mThirdCallback.onFailed(1, new PDThirdUserInfo());
        }

    }


}
