package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;

/**
 * 渠道方所提供的一些方法，提供测试
 */
public interface ChannelTestable {

	/**
	 * 查看测试商品列表
	 * @param activity
	 */
	public void openTestProductList (Activity activity);

}
