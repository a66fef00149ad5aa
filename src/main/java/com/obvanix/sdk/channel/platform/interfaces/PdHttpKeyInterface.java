package com.obvanix.sdk.channel.platform.interfaces;

/**
 * 回调接口
 *
 */
public interface PdHttpKeyInterface {

	// 结果
	public void onHandlerResult();
	// 错误
	public void onHandlerError();
	// 完成
	public void onHandlerFinish();
}
