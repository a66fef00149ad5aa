/*
 * Delivers payment results to one handler registered through setHandleCallback. Each public method
 * turns its input into a numeric code with PDPaymentMessage and looks up the matching message
 * text. PDPayCallbackHandle then builds a JSON string, which callBackResult logs and passes to the
 * handler. The handler sits in a single static slot, so a later registration replaces an earlier
 * one, and registration must happen before any result is sent.
 */
package com.obvanix.utils.CallBack;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.config.PDPaymentMessage;

public class PDPayCallback {

    private static OnPDHandleCallback mHandleCallback;

    public static void setHandleCallback(OnPDHandleCallback handleCallback) {
        PDPayCallback.mHandleCallback = handleCallback;
    }

    private static void callBackResult(String result){
        PDLog.d("callBackResult = "+result);
        mHandleCallback.onCommonResult(result);
    }

    //支付回调
    public static void callBackPay(PDPaymentResultCode code){
        // getPayCode maps the ordinary pay flow, while callBackPayOOAP maps the same code type
        // through getPayOoapCode.
        int pdCallCode = PDPaymentMessage.getPayCode(code);
        String message = PDPaymentMessage.getContentByCode(pdCallCode);
        callBackResult(PDPayCallbackHandle.getPayResult(pdCallCode,message));
    }



    //OOAP支付回调
    /**
     * OOAP下单成功的回调
     * @param sku  商品id
     */
    public static void callBackOoapCallback(String sku){
        // Uses one fixed code instead of a result code and adds the sku to the JSON.
        int pdCallCode = PDPaymentMessage.getPayOOapCallbackCode();
        String message = PDPaymentMessage.getContentByCode(pdCallCode);
        callBackResult(PDPayCallbackHandle.getOOAPPayResult(pdCallCode, message,sku));
    }

    //第三方支付统一流程下单回调
    /**
     * 发起订单的回调
     */
    public static void callBackPayOOAP(PDPaymentResultCode code){
        int payOoapCode = PDPaymentMessage.getPayOoapCode(code);
        String message = PDPaymentMessage.getContentByCode(payOoapCode);
        callBackResult(PDPayCallbackHandle.getPayResult(payOoapCode,message));
    }



}
