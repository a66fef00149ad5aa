/*
 * Declares three setup hooks, for views, events and data, that update dialog fragments must
 * implement.
 */
package com.obvanix.sdk.channel.platform.ui.Update.Base;

import android.view.View;

import androidx.fragment.app.DialogFragment;

public abstract class ZlDialogFragment extends DialogFragment {

    protected abstract void initView(View view);

    protected abstract void initEvent();

    protected abstract void initData();
}
