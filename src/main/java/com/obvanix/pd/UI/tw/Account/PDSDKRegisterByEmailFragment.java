/*
 * Runs the email sign-up dialog. Tapping register clears the verification code and goes through
 * safeClickSendEmail, which checks the agreement box and a busy flag before doSendEmail validates
 * the input and posts the registration. Success writes the credentials into the shared argument
 * bundle and asks PDSDKMainActivity to switch to the auto-login fragment. Error code 10111207
 * opens a lazily built code dialog instead, which requests a code each time it shows and resubmits
 * with the typed code. A result for request 10861 stores a ticket and rand pair and repeats the
 * code request.
 */
package com.obvanix.pd.UI.tw.Account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.bean.PDRegistRequestBean;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDCountTime;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The hosting activity must be a PDSDKMainActivity, because the success path and the navigation
 * helpers cast mActivity to it.
 */
public class PDSDKRegisterByEmailFragment extends BaseDialogFragment
    implements View.OnClickListener {

  private ImageView back;
  private Button regist;
  private CheckBox show;
  private CheckBox agreement;
  private EditText email;
  private EditText pwd;
  /**
   * doSendEmail captures these from the fields so the success callback stores the submitted values
   * rather than whatever the fields hold later; doGetVerifyCode also overwrites mStrEmail.
   */
  private String mStrEmail;
  private String mStrPassword;

  /**
   * Set in onAttach, so it is available before onCreateView uses it for the layout lookup.
   */
  private Activity mActivity;
  private Button url;
  private Bundle mBundle;
  /**
   * Built once by showGetEmailCodeDialog and reused on every later showing.
   */
  private Dialog mEmailCodeDialog;
  private Button dialogRegisterButton;
  private Button dialogGetCodeButton;
  private EditText email_code_input;
  /**
   * Reset to empty by the main register button; the dialog's register button fills it from
   * email_code_input before resubmitting.
   */
  private String mVerifyCode = "";
  private TextView userMailInput;
  private ImageView btnImageBack;
  /**
   * Blocks repeated submissions. It is set before a request and cleared only by the task from
   * startTimer, not by the request's callbacks.
   */
  private boolean isNetwork = false;

  /**
   * Clears view and credential references after the base teardown. Because mCountTime is also
   * cleared, the code-request failure callback null-checks it.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    back = null;
    regist = null;
    show = null;
    agreement = null;
    email = null;
    pwd = null;
    mStrEmail = null;
    mStrPassword = null;
    url = null;
    mCountTime = null;
  }

  /**
   * Attached to the dialog's get-code button in showGetEmailCodeDialog. It is started when a code
   * request begins and finished early on most failures.
   */
  private PDCountTime mCountTime = new PDCountTime(60100, 1000);

  /**
   * Handles the code dialog's buttons, whose ids the fragment's own onClick does not check.
   */
  private View.OnClickListener mOnClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      int id = v.getId();
      if (id == ResourcesUtil.getId("pd_sdk_diaolog_user_getcode_dialog")) {
        doGetVerifyCode();
      } else if (id == ResourcesUtil.getId("pd_sdk_email_user_regist_dialog")) {
        // Reads the typed code first so that doSendEmail validates and sends it with the
        // registration.
        mVerifyCode = email_code_input.getText().toString();
        safeClickSendEmail();
      } else if (id == ResourcesUtil.getId("pd_sdk_login_bain_back")) {
        if (mEmailCodeDialog != null) {
          mEmailCodeDialog.dismiss();
        }
      }
    }
  };

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    mActivity = activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // initView must run first, because initData and initEvent use the views it looks up.
    View rootView =
        (View) inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_register_email", mActivity),
            container, false);
    //获取控件
    initView(rootView);
    //初始化状态
    initData();
    //设置监听事件
    initEvent();
    return rootView;
  }

  @Override public void onResume() {
    super.onResume();
    // Resizes the dialog window to fixed dimension resources on each resume. The code dialog uses
    // the same two sizes.
    final int w = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
    final int h = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
    Window window = getDialog().getWindow();
    window.setLayout(w, h);
  }

  @Override protected void initView(View view) {
    // 获取控件
    back = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist_back"));
    regist = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist"));
    show = (CheckBox) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd"));
    agreement = (CheckBox) view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_ConfirmAgreement"));
    url = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_agreementUrl"));
    email = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_register_email"));
    pwd = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_email_dialog_user_pwd"));
  }

  @Override protected void initData() {
    // The arguments must be non-null. This bundle is also mutated and passed on when navigating,
    // and its login_name prefills the email field.
    mBundle = getArguments();
    agreement.setChecked(true);
    String username = mBundle.getString("login_name");
    if (!TextUtils.isEmpty(username)) {
      email.setText(username);
    }
  }

  @Override protected void initEvent() {
    back.setOnClickListener(this);
    regist.setOnClickListener(this);
    show.setOnClickListener(this);
    agreement.setOnClickListener(this);
    url.setOnClickListener(this);
  }

  /**
   * Applies the SDK dialog style before the fragment is shown. The bundle becomes the arguments
   * that initData reads.
   */
  public static PDSDKRegisterByEmailFragment newInstance(Bundle bundle) {
    PDSDKRegisterByEmailFragment f = new PDSDKRegisterByEmailFragment();
    f.setArguments(bundle);
    f.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
    return f;
  }

  @Override public void onClick(View v) {
    if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_regist_back")) {
      doBack();
    } else if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_regist")) {
      // Clearing the code makes a fresh tap submit without one; any code is gathered later through
      // the dialog.
      mVerifyCode = "";
      safeClickSendEmail();
    } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd")) {
      doChangePasswordShowStatus();
    } else if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_ConfirmAgreement")) {
      docheckAgreement();
    } else if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_agreementUrl")) {
      doShowAgreement();
    }
  }

  private void doBack() {
    this.dismiss();
  }

  /**
   * Each call creates a new Timer with one task that clears isNetwork after MyTimer.getTimer()
   * elapses, unblocking safeClickSendEmail.
   */
  public void startTimer() {
    TimerTask mTask = new TimerTask() {
      @Override public void run() {
        isNetwork = false;
      }
    };
    Timer mTimer = new Timer();
    mTimer.schedule(mTask, MyTimer.getTimer());
  }

  private void safeClickSendEmail() {
    // Checks the agreement before the busy flag, so an unchecked box shows its message without
    // starting the timer.
    if (!doCheckAgreementStatus()) {
      return;
    }
    if (isNetwork) {
      return;
    }
    isNetwork = true;
    startTimer();
    try {
      doSendEmail();
    } catch (Exception e) {
      PDLog.e("网络请求异常");
      PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
    }
  }

  private void doSendEmail() {
    mStrEmail = email.getText().toString();
    mStrPassword = pwd.getText().toString();

    // Validation runs email, then password, then code, and stops at the first failure with a
    // message and no request.
    if (!PDStringUtils.isRegisterEmail(mStrEmail)) {
      PDLog.e("邮箱格式错误");
      PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_email_str"));
      return;
    }

    if (!PDStringUtils.isPassword(mStrPassword)) {
      PDLog.e("密码格式错误");
      PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_Password"));
      return;
    }
    if (!PDStringUtils.isEmailCode(mVerifyCode)) {
      PDLog.e("邮箱验证码格式错误");
      PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
      return;
    }
    // The progress HUD is hidden in both onSuccess and onFailed.
    PDProgressHelper.getInstance()
        .showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
    PDRegisterRequest.PDRegistByEmailAndSendEmailNew(mActivity, mStrEmail, mStrPassword, mVerifyCode,
        new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
          @Override public void onStart() {

          }

          @Override public void onSuccess(int statusCode, HttpMoudleBase result) {
            PDLog.i("RegistByEmailAndSendEmail onSuccess");
            PDProgressHelper.getInstance().hideHud();
            // Passes content_type 1006 and the captured credentials to the next fragment through
            // the same bundle.
            mBundle.putInt("content_type", 1006);
            mBundle.putString("login_name", mStrEmail);
            mBundle.putString("login_password", mStrPassword);
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKAutoLoginFragment", mBundle);
            // Closes the code dialog when registration succeeds from it.
            if (mEmailCodeDialog != null && mEmailCodeDialog.isShowing()) {
              mEmailCodeDialog.dismiss();
            }
          }

          @Override public void onFailed(int errorCode, String errorMsg, Object object) {
            PDProgressHelper.getInstance().hideHud();
            PDLog.e("RegistByEmailAndSendEmail failed " + errorCode + " " + errorMsg);
            // Only this error code opens the code dialog. Other failures just hide the HUD and
            // log.
            if (errorCode == 10111207) {
              showGetEmailCodeDialog(mActivity);
            }
          }
        });
  }

  /**
   * 验证码弹框
   */
  private void showGetEmailCodeDialog(Activity activity) {
    // The dialog is built and its listeners wired only on the first call. Later calls only refresh
    // the email label and show it.
    if (mEmailCodeDialog == null) {
      mEmailCodeDialog = new Dialog(activity);
      mEmailCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      mEmailCodeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      View iView = View.inflate(activity, ResourcesUtil.getLayout("pd_sdk_dialog_input_email_code", activity), null);
      // Outside taps do not close the dialog. The back image, a success, or code-request failure
      // 10115101 closes it.
      mEmailCodeDialog.setCanceledOnTouchOutside(false);
      mEmailCodeDialog.setContentView(iView);
      final int w = activity.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
      final int h = activity.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
      Window window = mEmailCodeDialog.getWindow();
      window.setLayout(w, h);
      dialogRegisterButton = (Button) iView.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist_dialog"));
      dialogGetCodeButton = (Button) iView.findViewById(ResourcesUtil.getId("pd_sdk_diaolog_user_getcode_dialog"));
      email_code_input = (EditText) iView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_regist_code_dialog"));
      btnImageBack = (ImageView) iView.findViewById(ResourcesUtil.getId("pd_sdk_login_bain_back"));
      userMailInput = (TextView) iView.findViewById(ResourcesUtil.getId("pd_sdk_email_user_data"));
      mCountTime.setPdView(dialogGetCodeButton);
      mCountTime.setEndText(activity.getString(ResourcesUtil.getString("pd_sdk_btn_getcode_again")));
      // Colour and drawable lookups are wrapped so that a failure only prints the trace and the
      // dialog still shows.
      try {
        mCountTime.setNormalColor(getResources().getColor(ResourcesUtil.getColor("pd_sdk_color_92d050")));
        mCountTime.setTimingColor(getResources().getColor(ResourcesUtil.getColor("pd_sdk_color_c12")));
        mCountTime.setPdViewBackground(getResources().getDrawable(ResourcesUtil.getDrawable("pd_sdk_btn_white_color")),
            getResources().getDrawable(ResourcesUtil.getDrawable("pd_sdk_btn_countdown_disable_bg")));
      } catch (Exception e) {
        e.printStackTrace();
      }

      dialogRegisterButton.setOnClickListener(mOnClickListener);
      dialogGetCodeButton.setOnClickListener(mOnClickListener);
      btnImageBack.setOnClickListener(mOnClickListener);
      // onShow fires on every show, so each showing of the dialog requests a new code
      // automatically.
      mEmailCodeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
        @Override public void onShow(DialogInterface dialog) {
          doGetVerifyCode();
        }
      });
    }
    // Rebuilt on each show so the label matches the email captured by the latest submission.
    userMailInput.setText(
        activity.getString(ResourcesUtil.getString("pd_sdk_Dialog_Regist_Email_msg_email")) + ":" + mStrEmail);
    mEmailCodeDialog.show();
  }

  /**
   * doGetVerifyCode sets this to 0. onActivityResult reads it to decide whether to repeat the code
   * request.
   */
  private int requestLocation = -1;
  /**
   * Sent with each code request. They are filled in only by onActivityResult.
   */
  private String vertifyTicket = "";
  private String vertifyRand = "";

  private void doGetVerifyCode() {
    // Rereads the email from the main form, not the dialog, and validates it before any request.
    mStrEmail = email.getText().toString();
    if (!PDStringUtils.isRegisterEmail(mStrEmail)) {
      PDLog.e("邮箱格式错误");
      PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_email_str"));
      return;
    }
    requestLocation = 0;
    PDRegistRequestBean iBean = new PDRegistRequestBean();
    iBean.setVertifyTicket(vertifyTicket);
    iBean.setVertifyRand(vertifyRand);
    iBean.setData(mStrEmail);
    PDRegisterRequest.PDGetRegistByEmailCode(mActivity, iBean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
      @Override public void onStart() {
        // The countdown starts when the request begins, so the get-code button goes into its
        // timing state straight away.
        mCountTime.start();
      }

      @Override public void onSuccess(int statusCode, HttpMoudleBase result) {
        PDLog.i("GetRegistByEmailCode onSuccess");
      }

      @Override public void onFailed(int statusCode, String content, Object res) {
        PDLog.e("GetRegistByEmailCode failed " + statusCode + " " + content);
        // Every failure except 10115106 ends the countdown early so the button can be used again;
        // for 10115106 it keeps running.
        if (statusCode != 10115106 && mCountTime != null) {
          mCountTime.onFinish();
        }
        // 10115101 also closes the code dialog.
        if (statusCode == 10115101) {
          if (mEmailCodeDialog != null) {
            mEmailCodeDialog.dismiss();
          }
        }
      }
    });
  }

  /**
   * Uses content_type 1007 and switches to the phone registration fragment with the same bundle.
   */
  private void dorRegisterByPhone() {
    mBundle.putInt("content_type", 1007);
    ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRegisterByPhoneFragment", mBundle);
  }

  /**
   * Uses the same content_type 1007, but switches to the account login fragment.
   */
  private void doLoginByAccount() {
    mBundle.putInt("content_type", 1007);
    ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", mBundle);
  }

  private void doChangePasswordShowStatus() {
    // A checked box shows the password as plain text; unchecked masks it again.
    if (show.isChecked()) {
      pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    } else {
      pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
  }

  private void docheckAgreement() {

  }

  /**
   * Shows a message and returns false when the agreement box is unchecked. safeClickSendEmail
   * returns before setting isNetwork.
   */
  private boolean doCheckAgreementStatus() {
    if (agreement.isChecked()) {
      return true;
    }
    PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_show_toast_confirm_agreement")));
    return false;
  }

  private void doShowAgreement() {
    //跳转到浏览器
    Intent intent = new Intent();
    intent.setAction("android.intent.action.VIEW");
    Uri content_url = Uri.parse(PDHttpContants.PD_AGREEMENT_URL);
    intent.setData(content_url);
    startActivity(intent);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Acts only when both the request code and the result code are 10861. Any other result for
    // that request just hides the HUD.
    if (requestCode == 10861) {
      try {
        if (resultCode == 10861) {
          // Stores the returned pair for the next code request. If requestLocation is 0 it retries
          // doGetVerifyCode at once; otherwise it only hides the HUD.
          vertifyTicket = data.getStringExtra("vertify_ticket");
          vertifyRand = data.getStringExtra("vertify_rand");
          if (requestLocation == 0) {
            doGetVerifyCode();
          } else {
            PDProgressHelper.getInstance().hideHud();
          }
        } else {
          PDProgressHelper.getInstance().hideHud();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
