/*
 * An implementation gets an activity and the product list string, reports through
 * PDPayProductListCallback, and also returns a string.
 */
package com.obvanix.utils;

import android.app.Activity;

import com.obvanix.utils.CallBack.PDPayProductListCallback;

public interface PDPayGetProductListInterface {
    String handleProductList(Activity ac, String productList, PDPayProductListCallback payproductListCallback);

}
