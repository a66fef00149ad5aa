/*
 * Holds what is known about one failed request: its error code, HTTP status and the needDispose
 * flag as the caller passed them. It also holds message and log text that the request's
 * ErrorParsable produces once, in the constructor. showErrorToast shows that message as a short
 * toast. The toast and a context are static, so every instance shares one toast.
 */
package com.obvanix.sdk.channel.platform.network.core.network.core.error;

import android.content.Context;
import android.widget.Toast;

import com.obvanix.sdk.channel.platform.network.core.network.Interface.ErrorParsable;

public class HandleError {

    private final Object particular;
    private final boolean needDispose;
    private final String description;
    private final int errorCode;
    private final int responseCode;
    private final String errorLog;
    private final String errorMessage;

    public HandleError(Object particular, String description, ErrorParsable errorParsable, int errorCode, int responseCode, boolean needDispose) {
        this.particular = particular;
        this.description = description;
        this.errorCode = errorCode;
        // particular and description must be assigned before these calls because both parsers
        // receive them; each text stays null when errorParsable is null.
        this.errorMessage = getErrorMessage(errorParsable,errorCode);
        this.errorLog = getErrorLog(errorParsable,errorCode);
        this.responseCode = responseCode;
        this.needDispose = needDispose;
    }

    public int getErrorCode(){
        return errorCode;
    }
    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorLog() {
        return errorLog;
    }
    public int getResponseCode(){
        return responseCode;
    }

    public boolean isNeedDispose(){
        return needDispose;
    }

    private static Toast mToast;
    private static Context mContext;

    public void showErrorToast(Context context){
        // Only the first call stores a context, as its application context; later calls reuse it
        // whatever context they pass.
        if(mContext==null)mContext = context.getApplicationContext();
        if(errorMessage!=null&&!errorMessage.isEmpty()){
            showToast(errorMessage);
        }
    }

    private void showToast(String str){
        // One toast object is reused, with its text replaced, for every error shown.
        if(mToast!=null){
            mToast.setText(str);
        }else{
            mToast = Toast.makeText(mContext, str, Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    private String getErrorMessage(ErrorParsable errorParsable,int code){
        if(errorParsable!=null){
            // Locking on the parser serializes these calls when several requests share one
            // ErrorParsable.
            synchronized (errorParsable){
                return errorParsable.errorMessageParser(particular,description,code);
            }
        }
        return null;
    }

    private String getErrorLog(ErrorParsable errorParsable,int code){
        if(errorParsable!=null){
            synchronized (errorParsable){
                return errorParsable.errorLogParser(particular,description,code);
            }
        }
        return null;
    }

}
