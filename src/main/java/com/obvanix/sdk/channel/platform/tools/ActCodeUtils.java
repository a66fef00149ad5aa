/*
 * Gates account activation behind a server check and a code-entry dialog, held in one shared
 * instance. init copies the activity, config and actcode flag, and sendActRequest then either
 * reports success at once or starts the check. The check posts the caller's token and oid, with
 * device and channel fields, to the verify-token gateway behind a loading dialog, then reads
 * activation and userid from the decoded reply. When activation is 0, a non-cancelable dialog
 * takes a pasted or typed code; the activate button checks it is nine letters or digits and posts
 * it, with the stored userid, to the activation endpoint. The callback kept by showActDialog gets
 * the final success, so the steps share state through instance fields.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.PlatformMessage;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.core.result.ResultHandle;
import com.obvanix.sdk.channel.platform.interfaces.ActCodeCallback;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkBuilder;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ActCodeUtils {

    /**
     * Eagerly created singleton, so every caller shares the dialogs, callback, userid and input
     * fields below; a second check replaces the references from an earlier one.
     */
    private static final ActCodeUtils ourInstance = new ActCodeUtils();
    /**
     * Relative path, turned into a full address by UrlParser.getGatewayURL for the token check.
     */
    private static String verifyUrl = "/cs/verifyToken.json";
    /**
     * Relative path, turned into a full address by UrlParser.getACTRequest for submitting a code.
     */
    private static String activateurl = "activity/cmn/activate/activate.do";
    private PlatformConfig mPlatformConfig;
    private Activity mActivity;
    private ClipboardManager mClipboard;
    private Dialog mLoadingDialog;
    private Dialog mActDialog;
    private String mActMsg;
    private TextView mActMsgTextView;
    private EditText act_code_input;
    /**
     * Only "1" turns the check on; the "0" default makes sendActRequest skip the check when init
     * never succeeded.
     */
    private String mActFlag = "0";
    /**
     * Keeps the text of the last clipboard item read, and persists between pastes.
     */
    private String resultString = "";
    private String mActivation_code;
    /**
     * Value read from the verify reply; 0 is the case that opens the code dialog.
     */
    private int activation;
    /**
     * User id from the verify reply, later sent as the userid field of the activation body.
     */
    private String Userid;
    /**
     * Stored by showActDialog because the click path has no callback parameter; chekActivation
     * reads it on success.
     */
    private ActCodeCallback mActCodeCallback;
    private View actButton;
    private View pasteButton;
    public static ActCodeUtils getInstance() {
        return ourInstance;
    }

    private ActCodeUtils() {
    }

    /**
     * Any null argument only logs and returns, leaving earlier state unchanged; equals is called
     * on the config's flag, so a null flag throws here.
     */
    public void init(Activity activity, PlatformConfig config, ChannelAccessible accessible) {
        if (activity == null || config == null || accessible == null) {
            PlatformLog.e("ACTCode init 检查参数没有通过");
            return;
        }
        mPlatformConfig = config;
        mActivity = activity;
        mActFlag = config.getActcode_flag();
        if (mActFlag.equals("1")) {
            PlatformLog.d("开启了激活功能");
        } else {
            PlatformLog.d("激活功能未开启");
        }
    }

    /**
     * 帐号激活状态检查
     */
    public void sendrequestBilling(Bundle bundle, final ActCodeCallback actCodeCallback) {
        // Without a callback there is no one to report to, so the request is dropped after
        // logging.
        if (actCodeCallback == null) {
            PlatformLog.e("actCodeCallback is null", "-2");
            return;
        }
        if (bundle == null) {
            printErrorMesg("bundle is null!", -1, actCodeCallback);
            return;
        }
        // Missing keys give null, which is stored as is in the outgoing bundle.
        String token = bundle.getString("token");
        String oid = bundle.getString("oid");
        Bundle bd = new Bundle();
        bd.putString("userip", mPlatformConfig.getIp());
        bd.putString("deviceid", mPlatformConfig.getDeviceId());
        bd.putString("token", token);
        bd.putString("oid", oid);
        // Debug mode 1 maps to "1"; any other value maps to "0".
        String isdebug = mPlatformConfig.getDebugMode() == 1 ? "1" : "0";
        bd.putString("isdebug", isdebug);
        bd.putString("channel_id", mPlatformConfig.getChannelId());
        bd.putString("opcode", "10001");
        // The bundle goes through ResultHandle.getLoginResult, and the JSON string it returns is
        // parsed below to pick data, opcode and channel_id, which is sent under the key channelid.
        int resultCode = PlatformMessage.getLoginCode(Result.SUCCESS);
        String msg = PlatformMessage.getContentByCode(resultCode);
        String result = ResultHandle.getLoginResult(resultCode, msg, bd);

        try {
            JSONObject data = new JSONObject(result);
            JSONObject postData = new JSONObject();
            postData.put("data", data.getString("data"));
            postData.put("opcode", data.getString("opcode"));
            postData.put("channelid", data.getString("channel_id"));

            // Shown before the request; both the result and the error callback hide it.
            showLoadingDialog(mActivity);
            NetworkPlatform.getInstance().requestVerifyTokenReal(UrlParser.getInstance().getGatewayURL(verifyUrl), postData, new OnNetworkCallBack<String, String>() {
                @Override
                public void onHandlerFinish(Object[] objects, HandleStatus handleStatus) {
                }

                @Override
                public void onHandlerResult(Object[] objects, HandleStatus handleStatus, String s) {

                    hideLoadingDialog();

                    // The raw reply is decoded by DesUtil before parsing; an empty decoded string
                    // is reported as a failure with code -1.
                    String mReceiveString = DesUtil.getPdxvReceiveString(s);

                    if (!TextUtils.isEmpty(mReceiveString)) {
                        try {
                            JSONObject billingResult = new JSONObject(mReceiveString);

                            int status = billingResult.getInt("status");

                            // Example: {"status":1,"activation":0,"userid":"u1"} stores "u1" and
                            // opens the dialog, while activation 1 calls onSuccess with code 0 and
                            // no dialog. A missing key makes getInt throw, which lands in the
                            // catch below.
                            if (status == 1) {
                                activation = billingResult.getInt("activation");
                                Userid = billingResult.getString("userid");

                                if (activation == 0) {
                                    showActDialog(mActivity, actCodeCallback);
                                } else {
                                    String msg = "激活未开启或已激活";
                                    actCodeCallback.onSuccess(msg, 0);
                                }
                            } else {
                                printErrorMesg("status error :is :" + status, -1, actCodeCallback);
                            }
                        } catch (Exception e) {
                            PlatformLog.e(e);
                            printErrorMesg("返回数据解析json异常", -1, actCodeCallback);
                        }
                    } else {
                        printErrorMesg("billing 返回数据异常", -1, actCodeCallback);
                    }
                }

                @Override
                public void onHandlerError(Object[] objects, HandleStatus handleStatus, String s, HandleError handleError) {
                    hideLoadingDialog();
                    printErrorMesg("网络请求异常", -1, actCodeCallback);
                }
            });
        } catch (Exception e) {
            // Reached when building the post body, or starting the request, throws.
            PlatformLog.e(e.toString());
            printErrorMesg("组装数据json异常", -1, actCodeCallback);
        }
    }

    /**
     * showLoadingDialog
     */
    private void showLoadingDialog(Context mContext) {
        // A new dialog is built on each call; the field points at the latest one, so
        // hideLoadingDialog dismisses only that one.
        mLoadingDialog = new Dialog(mContext);
        // Transparent window background, so only the inflated layout shows.
        mLoadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(mContext, ResourcesUtil.getLayout("pd_platform_sdk_loading_dialog"), null);
        mLoadingDialog.setContentView(view);
        mLoadingDialog.show();

    }

    private void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Saves the callback first so the click path can report success after the dialog is shown.
     */
    private void showActDialog(Context mContext, ActCodeCallback actCodeCallback) {
        mActCodeCallback = actCodeCallback;
        mActDialog = new Dialog(mContext);
        mActDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mActDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View view = View.inflate(mContext, ResourcesUtil.getLayout("pd_platform_sdk_activation"), null);

        mActDialog.setContentView(view);

        // 设置Dialog不可取消
        mActDialog.setCancelable(false);

        // Width and height come from dimension resources and are applied with setLayout after the
        // content view is set.
        int width = mContext.getResources().getDimensionPixelSize(
                ResourcesUtil.getDimen("pd_sdk_act_dialog_layout_w"));
        int height = mContext.getResources().getDimensionPixelSize(
                ResourcesUtil.getDimen("pd_sdk_act_dialog_layout_h"));

        mActDialog.getWindow().setLayout(width, height);

        // Views are found by resource name through ResourcesUtil; both buttons use the same
        // listener, which tells them apart by id.
        actButton= view
                .findViewById(ResourcesUtil.getId("pd_sdk_btn_activation"));
        pasteButton= view
                .findViewById(ResourcesUtil.getId("pd_sdk_btn_paste"));

        act_code_input=(EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_act_input"));

        mActMsgTextView=(TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_activation_msg_tv"));
        mActMsg=mContext.getResources().getString(ResourcesUtil.getString("pd_sdk_act_Dialog_activation_showMsg"));
        PlatformLog.d("act msg :"+mActMsg);
        mActMsgTextView.setText(mActMsg);

        actButton.setOnClickListener(mOnClickListener);
        pasteButton.setOnClickListener(mOnClickListener);

        mActDialog.show();
    }

    private void hideActDialog() {
        if (mActDialog != null) {
            mActDialog.dismiss();
        }
    }


    private View.OnClickListener mOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids are resolved by name on each click and compared with the clicked view's id; the
            // back id is matched but does nothing.
            int i = v.getId();
            if (i == ResourcesUtil.getId("pd_sdk_act_back")) {
                // back button: no action
            } else if (i == ResourcesUtil.getId("pd_sdk_btn_paste")) {
                pasteToResult();
            } else if (i == ResourcesUtil.getId("pd_sdk_btn_activation")) {
                // The button is disabled while a request starts and re-enabled on the main looper
                // 1000 ms later, whatever the request's outcome, which limits repeated taps to one
                // per second.
                actButton.setEnabled(false);
                doActivation();

                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actButton.setEnabled(true);
                    }
                }, 1000);
            }
        }
    };

    /**
     * The clipboard service is fetched on first use and cached in mClipboard.
     */
    private void pasteToResult() {

        if (mClipboard == null) {
            mClipboard = (ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
        }

        if (mClipboard != null) {

            // An empty clipboard shows a toast and leaves the input unchanged.
            if (!mClipboard.hasPrimaryClip()) {
                Toast.makeText(mActivity, ResourcesUtil.getString("pd_sdk_act_Dialog_activation_paste_isempty"), Toast.LENGTH_SHORT).show();
            } else {
                ClipData cd = mClipboard.getPrimaryClip();

                int count = cd.getItemCount();
                // Each item overwrites resultString, so only the last item's text reaches the
                // input; items "A" then "B" put "B" in the field.
                for (int i = 0; i < count; i++) {
                    //使用ClipboardManager的方法之前，需要使用该方法把ClipData.Item对象转换为字符序列。
                    CharSequence text = cd.getItemAt(i).coerceToText(mActivity);
                    PlatformLog.i(" item :" + i + ":" + text);
                    resultString = text.toString();
                }

                act_code_input.setText(resultString);

            }
        }
    }

    private void doActivation() {
        // Both an empty input and a code failing isActivationCode show the format-error toast and
        // send nothing.
        mActivation_code = act_code_input.getText().toString();
        if (!TextUtils.isEmpty(mActivation_code) && isActivationCode(mActivation_code)) {
            chekActivation();
        } else {

            showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_act_Dialog_actication_formaterror")));
            PlatformLog.e("激活码格式错误");
        }
    }

    private void chekActivation() {

        try {
            // The reply is parsed as JSON with status, info and data.msg; a missing field throws
            // JSONException, which only prints a stack trace, so the dialog stays open and the
            // callback is not called.
            NetworkBuilder networkBuilder = new NetworkBuilder(NetworkAction.AAS_FROM_SERVER, UrlParser.getInstance().getACTRequest(activateurl), new OnNetworkCallBack() {
                @Override
                public void onHandlerFinish(Object[] objects, HandleStatus handleStatus) {

                }

                @Override
                public void onHandlerResult(Object[] objects, HandleStatus handleStatus, Object object) {
                    try {
                        JSONObject json = new JSONObject(object.toString());
                        PlatformLog.e("Response:===" + json.toString());

                        String status = json.getString("status");
                        String info = json.getString("info");
                        JSONObject data1 = json.getJSONObject("data");
                        String msg = data1.getString("msg");

                        // Status "1" with info "1" reports success and closes the dialog; under
                        // status "1" a non-empty data.msg is shown even when info differs, which
                        // leaves the dialog open for another attempt. Any other status shows the
                        // generic request-error toast.
                        if ("1".equals(status)) {
                            if (info.equalsIgnoreCase("1")) {
                                if (mActCodeCallback != null) {
                                    mActCodeCallback.onSuccess("激活成功", 0);
                                }
                                hideActDialog();

                            }

                            if (!TextUtils.isEmpty(msg)) {
                                showMsg(mActivity,msg);

                            }

                        } else {
                            showMsg(mActivity, mActivity.getResources().getString(ResourcesUtil.getString("pd_sdk_act_Dialog_activation_requesterror")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onHandlerError(Object[] objects, HandleStatus handleStatus, Object object, HandleError handleError) {
                }
            });
            // The body is the JSON from getACTJson as a string, sent with a JSON content type.
            networkBuilder.setContentType("application/json");

            networkBuilder.setNoEncrptyBody(getACTJson(mActivation_code).toString());
            NetworkCenter.getInstance().execute(networkBuilder);
        } catch (Exception e) {
            PlatformLog.e(e.toString());
        }
    }

    /**
     * Builds the activation body from config, the stored userid and the code; putOpt skips null
     * values, so an unset userid or appkey is left out rather than failing.
     */
    public JSONObject getACTJson(String actcode) {
        JSONObject json = new JSONObject();

        try {
            json.putOpt(ACTContants.KEY_BODY_APPKEY, mPlatformConfig.getAppKey());
            json.putOpt(ACTContants.KEY_BODY_USER_ID, Userid);
            json.putOpt(ACTContants.KEY_BODY_CARD_CODE, actcode);
            json.putOpt(ACTContants.KEY_LANGUAGE_CODE, LangueManager.getSDKLangue(mActivity));
            // For this one channel id the card channel is the config's ecid when that is
            // non-empty, else the channel id; for every other channel it is the channel id.
            if (mPlatformConfig.getChannelId().equals("1000000002")) {
                if (!TextUtils.isEmpty(mPlatformConfig.getEcid())) {
                    json.putOpt(ACTContants.KEY_BODY_CHANNELID, mPlatformConfig.getEcid());
                } else {
                    json.putOpt(ACTContants.KEY_BODY_CHANNELID, mPlatformConfig.getChannelId());
                }
            } else {
                json.putOpt(ACTContants.KEY_BODY_CHANNELID, mPlatformConfig.getChannelId());
            }
        } catch (Exception e) {
            PlatformLog.e("拼写验证json的数据协议出错");
            PlatformLog.e(e.toString());
        }
        return json;
    }

    public static class ACTContants {
        static final String KEY_BODY_USER_ID = "userid";
        static final String KEY_BODY_CARD_CODE = "card_code";
        static final String KEY_BODY_CHANNELID = "card_channel";
        static final String KEY_BODY_APPKEY = "appkey";
        static final String KEY_LANGUAGE_CODE = "language_code";

    }

    /**
     * Posts to the main looper so a toast can be shown from callbacks that may not run on the UI
     * thread.
     */
    public static void showMsg(final Context context, final String strMsg) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * matches() needs the whole string to fit, so the code must be exactly nine ASCII letters or
     * digits: "AB12CD34E" passes, while "AB12CD34" and "AB12-CD34" fail.
     */
    public static boolean isActivationCode(String activation_code) {
        //激活码须为9位字母或数字
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]{9}");
        Matcher matcher = pattern.matcher(activation_code);
        if (!matcher.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Logs the message, then forwards it with the code to onFailed when a callback exists.
     */
    private void printErrorMesg(String mesg, int resultCode, ActCodeCallback callback) {
        PlatformLog.e(mesg);
        if (callback != null) {
            callback.onFailed(mesg, resultCode);
        }
    }

    /**
     * Entry point: when the flag is "1" it runs the server check; otherwise it reports success
     * with code 0 and no network call.
     */
    public void sendActRequest(Bundle bd, ActCodeCallback actCodeCallback) {
        if (mActFlag.equals("1")) {
            PlatformLog.d("开启激活功能,开始处理");
            sendrequestBilling(bd, actCodeCallback);

        } else {
            PlatformLog.d("未开启激活功能,跳过对应处理逻辑");

            if (actCodeCallback != null) {
                actCodeCallback.onSuccess("未开启激活功能,跳过对应处理逻辑", 0);
            }
        }
    }
}
