/*
 * Declares the start and finish callbacks for a floating-window bubble animation.
 */
package com.obvanix.pd.UI.FloatWindows;

/**
 * 悬浮窗冒泡 动画的接口回调
 */
public interface PDPopCallback {
	void Onstart();

	void OnFinished();

}
