/*
 * Single-method debug interface that opens a test product list.
 */
package com.obvanix.sdk.game.platform.interfaces;

import android.app.Activity;

/**
 * 调试接口，由 GameHandleImpl 实现
 */
public interface GameTestable {
    void openTestProductList(Activity context);
}
