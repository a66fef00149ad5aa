/*
 * Hosts the SDK's dialog fragments. initData reads the "content" int from the launching intent's
 * extras and opens one flow: login, user center, pay, QR confirm, guest bind or unbind, or typed
 * login. Each flow calls changeDialogFragment, which may remap the tag and loads the class by
 * reflection, first from a region package and then from the default one. It then adds the fragment
 * with the shared extras bundle as its arguments. Login flows prefer PGS user data from the extras
 * and otherwise fall back to local account history; activity results are forwarded to the topmost
 * visible SDK fragment.
 */
package com.obvanix.pd.UI.Account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.tools.PgsOperateUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.PermissionCheckUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
*   Fragment跳转管理
* */
public class PDSDKMainActivity extends BaseActivity {

	public static PDSDKMainActivity myActivity;
	private FragmentManager mFragmentManager;
	private Bundle mBundle;
	/**
	 * Last fragment created by changeDialogFragment; getCurrentFragement falls back to it.
	 */
	public BaseDialogFragment myFragment;
	private String mCurrentTag;
	// 支付
	public static final int SDK_PAY_FLAG = 1;
	public static final int SDK_CLOSE_MSG = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {
		setContentView(ResourcesUtil.getLayout("pd_mailactivity_layout", this));
	}

	@Override
	protected void initData() {
		mFragmentManager = getSupportFragmentManager();
		// This one bundle is shared: each flow writes keys into it and passes the same object as
		// the fragment's arguments.
		mBundle = this.getIntent().getExtras();
		int intent_content;
		intent_content = mBundle.getInt("content");
		// Codes map to flows: 1001 DoLogin, 1003 user center, 1010 pay, 1011 QR confirm, 1012 bind
		// guest, 1014 unbind guest, 1013 DoLoginWithType; any other value opens no fragment.
		switch (intent_content) {
			case 1001:
				DoLogin();
				break;
			case 1003:
				showUserCneter();
				break;
			case 1010:
				doPay();
				break;
			case 1011:
				doQrcodeCoonfirm();
				break;
			case 1012:
				doBindGuest();
				break;
			case 1014:
				doUnbindGuest();
				break;
			case 1013:
				DoLoginWithType();
				break;
			default:
				break;
		}
		/**
		 * 初始化运行时权限
		 */
		PermissionCheckUtils.getInstance().initPermissionUtils(PDSDKMainActivity.this);
	}

	private void doUnbindGuest() {
		String DialogTag;
		DialogTag = "PDSDKUnbindGuestFragment";
		changeDialogFragment(DialogTag, mBundle);
	}

	private void doBindGuest() {
		String DialogTag;
		DialogTag = "PDSDKBindGuestFragment";
		changeDialogFragment(DialogTag, mBundle);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes the results on so that PermissionCheckUtils, set up at the end of initData, can
		// handle them.
		PermissionCheckUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Works like DoLogin, but when PGS data is missing or cannot be parsed it opens
	 * PDSDKInternationalLoginFragment instead of reading the local history.
	 */
	private void DoLoginWithType() {
		//获取pgs_user_data
		String user_data = mBundle.getString("pgs_user_data", "");
		//PGS 如果user_data 不为空，设置fragment PDSDKAutoLoginFragment 进行自动登录
		if(!TextUtils.isEmpty(user_data)) {
			try {
				// user_data must be a JSON object with string keys token, userid, logintype and
				// show. A missing key throws and takes the fallback, by which point the token, and
				// possibly the user id, may already be set in PgsOperateUtil and the bundle.
				JSONObject loginData = new JSONObject(user_data);
				String token = loginData.getString("token");
				//加入PGS 绑定逻辑
				PgsOperateUtil.getInstance().setPgsBindUserToken(token);
				mBundle.putString("token", token);
				
				String userid = loginData.getString("userid");
				mBundle.putString("userid", userid);
				PgsOperateUtil.getInstance().setPsgBindUserId(userid);
				String logintype = loginData.getString("logintype");
				mBundle.putString("account_type", logintype);
				String loginName = loginData.getString("show");
				mBundle.putString("login_name", loginName);
				PDLog.d("PGS type 获取的LoginName==="+loginName);
				// content_type 1000 is written on each auto-login and history path in this class.
				mBundle.putInt("content_type", 1000);
				String layoutName = "PDSDKAutoLoginFragment";
				changeDialogFragment(layoutName, mBundle);
			}
			catch(Exception e) {
				PDLog.e("DoLogin() error "+e.getMessage());
				//如果PGS 自动登录方式出错，则使用登录界面
				String Layoutname2 = "PDSDKInternationalLoginFragment";
				changeDialogFragment(Layoutname2, mBundle);
			}
		}
		else {
			String Layoutname2 = "PDSDKInternationalLoginFragment";
			//没有PGS数据，则使用登录界面
			PDLog.e("PDSDKInternationalLoginFragment()");
			changeDialogFragment(Layoutname2, mBundle);
		}
	}
	/**
	 * 功能：判断user_data不为空，进行自动登录逻辑，否则进行老版本的自动登录逻辑
	 */
	public void DoLogin() {
		//PGS
		String user_data = mBundle.getString("pgs_user_data", "");
		if(!TextUtils.isEmpty(user_data)) {
			try {
				JSONObject loginData = new JSONObject(user_data);
				String token = loginData.getString("token");
				//加入PGS 绑定逻辑
				PgsOperateUtil.getInstance().setPgsBindUserToken(token);
				mBundle.putString("token", token);

				String userid = loginData.getString("userid");
				mBundle.putString("userid", userid);
				PgsOperateUtil.getInstance().setPsgBindUserId(userid);
				String logintype = loginData.getString("logintype");
				mBundle.putString("account_type", logintype);
				String loginName = loginData.getString("show");
				mBundle.putString("login_name", loginName);
				PDLog.d("PGS获取的LoginName===" + loginName);
				mBundle.putInt("content_type", 1000);
				String layoutName = "PDSDKAutoLoginFragment";
				changeDialogFragment(layoutName, mBundle);
			} catch (Exception e) {
				PDLog.e("DoLogin() error "+e.getMessage());
				//如果PGS 自动登录方式出错，则退回到老的自动登录方式
				oldDoLogin();
			}
		}
		else {
			PDLog.e("oldDoLogin()");
			//没有PGS数据，则使用老的自动登录方式
			oldDoLogin();
		}
	}


	/**
	 * Decides from local history, using only the first entry. With no entries it opens
	 * PDSDKMainFragment and sets switch_user_flag to true. With auto-login off it opens the
	 * spinner login for that account. With it on, state 1 opens auto-login with the stored token,
	 * user id and account type, state 0 opens the spinner login, and any other state opens
	 * PDSDKMainFragment.
	 */
	private void oldDoLogin() {
		List<PdAccBean> listLoginType = null;
		String Layoutname;
		try {
			// A database error is logged and treated as an empty history.
			listLoginType = PDDBManager.getInstance().getmPddbMaster()
					.getAccList(5);
		} catch (Exception e1) {
			PDLog.e(e1);
			listLoginType = new ArrayList<>();
		}

		if (listLoginType.isEmpty()) {
			Layoutname = "PDSDKMainFragment";
			changeDialogFragment(Layoutname, mBundle);
			mBundle.putBoolean("switch_user_flag", true);// 本地没有历史进入登录

		} else {
			mBundle.putBoolean("switch_user_flag", false);// 本地有历史
			if (!PDManager.getInstance().getPdInfo().isbAutoLogin()) {
				mBundle.putInt("content_type",
						1000);
				String loginName = listLoginType.get(0).getmAcc();
				mBundle.putString("login_name", loginName);
				Layoutname = "PDSDKLoginFragmentSpinner";
				changeDialogFragment(Layoutname, mBundle);// 默认是否显示历史
			} else {// 自动登录
				if (listLoginType.get(0).getmState() == 1) {

					String token = listLoginType.get(0).getmToken();
					String loginName = listLoginType.get(0).getmAcc();
					String userid = listLoginType.get(0).getmUserID();
					String acctype = listLoginType.get(0).getAccountType();
					mBundle.putInt("content_type",
							1000);
					mBundle.putString("token", token);
					mBundle.putString("login_name", loginName);

					mBundle.putString("userid", userid);
					mBundle.putString("account_type", acctype);
					Layoutname = "PDSDKAutoLoginFragment";
					changeDialogFragment(Layoutname, mBundle);
				} else if (listLoginType.get(0).getmState() == 0) {
					mBundle.putInt("content_type",
							1000);
					String loginName = listLoginType.get(0).getmAcc();
					mBundle.putString("login_name", loginName);
					Layoutname = "PDSDKLoginFragmentSpinner";
					changeDialogFragment(Layoutname, mBundle); // 默认是否显示历史
				} else {
					Layoutname = "PDSDKMainFragment";
					changeDialogFragment(Layoutname, mBundle);
				}

			}

		}

	}

	/**
	 * Rewrites only PDSDKLoginFragmentSpinner, which becomes PDSDKMainFragment when
	 * isShowSpinnerView() is false; every other name is returned unchanged.
	 */
	public String transform(String fragmentName) {
		//目前只有这一个需要转换,可以多加几个 case
		switch (fragmentName) {
			case "PDSDKLoginFragmentSpinner":
				boolean flagSpinnerView = PDManager.getInstance().getPdInfo().isShowSpinnerView();
				if (flagSpinnerView) {
					PDLog.d("changeDialogFragment tag:" + "PDSDKLoginFragmentSpinner" + " need spinner");
					return fragmentName;
				} else {
					PDLog.d("changeDialogFragment tag:" + "PDSDKLoginFragmentSpinner" + " no need spinner");
					return "PDSDKMainFragment";
				}
			default:
				return fragmentName;
		}
	}

	/**
	 * 功能：加入国家label,在原来的名称上加国家标签，然后比对是否存在，若不存在，则使用原来的label
	 */
	public void changeDialogFragment(String tag, Bundle mBundle) {
		String PDDoMainArea = "";
		String realTag = "";
		Class<?> mClass = null;
		try {
			realTag = transform(tag);//根据tag也转换tag标签，实现可配置的
			PDDoMainArea = PDAppInfoUtils.getInstance().getPDDoMainArea();
			// Example: with area value A and tag PDSDKMainFragment, it first tries
			// com.obvanix.pd.UI.A.Account.PDSDKMainFragment, and if that class is missing,
			// com.obvanix.pd.UI.Account.PDSDKMainFragment.
			mClass = Class.forName(String.format("com.obvanix.pd.UI.%s.Account.%s", PDDoMainArea, realTag));
		} catch (ClassNotFoundException e) {
			PDLog.e(String.format("国家[%s],标签[%s]未找到实现,使用默认实现", PDDoMainArea, realTag));
			try {
				mClass = Class.forName(String.format("com.obvanix.pd.UI.Account.%s", realTag));
			} catch (Exception e1) {
				PDLog.e(e1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Runs in finally so the fragment is built from whichever lookup succeeded; any error
			// here is logged and nothing is added.
			try {
				myFragment = (BaseDialogFragment) mClass.newInstance();
				myFragment.setArguments(mBundle);
				myFragment.setStyle(0,
						ResourcesUtil.getStyle("pd_sdk_main_dialog"));
				FragmentTransaction transaction = mFragmentManager
						.beginTransaction();
				// Added under the requested tag, not the transformed one, so a spinner request
				// that became PDSDKMainFragment is still tagged PDSDKLoginFragmentSpinner;
				// commitAllowingStateLoss lets the add go through even after the activity's state
				// was saved.
				transaction.add(myFragment, tag);
				transaction.commitAllowingStateLoss();
			}
			catch (Exception e) {
				PDLog.e(e);
			}
		}
	}

	private void doQrcodeCoonfirm() {
		String DialogTag;
		DialogTag = "PDSDKQrcodeLoginFragment";
		changeDialogFragment(DialogTag, mBundle);
	}

	public void showUserCneter() {
		String DialogTag;
		DialogTag = "PDSDKUserCenterFragment";
		changeDialogFragment(DialogTag, mBundle);
	}


	@Override
	public void onBackPressed() {

		// Back presses are ignored while mCurrentTag names the main fragment or the user center
		// fragment; otherwise they go to the superclass.
		if (!TextUtils.isEmpty(mCurrentTag)) {
			if (mCurrentTag.equals("PDSDKMainFragment")) {
				return;
			} else if (mCurrentTag.equals("PDSDKUserCenterFragment")) {
				return;
			}

		}
		super.onBackPressed();
	}

	@Override
	protected void initEvent() {

	}

	private void doPay() {
		String DialogTag;
		DialogTag = "PDSDKPayMainFragment";

		 changeDialogFragment(DialogTag, mBundle);
		
	}


	/**
	 * Walks the fragment list from the end and returns the first visible fragment whose class name
	 * starts with com.obvanix.pd; with no match, an empty list or no manager, it returns
	 * myFragment.
	 */
	private Fragment getCurrentFragement() {
		if (mFragmentManager != null){

			if (mFragmentManager.getFragments().isEmpty()) {
				PDLog.d("fragementlist is empty");
				return myFragment;
			} else {
				for (int i = mFragmentManager.getFragments().size() - 1; i >= 0; i--) {
					Fragment fragment = mFragmentManager.getFragments().get(i);
					if (fragment != null && fragment.isVisible()){
						if (fragment.getClass().getName().startsWith("com.obvanix.pd")) {
							PDLog.d("find getCurrentFragement :"+fragment.getClass().getName());
							return fragment;
						}

					}

				}
				return myFragment;
			}
		}
		return myFragment;


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment fragment=getCurrentFragement();
		if (fragment!=null){
			PDLog.d("Fragement :"+fragment.getClass().getName());	
			// Forwarded so that a fragment such as PDSDKLookTemporaryAccount can act on it, which
			// there means retrying login with the verification values.
			fragment.onActivityResult(requestCode, resultCode, data);

		}
			
	}
}
