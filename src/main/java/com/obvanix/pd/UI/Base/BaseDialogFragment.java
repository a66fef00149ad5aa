/*
 * Abstract dialog fragment base whose subclasses must provide view, data and event setup hooks.
 */
package com.obvanix.pd.UI.Base;

import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * 说明：封装基础方法<br>
 */
public abstract class BaseDialogFragment extends DialogFragment {

	protected abstract void initView(View view);

	protected abstract void initData();

	protected abstract void initEvent();

}
