/*
 * Handles the server's reply to an order verification request and retries on network errors. A
 * reply whose JSON field message equals success is reported as a successful pay verification
 * through PlatformCallbackHandle. After repeated errors a failure is reported instead. Retries
 * re-issue the request through NetworkPlatform with this same instance, so the attempt counter
 * carries across attempts.
 */
package com.obvanix.sdk.channel.platform.network.callback;

import android.os.Handler;
import android.os.Message;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import org.json.JSONObject;

/**
 * Description: 服务器验证订单结果回调
 */
public class VerifyOrderCallback extends Handler implements OnNetworkCallBack<String, String> {

    private final String uid;
    private final String orderId;
    private final GoodsItem goodsItem;
    private static final int RETRY_INTERVAL = 1000 * 2;
    private static final int RETRY_COUNT = 2;
    /**
     * Number of the next retry. It starts at 1, so errors seen while count is 1 or 2 retry, and
     * the third error reports failure.
     */
    private int count = 1;

    public VerifyOrderCallback(String uid, String orderId, GoodsItem goodsItem) {
        this.uid = uid;
        this.orderId = orderId;
        this.goodsItem = goodsItem;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);


    }

    @Override
    public void onHandlerResult(Object[] objects, HandleStatus handleStatus, String s) {
        PlatformLog.d(s);
        try {
            JSONObject jO = new JSONObject(s);
            // Any other message, or a reply without the field, produces no callback, and parse
            // errors are only logged.
            if (jO.has("message") && jO.getString("message").equals("success")) {
                PlatformCallbackHandle.callBackPayVerify(Result.SUCCESS, uid, orderId, goodsItem);
            }
        } catch (Exception e) {
            PlatformLog.e(e);
        }
    }

    @Override
    public void onHandlerFinish(Object[] objects, HandleStatus handleStatus) {

    }

    @Override
    public void onHandlerError(Object[] objects, HandleStatus handleStatus,
                               String s, HandleError handleError) {
        // Trace: the first error waits 2000 ms, the second waits 4000 ms, and the third gives up.
        if (count > RETRY_COUNT) {
            PlatformCallbackHandle.callBackPayVerify(Result.FAILED, uid, orderId, goodsItem);
        } else {
            // The delayed retry runs on the looper of the thread that created this handler.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetworkPlatform.getInstance().requestVerifyOrder(orderId, goodsItem, VerifyOrderCallback.this);
                }
            }, RETRY_INTERVAL * count);

            count++;
        }
    }
}
