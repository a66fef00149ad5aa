/*
 * Declares what a channel plugin implements for the SDK to call. This covers login, init with a
 * PlatformConfig, logout, payment and payment history, exit, user and service centers, account
 * switching, API availability, event printing, cleanup, the float window, Activity lifecycle hooks
 * and game start. Unlike GameAccessible.pay, pay here takes the order id before the goods item.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/**
 * 渠道所需实现的接口,渠道的提供者需要实现此接口，供SDK调用
 *
 */
public interface ThirdPluginlAccessible {
	/**
	 * 渠道登录
	 */
	public void login(Activity activity, boolean islandscape);

	/**
	 * init receives a PlatformConfig instead of the isDebug flag that GameAccessible.init takes.
	 */
	public void init(Activity activity, PlatformConfig config);
	/**
	 * 渠道登出
	 */
	public void logout(Activity activity);
	/**
	 * 支付
	 * @param orderid  CP订单号
	 * @param goodsItem 商品信息
	 */
	public void pay(Activity activity, String orderid,
	        final GoodsItem goodsItem) ;
	/**
	 * Returns a boolean, unlike the paged payHistory in GameAccessible.
	 */
	public boolean payHistory(Activity activity);
	/**
	 * 退出游戏
	 */
	public void exit(Activity activity);
	/**
	 * 通用API
	 * @param data
	 */
	public void extCommonAPI(Activity activity, Bundle data);
	/**
	 * 用户中心
	 */
	public void userCenter(Activity activity);
	/**
	 * 客服中心
	 */
	public void serviceCenter(Activity activity);
	/**
	 * 切换帐号
	 */
	public void switchUser(Activity activity);
	/**
	 * API是否可用
	 * @param api
	 */
	public boolean apiAvailable (int api);
	/**
	 * 打印游戏事件
	 * @param eventKey
	 * @param eventValue
	 */
	public void onPrintAdGameEvent(Activity act, String eventKey,
	        String eventValue) ;
    /**
	 * 资源清理，起到释放资源的作用
	 */
	public void resourceClear(Activity activity);
	/**
	 * zdc中心
	 */
	public void zdcCenter(Activity activity);
	/**
	 * 浮点
	 */
	public void floatWindow(Activity activity, boolean b, int x, int y);

	/**
	 * These hooks match LifeCycleAble's except that onRequestPermissionsResult and onBackPressed
	 * are absent, and the three state hooks take no Activity.
	 */
	public void onResume(Activity activity);
	public void onPause(Activity activity);
	public void onStart(Activity activity);
	public void onRestart(Activity activity);
	public void onStop(Activity activity);
	public void onDestroy(Activity activity);
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	public void onSaveInstanceState(Bundle outState);
	public void onConfigurationChanged(Configuration newConfig);
	public void onNewIntent(Intent intent);

	/**
	 * 游戏开始
	 * @param info
	 */

    public void gameStarted(Activity content, ChannelGameInfo info);
    /**
     * Same signature as GameAccessible.doSetExtData, returning a String.
     */
    public String doSetExtData(Activity content,String s,String data);

}
