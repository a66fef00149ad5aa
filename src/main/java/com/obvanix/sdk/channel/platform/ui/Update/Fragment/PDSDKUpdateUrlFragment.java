/*
 * Update prompt dialog that opens the download URL in an outside app through an ACTION_VIEW
 * Intent. It inflates the shared update layout and hides the size, progress and retry views. It
 * then shows either the Linear_update group or the single force-update button, depending on
 * update_level. onAttach stores the Activity. onCreateView runs initView, initData and initEvent
 * in order, because the later two use the views found by initView. onResume resizes the dialog
 * window from two dimension resources each time the fragment resumes.
 */
package com.obvanix.sdk.channel.platform.ui.Update.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.ui.Update.Base.ZlDialogFragment;
import com.obvanix.sdk.channel.platform.ui.Update.PDPlatformUpdateManager;

/**
 * 跳转url升级（update_level 3 不强制，4 强制）
 */
public class PDSDKUpdateUrlFragment extends ZlDialogFragment implements View.OnClickListener {

    private Activity mActivity;
    private ZlDownloadAppInfo mzlDownloadAppInfo;
    /**
     * True for every update_level except 3; decides which button area initData shows.
     */
    private boolean isForceUpdate = false;

    private TextView textViewTitle;
    private TextView textViewDescription;
    private LinearLayout linearLayoutUpdate;
    private Button mButtonUpdate;
    private Button buttonCancel;
    private Button mButtonForceUpdate;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_platform_sdk_dialog_update"), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both sizes are looked up by resource name and reapplied on every resume.
        int w = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_platform_dialog_layout_main_w"));
        int h = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_platform_dialog_layout_main_h"));
        getDialog().getWindow().setLayout(w, h);
    }

    @Override
    protected void initView(View view) {
        textViewTitle = view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_Title"));
        textViewDescription = view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_Description"));
        linearLayoutUpdate = view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_Linear_update"));
        mButtonUpdate = view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_upgrade_Button"));
        buttonCancel = view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_cancel_Button"));
        mButtonForceUpdate = view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_force_upgrade_Button"));
        view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_size")).setVisibility(View.GONE);
        view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_Progress_RelativeLayout")).setVisibility(View.GONE);
        view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_try_again_Button")).setVisibility(View.GONE);
        // Consumes every back-key event, so back never dismisses this dialog in either mode.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override
    protected void initData() {
        mzlDownloadAppInfo = (ZlDownloadAppInfo) getArguments().getSerializable("DownloadAppInfo");
        // Only level 3 is optional. Level 4, or any other value, counts as forced.
        isForceUpdate = mzlDownloadAppInfo.getUpdate_level() != 3;
        textViewTitle.setText(mzlDownloadAppInfo.getUpdate_title());
        textViewDescription.setText(mzlDownloadAppInfo.getUpdate_description());
        // Exactly one of the two areas is visible. Level 3 shows Linear_update and hides the force
        // button; level 4 does the reverse.
        linearLayoutUpdate.setVisibility(isForceUpdate ? View.GONE : View.VISIBLE);
        mButtonForceUpdate.setVisibility(isForceUpdate ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initEvent() {
        mButtonUpdate.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
        mButtonForceUpdate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel reports success to the update manager's callback before finishing the host
        // Activity. Both update buttons fall through to the else branch.
        if (v == buttonCancel) {
            PDPlatformUpdateManager.getInstance().onUpdateCallback.onSuccess();
            mActivity.finish();
        } else {
            PlatformLog.i("open update url " + mzlDownloadAppInfo.getDownload_url());
            // Nothing here dismisses the dialog or finishes the Activity, so the prompt is still
            // showing when the user comes back.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mzlDownloadAppInfo.getDownload_url()));
            startActivity(i);
        }
    }

    /**
     * Sets the Bundle as the fragment arguments, which initData reads under "DownloadAppInfo", and
     * applies the dialog style.
     */
    public static PDSDKUpdateUrlFragment newInstance(Bundle bundle) {
        PDSDKUpdateUrlFragment fragment = new PDSDKUpdateUrlFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_platform_main_dialog"));
        return fragment;
    }
}
