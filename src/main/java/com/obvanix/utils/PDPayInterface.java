/*
 * Payment contract with lifecycle hooks, an init that takes a debug flag, and a doPay that takes
 * its parameters in a Bundle.
 */
package com.obvanix.utils;

import android.content.Context;
import android.os.Bundle;

public interface PDPayInterface extends LifeCycleAble{
    /**
     * sdk内部调用此方法以初始化
     */
    void init(Context c, boolean debug);

    void doPay(Context c, Bundle config);
}
