/*
 * A CountDownTimer subclass that turns a TextView into a countdown button. On each tick it
 * disables clicks, shows the remaining whole seconds followed by "s", and applies the timing
 * colour and background. On finish it restores the normal colour and background, shows the end
 * text, and re-enables clicks. setPdView must be called before start(), because both callbacks use
 * btn directly.
 */
package com.obvanix.utils.PDUtils;

import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.widget.TextView;

public class PDCountTime extends CountDownTimer {// 倒计时

	public PDCountTime(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	private TextView btn;// 可以点击获取验证码的按钮

	public void setPdView(TextView _btn) {// 参数为需要显示信息的视图，例如：获取验证码按钮
		btn = _btn;
	}

	private int normalColor = 0;// 平时的颜色
	private int timingColor = 0;// 记时的颜色

	public void setNormalColor(int val) {// 平时的颜色
		normalColor = val;
	}

	public void setTimingColor(int val) {// 记时的颜色
		timingColor = val;
	}

	private Drawable nowmalDrawable = null;// 平时的按钮样式
	private Drawable timingDrawable = null;// 记时的按钮样式

	public void setPdViewBackground(Drawable _nowmalDrawable, Drawable _timingDrawable) {// 视图样式
		nowmalDrawable = _nowmalDrawable;
		timingDrawable = _timingDrawable;
	}

	private String endStr;// 记时结束显示的文本

	public void setEndText(String val) {// 记时结束显示的文本
		endStr = val;
	}

	@Override
	public void onFinish() {// 时间结束后触发，我们这里是重新可以点击视图，例如获取只按钮，改为可以重新获取验证码
		try {
			// A value of 0 means "not set", so a colour whose int value is 0 can never be applied.
			if (normalColor != 0)// 有设置颜色
				btn.setTextColor(normalColor);
			if (nowmalDrawable != null)// 有设置背景样式
				btn.setBackground(nowmalDrawable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If setEndText was never called, endStr is still null when it is shown here.
		btn.setText(endStr); // 重新获取验证码
		btn.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {// 时间触发
		try {
			if (timingColor != 0)// 有设置颜色
				btn.setTextColor(timingColor);
			if (timingDrawable != null)// 有设置背景样式
				btn.setBackground(timingDrawable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		btn.setClickable(false);
		// Integer division truncates, so 4999 ms remaining shows "4s".
		btn.setText(millisUntilFinished / 1000 + "s");// 因为为毫秒所以除以 1000
	}

}
