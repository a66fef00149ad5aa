/*
 * ClickableSpan that forwards every click on its text range to the listener given at construction.
 */
package com.obvanix.sdk.platform.impl;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 文字中可点击的链接, 点击交给传入的监听
 */
public class PDClickable extends ClickableSpan {
    private final View.OnClickListener mListener;

    public PDClickable(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        // A null listener is accepted by the constructor but throws here when the span is clicked.
        mListener.onClick(widget);
    }
}
