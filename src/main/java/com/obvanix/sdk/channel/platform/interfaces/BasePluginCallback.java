package com.obvanix.sdk.channel.platform.interfaces;

/**
 * 登录、支付等回调接口
 *
 */

public interface BasePluginCallback {

	/**
	 * 成功回调
	 * @param data		传递的数据
	 * @param func 		依据function码,可以标识当前回调来自哪个方法
	 */
	public void onSuccess(String data, int func);
	/**
	 * 失败回调，回调的数据一般为msg,类型为String
	 * @param msg		传递的数据
	 * @param func 		依据function码,可以标识当前回调来自哪个方法
	 */
	public void onFailed(String msg, int func);

	/**
	 * 取消回调，回调的数据一般为msg，类型为String
	 * @param msg		传递的数据
	 * @param func 		依据function码,可以标识当前回调来自哪个方法
	 */
	public void onCancel(String msg, int func);
}
