/*
 * A loading dialog that shows a message from its arguments beside an animated image, ignores the
 * back key and can close itself after a countdown. newInstance stores the Bundle and style;
 * onCreateView then runs initView, initData and initEvent in that order, because initData writes
 * into the views initView looks up. The countdown runs only if a TimeOutListener was set before
 * the view is created. Its Timer ticks on a background thread and posts the dismissal to the main
 * looper, and isDismiss is shared with dismissDialog so the timeout path stops once the dialog has
 * been dismissed.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.Timer;
import java.util.TimerTask;

public class PDLoadingDialogFragment extends BaseDialogFragment {

    private Bundle mBundle;
    private ImageView mLoadingImg;
    private TextView mLoadingTv;
    private AnimationDrawable mAnim;
    private String mMessage = "";
    private Activity mActivity;
    private Timer mTimer;

    private TimeOutListener mTimeOutListener;
    /**
     * Ticks left before the timeout fires; it goes negative after reaching zero.
     */
    private int mT;
    private boolean isDismiss = false;
    /**
     * The first tick runs with no delay and ticks repeat every second, so with 12 the check mT ==
     * 0 succeeds on the thirteenth tick, about 12 seconds after start.
     */
    private static int TIME_OUT = 12;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mTimer is only created when a listener existed. Cancelling it stops the ticks, which
        // otherwise keep running after the timeout has fired.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mLoadingImg = null;
        mLoadingTv = null;
        mAnim = null;
        mMessage = null;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity is set in onAttach, which runs before onCreateView, so the layout lookup has a
        // context here.
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_loading", mActivity), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    protected void initView(View view) {
        mLoadingImg = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_loading_ImageView"));
        mLoadingTv = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_loading_TextView"));
    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        // This needs the arguments Bundle passed through newInstance. The "msg" entry becomes the
        // shown text and replaces any value given to setMessage.
        mMessage = mBundle.getString("msg");
        mLoadingTv.setText(mMessage);
        startAnim();

        startTimeOut();
    }

    @Override
    protected void initEvent() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key for both down and up events, so back cannot
                // close the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    // newInstance constructor for creating fragment with arguments
    public static PDLoadingDialogFragment newInstance(Bundle bundle) {
        PDLoadingDialogFragment fragment = new PDLoadingDialogFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_dialog_loading"));
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Inside PDSDKMainActivity a cancel only closes the dialog. Any other host must be a
        // FragmentActivity: its back stack is popped, or the activity finishes when the stack is
        // empty.
        if (mActivity instanceof PDSDKMainActivity) {
            dismiss();
        } else {
            FragmentManager fm = ((FragmentActivity) mActivity).getSupportFragmentManager();
            if (fm.getBackStackEntryCount() == 0) {
                mActivity.finish();
            } else {
                fm.popBackStack();
            }
        }
    }

    /**
     * 保存显示内容
     *
     * @param message 显示内容
     */
    public void setMessage(String message) {
        // Only the field changes; the TextView is not updated here.
        mMessage = message;
    }

    /**
     * save the listener
     * @param listener
     */
    public void setTimeOutListener(final TimeOutListener listener) {
        this.mTimeOutListener = listener;
    }

    /************************************************************************************************************
     * ***************  Animation **************
     */

    private void startAnim() {
        mLoadingImg.setBackgroundResource(ResourcesUtil.getAnim("pd_sdk_dialog_loading_anim"));
        // The cast needs the named animation resource to be an AnimationDrawable.
        mAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mAnim.start();
    }



    /*---------------------------------------------------------------------------------------------------
    *                        超时工具类
    * ---------------------------------------------------------------------------------------------------*/
    /**
     * 开始超时倒计时
     */
    private void startTimeOut() {
        try {
            // Without a listener no timer is created, so the dialog stays open until dismissed
            // elsewhere.
            if (mTimeOutListener == null) {
                return;
            }

            mT = TIME_OUT;
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The post-decrement compares before subtracting. After the zero tick mT is
                    // negative, so the dismissal is posted once.
                    if (mT-- == 0) {
                        // 执行回调，隐藏dialog
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the dismissal when dismissDialog already ran, so the
                                // listener is not called after an earlier close.
                                if(isDismiss){
                                    return;
                                }

                                dismissDialog();
                                mTimeOutListener.dismiss();
                                isDismiss = true;

                            }
                        });
                    }
                }
            }, 0, 1 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * dismisse Dialog
     */
    public void dismissDialog() {
        try {
            // Posting to the main looper lets this be called from any thread.
            // dismissAllowingStateLoss still works after the host has saved its state.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PDLoadingDialogFragment.this.dismissAllowingStateLoss();
                    isDismiss = true;
                }
            });
            if (mAnim != null && mAnim.isRunning()) {
                mAnim.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on the main thread once the countdown ends and the dialog has been dismissed.
     */
    public interface TimeOutListener {
        void dismiss();
    }
}
