/*
 * Same as PDPayInterface, except that init also receives a config Bundle alongside the debug flag.
 */
package com.obvanix.utils;

import android.content.Context;
import android.os.Bundle;

public interface PDPayPluginInterface extends LifeCycleAble{
    /**
     * sdk内部调用此方法以初始化
     */
    void init(Context c, boolean debug, Bundle config);

    void doPay(Context c, Bundle config);
}
