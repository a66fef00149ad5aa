package com.obvanix.sdk.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

public interface PdPlatformServiceInterface {
	/**
	 * 初始化
	 *
	 * @param activity
	 * @param isDebug
	 * @param callback
	 */
	public void init(final Activity activity, final boolean isDebug, final OnGameHandleCallback callback);

	/**
	 * 登录
	 *
	 * @param data 登录参数
	 */

	public void login(final String data);

	/**
	 * 按指定登录类型登录
	 *
	 * @param type 登录类型
	 * @param forceShowLoginUI 是否强制显示登录界面
	 */
	public void loginWithType(final String type, boolean forceShowLoginUI);

	/**
	 * 登出
	 */
	public void logout(final String data);

	/**
	 * 充值
	 *
	 * @param pdServerID
	 * @param pdRoleID
	 * @param amount
	 * @param productID
	 * @param productName
	 * @param amount1
	 * @param extData     自定义参数
	 */
	public void pay(final String pdServerID, final String pdRoleID, final int amount, final String productID, final String productName, final double amount1, final String extData);


	/**
	 * 点券充值接口
	 *
	 * @param payType
	 * @param pdServerID
	 * @param pdRoleID
	 * @param productName
	 * @param productID
	 * @param amount
	 * @param orderID
	 * @param desc
	 */
	public void payWithLimit(final Activity activity, final int payType, final String pdServerID, final int pdRoleID, final String productName, String productID, final double amount, final String orderID, final String desc);

	/**
	 * 点卡充值接口
	 *
	 * @param activity
	 * @param cardNo
	 * @param cardPwd
	 */
	public void payGiftCard(final Activity activity, final String cardNo, final String cardPwd);


	/**
	 * usercenter
	 */
	public void userCenter();

	/**
	 * 退出平台
	 */
	public void exit();

	/**
	 * @param serverId
	 * @param serverName
	 * @param roleId     角色ID
	 * @param roleName   角色名字
	 * @param roleLevel  角色等级
	 */
	public void gameStarted(final String serverId, final String serverName,
			final String roleId, final String roleName, final String partyId, final String partyName, final int roleLevel,
			final String reginId, final int vipLev, final String balance, final Long ts);

	/**
	 * 调用客服
	 *
	 * @param activity
	 */
	public void callCustomerService(Activity activity);

	/**
	 * 调用游戏客服
	 *
	 * @param activity
	 */
	public void callCustomerServiceWeb(Activity activity);

	/**
	 * 绑定推送账号
	 *
	 * @param serverId
	 *        用serverId来绑定推送
	 */
	public void bindPushAccount(String serverId);

	/**
	 * 查看渠道ID
	 */
	public String getChannelID(Activity activity);

	/**
	 * 查看设备ID
	 */
	public String GetDeviceID();


	/**
	 * 检查推送通知权限
	 */
	public boolean checkSystemPushFlag();

	/**
	 * 获取完整token
	 */
	public String getPushToken();

	/**
	 * 设置SDK语言环境
	 **/
	public void setSDKLangue(String langueCode);

	/**
	 * @param anyText 自定义数据
	 *                生成二维码时携带
	 **/
	public void doStartQRLogin(final String anyText);

	/**
	 * 游戏打印log接口
	 */
	public void printGameEventLog(String event, String msg);

	/**
	 * 自定义sdk数据
	 */
	public String doSetExtData(String key, String value);

	/**
	 * 隐私协议接口
	 **/
	public void showPrivacyProtocol(Activity activity);

	/**
	 * 查看当前登录类型
	 */
	public String UserLoginType(Activity activity);

	public void PGVLoop();

	public void PGVCancelRecording();
	public void WebInvestigation();
	public void PGVStopPlayRecordedFile();
	public void PGVPlayServerRecordedFile(final String s1, final String s2);
	public void PGVStopRecording();
	public void PGVStartRecording();
	public void PGVSetMode(int a);

	/**
	 *
	 * @param activity
	 * @param permissionStr 权限字符串
	 * @param info 询问框内容
	 **/
	public Boolean checkPermission(Activity activity,String permissionStr,String info);

	/**
	 *
	 * @param activity
	 * @param permissionStr 权限字符串
	 * @param info 询问框内容
	 **/
	public Boolean requestPermission(Activity activity,String permissionStr,String info);

	public void onRequestPermissionsResult(int code,String[] result,int[] type_boolean);

	/*
	获取图片
	 */
 	public void doGetImagePath(int type,int code);

	 /*
	 保存图片到相册
	  */
	public void doSaveImageToPhotoLibrary(String url);

	public void getNoticeNodeState(int code,String str);

	public void getNoticeNodeState(Activity activity, int icon_id, String icon_class);

	/**
	 * 获取商品列表
	 */
	public void getProductsList();

	/**
	 * 获取用户国家
	 * **/
	public String getSysCountry();

	/**
	 * 获取用户语言
	 * **/
	public String getSysLangue();


	/**
	 * 绑定游客账号
	 * **/
	public void doBindGuest(Activity activity,String  bindURL);


	/**
	 * 解除游客账号绑定
	 * **/
	public void doUnbindGuest(Activity activity);

	/**
	 * 重置游客账号
	 * **/
	public void reSetGuest(Activity activity);

	/**
	 * 获取渠道号
	 * **/
	public String getECID(Activity activity);

	/**
	 * fb粉丝页
	 * **/
	public void doOpenFBFanPage(Activity activity);

	/**
	 * qqvip
	 * **/
	public void doQQVIP(Activity activity);

	/**
	 * api是否支持获取
	 * **/
	public Boolean getApiAvailable(Activity activity,int apiType);

	/**
	 * 是否是欧盟国家
	 * **/
	public Boolean isEuCountry(Activity activity);

	public void doShare(String shareInfo);

	public void callWebView(Activity activity, String cbName, int isShow, int isCache, String urlLink, String extStr);

	public void addLocalNotification(String notificationID,String title,String image,String time,String extra);

	public void clearLocalNotifications();

	public void doOpenRequestReview(Activity activity);

	public void onConfigurationChanged(Configuration newConfig);

	public int getSignalStrength(Activity activity);

	public void openAppSetting();

	public void onNewIntent(Intent intent);

	public int getHorizontalOffset(Activity activity);

	public int getVerticalOffset(Activity activity);

	public void onSaveInstanceState(Bundle arg0);

	/************************activity lifeCycle Start**************************/
	public void onResume(Activity activity);

	public void onPause(Activity activity);

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	public void onStart(Activity activity);

	public void onStop(Activity activity);

	public void onDestroy(Activity activity);
	public void onRestart(Activity activity);
	/************************activity lifeCycle END**************************/
}
