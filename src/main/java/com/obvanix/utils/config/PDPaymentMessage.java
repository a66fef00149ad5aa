/*
 * Turns a PDPaymentResultCode into an integer message code and turns a code into Chinese display
 * text. getPayCode gives success, fail and cancel three distinct codes. getPayOoapCode maps fail
 * and cancel to the same failure code. Both return -1 for null or any other result, and
 * getContentByCode returns "" for -1 or any code it doesn't list.
 */
package com.obvanix.utils.config;

import com.obvanix.utils.CallBack.PDPaymentResultCode;

public class PDPaymentMessage {
    public static class Code{
        public static final int PD_MSG_PAY_SUCCESS  = 108;
        public static final int PD_MSG_PAY_FAIL     = 109;
        public static final int PD_MSG_PAY_CANCEL   = 110;
        public static final int PD_MSG_PAY_OOAP_CALLBACK = 135;
        public static final int PD_MSG_PAY_OOAP_SUCCESS = 130;
        public static final int PD_MSG_PAY_OOAP_FAILED = 131;
    }
    static public int getPayCode(PDPaymentResultCode result){
        // Compares with ==, which works for enum constants and lets null fall through to -1.
        if (result == PDPaymentResultCode.RESULT_CODE_SUCCESS) {
            return Code.PD_MSG_PAY_SUCCESS;         
        }else if(result == PDPaymentResultCode.RESULT_CODE_FAIL) {
            return Code.PD_MSG_PAY_FAIL;            
        }else if(result == PDPaymentResultCode.RESULT_CODE_CANCEL) {
            return Code.PD_MSG_PAY_CANCEL;           
        }

        return -1;
    }
	
    /**
     * For example, RESULT_CODE_CANCEL yields 131, the same as RESULT_CODE_FAIL, so callers cannot
     * tell the two apart.
     */
    static public int getPayOoapCode(PDPaymentResultCode result){
        
        if (result == PDPaymentResultCode.RESULT_CODE_SUCCESS) {
            return Code.PD_MSG_PAY_OOAP_SUCCESS;         
        }else if(result == PDPaymentResultCode.RESULT_CODE_FAIL) {
            return Code.PD_MSG_PAY_OOAP_FAILED;            
        }else if(result == PDPaymentResultCode.RESULT_CODE_CANCEL) {
            return Code.PD_MSG_PAY_OOAP_FAILED;           
        }

        return -1;
    }
    
    /**
     * For example, 131 gives "OOAP支付失败" ("OOAP payment failed"), and 0 hits default and returns
     * "".
     */
    static public String getContentByCode(int code){
        String msg = "";
        switch (code){
            case Code.PD_MSG_PAY_SUCCESS:
                msg = "支付成功";
                break;
              
            case Code.PD_MSG_PAY_FAIL:
                msg = "支付失败";
                break;
              
            case Code.PD_MSG_PAY_CANCEL:
                msg = "支付取消";
                break;
              
            case Code.PD_MSG_PAY_OOAP_SUCCESS:
                msg = "OOAP支付成功";
                break;
            case Code.PD_MSG_PAY_OOAP_FAILED:
                msg = "OOAP支付失败";
                break;
            case Code.PD_MSG_PAY_OOAP_CALLBACK:
                msg = "OOAP支付回调"; 
                break;
            default:
                break;
        }

        return msg;
    }
	
    /**
     * Returns 135, the one code that neither mapping method produces.
     */
    static public int getPayOOapCallbackCode(){
        return Code.PD_MSG_PAY_OOAP_CALLBACK;
    }
}
