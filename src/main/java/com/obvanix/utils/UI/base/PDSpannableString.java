/*
 * Text whose hint substring calls the given listener when it is clicked.
 */
package com.obvanix.utils.UI.base;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 文字中的提示部分(hint)可点击
 */
public class PDSpannableString extends SpannableString {

    public PDSpannableString(String text, String hint, final View.OnClickListener listener) {
        super(text);
        // For "Read the agreement" with hint "agreement", start is 9 and end is 18. A null or
        // missing hint makes the whole text clickable.
        int start = hint == null ? -1 : text.indexOf(hint);
        int end = start < 0 ? text.length() : start + hint.length();
        setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }
        }, Math.max(start, 0), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
