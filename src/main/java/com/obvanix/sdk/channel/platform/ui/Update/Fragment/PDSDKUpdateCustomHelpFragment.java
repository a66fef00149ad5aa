/*
 * Dialog fragment that shows help text for the custom update flow. It reuses the update dialog
 * layout and hides its size, progress, update and force-upgrade views. onCreateView inflates the
 * layout and runs initView, initData and initEvent in that order, and onResume sizes the dialog
 * window from dimension resources. The close button asks the host PDPlatFormActivity to remove
 * this fragment by its tag. All views, strings, dimensions and the style are looked up by name
 * through ResourcesUtil, so it must be initialized before the fragment is created.
 */
package com.obvanix.sdk.channel.platform.ui.Update.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.ui.Update.Base.ZlDialogFragment;
import com.obvanix.sdk.channel.platform.ui.Update.PDPlatFormActivity;
import com.obvanix.sdk.channel.platform.ui.Update.PDSDKActiveContants;

/**
 * 自定义升级弹窗的帮助说明，关闭后回到升级弹窗
 */
public class PDSDKUpdateCustomHelpFragment extends ZlDialogFragment implements View.OnClickListener {

    private TextView textViewTitle;
    private TextView textViewDescription;
    private Button mButtonClose;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_platform_sdk_dialog_update"), container, false);
        initView(view);
        // initData uses the view fields set by initView, so the order of these calls matters.
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size is applied here because by onResume the fragment's dialog and its window exist.
        int w = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_platform_dialog_layout_update_custom_w"));
        int h = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_platform_dialog_layout_update_custom_h"));
        getDialog().getWindow().setLayout(w, h);
    }

    @Override
    protected void initView(View view) {
        textViewTitle = view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_Title"));
        textViewDescription = view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_Description"));
        // The layout's try-again button is reused as the close button.
        mButtonClose = view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_try_again_Button"));
        view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_size")).setVisibility(View.GONE);
        view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_Progress_RelativeLayout")).setVisibility(View.GONE);
        view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_Linear_update")).setVisibility(View.GONE);
        view.findViewById(ResourcesUtil.getId("pd_sdk_platform_dialog_update_force_upgrade_Button")).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // setText with an int treats it as a string resource id, so each name must resolve to an
        // existing string.
        textViewTitle.setText(ResourcesUtil.getString("pd_platform_sdk_custom_update_strings_help_title"));
        textViewDescription.setText(ResourcesUtil.getString("pd_platform_sdk_custom_update_strings_help_msg"));
        mButtonClose.setText(ResourcesUtil.getString("pd_platform_sdk_custom_update_strings_help_close"));
    }

    @Override
    protected void initEvent() {
        mButtonClose.setOnClickListener(this);
    }

    /**
     * The host activity must be a PDPlatFormActivity for the cast to succeed; removal goes by the
     * custom-update-help tag, so the fragment must have been added under that tag.
     */
    @Override
    public void onClick(View v) {
        ((PDPlatFormActivity) getActivity()).removeDialogFragment(PDSDKActiveContants.ZLDialogFragmentTag.ZL_DIALOG_FRAGMENT_TYPE_CUSTOM_UPDATE_HELP);
    }

    public static PDSDKUpdateCustomHelpFragment newInstance(Bundle bundle) {
        PDSDKUpdateCustomHelpFragment fragment = new PDSDKUpdateCustomHelpFragment();
        fragment.setArguments(bundle);
        // setStyle is called here, before the fragment is shown, since it only affects dialogs
        // created afterwards.
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_platform_main_dialog"));
        return fragment;
    }
}
