/*
 * Shrinks the content view of a full-screen activity while the soft keyboard covers part of the
 * window, and restores it afterwards. assistActivity attaches a global-layout listener to the
 * first child of the content frame. On each layout pass, possiblyResizeChildOfContent compares the
 * visible frame's bottom with the last value it saw. Only when that value changes does it set the
 * child's height and request a new layout.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏页面弹出软键盘时, 把内容高度缩到可见区域, 避免输入框被遮挡
 */
public class FixAndroidSoftInput {

    private final View mChildOfContent;
    /**
     * Last visible bottom edge handled; it starts at 0, so the first layout pass always applies a
     * height.
     */
    private int mUsableHeightPrevious;
    private final ViewGroup.LayoutParams mLayoutParams;

    /**
     * The new instance is kept alive only by the listener it registers, so nothing needs to hold
     * it; call this after setContentView so the content frame already has a child.
     */
    public static void assistActivity(Activity activity) {
        new FixAndroidSoftInput(activity);
    }

    private FixAndroidSoftInput(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mLayoutParams = mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // The bottom of the visible frame, in window coordinates, serves as the usable height, so
        // a status bar above the content does not reduce it.
        int usableHeight = r.bottom;
        // Skipping unchanged values keeps the requestLayout below from triggering an endless chain
        // of layout passes.
        if (usableHeight != mUsableHeightPrevious) {
            int fullHeight = mChildOfContent.getRootView().getHeight();
            // The keyboard counts as shown when more than a quarter of the root height is hidden:
            // root 2000 and bottom 1200 hide 800 > 500, so the height becomes 1200; bottom 1900
            // hides only 100 and restores MATCH_PARENT.
            if (fullHeight - usableHeight > fullHeight / 4) {
                // 键盘弹出
                mLayoutParams.height = usableHeight;
            } else {
                mLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            // Needed because changing the shared LayoutParams object in place does not re-measure
            // the view by itself.
            mChildOfContent.requestLayout();
            mUsableHeightPrevious = usableHeight;
        }
    }
}
