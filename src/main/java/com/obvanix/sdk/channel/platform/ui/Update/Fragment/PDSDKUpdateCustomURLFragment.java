/*
 * Shows an app update prompt built from a serialized ZlDownloadAppInfo passed in the arguments.
 * Its update level picks one of four modes: forced or optional, and either an in-app download or
 * opening a download URL. onCreateView wires the views, reads the arguments and sets button
 * visibility. In download mode it then initialises ZlDownloader with this fragment as its
 * listener. After a successful init, checkNet records the network and Wi-Fi state and registers a
 * receiver that pauses the download when the connection drops. Download callbacks drive the
 * progress bar, the status field and the buttons, and a finished download starts installation and
 * unregisters the receiver.
 */
package com.obvanix.sdk.channel.platform.ui.Update.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvanix.sdk.channel.platform.network.listener.ZlNetworkStateChangeListener;
import com.obvanix.sdk.channel.platform.network.receiver.ZlNetworkStateReceiver;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.ZlDownloader;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlProgressInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadInitListener;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadListener;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils.ZlDownloadUtil;
import com.obvanix.sdk.channel.platform.tools.NetWorkUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.ui.Update.Base.ZlDialogFragment;
import com.obvanix.sdk.channel.platform.ui.Update.Base.ZlHtmlTagHandler;
import com.obvanix.sdk.channel.platform.ui.Update.Base.ZlStrokeTextView;
import com.obvanix.sdk.channel.platform.ui.Update.PDPlatFormActivity;
import com.obvanix.sdk.channel.platform.ui.Update.PDPlatformUpdateManager;

public class PDSDKUpdateCustomURLFragment extends ZlDialogFragment
        implements View.OnClickListener, ZlDownloadListener {
    /**
     * Every occurrence of this text in the title and description is replaced with TAG_BLUE_FONT.
     * This turns <font ...> and </font> into a custom tag that Html.fromHtml passes to
     * ZlHtmlTagHandler instead of handling it itself.
     */
    private static final String TAG_FONT = "font";
    private static final String TAG_BLUE_FONT = "ZLHtmlfont";
    private String strDownLoadTitle;
    private String strDownLoadDescription;
    private ZlDownloadAppInfo mzlDownloadAppInfo;
    private ZlDownloader mzlDownloader;
    private ZlNetworkStateReceiver mzlNetworkStateReceiver;
    private ZlProgressInfo mzlProgressInfo;
    private String strDownLoadSize;

    private Activity mActivity;
    private TextView textViewTitle;
    private TextView textViewDescription;
    private ImageView mImageViewTipsGoogle;
    private LinearLayout mLinearLayoutProgress;
    private ProgressBar mProgress;
    private ZlStrokeTextView mTextTipsAll;
    private ZlStrokeTextView mTextTipsProgress;
    private Button mButtonCancel;
    private Button mButtonNext;
    private Button mButtonUpdateURL;
    private Button mButtonUpdateNor;
    private Button mButtonSuspend;
    private Button mButtonContinue;
    private Button mButtonInstall;
    private Button mButtonHelp;
    private Bundle mBundle;

    /**
     * Update levels come from ZlDownloadAppInfo.getUpdate_level(), and changeUpdateStatue maps
     * each one to the force and URL flags below.
     */
    private static final int TYPE_UPDATE_STATUE_NOT_FORCE_NOR = 5;//不强制更新，普通升级
    private static final int TYPE_UPDATE_STATUE_FORCE_NOR = 6;//强制更新，普通升级
    private static final int TYPE_UPDATE_STATUE_NOT_FORCE_URL = 7;//不强制更新，跳转url下载升级
    private static final int TYPE_UPDATE_STATUE_FORCE_URL = 8;//强制更新，跳转url下载升级

    /**
     * Set by changeUpdateStatue. A level outside 5 to 8 leaves both flags false, which gives the
     * same optional in-app download UI as level 5.
     */
    private Boolean bUpdateFource = false;
    private Boolean bUpdateForURL = false;

    /**
     * Sampled once in checkNet after downloader init succeeds. Until then isWifiConnected stays
     * false, so pressing the update button shows the Wi-Fi warning.
     */
    private boolean isNetConnected = false;
    private boolean isWifiConnected = false;
    /**
     * Last download state known to this fragment. It starts as the status stored by doInit, then
     * the listener callbacks set 1 waiting, 2 downloading, 3 paused, 4 resumed, 5 succeeded or 8
     * failed.
     */
    private int mDownloadStatus = 0;

    private boolean mbUpdateInit = false;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. The views must exist before initData, whose changeUpdateStatue sets
        // their visibility, and showUpdate needs the strings and URL flag that initData fills in.
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_platform_sdk_dialog_update_url_custom"), container, false);
        // initView calls getDialog(), so the dialog must already exist when onCreateView runs.
        initView(view);
        initData();
        initEvent();
        showUpdate();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, sizing the dialog window from the custom width and height
        // dimension resources.
        int w = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_platform_dialog_layout_update_custom_w"));
        int h = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_platform_dialog_layout_update_custom_h"));
        getDialog().getWindow().setLayout(w, h);
    }

    @Override
    protected void initView(View view) {
        textViewTitle = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_Title"));
        textViewDescription = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_Description"));
        mImageViewTipsGoogle = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_tips_image"));
        mLinearLayoutProgress = (LinearLayout) view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_tips_progress"));
        mProgress = (ProgressBar) view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_ProgressBar"));
        mTextTipsAll = (ZlStrokeTextView) view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_text_update_custom_tip_all"));
        mTextTipsProgress = (ZlStrokeTextView) view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_text_update_custom_tip_progress"));
        mButtonCancel = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_cancel_Button"));
        mButtonNext = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_next_Button"));
        mButtonUpdateURL = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_url_Button"));
        mButtonUpdateNor = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_Button"));
        mButtonSuspend = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_suspend_Button"));
        mButtonContinue = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_continue_Button"));
        mButtonInstall = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_install_Button"));
        mButtonHelp = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_help_Button"));
        mTextTipsAll.setStrokeTextColor(mActivity.getResources().getColor(ResourcesUtil.getColor("pd_platform_sdk_color_custom_border_text")));
        mTextTipsProgress.setStrokeTextColor(mActivity.getResources().getColor(ResourcesUtil.getColor("pd_platform_sdk_color_custom_border_text")));
        // Consumes every Back key event so the prompt cannot be dismissed that way; the user has
        // to leave through Cancel, Next or the other buttons.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        // Arguments must hold a serializable ZlDownloadAppInfo under "DownloadAppInfo" with a
        // non-null title and description, or the calls below throw.
        mBundle = getArguments();
        mzlDownloadAppInfo = new ZlDownloadAppInfo();
        mzlDownloadAppInfo = (ZlDownloadAppInfo) mBundle.getSerializable("DownloadAppInfo");

        strDownLoadTitle = mzlDownloadAppInfo.getUpdate_title();
        strDownLoadDescription = mzlDownloadAppInfo.getUpdate_description();

        // replaceAll treats "font" as a regex and rewrites it anywhere in the text. For example,
        // "<font color='#00f'>New</font>" becomes "<ZLHtmlfont color='#00f'>New</ZLHtmlfont>".
        strDownLoadTitle = strDownLoadTitle.replaceAll(TAG_FONT, TAG_BLUE_FONT);
        strDownLoadDescription = strDownLoadDescription.replaceAll(TAG_FONT, TAG_BLUE_FONT);

        // Visibility and mode flags are decided here, before showUpdate runs, so prompts at URL
        // levels never touch the downloader.
        changeUpdateStatue(mzlDownloadAppInfo.getUpdate_level());
    }

    @Override
    protected void initEvent() {
        mButtonCancel.setOnClickListener(this);
        mButtonNext.setOnClickListener(this);
        mButtonUpdateURL.setOnClickListener(this);
        mButtonUpdateNor.setOnClickListener(this);
        mButtonSuspend.setOnClickListener(this);
        mButtonContinue.setOnClickListener(this);
        mButtonInstall.setOnClickListener(this);
        mButtonHelp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel is made visible only in forced mode. It closes the host activity and asks the
        // update manager to exit the app.
        if (v == mButtonCancel) {
            mActivity.finish();
            PDPlatformUpdateManager.getInstance().onExitThisApp();
        } else if (v == mButtonNext) {
            mActivity.finish();
        } else if (v == mButtonUpdateURL) {
            // Opens the info's download URL with ACTION_VIEW for whichever app handles that URI;
            // this prompt is not finished.
            Intent i = new Intent();
            i.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(mzlDownloadAppInfo.getDownload_url());
            i.setData(content_url);
            startActivity(i);
        } else if (v == mButtonUpdateNor) {
            onStartDownloadUpdateFile();
        } else if (v == mButtonSuspend) {
            executePause();
        } else if (v == mButtonContinue) {
            executeResume();
        } else if (v == mButtonHelp) {
            shoHelp();
        } else if (v == mButtonInstall) {
            doInstall();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isUnRegist flag prevents a second unregister, because doInstall may already have
        // unregistered the receiver. The receiver is null when downloader init never succeeded.
        if (mzlNetworkStateReceiver != null && !mzlNetworkStateReceiver.isUnRegist()) {
            mzlNetworkStateReceiver.unRegisterReceiver();
            mzlNetworkStateReceiver.setUnRegist(true);
        }
    }

    /**
     * Besides "DownloadAppInfo", args should carry an int "package_size" in megabytes;
     * Bundle.getInt yields 0 when it is missing.
     */
    public static PDSDKUpdateCustomURLFragment newInstance(Bundle args) {
        PDSDKUpdateCustomURLFragment fragment = new PDSDKUpdateCustomURLFragment();
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_platform_main_dialog"));
        return fragment;
    }

    public void showUpdate() {
        // ZlHtmlTagHandler receives the renamed font tags produced in initData.
        textViewTitle.setText(Html.fromHtml(strDownLoadTitle, null, new ZlHtmlTagHandler()));
        textViewDescription.setText(Html.fromHtml(strDownLoadDescription, null, new ZlHtmlTagHandler()));
        // URL mode never downloads in-app. The downloader, its listener and, later, the network
        // receiver are set up only for levels other than 7 and 8.
        if (bUpdateForURL == false) {
            mzlDownloader = ZlDownloader.getInstance(mActivity);
            mzlDownloader.registListener(mzlDownloadAppInfo, this);
            mzlDownloader.doInit(mzlDownloadAppInfo, new ZlDownloadInitListener() {
                @Override
                public void onInitSuccess(ZlDownloadAppInfo paramZlDownloadAppInfo, ZlProgressInfo paramZlProgressInfo) {
                    // Stores the info and progress returned by init, replacing the argument copy,
                    // and only now starts network monitoring through checkNet.
                    mbUpdateInit = true;
                    mzlDownloadAppInfo = paramZlDownloadAppInfo;
                    mDownloadStatus = 0;
                    mDownloadStatus = mzlDownloadAppInfo.getDownloadStatus();
                    mzlProgressInfo = paramZlProgressInfo;
                    PlatformLog.i("mzlDownloader.doInit success");
                    checkNet();
                }

                @Override
                public void onInitFail(ZlDownloadAppInfo paramZlDownloadAppInfo, String paramString) {
                    PlatformLog.e("mzlDownloader.doInit failed");
                    // On failure the network receiver is never registered and Wi-Fi stays false,
                    // so later update presses show the Wi-Fi warning.
                    mTextTipsAll.setExText(mActivity.getResources().getText(ResourcesUtil.getString("pd_platform_sdk_custom_update_strings_download_inti_fail")));
                }
            });
        }
    }

    public void shoHelp() {
        ((PDPlatFormActivity) mActivity).changeDialogFragment("PDSDKUpdateCustomHelpFragment", mBundle);
    }

    public void onStartDownloadUpdateFile() {
        // isWifiConnected reflects the state sampled in checkNet, not a fresh check. Without Wi-Fi
        // the user must confirm in a dialog first.
        if (!isWifiConnected) {
            showWifiWarning();
        } else {
            executeDown();
        }
    }

    public void showWifiWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mActivity.getResources().getString(ResourcesUtil.getString("pd_platform_sdk_custom_update_strings_wifi_tips_title")));
        builder.setMessage(mActivity.getResources().getString(ResourcesUtil.getString("pd_platform_sdk_custom_update_strings_wifi_tips_msg")));
        builder.setNegativeButton(mActivity.getResources().getString(ResourcesUtil.getString("pd_platform_sdk_custom_update_strings_wifi_tips_cancel")), null);
        // Confirming goes through executeResume, so the download proceeds via doResume. The
        // negative button has no listener and only closes the dialog.
        builder.setPositiveButton(mActivity.getResources().getString(ResourcesUtil.getString("pd_platform_sdk_custom_update_strings_wifi_tips_ok")), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                executeResume();
            }
        });
        builder.create().show();
    }

    public void onShowForceUpdateUI(Boolean bShow) {
        // Forced mode offers only Cancel, which exits the app; optional mode offers Next to skip
        // the update.
        if (bShow) {
            mButtonCancel.setVisibility(View.VISIBLE);
            mButtonNext.setVisibility(View.GONE);
        } else {
            mButtonCancel.setVisibility(View.GONE);
            mButtonNext.setVisibility(View.VISIBLE);
        }
    }

    public void onShowUpdateWithURL(Boolean bURL) {
        // URL mode shows the tip image and the link button. Download mode shows the progress area,
        // the update button and a version-and-size tip.
        if (bURL) {
            mImageViewTipsGoogle.setVisibility(View.VISIBLE);
            mButtonUpdateURL.setVisibility(View.VISIBLE);
        } else {
            mLinearLayoutProgress.setVisibility(View.VISIBLE);
            mButtonUpdateNor.setVisibility(View.VISIBLE);
            // The size is given in megabytes and converted to bytes for formatting. For example,
            // package_size 5 and version "2.1" give "Version2.1-[" + bytesFormat(5242880) + "]".
            int package_size = mBundle.getInt("package_size");
            strDownLoadSize = "Version" + mzlDownloadAppInfo.getApp_new_version() + "-["
                    + ZlDownloadUtil.bytesFormat(package_size * 1024 * 1024) + "]";

            mTextTipsAll.setVisibility(View.VISIBLE);
            mTextTipsAll.setExText(String.format("%s%s",
                    mActivity.getResources().getString(ResourcesUtil.getString("pd_platform_sdk_custom_update_strings_tip_update_version")),
                    strDownLoadSize));
        }
    }

    public void showNetWorkError() {
        // Hides Suspend and Continue and shows the update button again, so the user can restart
        // through onStartDownloadUpdateFile.
        mTextTipsAll.setExText(mActivity.getResources().getString(ResourcesUtil.getString("pd_platform_sdk_custom_update_strings_tip_update_fail_not_network")));
        mButtonSuspend.setVisibility(View.GONE);
        mButtonContinue.setVisibility(View.GONE);
        mButtonUpdateNor.setVisibility(View.VISIBLE);
    }

    public void doInstall() {
        // mzlDownloader is assigned only in showUpdate's download-mode branch.
        if (mzlDownloader != null) {
            mzlDownloader.doInstall(mzlDownloadAppInfo);
        }
        // Once installing, network changes should no longer pause the download. The receiver is
        // dropped and flagged so onDestroy skips it.
        if (mzlNetworkStateReceiver != null && !mzlNetworkStateReceiver.isUnRegist()) {
            mzlNetworkStateReceiver.unRegisterReceiver();
            mzlNetworkStateReceiver.setUnRegist(true);
        }
    }

    public void onHideAllButtonUI() {
        // Baseline state with everything hidden except Help. changeUpdateStatue then reveals the
        // controls for the mode, and the download buttons change later with the download state.
        mButtonCancel.setVisibility(View.GONE);
        mButtonNext.setVisibility(View.GONE);
        mButtonUpdateURL.setVisibility(View.GONE);
        mButtonUpdateNor.setVisibility(View.GONE);
        mButtonSuspend.setVisibility(View.GONE);
        mButtonContinue.setVisibility(View.GONE);
        mImageViewTipsGoogle.setVisibility(View.GONE);
        mLinearLayoutProgress.setVisibility(View.GONE);
        mTextTipsAll.setVisibility(View.GONE);
        mTextTipsProgress.setVisibility(View.GONE);
        mButtonInstall.setVisibility(View.GONE);
        mButtonHelp.setVisibility(View.VISIBLE);
    }

    private void changeUpdateStatue(int nUpdateLevel) {
        onHideAllButtonUI();
        // Example: level 6 sets URL false and force true, so Cancel, the progress area, the
        // version tip and the update button become visible.
        switch (nUpdateLevel) {
            case TYPE_UPDATE_STATUE_NOT_FORCE_NOR: {
                bUpdateForURL = false;
                bUpdateFource = false;
            }
            break;
            case TYPE_UPDATE_STATUE_FORCE_NOR: {
                bUpdateForURL = false;
                bUpdateFource = true;
            }
            break;
            case TYPE_UPDATE_STATUE_NOT_FORCE_URL: {
                bUpdateForURL = true;
                bUpdateFource = false;
            }
            break;
            case TYPE_UPDATE_STATUE_FORCE_URL: {
                bUpdateForURL = true;
                bUpdateFource = true;
            }
            break;
        }
        onShowForceUpdateUI(bUpdateFource);
        onShowUpdateWithURL(bUpdateForURL);
    }

    public void executePause() {
        PlatformLog.i("executePause");
        // Relies on download mode, where mzlDownloader was assigned in showUpdate. Afterwards only
        // Continue is offered.
        mzlDownloader.doPause(mzlDownloadAppInfo);
        mButtonSuspend.setVisibility(View.GONE);
        mButtonContinue.setVisibility(View.VISIBLE);
    }

    public void executeDown() {
        PlatformLog.i("update resume");
        mButtonUpdateNor.setVisibility(View.GONE);
        mButtonSuspend.setVisibility(View.VISIBLE);
        mButtonContinue.setVisibility(View.GONE);
        // Fresh start, used when Wi-Fi was connected at init; it swaps the update button for
        // Suspend.
        mzlDownloader.doDownload(mzlDownloadAppInfo);
    }

    public void executeResume() {
        PlatformLog.i("update resume");
        mButtonUpdateNor.setVisibility(View.GONE);
        mButtonSuspend.setVisibility(View.VISIBLE);
        mButtonContinue.setVisibility(View.GONE);
        // Used by Continue and by confirming the Wi-Fi warning. It shows the same buttons as
        // executeDown but calls doResume.
        mzlDownloader.doResume(mzlDownloadAppInfo);
    }

    public void checkNet() {
        // Both flags are sampled only here. The receiver callbacks below react to later changes
        // but do not update these flags.
        isNetConnected = NetWorkUtils.isNetworkConnected(mActivity);
        isWifiConnected = NetWorkUtils.isWifiConnected(mActivity);

        mzlNetworkStateReceiver = new ZlNetworkStateReceiver(mActivity,
                new ZlNetworkStateChangeListener() {
                    @Override
                    public void onNetworkDisconnected() {
                        mTextTipsAll.setExText(mActivity.getResources().getString(ResourcesUtil.getString("pd_platform_sdk_custom_update_strings_tip_update_fail_not_network")));
                        mzlDownloader.doPause(mzlDownloadAppInfo);
                        mButtonContinue.setVisibility(View.VISIBLE);
                        mButtonSuspend.setVisibility(View.GONE);
                        mButtonUpdateNor.setVisibility(View.GONE);
                    }

                    @Override
                    public void onWifiDisconnected() {
                        // Losing Wi-Fi shows the warning, whose confirmation resumes the download,
                        // and meanwhile pauses and offers Continue.
                        showWifiWarning();
                        mzlDownloader.doPause(mzlDownloadAppInfo);
                        mButtonContinue.setVisibility(View.VISIBLE);
                        mButtonSuspend.setVisibility(View.GONE);
                        mButtonUpdateNor.setVisibility(View.GONE);
                    }
                });
        // Unregistered by doInstall or onDestroy, whichever runs first.
        mzlNetworkStateReceiver.registerReceiver();
    }

    @Override
    public void onDownloadWaiting(ZlDownloadAppInfo paramZlDownloadAppInfo) {
        PlatformLog.i("onDownloadWaiting");
        // Status-only callbacks like this one leave the UI alone, so they post nothing to the main
        // thread.
        mDownloadStatus = 1;
    }

    @Override
    public void onDownloading(final ZlDownloadAppInfo paramZlDownloadAppInfo, final ZlProgressInfo paramZlProgressInfo) {
        mDownloadStatus = 2;
        // Progress is applied through runOnUiThread so the views are touched on the main thread.
        // The same value feeds both the bar and the percent label; for example, 42 shows "42%".
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgress.setProgress(paramZlProgressInfo.getProgress());
                if (mTextTipsProgress.getVisibility() == View.GONE) {
                    mTextTipsProgress.setVisibility(View.VISIBLE);
                }
                mTextTipsProgress.setExText(paramZlProgressInfo.getProgress() + "%");
            }
        });
    }

    @Override
    public void onDownloadPaused(ZlDownloadAppInfo paramZlDownloadAppInfo) {
        PlatformLog.i("onDownloadPaused");
        mDownloadStatus = 3;
    }

    @Override
    public boolean onDownloadResume(ZlDownloadAppInfo paramZlDownloadAppInfo) {
        PlatformLog.i("onDownloadResume");
        mDownloadStatus = 4;
        return false;
    }

    @Override
    public void onDownloadSuccess(ZlDownloadAppInfo paramZlDownloadAppInfo) {
        PlatformLog.i("onDownloadSuccess");
        mDownloadStatus = 5;
        // Install is shown and kept visible so the user can start installation again, while
        // doInstall below starts it immediately.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mButtonInstall.setVisibility(View.VISIBLE);
                mButtonUpdateNor.setVisibility(View.GONE);
                mButtonContinue.setVisibility(View.GONE);
                mButtonSuspend.setVisibility(View.GONE);
            }
        });
        doInstall();
    }

    @Override
    public void onDownloadFailed(ZlDownloadAppInfo paramZlDownloadAppInfo, String paramString) {
        // The failure text is only logged. The UI shows the generic no-network message and
        // restores the update button.
        PlatformLog.e("Donwload fail " + paramZlDownloadAppInfo.toString() + paramString);
        mDownloadStatus = 8;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showNetWorkError();
            }
        });
    }
}
