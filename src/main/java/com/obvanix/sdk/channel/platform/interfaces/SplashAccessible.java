/*
 * Two hooks that start and then close a splash screen.
 */
package com.obvanix.sdk.channel.platform.interfaces;

public interface SplashAccessible {
	/**
	 * SDK在初始化的过程中会调用此方法，启动闪屏
	 */
	public void initSplash();
	/**
	 * SDK在初始化完成后会调用此方法，关闭闪屏
	 */
	public void endSplash();
}
