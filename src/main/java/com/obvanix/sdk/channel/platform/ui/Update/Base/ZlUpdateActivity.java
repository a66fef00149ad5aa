/*
 * Abstract base activity that makes subclasses supply initView, initData and initEvent; this class
 * itself never calls them.
 */
package com.obvanix.sdk.channel.platform.ui.Update.Base;

import androidx.fragment.app.FragmentActivity;

/**
 * 更新弹窗所在Activity的基类（与 pd.UI.Base.BaseActivity 同样的三个初始化方法）
 */
public abstract class ZlUpdateActivity extends FragmentActivity {

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEvent();
}
