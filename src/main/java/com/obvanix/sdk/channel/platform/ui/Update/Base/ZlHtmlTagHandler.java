/*
 * Html.fromHtml tag handler that colors the text inside ZLHtmlfont tags blue. It records the
 * output length at the opening tag and spans from there to the output length at the closing tag.
 * Tags are matched case-insensitively, and other tags are ignored by this handler.
 */
package com.obvanix.sdk.channel.platform.ui.Update.Base;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.xml.sax.XMLReader;

/**
 * 处理更新文案中的 ZLHtmlfont 标签：标签内的文字显示为蓝色
 */
public class ZlHtmlTagHandler implements Html.TagHandler {
    private static final String TAG_BLUE_FONT = "ZLHtmlfont";
    /**
     * Output offset at the last opening tag, or -1 when none is open; only one offset is kept, so
     * a second opening tag replaces the first.
     */
    private int mStart = -1;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!TAG_BLUE_FONT.equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            mStart = output.length();
        } else if (mStart >= 0 && mStart < output.length()) {
            output.setSpan(new ForegroundColorSpan(Color.BLUE), mStart, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mStart = -1;
        }
    }
}
