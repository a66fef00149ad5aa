/*
 * Hosts the update prompt: it reads an integer "content" code from its launch extras and turns it
 * into one of five tagged update fragments. onCreate initializes ResourcesUtil, sets the layout,
 * then initData maps the code to a tag and calls changeDialogFragment. That method builds the
 * matching fragment from the same extras bundle and adds it under the tag. removeDialogFragment
 * later looks the fragment up by that tag and removes it. Both methods post their work to the main
 * looper, so adds and removes run in the order they were requested.
 */
package com.obvanix.sdk.channel.platform.ui.Update;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.ui.Update.Base.ZlUpdateActivity;
import com.obvanix.sdk.channel.platform.ui.Update.Fragment.OnUpdateCallback;
import com.obvanix.sdk.channel.platform.ui.Update.Fragment.PDSDKUpdateCustomHelpFragment;
import com.obvanix.sdk.channel.platform.ui.Update.Fragment.PDSDKUpdateCustomURLFragment;
import com.obvanix.sdk.channel.platform.ui.Update.Fragment.PDSDKUpdateFragment;
import com.obvanix.sdk.channel.platform.ui.Update.Fragment.PDSDKUpdateHtmlFragment;
import com.obvanix.sdk.channel.platform.ui.Update.Fragment.PDSDKUpdateUrlFragment;

/**
 * 弹窗
 */
public class PDPlatFormActivity extends ZlUpdateActivity{

    /**
     * Obtained in initData; the runnables posted by changeDialogFragment and removeDialogFragment
     * rely on it being set before they run.
     */
    private FragmentManager mFragmentManager;
    /**
     * Tag of the most recent changeDialogFragment request, written even when the tag matches no
     * branch.
     */
    private String mCurrentTag;
    /**
     * Each of these fields holds the last instance created for its tag. A new request replaces the
     * reference, while the earlier instance stays in the FragmentManager until it is removed by
     * tag.
     */
    private PDSDKUpdateFragment pdsdkUpdateFragment;
    private PDSDKUpdateUrlFragment pdsdkUpdateUrlFragment;
    private PDSDKUpdateCustomURLFragment pdsdkUpdateCustomURLFragment;
    private PDSDKUpdateCustomHelpFragment pdsdkUpdateCustomHelpFragment;
    private PDSDKUpdateHtmlFragment pdsdkUpdateHtmlFragment;
    /**
     * Launch extras, handed unchanged to whichever fragment's newInstance is called.
     */
    private Bundle mBundle;

    public void setOnUpdateCallback(OnUpdateCallback onUpdateCallback) {
        this.onUpdateCallback = onUpdateCallback;
    }

    private OnUpdateCallback onUpdateCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which looks up the layout by its name through ResourcesUtil.
        ResourcesUtil.init(this);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        setContentView(ResourcesUtil.getLayout("pd_platform_mailactivity_layout"));
    }

    @Override
    protected void initData() {
        mFragmentManager = getSupportFragmentManager();
        // The extras come from the Intent built in PDPlatformUpdateManager.OnDoUpdate, which
        // always puts a bundle on it.
        mBundle = getIntent().getExtras();

        // A missing "content" key reads as 0, which matches no case, so no fragment is shown.
        // Example: 1002 goes through DoUpdateWtihURL and adds PDSDKUpdateUrlFragment.
        switch (mBundle.getInt("content")) {
            case PDSDKActiveContants.ZL_FRAGMENT_TYPE_UPDATE:
                DoUpdate();
                break;
            case PDSDKActiveContants.ZL_FRAGMENT_TYPE_UPDATE_URL:
                DoUpdateWtihURL();
                break;
            // Both custom codes, 1004 here and 1003 below, open the same custom-URL fragment. The
            // custom help fragment is reached only by calling changeDialogFragment directly with
            // its tag.
            case PDSDKActiveContants.ZL_FRAGMENT_TYPE_UPDATE_URL_CU:
                changeDialogFragment(PDSDKActiveContants.ZLDialogFragmentTag.ZL_DIALOG_FRAGMENT_TYPE_CUSTOM_UPDATE_URL, mBundle);
                break;
            case PDSDKActiveContants.ZL_FRAGMENT_TYPE_UPDATE_CU:
                changeDialogFragment(PDSDKActiveContants.ZLDialogFragmentTag.ZL_DIALOG_FRAGMENT_TYPE_CUSTOM_UPDATE_URL, mBundle);
                break;
            case PDSDKActiveContants.ZL_FRAGMENT_TYPE_UPDATE_HTML:
                changeDialogFragment(PDSDKActiveContants.ZLDialogFragmentTag.ZL_DIALOG_FRAGMENT_TYPE_UPDATE_HTML, mBundle);
                break;
        }
    }

    @Override
    protected void initEvent() {

    }

    /**
     * Handles code 1001 by adding PDSDKUpdateFragment.
     */
    private void DoUpdate() {
        changeDialogFragment(PDSDKActiveContants.ZLDialogFragmentTag.ZL_DIALOG_FRAGMENT_TYPE_UPDATE, mBundle);
    }

    /**
     * Handles code 1002 by adding PDSDKUpdateUrlFragment.
     */
    private void DoUpdateWtihURL() {
        changeDialogFragment(PDSDKActiveContants.ZLDialogFragmentTag.ZL_DIALOG_FRAGMENT_TYPE_UPDATE_URL, mBundle);
    }

    /**
     * Adds the fragment for tag, built from bundle, on the main thread. Because the work is
     * posted, a call made from onCreate takes effect only after onCreate returns.
     * commitAllowingStateLoss lets the add go through even after the activity state has been
     * saved, though such a change is not kept in the saved state. An unknown tag adds nothing.
     */
    public void changeDialogFragment(final String tag, final Bundle bundle) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                PlatformLog.d("tag:" + tag);
                mCurrentTag = tag;
                if (tag.equals(PDSDKActiveContants.ZLDialogFragmentTag.ZL_DIALOG_FRAGMENT_TYPE_UPDATE)) {
                    // Each branch builds a fresh instance and adds it without a container id, so
                    // it can later be found only by its tag.
                    pdsdkUpdateFragment = null;
                    pdsdkUpdateFragment = PDSDKUpdateFragment.newInstance(bundle);
                    mFragmentManager.beginTransaction().add(pdsdkUpdateFragment, tag).commitAllowingStateLoss();
                } else if (tag.equals(PDSDKActiveContants.ZLDialogFragmentTag.ZL_DIALOG_FRAGMENT_TYPE_UPDATE_URL)) {
                    pdsdkUpdateUrlFragment = null;
                    pdsdkUpdateUrlFragment = PDSDKUpdateUrlFragment.newInstance(bundle);
                    mFragmentManager.beginTransaction().add(pdsdkUpdateUrlFragment, tag).commitAllowingStateLoss();
                } else if (tag.equals(PDSDKActiveContants.ZLDialogFragmentTag.ZL_DIALOG_FRAGMENT_TYPE_CUSTOM_UPDATE_URL)) {
                    pdsdkUpdateCustomURLFragment = null;
                    pdsdkUpdateCustomURLFragment = PDSDKUpdateCustomURLFragment.newInstance(bundle);
                    mFragmentManager.beginTransaction().add(pdsdkUpdateCustomURLFragment, tag).commitAllowingStateLoss();
                } else if (tag.equals(PDSDKActiveContants.ZLDialogFragmentTag.ZL_DIALOG_FRAGMENT_TYPE_CUSTOM_UPDATE_HELP)) {
                    pdsdkUpdateCustomHelpFragment = null;
                    pdsdkUpdateCustomHelpFragment = PDSDKUpdateCustomHelpFragment.newInstance(bundle);
                    mFragmentManager.beginTransaction().add(pdsdkUpdateCustomHelpFragment, tag).commitAllowingStateLoss();
                }
                else if (tag.equals(PDSDKActiveContants.ZLDialogFragmentTag.ZL_DIALOG_FRAGMENT_TYPE_UPDATE_HTML)) {
                    pdsdkUpdateHtmlFragment = PDSDKUpdateHtmlFragment.newInstance(bundle);
                    mFragmentManager.beginTransaction().add(pdsdkUpdateHtmlFragment, tag).commitAllowingStateLoss();
                }

            }
        });
    }

    /**
     * Removes the fragment added under tag. It is posted to the same looper, so it runs after any
     * add for that tag that was requested earlier. Tags outside the five known ones are ignored.
     */
    public void removeDialogFragment(final String tag) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                PlatformLog.d("tag:" + tag);
                if (tag.equals(PDSDKActiveContants.ZLDialogFragmentTag.ZL_DIALOG_FRAGMENT_TYPE_UPDATE)
                        || tag.equals(PDSDKActiveContants.ZLDialogFragmentTag.ZL_DIALOG_FRAGMENT_TYPE_UPDATE_URL)
                        || tag.equals(PDSDKActiveContants.ZLDialogFragmentTag.ZL_DIALOG_FRAGMENT_TYPE_CUSTOM_UPDATE_URL)
                        || tag.equals(PDSDKActiveContants.ZLDialogFragmentTag.ZL_DIALOG_FRAGMENT_TYPE_CUSTOM_UPDATE_HELP)|| tag.equals(PDSDKActiveContants.ZLDialogFragmentTag.ZL_DIALOG_FRAGMENT_TYPE_UPDATE_HTML)
                ) {
                    // Uses the same tag string that changeDialogFragment passed to add.
                    Fragment fragment = mFragmentManager.findFragmentByTag(tag);

                    mFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                    fragment = null;
                }
            }
        });
    }
}
