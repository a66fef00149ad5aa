/*
 * TextView that draws an outline-like glow around its text by setting a centered shadow in a
 * chosen color.
 */
package com.obvanix.sdk.channel.platform.ui.Update.Base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带描边颜色的TextView（更新弹窗的提示文字）
 */
public class ZlStrokeTextView extends TextView {
    private static final float STROKE_RADIUS = 2f;

    public ZlStrokeTextView(Context context) {
        super(context);
    }

    public ZlStrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置描边颜色
     */
    public void setStrokeTextColor(int color) {
        // Zero x and y offsets center the shadow, so the 2-pixel blur spreads evenly around each
        // glyph and reads as an outline.
        setShadowLayer(STROKE_RADIUS, 0, 0, color);
    }

    /**
     * 设置显示的文字
     */
    public void setExText(CharSequence text) {
        // Same as setText; nothing else is done to the text.
        setText(text);
    }
}
