/*
 * Builds and drives a web panel shown over or inside the host activity. The host loads config and
 * game info with handleData, inflates one of three layouts with handleUI, configures the WebView
 * and its script bridge with handleWebView, and composes the signed page address with handleUrl.
 * handleUrl reads the config and game info that handleData loads, and handleData and handleWebView
 * use views that handleUI looks up, so handleUI and handleData must run before the others. Page
 * script calls back through JSNotify, which reports a result via PlatformCallbackHandle and then
 * closes the panel with handleExit. File picks started by the page are answered only when the host
 * forwards onActivityResult.
 */
package com.obvanix.sdk.channel.platform.core.impl.PlatformWebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanix.sdk.channel.platform.PlatformChannel;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.WebViewInterface;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.tools.ImageFilePath;
import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.tools.SignUtils;
import com.obvanix.sdk.channel.platform.tools.SystemUtils;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class UserDefinedWebviewBaseImpl implements WebViewInterface {
    /**
     * 用户中心的参数
     */
    private String mAction = null;
    /**
     * Replaced by the activity passed to handleUI; every UI-thread post, activity start and finish
     * goes through this reference.
     */
    private Activity mActivity = null;
    private Context mContext = null;

    /**
     * Holds the last address produced by handleUrl, either the bundled notice page or the signed
     * server address.
     */
    private String mURL = "";
    /**
     * Set only by the layouts built from pd_question_activity; handleExit prefers it over
     * mMainRelativeLayout when choosing which view to detach.
     */
    private View mView;
    private WebView mWebView;
    /**
     * Pending single-URI file callback from the page, answered and cleared in onActivityResult
     * under FILECHOOSER_RESULTCODE.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ImageView mBackImageView;
    private TextView mLoadingTextView;
    private ImageView mExitImageView;
    private Handler handler = new Handler(Looper.getMainLooper());

    private FrameLayout mFrameLayout;
    private LinearLayout mWebLineBar;
    private ImageView mRefash_iv;//刷新按钮
    private TextView mBack2Game_et;//退出至游戏
    private RelativeLayout mMainRelativeLayout;
    private ChannelGameInfo mGameInifo;//游戏信息；
    private PlatformConfig myPlatformConfig;//渠道配置信息
    private String mTitle;
    /**
     * A value of 2 takes the first branch of handleUI, where mtitleflag then picks a layout; any
     * other value takes the layout with the visible line bar.
     */
    private int mfullscreenflag;//全屏选项
    /**
     * With mfullscreenflag 2: values 2 and 3 select the sized question layout, other values select
     * the header layout, and only 1 sets its title in handleData. A value of 3 also hides the line
     * bar and shows the close icon.
     */
    private int mtitleflag;//标题选项
    /**
     * One timestamp shared by the "t" query parameter and the signature, so both must be read
     * after handleUrl assigns it.
     */
    private Long mTime;
    private String mCustomparams;
    private RelativeLayout rlContent;
    private TextView mtitle_tv;
    private RelativeLayout mpdLayoutRoot;
    private GridView mGrideView;
    private LinearLayout mWebviewHeader;
    private boolean canCallback_flag = true;
    private LinearLayout mWebviewLoading;
    private ImageView mBack_iv;

    /**
     * 签名用的key
     */
    private String sign_key = "YOUR_SIGN_KEY";

    /**
     * Controls whether onProgressChanged touches mRefash_iv; it is cleared in both branches taken
     * when mfullscreenflag is 2.
     */
    private boolean isLineBarShow = true;

    /**
     * True means the panel is a view detached from its parent on exit; false means exit finishes
     * the whole activity.
     */
    private boolean isShowInGame = true;

    /**
     * Request codes that tell onActivityResult which of the two pending file callbacks to answer.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    /**
     * Pending multi-URI file callback used by onShowFileChooser, answered and cleared under
     * FILECHOOSER_RESULTCODE_FOR_ANDROID_5.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;


    //构造函数
    public UserDefinedWebviewBaseImpl(Activity activity, String title, int fullScreenFlag, int titleFlagIn, String customParams, String action, Boolean isShowInGameIn) {
        // Only stores the options; views, config and game info are obtained later by the handle
        // methods.
        this.mActivity = activity;
        this.mTitle = title;
        this.mfullscreenflag = fullScreenFlag;
        this.mtitleflag = titleFlagIn;
        this.mAction = action;
        this.mCustomparams = customParams;
        this.isShowInGame = isShowInGameIn;

    }

    @Override
    public String handleUrl(Activity activity) {
        // The system country and the SDK language both go into the server query; only the SDK
        // language is passed to the bundled notice page.
        String currentLang = LangueManager.getSysCountry(mActivity);
        String sdkLang = LangueManager.getSDKLangue(mActivity);
        //如果是公告，优先加载本地的
        //当为公告时，加载本地文件，实在找不到再访问服务器
        if (mAction.equals("notice")) {
            // Opening the asset only tests that it exists; if it is missing the exception falls
            // through to the server address. qatype is "1" only when a config is loaded and its
            // debug mode is 1.
            try {
                activity.getAssets().open("zlweb/notice/index.html");
                mURL = "file:///android_asset/zlweb/notice/index.html?lang=" + sdkLang + "&qatype=" + ((myPlatformConfig != null && myPlatformConfig.getDebugMode() == 1)?"1":"0");
                PlatformLog.d("notice url is :" + mURL);
                return mURL;
            } catch (Exception e) {
                PlatformLog.e("没有找到本地文件，访问服务器");
            }
        }

        // Server path for every action, including notice when no bundled page is found.
        String baseUrl = UrlParser.getInstance().getBaseWebUrl() + "/html/dispatch/list.html";
        StringBuilder builder = new StringBuilder(baseUrl);
        //拼接参数；
        SortedMap<Object, Object> map = new TreeMap<Object, Object>();
        // Stamped here so that getMd5Key, called further down, signs the same value that is sent
        // as "t".
        mTime = System.currentTimeMillis();
        try {
            // TreeMap keeps the keys in String order, so the query comes out sorted, beginning
            // action, appkey, balance, channelId, country.
            map.put("action", PDWebContants.checkEmpty(mAction));
            map.put("token", PDWebContants.checkEmpty(InstanceCore.getPd_token()));
            map.put("balance", mGameInifo.getBalance());
            map.put("channelId", PDWebContants.checkEmpty(myPlatformConfig.getChannelId()));
            map.put("device", myPlatformConfig.getDeviceId());
            // Free-text values are URL-encoded twice: a space becomes "+" and then "%2B", and "é"
            // becomes "%C3%A9" and then "%25C3%25A9".
            map.put("rolename", URLEncoder.encode(URLEncoder.encode(PDWebContants.checkEmpty(mGameInifo.getGameName()), "UTF-8"), "UTF-8"));
            map.put("userid", PDWebContants.checkEmpty(mGameInifo.getGameUid()));
            map.put("roleid", PDWebContants.checkEmpty(mGameInifo.getRoleId()));
            map.put("rolelevel", PDWebContants.checkEmpty(mGameInifo.getRoleLevel()));
            map.put("serverid", PDWebContants.checkEmpty(mGameInifo.getServerId()));
            map.put("servername", URLEncoder.encode(URLEncoder.encode(PDWebContants.checkEmpty(mGameInifo.getServerName()), "UTF-8"), "UTF-8"));
            map.put("viplevel", mGameInifo.getVipLevel());
            map.put("partyname", URLEncoder.encode(URLEncoder.encode(PDWebContants.checkEmpty(mGameInifo.getPartyName()), "UTF-8"), "UTF-8"));
            map.put("customparams", URLEncoder.encode(URLEncoder.encode(PDWebContants.checkEmpty(mCustomparams), "UTF-8"), "UTF-8"));
            map.put("country", URLEncoder.encode(URLEncoder.encode(PDWebContants.checkEmpty(currentLang), "UTF-8"), "UTF-8"));
            map.put("lang", URLEncoder.encode(URLEncoder.encode(PDWebContants.checkEmpty(sdkLang), "UTF-8"), "UTF-8"));
            map.put("t", mTime);
            map.put("appkey", myPlatformConfig.getAppKey());
            // The ecid parameter is added only for this channel id and only when that channel
            // parameter is non-empty.
            if(myPlatformConfig.getChannelId().equals("1000000002")){
                if(!TextUtils.isEmpty(PlatformConfig.getChannelParam("ecid"))){
                    map.put("ecid",PlatformConfig.getChannelParam("ecid"));
                }
            }
            map.put("gameClientVersion",myPlatformConfig.getAppVersionName());
            map.put("gameClientVersionCode",myPlatformConfig.getAppVersionCode());
            // The sign is appended after the sorted parameters and is not part of the joined
            // string; a null value such as a missing balance is written as an empty value.
            String ParamsData = transMapToString(map);
            String key = getMd5Key();
            mURL = builder.append("?").append(ParamsData).
                    append("&").append("sign=").append(key).toString();
            return mURL;
        } catch (Exception e) {
            // Any failure, such as a null config, closes the panel, and the caller receives an
            // empty address.
            e.printStackTrace();
            //处理url未成功时，直接退出；
            handleExit();
            return "";
        }
    }

    /**
     * 获取key
     */
    private String getMd5Key() {
        // Two MD5 rounds: the first over balance, channelId, roleId, roleLevel, serverId and
        // vipLevel joined without separators, the second over action, mTime, that digest, gameUid
        // and sign_key. Raw field values are signed, not the encoded query values, and a null
        // field is joined as the text "null". On an exception the key stays empty, so the address
        // ends in "sign=".
        String key = "";
        try {
            String firstKey = SignUtils.stringToMD5(mGameInifo.getBalance() + myPlatformConfig.getChannelId() + mGameInifo.getRoleId() + mGameInifo.getRoleLevel()
                    + mGameInifo.getServerId() + mGameInifo.getVipLevel());
            key = SignUtils.stringToMD5(mAction + mTime + firstKey + mGameInifo.getGameUid() + sign_key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    @Override
    public View handleUI(Activity activity) {
        // ResourcesUtil must be initialised here because the header layout branch resolves its
        // layout and ids through it.
        this.mContext = activity;
        this.mActivity = activity;
        ResourcesUtil.init(activity);
        //全屏
        if (mfullscreenflag == 2) {
            // Title flag 2 or 3 with the full-screen flag uses the question layout without its
            // line bar, and sizes and centres the WebView from the custom parameters.
            if (mtitleflag == 2 || mtitleflag == 3) {
                // Layouts and ids are looked up by name at run time, so a renamed resource yields
                // id 0 instead of failing at build time.
                mView = View.inflate(mContext, mContext.getResources().getIdentifier("pd_question_activity", "layout", mContext.getPackageName()), null);
                mWebView = (WebView) mView.findViewById(mContext.getResources().getIdentifier("pd_question_webView", "id", mContext.getPackageName()));
                mWebLineBar = (LinearLayout) mView.findViewById(mContext.getResources().getIdentifier("pd_question_lineLayout", "id", mContext.getPackageName()));
                mWebLineBar.setVisibility(View.GONE);
                isLineBarShow = false;//全屏的时候，单纯返回icon
                mRefash_iv = (ImageView) mView.findViewById(mContext.getResources().getIdentifier("pd_webview_refash_iv", "id", mContext.getPackageName()));
                //返回游戏
                mBack2Game_et = (TextView) mView.findViewById(mContext.getResources().getIdentifier("pd_webview_exit_tv", "id", mContext.getPackageName()));
                mBack2Game_et.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleonBackPressed();
                    }
                });
                //关闭按钮
                mBack_iv = (ImageView) mView.findViewById(mContext.getResources().getIdentifier("pd_webview_close_iv", "id", mContext.getPackageName()));
                mBack_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleonBackPressed();
                    }
                });
                //设置背景
                mWebView.setBackgroundColor(0); //设置背景色
                ColorDrawable ColorDraw = new ColorDrawable();
                ColorDraw.setColor(Color.TRANSPARENT);
                ColorDraw.setAlpha(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    mWebView.setBackground(ColorDraw); //设置背景色
                }
                //增加布局相关设置
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
                // Notice pages stay invisible until onProgressChanged reports 100, so a partly
                // loaded notice is not shown.
                if (mAction.equals("notice")) {
                    mWebView.setVisibility(View.INVISIBLE);
                }

                // The helper returns width at index 0 and height at index 1, both derived from the
                // custom parameters.
                int webWidth = SystemUtils.getScaleWHByJson(mContext, mCustomparams)[0];
                int webHeight = SystemUtils.getScaleWHByJson(mContext, mCustomparams)[1];
                params.width = webWidth;
                params.height = webHeight;
                // -1 is RelativeLayout.TRUE, so the rule centres the view in its parent.
                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                mWebView.setLayoutParams(params);
                PlatformLog.d("webview width :" + webWidth + "height :" + webHeight);
                // In this layout the line bar is already gone; flag 3 only adds the close icon.
                if (mtitleflag == 3) {
                    mWebLineBar.setVisibility(View.GONE);
                    mBack_iv.setVisibility(View.VISIBLE);
                }
                return mView;
            }
            // Header layout with title text and back and close icons; it has no refresh icon, so
            // mRefash_iv and the line-bar logic stay unused here.
            isLineBarShow = false;
            mMainRelativeLayout = (RelativeLayout) View.inflate(mContext, ResourcesUtil.getLayout("pd_platform_cs_web"), null);
            mpdLayoutRoot = (RelativeLayout) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_layout_root"));
            mWebviewHeader = (LinearLayout) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_layout_prefecture_header"));
            mFrameLayout = (FrameLayout) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_floatWindow_fl"));
            rlContent = (RelativeLayout) mMainRelativeLayout.findViewById(ResourcesUtil.getId("rl_content"));
            mtitle_tv = (TextView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_tv_title"));
            mWebView = (WebView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("float_web_view"));
            //设置背景
            mWebView.setBackgroundColor(0); //设置背景色
            ColorDrawable ColorDraw = new ColorDrawable();
            ColorDraw.setColor(Color.TRANSPARENT);
            ColorDraw.setAlpha(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mWebView.setBackground(ColorDraw); //设置背景色
            }
            mWebviewLoading = (LinearLayout) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_layout_progress_prefecture"));
            mLoadingTextView = (TextView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("float_web_view_loading"));
            mBackImageView = (ImageView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_iv_payment_back"));
            mExitImageView = (ImageView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_payment_iv_close"));
            // The back icon walks the page history first, and cancels and exits only once no
            // earlier page remains.
            mBackImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mWebView != null) {
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                        } else {
                            handleCancel();
                            handleExit();
                        }
                    }
                }
            });
            mExitImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleCancel();
                    handleExit();
                }
            });

            // The three-argument form of the size helper gives the content area its width and
            // height.
            int webWidth = SystemUtils.getScaleWHByJson(mContext, mCustomparams, 103)[0];
            int webHeight = SystemUtils.getScaleWHByJson(mContext, mCustomparams, 103)[1];
            //动态设置宽、高
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlContent.getLayoutParams();
            params.width = webWidth;
            params.height = webHeight;
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            rlContent.setLayoutParams(params);
            // The root keeps the content width but wraps its height, so the header above the
            // content is included.
            RelativeLayout.LayoutParams rootparams = (RelativeLayout.LayoutParams) mpdLayoutRoot.getLayoutParams();
            rootparams.width = webWidth;
            rootparams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            mpdLayoutRoot.setLayoutParams(rootparams);
            PlatformLog.d("webview width :" + webWidth + "height :" + webHeight);
            return mMainRelativeLayout;
        } else {
            // Default layout: the line bar with refresh and exit stays visible, and the WebView
            // keeps the size declared in the layout.
            isLineBarShow = true;
            mView = View.inflate(mContext, mContext.getResources().getIdentifier("pd_question_activity", "layout", mContext.getPackageName()), null);
            mWebView = (WebView) mView.findViewById(mContext.getResources().getIdentifier("pd_question_webView", "id", mContext.getPackageName()));
            mWebView.setBackgroundColor(0); //设置背景色
            ColorDrawable ColorDraw = new ColorDrawable();
            ColorDraw.setColor(Color.TRANSPARENT);
            ColorDraw.setAlpha(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mWebView.setBackground(ColorDraw); //设置背景色
            }
            mWebLineBar = (LinearLayout) mView.findViewById(mContext.getResources().getIdentifier("pd_question_lineLayout", "id", mContext.getPackageName()));
            mBack_iv = (ImageView) mView.findViewById(mContext.getResources().getIdentifier("pd_webview_close_iv", "id", mContext.getPackageName()));
            mBack_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleonBackPressed();
                }
            });
            mRefash_iv = (ImageView) mView.findViewById(mContext.getResources().getIdentifier("pd_webview_refash_iv", "id", mContext.getPackageName()));
            //返回游戏
            mBack2Game_et = (TextView) mView.findViewById(mContext.getResources().getIdentifier("pd_webview_exit_tv", "id", mContext.getPackageName()));
            mBack2Game_et.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleonBackPressed();
                }
            });
            // Flag 3 swaps the line bar for the single close icon.
            if (mtitleflag == 3) {
                mWebLineBar.setVisibility(View.GONE);
                mBack_iv.setVisibility(View.VISIBLE);
            }
            return mView;
        }
    }


    /**
     * 单位转换工具，dp——>px
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncation rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void handleData(Activity activity) {
        //配置获取失败退出webview
        myPlatformConfig = InstanceCore.getConfig();
        // Without a config the panel is closed at once, since handleUrl cannot build its query.
        if (myPlatformConfig == null) {
            PlatformLog.e("userDefined activity can not get config");
            handleExit();
        }
        try {
            // A missing or failing game info is replaced by an empty ChannelGameInfo, so handleUrl
            // and getMd5Key read its getters instead of failing on null.
            mGameInifo = InstanceCore.getGameInfo();
        } catch (Exception e) {
            PlatformLog.d("with no user info");
        }

        if (mGameInifo == null) {
            mGameInifo = new ChannelGameInfo();
            PlatformLog.e("userDefined activity can not get gameinfo!");
        }

        //获取标题显示
        if (mfullscreenflag == 2 && mtitleflag == 1) {
            // mtitle_tv exists only in the header layout, which is the layout handleUI picks for
            // this flag pair; a null title falls back to the app_name string.
            if (this.mTitle != null) {
                mtitle_tv.setText(mTitle);
            } else {
                mtitle_tv.setText(ResourcesUtil.getString("app_name"));
            }
        }
    }

    @Override
    public WebView handleWebView(Activity activity) {
        //设置webview 进度等
        mWebView.getSettings().setJavaScriptEnabled(true);
        // mRefash_iv is null in the header layout, which has no refresh icon.
        if (mRefash_iv != null) {
            mRefash_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWebView.reload();
                }
            });
        }
        // Gives the WebView focus so fields in the page can receive input.
        mWebView.requestFocusFromTouch();
        //设置ZoomControl不可Zoom
        mWebView.getSettings().setSupportZoom(false);
        //设置ScrollBar水平方向不可见
        mWebView.setHorizontalScrollBarEnabled(false);

        //排版使用SINGLE_COLUMN,表示排版适应屏幕
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //允许DOM存储
        mWebView.getSettings().setDomStorageEnabled(true);
        //允许数据库
        mWebView.getSettings().setDatabaseEnabled(true);
        //设置webview的宽度，
        mWebView.getSettings().setUseWideViewPort(true);
        // With the wide viewport, the page is zoomed out to fit the view width.
        mWebView.getSettings().setLoadWithOverviewMode(true);

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // Returning false keeps every link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns automatic image loading back on once a page finishes, in case it was
                // switched off.
                if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.freeMemory();
        // Page script reaches the bridge as window.pdActv; on API 17 and later only the
        // @JavascriptInterface methods are callable.
        mWebView.addJavascriptInterface(new JSNotify(), "pdActv");
        return mWebView;
    }

    /**************************分割线，回调用*****************************/
    public WebChromeClient webChromeClient = new WebChromeClient() {
        // While the line bar shows, the refresh icon is disabled below 90 percent, using the close
        // drawable, and becomes the enabled refresh drawable from 90 on; at 85 it is disabled.
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (isLineBarShow) {
                if (newProgress >= 90) {
                    //开放下刷新按钮
                    mRefash_iv.setEnabled(true);
                    mRefash_iv.setImageResource(mContext.getResources().getIdentifier("pd_platform_webview_refash", "drawable", mContext.getPackageName()));

                } else {
                    mRefash_iv.setEnabled(false);
                    mRefash_iv.setImageResource(mContext.getResources().getIdentifier("pd_platform_webview_close", "drawable", mContext.getPackageName()));
                }
            }
            // Reveals the notice page hidden by handleUI once loading completes.
            if (newProgress >= 100 && mAction.equals("notice")) {
                mWebView.setVisibility(View.VISIBLE);
            }
        }

        // These openFileChooser overloads are the picker hooks older WebViews call by name; they
        // are not part of the public WebChromeClient API, so they carry no @Override.
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooserImpl(uploadMsg);
        }

        // For Lollipop 5.0+ Devices
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true promises the WebView an answer through filePathCallback, which
            // onActivityResult delivers.
            onenFileChooseImpleForAndroid(filePathCallback);
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooserImpl(uploadMsg);
        }

    };

    @Override
    public void handleSuccess(final String msg) {
        // Bridge calls can arrive off the UI thread, so the callback is posted to it; a null or
        // empty message is reported as "", so action "pay" with "ok" gives
        // {"action":"pay","res":"ok"}.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String key = "res";
                String value = "";
                if (!TextUtils.isEmpty(msg)) {
                    value = msg;
                }
                PlatformCallbackHandle.callBackBaseWebview(Result.SUCCESS, getCallbackMsg(key, value));
            }
        });
    }

    @Override
    public void handleCancel() {
        // A cancel result carries only the action in its JSON.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformCallbackHandle.callBackBaseWebview(Result.CANCEL, getCallbackMsg("", ""));
            }
        });
    }

    @Override
    public void handleFailed() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformCallbackHandle.callBackBaseWebview(Result.FAILED, getCallbackMsg("", ""));
            }
        });
    }

    /**
     * 处理back按键，直接退出 ；
     */
    @Override
    public void handleonBackPressed() {
        // When called on the UI thread, runOnUiThread runs at once, so the cancel callback is
        // delivered before the view is detached.
        handleCancel();
        handleExit();
    }

    /**
     * 退出程序时，需要处理一些相关的逻辑；
     */
    @Override
    public void handleExit() {
        // Overlay mode detaches the panel view, while activity mode finishes the host.
        if (isShowInGame) {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //半屏布局时只有mMainRelativeLayout
                        View shown = mView != null ? mView : mMainRelativeLayout;
                        // Nothing to remove when handleUI has not run.
                        if (shown == null) {
                            return;
                        }
                        // The view is detached only while it still has a parent, so a second exit
                        // does nothing.
                        ViewGroup vg = (ViewGroup) (shown.getParent());
                        if (vg != null) {
                            vg.removeView(shown);
                        }
                    }
                });
            }
        } else {
            //执行finish；
            if (mActivity != null) {
                // In activity mode finishing is the whole exit; no view is removed.
                mActivity.finish();
            }
        }
    }

    /**************************分割线，辅助用*****************************/
    /**
     * 辅助类，进入到回调时，需要拼接的特殊类；
     */
    private String getCallbackMsg(String key, String value) {
        // The action is always written, and the key and value are added only for a non-empty key,
        // so cancel and failure produce just the action.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", mAction);
            if (!TextUtils.isEmpty(key)) {
                PlatformLog.e("getCallbackMsg key is empty");
                jsonObject.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Joins entries in the map's own iteration order with "&" only between them; {a=1, b=null}
     * becomes "a=1&b=".
     */
    private String transMapToString(Map map) {
        Map.Entry entry;
        StringBuffer sb = new StringBuffer();
        for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
            entry = (Map.Entry) iterator.next();
            sb.append(entry.getKey().toString()).append("=").append(null == entry.getValue() ? "" : entry.getValue().toString()).append(iterator.hasNext() ? "&" : "");
        }
        return sb.toString();
    }

    //解密函数。
    private String decode(String str, byte code) {
        // XORs each UTF-8 byte with the code, so applying the same code twice restores the bytes;
        // 'A' (0x41) with code 0x01 becomes '@' (0x40). A code of 0 returns the input unchanged,
        // and an error returns null.
        if (code == 0) {
            return str;
        }

        try {
            byte[] buf = str.getBytes("UTF-8");
            for (int i = 0; i < buf.length; i++) {
                buf[i] ^= code;
            }
            return new String(buf);
        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.e("get string utf-8 decode error");
        }
        return null;
    }

    /**
     * Methods exposed to page script; the WebView invokes them on a background thread, which is
     * why the result handlers post to the UI thread.
     */
    public class JSNotify {
        public JSNotify() {
        }

        @JavascriptInterface
        public void cancel() {
            handleCancel();
            handleExit();
        }

        @JavascriptInterface
        public void commit() {
            handleSuccess("");
            handleExit();
        }

        @JavascriptInterface
        public void commit(String msg) {
            handleSuccess(msg);
            handleExit();
        }

        @JavascriptInterface
        public void webopen(String msg) {
            Intent intent = new Intent();
            PlatformLog.d("webopen is :" + msg);
            try {
                URL url = new URL(msg);
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(msg);
                intent.setData(content_url);
                mActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                PlatformLog.e("webopen url is not url");
            }
        }

        //绑定游客账号
        @JavascriptInterface
        public void bindQQ() {
            // Each bind call closes the panel first and then starts the guest-binding flow with
            // its Bind_type key.
            handleExit();
            PlatformChannel.doBindGuest(mActivity, Bind_type.KEY_BIND_QQ);
        }

        @JavascriptInterface
        public void bindWechat() {
            handleExit();
            PlatformChannel.doBindGuest(mActivity, Bind_type.KEY_BIND_WECHAT);
        }

        @JavascriptInterface
        public void bindWeibo() {
            handleExit();
            PlatformChannel.doBindGuest(mActivity, Bind_type.KEY_BIND_WEIBO);
        }

        @JavascriptInterface
        public void bindFacebook() {
            handleExit();
            PlatformChannel.doBindGuest(mActivity, Bind_type.KEY_BIND_FB);
        }

        @JavascriptInterface
        public void bindTwitter() {
            handleExit();
            PlatformChannel.doBindGuest(mActivity, Bind_type.KEY_BIND_TWITTER);
        }

        @JavascriptInterface
        public void bindGoogle() {
            handleExit();
            PlatformChannel.doBindGuest(mActivity, Bind_type.KEY_BIND_GOOGLE);
        }

        @JavascriptInterface
        public void bindLine() {
            handleExit();
            PlatformChannel.doBindGuest(mActivity, Bind_type.KEY_BIND_LINE);
        }

        @JavascriptInterface
        public void bindNaver() {
            handleExit();
            PlatformChannel.doBindGuest(mActivity, Bind_type.KEY_BIND_NAVAER);
        }

        @JavascriptInterface
        public void bindVk() {
            handleExit();
            PlatformChannel.doBindGuest(mActivity, Bind_type.KEY_BIND_VIKI);
        }

        @JavascriptInterface
        public void bindInstagram() {
            handleExit();
            PlatformChannel.doBindGuest(mActivity, Bind_type.KEY_BIND_INS);
        }

        @JavascriptInterface
        public void joinQQGroup() {
            // The no-argument form forwards the stored activity; the overload ignores its
            // parameter and uses mActivity as well.
            joinQQGroup(mActivity);
        }

        @JavascriptInterface
        public void joinQQGroup(Activity activity) {
            PlatformLog.e("platform joinQQGroup()");
            //在这里调用渠道qq群的接口
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The channel call is posted to the UI thread because bridge methods run on a
                    // background thread.
                    PlatformChannel.joinQQGroup(mActivity);
                }
            });
        }
    }


    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        // The callback must be stored before the picker starts, since onActivityResult answers
        // whichever callback is pending.
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        mActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> filePathCallback) {
        mUploadMessageForAndroid5 = filePathCallback;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        // Wraps the image request in a system chooser titled "Image Chooser".
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        mActivity.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The host activity must forward its results here; a cancelled pick or a null intent
        // delivers a null result.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();

            if (result != null) {
                String path = ImageFilePath.getPath(mActivity, result);
                if (!TextUtils.isEmpty(path)) {
                    result = Uri.parse("file:///" + path);
                }
            }

            mUploadMessage.onReceiveValue(result);
            // Cleared after answering so a later result cannot answer the same callback twice.
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5)
                return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();

            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                // A cancelled pick answers with an empty array rather than null.
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }
    }

    /**
     * String keys handed to PlatformChannel.doBindGuest to name the binding type; the bridge here
     * uses ten of them.
     */
    public static class Bind_type {
        public static final String KEY_BIND_ACCOUNT = "bind_account";
        public static final String KEY_BIND_GUEST_TYPE = "bind_guest_type";
        public static final String KEY_BIND_VTC = "bind_vtc";
        public static final String KEY_BIND_QQ = "bind_qq";
        public static final String KEY_BIND_WECHAT = "bind_wechat";
        public static final String KEY_BIND_FB = "bind_fb";
        public static final String KEY_BIND_GOOGLE = "bind_google";
        public static final String KEY_BIND_NAVAER = "bind_naver";
        public static final String KEY_BIND_LINE = "bind_line";
        public static final String KEY_BIND_WEIBO = "bind_weibo";
        public static final String KEY_BIND_VIKI = "bind_viki";
        public static final String KEY_BIND_TWITTER = "bind_twitter";
        public static final String KEY_BIND_INS = "bind_ins";

    }
}
