/*
 * Callback with one method per outcome, each given a message and a state code.
 */
package com.obvanix.sdk.channel.platform.interfaces;

public interface ActCodeCallback {

    public void onSuccess(String msg,int stateCode);

    public void onFailed(String msg,int stateCode);

    public void onCancel(String msg,int stateCode);
}
