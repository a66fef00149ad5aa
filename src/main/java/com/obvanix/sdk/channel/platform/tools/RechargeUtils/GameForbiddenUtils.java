/*
 * Runs a dialog that walks the player through re-submitting pending orders one at a time.
 * doForbidden parses a JSON array into RechargeBean entries, resets the index count and shows a
 * dialog that cannot be cancelled. Each confirm click either passes the order at count to the
 * channel's rechargeBilling through reflection or, once every order has been sent, asks the server
 * for the game limit and closes the dialog when nothing remains. The exit button finishes the
 * activity. All state lives in one shared instance, so a new doForbidden call replaces the list,
 * message and dialog references of the previous one.
 */
package com.obvanix.sdk.channel.platform.tools.RechargeUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.callback.OnBaseCallBack;
import com.obvanix.sdk.channel.platform.core.impl.GameAccessImpl;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.RechargeUtils.bean.RechargeBean;
import com.obvanix.sdk.channel.platform.tools.RechargeUtils.interfaces.RechargeCallback;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameForbiddenUtils {

    private Activity mActivity;
    private Handler mHandler;
    private String mShowMsg;
    private ArrayList<RechargeBean> mRechargeBeanArrayList;
    private int count = 0;
    private int max_len = 0;
    private AlertDialog mAlertDialog;
    private Button mConfirm_btn;
    private boolean isDialogShowing = false;
    private ChannelAccessible channelAccessible;
    /**
     * Created eagerly as the single instance; the fields above are shared by every caller and by
     * the dialog callbacks.
     */
    private static final GameForbiddenUtils ourInstance = new GameForbiddenUtils();

    public static GameForbiddenUtils getInstance() {
        return ourInstance;
    }

    private GameForbiddenUtils() {
        mShowMsg = "";
    }

    /**
     * A null list throws inside getRechargeList, is caught there and makes this return without a
     * dialog; any other parse failure likewise shows nothing.
     */
    public void doForbidden(Activity activity, String showMsg, JSONArray list) {
        this.mActivity = activity;
        this.mShowMsg = showMsg;

        if (!getRechargeList(list)) {
            PlatformLog.e("doForbidden 出错，或者没有数据！");
            return;
        }
        //下标初始化
        count = 0;
        showLimitDialog();
    }


    /**
     * 从json中解析出需要补单的订单集合列表
     */
    private boolean getRechargeList(JSONArray list) {
        // A fresh list on each call; if parsing fails midway, the entries already added stay here,
        // but doForbidden returns before using them.
        mRechargeBeanArrayList = new ArrayList<>();
        try {
            int len = list.length();
            PlatformLog.d("list len is :" + len);
            if (len <= 0) {
                PlatformLog.d("recharge list is empty");
                // An empty array counts as success, so the dialog still appears and the first
                // confirm click goes straight to the game-limit query, since count 0 equals size
                // 0.
                return true;
            }
            for (int i = 0; i < len; i++) {
                JSONObject item = list.getJSONObject(i);
                // orderId, goodsRegisterId and goodsPrice are required: getString and getDouble
                // throw JSONException when they are missing, which fails the whole parse; the
                // other fields fall back to an empty string, or "1" for goodsNumber.
                String orderID = item.getString("orderId");
                String GoodsName = item.optString("goodsName");
                String GoodsNumber = item.optString("goodsNumber", "1");
                String GoodsId = item.optString("goodsId");
                String GoodsRegisterId = item.getString("goodsRegisterId");
                Double GoodsPrice = item.getDouble("goodsPrice");
                GoodsItem goodsItem = new GoodsItem(GoodsName, GoodsNumber, GoodsId, GoodsRegisterId, GoodsPrice);
                RechargeBean r = new RechargeBean(orderID, goodsItem);
                mRechargeBeanArrayList.add(r);
            }
            return true;
        } catch (Exception e) {
            PlatformLog.d("getRechargeList error,check log ");
            PlatformLog.e(e);
        }
        return false;
    }

    private void setButtonListener() {
        // The listener is set on the button itself after show() rather than through
        // setPositiveButton, which bypasses AlertDialog's automatic dismissal so the dialog stays
        // open across clicks.
        mConfirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirm_btn != null) {
                    // Disabled for one second to swallow rapid repeat clicks; setClickTimer
                    // re-enables it.
                    mConfirm_btn.setEnabled(false);
                    setClickTimer();
                }
                PlatformLog.d("order count：" + count);
                // count is the index of the next order to send. With two orders, clicks one and
                // two send orders 0 and 1 and leave count at 2, so the third click takes this
                // branch.
                if (count == mRechargeBeanArrayList.size()) {
                    // 查询所有补完所有的订单
                    PlatformLog.d("完成所有补缴订单");
                    ChannelGameInfo gameInfo;
                    try {
                        gameInfo = InstanceCore.getGameInfo();
                    } catch (Exception e) {
                        // If the core has no game info, the limit query goes ahead with an empty
                        // ChannelGameInfo.
                        gameInfo = new ChannelGameInfo();
                    }
                    NetworkPlatform.getInstance().requestGameLimit(gameInfo, mActivity,
                            new OnBaseCallBack() {
                                @Override
                                public void onSuccess(String msg, int total) {
                                    // Only a total of zero or less closes the dialog; a positive
                                    // total or a failed request leaves it open, and because count
                                    // is not reset, the next click repeats the query.
                                    if (total <= 0) {
                                        PlatformLog.d("查询补缴完成");
                                        dismissDialog();
                                    }
                                }

                                @Override
                                public void onFailed(String msg) {

                                }

                                @Override
                                public void onFinish() {

                                }
                            }
                    );
                } else {
                    PlatformLog.d(String.format("dorechage start! count:[%d],oderid[%s]", count, mRechargeBeanArrayList.get(count).getOrderId()));
                    doRecharge(mActivity, mRechargeBeanArrayList.get(count).getOrderId(), mRechargeBeanArrayList.get(count).getGoodsItem());
                    // Advances after the call whatever the recharge outcome, since
                    // myRechargeCallBack ignores results.
                    count++;
                }
            }
        });
    }

    public void showLimitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        String show_Msg = mShowMsg;
        PlatformLog.d("提示的msg ：" + show_Msg);
        builder.setMessage(show_Msg);
        // Null listener here; the real handler is attached in setButtonListener once the button
        // exists.
        builder.setPositiveButton(ResourcesUtil.getString("pd_platform_gamelimit_warning_comfirm"), null);
        builder.setNegativeButton(ResourcesUtil.getString("pd_platform_gamelimit_warning_exit"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.finish();
                    }
                });
        // The back key and outside touches cannot close it; only the buttons or dismissDialog do.
        builder.setCancelable(false);
        mAlertDialog = builder.create();
        if (mAlertDialog != null) {
            PlatformLog.d("show recharge dialog ...");
            mAlertDialog.show();
            // getButton returns the button only after show(), so this order is needed before
            // setButtonListener runs.
            mConfirm_btn = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            this.setButtonListener();
        }
    }

    private void setClickTimer() {
        // The Handler binds to the calling thread's looper, here the UI thread running the click,
        // so the re-enable runs where views may be touched.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mConfirm_btn.setEnabled(true);
            }
        }, 1000);
    }

    private void dismissDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * All three results are ignored; progress through the orders depends only on confirm clicks.
     */
    private RechargeCallback myRechargeCallBack = new RechargeCallback() {
        @Override
        public void onSuccess(String msg) {
        }

        @Override
        public void onFailed(String msg) {
        }

        @Override
        public void onCancel(String msg) {
        }
    };


    private void doRecharge(Activity activity, String orderID, GoodsItem goodsItem) {
        PlatformLog.d("doRecharge() -> start");
        channelAccessible = InstanceCore.getChannelAccessible();
            // Looks up rechargeBilling(Activity, String, GoodsItem, RechargeCallback) under the
            // class name GAMEACCESSIMPPKGNAME before invoking it on the channel object; if it is
            // not found, the order is only logged and the caller still advances count.
            if (ClassUtils.findMethod(GameAccessImpl.GAMEACCESSIMPPKGNAME,
                    "rechargeBilling", new Object[]{mActivity, orderID, goodsItem, myRechargeCallBack},
                    Activity.class, String.class, GoodsItem.class, RechargeCallback.class)) {
                ClassUtils.invokeMethodOnExistObject(channelAccessible, GameAccessImpl.GAMEACCESSIMPPKGNAME,
                        "rechargeBilling", new Object[]{mActivity, orderID, goodsItem, myRechargeCallBack},
                        Activity.class, String.class, GoodsItem.class, RechargeCallback.class);
            } else {
                PlatformLog.e("can't find channel recharge impl");
            }
        PlatformLog.d("doRecharge() -> finish");
    }

}
