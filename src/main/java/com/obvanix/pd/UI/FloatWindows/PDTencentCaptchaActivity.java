/*
 * Shows a web captcha page in a WebView and hands its outcome back to the calling activity as an
 * activity result. A caller starts it through open and passes a query string, which is appended to
 * the captcha base URL. The page reports back by calling catpchaResult on the JavaScript object
 * registered as pdActv. That callback turns the JSON it receives into a success or failure result
 * code, with ticket and rand extras, and then closes the screen unless a "done" status has cleared
 * canClose. The close button, the back key and any parse error all end with the failure code.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.config.PDHttpContants;

import org.json.JSONObject;

public class PDTencentCaptchaActivity extends Activity {

    private Context myContext;
    private Activity mActivity;

    private WebView mWebView;
    private RelativeLayout mMainRelativeLayout;
    private ImageView mLoadingImg;
    private ImageView mCloseImg;
    private ImageView mRefreshImg;

    private String extraData = "";
    private String captchaUrl = "";
    /**
     * 1显示关闭按钮
     * 2成功后消失该按钮
     */
    private boolean canClose = true;
    private AnimationDrawable mAnim;

    public static final int VERTIFY_REQUEST_CODE_FOR_ANDROID = 10861;
    public static final int VERTIFY_SUCCESS_RESULTCODE_FOR_ANDROID = 10861;
    public static final int VERTIFY_FAIL_RESULTCODE_FOR_ANDROID = 10862;
    public static final String VERTIFY_TICKET = "vertify_ticket";
    public static final String VERTIFY_RAND = "vertify_rand";

    /**
     * The context must be an Activity, since it is cast to one to call startActivityForResult; the
     * caller then gets the outcome in onActivityResult under VERTIFY_REQUEST_CODE_FOR_ANDROID.
     */
    public static void open(Context mcontext, String extraData) {
        Intent intent = new Intent(mcontext, PDTencentCaptchaActivity.class);
        intent.putExtra("extraData", extraData);

        ((Activity) mcontext).startActivityForResult(intent, VERTIFY_REQUEST_CODE_FOR_ANDROID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        myContext = this;
        mActivity = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // If the extra is absent this is null, and the URL built in initWebView then ends with the
        // text null as its query.
        extraData = getIntent().getStringExtra("extraData");

        initView();

        // initView inflates the root layout, so it must run before this call hands that layout to
        // the window.
        setContentView(mMainRelativeLayout);
    }

    private void initView() {
        mMainRelativeLayout = (RelativeLayout) View.inflate(myContext, ResourcesUtil.getLayout("pd_sdk_tencent_captcha_webview", myContext), null);
        mWebView = (WebView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_sdk_captcha_webview"));
        mLoadingImg = (ImageView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_sdk_dialog_captcha_loading_ImageView"));
        mCloseImg = (ImageView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_webview_close_iv"));
        mRefreshImg = (ImageView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_webview_refresh_iv"));

        // The views must be looked up first, because initWebView and startAnim use them.
        initWebView();

        startAnim();

        mCloseImg.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {
                                             // Leaving through the close button reports failure
                                             // with no ticket data.
                                             setResult(VERTIFY_FAIL_RESULTCODE_FOR_ANDROID);
                                             finish();
                                         }
                                     }
        );

        mRefreshImg.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               mWebView.reload();
                                           }
                                       }
        );

    }

    private void startAnim() {
        // Assumes the named resource is an animation list, since the background is cast to
        // AnimationDrawable.
        mLoadingImg.setBackgroundResource(ResourcesUtil.getAnim("pd_sdk_dialog_loading_anim"));
        mAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mAnim.start();
    }

    /**
     * Callers check mAnim for null first; this method only avoids stopping an animation that is
     * not running.
     */
    private void stopAnim() {
        if (mAnim.isRunning()) {
            mAnim.stop();
        }
    }

    private void initWebView() {
        // extraData becomes the whole query string, so a base URL B with extraData "a=1" loads
        // B?a=1.
        captchaUrl = PDHttpContants.getTencentCaptChaWebUrl() + "?" + extraData;
        CookieSyncManager.createInstance(myContext);
        CookieSyncManager.getInstance().startSync();
        // Session cookies are dropped so that each captcha load starts without an earlier session.
        CookieManager.getInstance().removeSessionCookie();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.requestFocusFromTouch();

        mWebView.getSettings().setSupportZoom(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        //硬件加速
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // LOAD_NO_CACHE makes each load and each refresh-button reload fetch the page from the
        // network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });


        mWebView.loadUrl(captchaUrl);

        mWebView.freeMemory();
        // The page reaches catpchaResult through the name pdActv, so this name must match what the
        // page's script calls.
        mWebView.addJavascriptInterface(new JSNotify(), "pdActv");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the window is set back to the dialog dimensions whenever the
        // screen returns to the front.
        int w = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int h = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = h;
        lp.width = w;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down before super.onDestroy, and the animation is stopped only if
        // startAnim created it.
        mWebView.removeAllViews();
        mWebView.destroy();
        if (mAnim != null) {
            stopAnim();
            mAnim = null;
        }
        super.onDestroy();
    }

    /**
     * 关闭webView
     */
    public void closeWeb() {
        // After a "done" status has set canClose to false, this call does nothing and the screen
        // stays open.
        if (canClose) {
            this.finish();
        }
    }

    public class JSNotify {
        @JavascriptInterface
        public void catpchaResult(String result) {
            Intent returnData = new Intent();
            try {
                JSONObject object = new JSONObject(result);
                String status = object.optString("status", "");
                //验证码验证状态
                if (status.equalsIgnoreCase("verify")) {
                    canClose = true;
                    // getInt throws when code is missing or not a number. The catch then reports
                    // failure with returnData still empty, because the extras are added only after
                    // this line.
                    int verify_code = object.getInt("code");
                    String vertify_ticket = object.optString("ticket", "");
                    String vertify_rand = object.optString("rand", "");

                    returnData.putExtra(VERTIFY_TICKET, vertify_ticket);
                    returnData.putExtra(VERTIFY_RAND, vertify_rand);

                    //code==0,验证成功
                    if (verify_code == 0) {
                        setResult(VERTIFY_SUCCESS_RESULTCODE_FOR_ANDROID, returnData);
                    } else {
                        setResult(VERTIFY_FAIL_RESULTCODE_FOR_ANDROID, returnData);
                    }
                    //验证码登录状态
                } else if (status.equalsIgnoreCase("done")) {
                    // A "done" status sets no result code, so the result stays whatever an earlier
                    // call set, or the activity default if none did, and closeWeb in finally
                    // leaves the screen open.
                    canClose = false;
                    //注意,webview传来的数据都是子线程,所以hide操作
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mCloseImg.setVisibility(View.GONE);
                            mLoadingImg.setVisibility(View.GONE);
                            mRefreshImg.setVisibility(View.GONE);
                            if (mAnim != null) {
                                stopAnim();
                            }

                        }
                    });

                } else {
                    // Any other status reports failure with no extras, including a missing status,
                    // which optString turns into an empty string.
                    setResult(VERTIFY_FAIL_RESULTCODE_FOR_ANDROID, returnData);
                }
            } catch (Exception e) {
                setResult(VERTIFY_FAIL_RESULTCODE_FOR_ANDROID, returnData);
            } finally {
                // Runs after every branch and after a parse failure, so each call finishes the
                // activity unless canClose is false.
                closeWeb();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key reports failure, as the close button does.
        setResult(VERTIFY_FAIL_RESULTCODE_FOR_ANDROID);
        finish();
    }
}
