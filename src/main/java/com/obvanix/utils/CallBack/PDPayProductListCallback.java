/*
 * Product list callback: success receives the message plus a coin spend type, failure only a
 * message.
 */
package com.obvanix.utils.CallBack;

public interface PDPayProductListCallback {
    void onProductListSuccess(String message,String coin_spend_type);

    void onProductListFailed(String message);
}
