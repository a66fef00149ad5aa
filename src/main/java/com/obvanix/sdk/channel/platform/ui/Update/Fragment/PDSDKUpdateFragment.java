/*
 * Shows an update dialog that downloads a new app package and installs it. onCreateView reads the
 * app info from the fragment arguments and calls DoUpdate, which initialises the shared downloader
 * asynchronously. On success it stores the saved download status and registers a network receiver
 * that pauses the download when the network or Wi-Fi drops. checkNet then picks a panel from
 * connectivity and the force flag. Button clicks act on mDownloadStatus, which the download
 * callbacks keep updated, and a finished download installs itself; the receiver is unregistered on
 * install or destroy.
 */
package com.obvanix.sdk.channel.platform.ui.Update.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.obvanix.sdk.channel.platform.ui.Update.PDPlatformUpdateManager;

/**
 * PDSDK更新Fragment
 */
public class PDSDKUpdateFragment extends ZlDialogFragment implements View.OnClickListener, ZlDownloadListener {

    private Activity mActivity;
    private ZlDownloader mzlDownloader;
    private ZlDownloadAppInfo mzlDownloadAppInfo;
    private ZlNetworkStateReceiver mzlNetworkStateReceiver;
    //下载状态：0未开始，1等待，2下载中，3暂停，4恢复，5成功，8失败
    private int mDownloadStatus = 0;
    /**
     * Stored from onInitSuccess but not read again in this class; progress shown on screen comes
     * from each onDownloading call instead.
     */
    private ZlProgressInfo mzlProgressInfo;
    private Bundle mBundle;

    private TextView textViewTitle;
    private TextView textViewDescription;
    private TextView mtextViewFileSize;
    private TextView textViewProgressView;
    private RelativeLayout mProgressRelativeLayout;

    private ProgressBar progressBar;

    private Button mButtonUpdate;
    private LinearLayout linearLayoutUpdate;
    private Button buttonCancel;
    private Button mButtonForceUpdate;
    private Button mButtonTryAgain;


    /**
     * Built once in initData as "Version<new version>-[formatted size]" and reused by both
     * progress panels.
     */
    private String strDownLoadSize;

    private String strDownLoadTitle;
    private String strDownLoadDescription;

    /**
     * Becomes true only when doInit succeeds; the try-again button reads it to choose between
     * re-initialising and just rechecking the network.
     */
    private boolean mbUpdateInit = false;
    private boolean isNetConnected = false;
    private boolean isWifiConnected = false;
    /**
     * True for every update level other than 1; it selects the panels with the single force button
     * instead of the upgrade/cancel pair.
     */
    private boolean isForceUpdate = false;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so mActivity is set by the time initData and DoUpdate
        // use it.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: initView must fill the view fields before hideAllControl
        // touches them, and initData must load mzlDownloadAppInfo before DoUpdate passes it to
        // doInit.
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_platform_sdk_dialog_update"), container, false);
        initView(view);
        hideAllControl();
        initData();
        initEvent();
        DoUpdate();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog window is resized in onResume from two dimension resources, so it has a fixed
        // size instead of wrapping its content.
        int w = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_platform_dialog_layout_main_w"));
        int h = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_platform_dialog_layout_main_h"));
        getDialog().getWindow().setLayout(w, h);
    }

    @Override
    protected void initView(View view) {
        textViewTitle = view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_Title"));
        textViewDescription = view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_Description"));
        textViewProgressView = view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_progress_TextView"));
        mtextViewFileSize = view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_size"));
        mProgressRelativeLayout = view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_Progress_RelativeLayout"));
        progressBar = view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_ProgressBar"));

        linearLayoutUpdate = view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_Linear_update"));
        mButtonUpdate = view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_upgrade_Button"));
        buttonCancel = view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_cancel_Button"));
        mButtonForceUpdate = view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_force_upgrade_Button"));
        mButtonTryAgain = view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_try_again_Button"));
        // Consumes the back key so the dialog cannot be dismissed that way; every other key
        // returns false and is handled as usual.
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
        mBundle = getArguments();
        mzlDownloader = ZlDownloader.getInstance(mActivity);
        mzlDownloadAppInfo = new ZlDownloadAppInfo();
        // The argument bundle must carry a serializable ZlDownloadAppInfo under "DownloadAppInfo";
        // it replaces the empty instance created on the line above.
        mzlDownloadAppInfo = (ZlDownloadAppInfo) mBundle.getSerializable("DownloadAppInfo");
        int size = mBundle.getInt("package_size");
        // package_size is read as megabytes and converted to bytes before formatting, e.g. 25
        // becomes 25 * 1024 * 1024 = 26214400; the int product stays in range only for sizes up to
        // 2047.
        strDownLoadSize = "Version" + mzlDownloadAppInfo.getApp_new_version() + "-[" + ZlDownloadUtil.bytesFormat(size * 1024 * 1024) + "]";
        strDownLoadTitle = mzlDownloadAppInfo.getUpdate_title();
        strDownLoadDescription = mzlDownloadAppInfo.getUpdate_description();
        // Level 1 is the only optional update; any other level, including 0, is treated as forced.
        if (mzlDownloadAppInfo.getUpdate_level() == 1) {
            isForceUpdate = false;
        } else {
            isForceUpdate = true;
        }
    }


    @Override
    protected void initEvent() {
        mButtonUpdate.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
        mButtonForceUpdate.setOnClickListener(this);
        mButtonTryAgain.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Status decides what the button does: 0 opens the progress panel and starts the download,
        // 2 pauses it, 5 installs, and 1, 3, 4 or 8 resume.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_platform_dialog_update_upgrade_Button")) {
            if (mDownloadStatus == 0) {
                showUpdateProgress();
                executeResume();
            } else if (mDownloadStatus == 2) {
                executePause();
            } else if (mDownloadStatus == 5) {
                install();
            } else {
                executeResume();
            }
        }

        // Cancel pauses any running download, reports onSuccess to the update manager's callback
        // and finishes the host activity.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_platform_dialog_update_cancel_Button")) {
            executePause();

            PDPlatformUpdateManager.getInstance().onUpdateCallback.onSuccess();
            mActivity.finish();
        }

        // Same state handling as the upgrade button, but status 0 opens the force progress panel,
        // which has no cancel option.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_platform_dialog_update_force_upgrade_Button")) {
            if (mDownloadStatus == 0) {
                showForceUpdateProgress();
                executeResume();
            } else if (mDownloadStatus == 2) {
                executePause();
            } else if (mDownloadStatus == 5) {
                install();
            } else {
                executeResume();
            }
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_platform_dialog_update_try_again_Button")) {
            // If init never succeeded there is no receiver or stored status yet, so the whole
            // DoUpdate runs again; otherwise only connectivity is rechecked.
            if (mbUpdateInit == false) {
                DoUpdate();
            } else {
                checkNet();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //断开注册，防止内存泄漏
        if (null != mzlNetworkStateReceiver && !mzlNetworkStateReceiver.isUnRegist()) {
            // install uses the same flag, so whichever runs first unregisters and the other skips
            // it; the receiver is never unregistered twice.
            mzlNetworkStateReceiver.unRegisterReceiver();
            mzlNetworkStateReceiver.setUnRegist(true);
        }
    }

    /**
     * The bundle needs "DownloadAppInfo" and an int "package_size" for initData; style 0 is
     * DialogFragment.STYLE_NORMAL, combined with the SDK dialog theme.
     */
    public static PDSDKUpdateFragment newInstance(Bundle bundle) {
        PDSDKUpdateFragment update_fragment = new PDSDKUpdateFragment();
        update_fragment.setArguments(bundle);
        update_fragment.setStyle(0, ResourcesUtil.getStyle("pd_sdk_platform_main_dialog"));
        return update_fragment;
    }


    /**
     * Shows a connecting message first; the panel is replaced later by checkNet on success or by
     * showInitError on failure.
     */
    public void DoUpdate() {
        textViewTitle.setText(ResourcesUtil.getString("pd_sdk_platform_Dialog_update_Title_str"));

        textViewDescription.setText(ResourcesUtil.getString("pd_sdk_platform_Dialog_update_Des_Connecting_str"));

        mzlDownloader = ZlDownloader.getInstance(mActivity);

        // The result arrives through the listener; views are changed on the UI thread through
        // runOnUiThread in checkNet and showInitError.
        mzlDownloader.doInit(mzlDownloadAppInfo, new ZlDownloadInitListener() {
            @Override
            public void onInitSuccess(ZlDownloadAppInfo zlDownloadAppInfo, ZlProgressInfo zlProgressInfo) {
                mbUpdateInit = true;
                mzlDownloadAppInfo = zlDownloadAppInfo;
                mDownloadStatus = 0;
                // Takes the saved status, so if part of the package was already downloaded,
                // checkNet on Wi-Fi resumes at once instead of showing the start panel.
                mDownloadStatus = mzlDownloadAppInfo.getDownloadStatus();
                mzlProgressInfo = zlProgressInfo;

                PlatformLog.i("mzlDownloader.doInit success");


                // Each disconnect callback pauses the download first, so it does not keep failing
                // while the error or no-Wi-Fi panel is on screen.
                mzlNetworkStateReceiver = new ZlNetworkStateReceiver(mActivity, new ZlNetworkStateChangeListener() {
                    @Override
                    public void onNetworkDisconnected() {
                        PlatformLog.i("onNetworkDisconnected");
                        mzlDownloader.doPause(mzlDownloadAppInfo);
                        showNetWorkError();
                    }

                    @Override
                    public void onWifiDisconnected() {
                        mzlDownloader.doPause(mzlDownloadAppInfo);
                        if (isForceUpdate) {
                            showForceUpdateNoWifi();
                        } else {
                            showUpdateNoWifi();
                        }
                    }
                });
                mzlNetworkStateReceiver.registerReceiver();

                // Called only after the receiver is registered and mDownloadStatus is restored,
                // because its choice of panel depends on that status.
                checkNet();

            }

            @Override
            public void onInitFail(ZlDownloadAppInfo zlDownloadAppInfo, String errMsg) {
                PlatformLog.e("mzlDownloader.doInit failed");
                showInitError();
            }
        });


    }

    /**
     * Connectivity is read on the calling thread, then the panel is chosen on the UI thread.
     * Forced: no network shows the error, no Wi-Fi shows the force no-Wi-Fi panel, and Wi-Fi
     * resumes when status is nonzero or otherwise shows the force panel. Optional: same, except
     * without Wi-Fi it shows the normal update panel.
     */
    public void checkNet() {
        isNetConnected = NetWorkUtils.isNetworkConnected(mActivity);
        isWifiConnected = NetWorkUtils.isWifiConnected(mActivity);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isForceUpdate) {
                    if (isNetConnected) {
                        if (isWifiConnected) {
                            if (mDownloadStatus != 0) {
                                showForceUpdateProgress();
                                executeResume();
                            } else {
                                showForceUpdate();
                            }
                        } else {
                            showForceUpdateNoWifi();
                        }
                    } else {

                        showNetWorkError();
                    }
                } else {
                    if (isNetConnected) {
                        if (isWifiConnected) {
                            if (mDownloadStatus != 0) {
                                showUpdateProgress();
                                executeResume();
                            } else {
                                showUpdate();
                            }
                        } else {
                            showUpdate();
                        }
                    } else {

                        showNetWorkError();
                    }

                }
            }
        });
    }


    /**
     * Hides every control except the title and description; each show method calls this first so
     * only one button set is visible.
     */
    public void hideAllControl() {
        mtextViewFileSize.setVisibility(View.GONE);
        mButtonTryAgain.setVisibility(View.GONE);
        mButtonForceUpdate.setVisibility(View.GONE);


        linearLayoutUpdate.setVisibility(View.GONE);
        mProgressRelativeLayout.setVisibility(View.GONE);

    }


    /**
     * Leaves only the try-again button, whose handler either reruns DoUpdate or calls checkNet.
     */
    public void showNetWorkError() {
        PlatformLog.i("sdk update no network");
        hideAllControl();
        textViewTitle.setText(ResourcesUtil.getString("pd_sdk_platform_Dialog_update_Fail_Title_str"));
        textViewDescription.setText(ResourcesUtil.getString("pd_sdk_platform_Dialog_update_Des_Network_Error_str"));
        mButtonTryAgain.setVisibility(View.VISIBLE);
    }

    /**
     * Only the force button stays, so a forced update can still be started over mobile data by
     * pressing it.
     */
    public void showForceUpdateNoWifi() {
        PlatformLog.i("show force update no wifi");
        hideAllControl();
        textViewTitle.setText(strDownLoadTitle);
        textViewDescription.setText(ResourcesUtil.getString("pd_sdk_platform_Dialog_update_Des_Network_Not_Wifi_str"));
        mButtonForceUpdate.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the upgrade/cancel row, letting the user start on mobile data or leave.
     */
    public void showUpdateNoWifi() {
        PlatformLog.i("show update no wifi");
        hideAllControl();
        textViewTitle.setText(strDownLoadTitle);
        textViewDescription.setText(ResourcesUtil.getString("pd_sdk_platform_Dialog_update_Des_Network_Not_Wifi_str"));
        linearLayoutUpdate.setVisibility(View.VISIBLE);

    }


    /**
     * ResourcesUtil.getString returns a resource id; setText accepts it directly and
     * mActivity.getString resolves it here, so the label reads pause while the download runs.
     */
    public void showForceUpdateProgress() {
        PlatformLog.i("show force update progress");
        hideAllControl();

        mtextViewFileSize.setVisibility(View.VISIBLE);
        mtextViewFileSize.setText(strDownLoadSize);

        textViewTitle.setText(ResourcesUtil.getString("pd_sdk_platform_Dialog_update_Title_str"));
        textViewDescription.setText(strDownLoadDescription);

        mProgressRelativeLayout.setVisibility(View.VISIBLE);
        mButtonForceUpdate.setVisibility(View.VISIBLE);

        mButtonForceUpdate.setText(mActivity.getString(ResourcesUtil.getString("pd_sdk_platform_Dialog_update_Btn_update_pause")));

    }

    public void executeResume() {
        PlatformLog.i("update resume");
        // Starts or resumes the download, then registers this fragment so its progress and status
        // callbacks reach the handlers below.
        mzlDownloader.doDownload(mzlDownloadAppInfo);
        mzlDownloader.registListener(mzlDownloadAppInfo, this);
        mButtonUpdate.setText(ResourcesUtil.getString("pd_sdk_platform_Dialog_update_Btn_update_pause"));
        mButtonForceUpdate.setText(ResourcesUtil.getString("pd_sdk_platform_Dialog_update_Btn_update_pause"));

    }

    public void executePause() {
        PlatformLog.i("executePause");
        // Registering before pausing means the pause callback still reaches this fragment when
        // pause is the first action after opening, as with cancel.
        mzlDownloader.registListener(mzlDownloadAppInfo, this);
        mzlDownloader.doPause(mzlDownloadAppInfo);
        mButtonUpdate.setText(ResourcesUtil.getString("pd_sdk_platform_Dialog_update_Btn_update_continue"));
        mButtonForceUpdate.setText(ResourcesUtil.getString("pd_sdk_platform_Dialog_update_Btn_update_continue"));

    }

    public void showForceUpdate() {
        PlatformLog.i("show force update");
        hideAllControl();

        textViewTitle.setText(strDownLoadTitle);
        textViewDescription.setText(strDownLoadDescription);
        mButtonForceUpdate.setVisibility(View.VISIBLE);
    }

    /**
     * Both the progress area and the upgrade/cancel row stay visible, so the same upgrade button
     * pauses and resumes through onClick.
     */
    public void showUpdateProgress() {
        PlatformLog.i("showUpdateProgress");
        hideAllControl();

        mtextViewFileSize.setVisibility(View.VISIBLE);
        mtextViewFileSize.setText(strDownLoadSize);

        textViewTitle.setText(strDownLoadTitle);
        textViewDescription.setText(strDownLoadDescription);

        mProgressRelativeLayout.setVisibility(View.VISIBLE);
        linearLayoutUpdate.setVisibility(View.VISIBLE);
    }

    public void showUpdate() {
        PlatformLog.i("showUpdate");
        hideAllControl();
        textViewTitle.setText(strDownLoadTitle);
        textViewDescription.setText(strDownLoadDescription);
        linearLayoutUpdate.setVisibility(View.VISIBLE);

    }

    /**
     * Posted to the UI thread because it runs from onInitFail.
     */
    public void showInitError() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideAllControl();
                textViewTitle.setText(ResourcesUtil.getString("pd_sdk_platform_Dialog_update_Fail_Title_str"));
                textViewDescription.setText(ResourcesUtil.getString("pd_sdk_platform_Dialog_update_Des_Connect_Error_str"));
                mButtonTryAgain.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs on status 5 from a click or from onDownloadSuccess; it then unregisters the receiver so
     * later network changes no longer pause the download or swap panels.
     */
    public void install() {
        if (null != mzlDownloader) {
            mzlDownloader.doInstall(mzlDownloadAppInfo);
        }
        if (null != mzlNetworkStateReceiver && !mzlNetworkStateReceiver.isUnRegist()) {
            mzlNetworkStateReceiver.unRegisterReceiver();
            mzlNetworkStateReceiver.setUnRegist(true);
        }
    }

    @Override
    public void onDownloadWaiting(ZlDownloadAppInfo zlDownloadAppInfo) {
        PlatformLog.i("onDownloadWaiting");
        mDownloadStatus = 1;
    }

    @Override
    public void onDownloading(ZlDownloadAppInfo zlDownloadAppInfo, final ZlProgressInfo zlProgressInfo) {
        // Setting 2 makes the next button press pause; the progress value is shown as a
        // percentage, e.g. 42 gives "42%", on the UI thread.
        mDownloadStatus = 2;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(zlProgressInfo.getProgress());
                textViewProgressView.setText(zlProgressInfo.getProgress() + "%");
            }
        });
    }

    @Override
    public void onDownloadPaused(ZlDownloadAppInfo zlDownloadAppInfo) {
        PlatformLog.i("onDownloadPaused");
        mDownloadStatus = 3;
    }

    @Override
    public boolean onDownloadResume(ZlDownloadAppInfo zlDownloadAppInfo) {
        PlatformLog.i("onDownloadResume");
        // Returns false to the downloader; the status becomes 4, which onClick treats like any
        // other paused state and resumes.
        mDownloadStatus = 4;
        return false;
    }

    @Override
    public void onDownloadSuccess(ZlDownloadAppInfo zlDownloadAppInfo) {
        PlatformLog.i("onDownloadSuccess");
        mDownloadStatus = 5;
        // Installs automatically, so the user need not press the button at status 5.
        install();
    }

    @Override
    public void onDownloadFailed(ZlDownloadAppInfo zlDownloadAppInfo, String errMsg) {
        PlatformLog.e("Donwload fail " + zlDownloadAppInfo.toString() + errMsg);
        // Status 8 falls into the resume branch in onClick, so pressing the button retries the
        // same download.
        mDownloadStatus = 8;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showNetWorkError();
            }
        });
    }
}
