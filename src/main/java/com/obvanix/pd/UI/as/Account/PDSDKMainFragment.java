/*
 * Shows the SDK's main login dialog and routes each sign-in choice: guest registration by device,
 * provider buttons, an email screen and a toggleable grid of extra providers. Each provider, guest
 * and email path first passes isUserConfirmed, then either hands this fragment and its arguments
 * bundle to a provider singleton or runs doGuestConfirm. CLICK_LOGIN_POSITION records the chosen
 * path so a verification result returned to onActivityResult can be replayed with its ticket and
 * rand through setLoginVertify. A successful guest login is parsed, reported through
 * PDReflectResult, stored, and ends the host activity. onAttach must set mActivity before
 * onCreateView runs initView, initData and initEvent in that order.
 */
package com.obvanix.pd.UI.as.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.UI.Base.UserDefinedWebviewBaseImpl;
import com.obvanix.pd.adapter.MyGridViewAdapter;
import com.obvanix.pd.bean.PDMoreLoginBeans;
import com.obvanix.pd.bean.PDRegistRequestBean;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.InsApi;
import com.obvanix.pd.thirdLogin.LineApi;
import com.obvanix.pd.thirdLogin.NaverApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.thirdLogin.TwiiterApi;
import com.obvanix.pd.thirdLogin.VKApi;
import com.obvanix.pd.thirdLogin.VTCApi;
import com.obvanix.pd.thirdLogin.WechatApi;
import com.obvanix.pd.tools.PgsOperateUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;
import com.obvanix.utils.UI.base.PDSpannableString;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The fixed buttons share onClick below; the editor-action callback is a no-op that returns false.
 */
public class PDSDKMainFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener{
	private Button btnGuestLogin;
	private Button btnFaceBook;
	private Button btnGooglePlus;
	private Button btnLineLogin;
	private Button btnTwitterLogin;
	private Button btnEmailLogin;
	private Button btnGuestConfirm;
	private ImageView back;
	private ImageView imageTitle;
	private Button btnGuestCancel;
	private Button btnMoreLogin;
		private LinearLayout lv_FaceBook,lv_nGooglePlus,lv_GuestLogin;
	/**
	 * Arguments set by newInstance and read in initData; passed to every provider Login call, and
	 * the guest flow writes account_type, content_type and certification_flag into it before
	 * handing it on.
	 */
	private Bundle bundle;
	/**
	 * Set in onAttach and used as the context for every lookup, toast and dialog; the email and
	 * certification paths cast it to PDSDKMainActivity, so those paths need that host type.
	 */
	private Activity mActivity;
	private String mAccountStr;
	/**
	 * Guest confirmation dialog, rebuilt on every onGuestLogin call.
	 */
	private AlertDialog dialog;
	private  Button btnVtcLogin;
	
	
	private boolean isOut=false,isNetwork=false;
	
	/**
	 * Both boxes keep their checked state in the view's selected flag, which isUserConfirmed
	 * reads.
	 */
	private ImageButton privacy_ib;    //隐私政策勾选框
    private ImageButton useragreement_ib;//用户协议勾选框
    private TextView privacy_tv;
    private TextView useragreement_tv;
    private String agreement_hint,agreement_tips;
    private String privacy_hint,privacy_tips;
	private LinearLayout mEmailLogin_ll;
  
    private GridView mMoreLoginGridview;
    private LinearLayout mMoreLoginLL;
	
    /**
     * Replaced by ThirdManager's list in initMoreGridView; the grid adapter and the item click
     * handler must share this same list because click positions index into it.
     */
    private ArrayList<PDMoreLoginBeans> mPDMoreLoginBeansArrayList=new ArrayList<PDMoreLoginBeans>();
    
    private ImageView mMoreLoginBack_iv;
    
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	  @Override
	  public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    mActivity = activity;
	  }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Layouts, ids, dimens and styles are all resolved by name at runtime through
		// ResourcesUtil rather than generated constants.
		View v = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main", mActivity), container, false);
		mActivity.getWindowManager().getDefaultDisplay(); 
		initView(v);
		initData();
		initEvent();
		
		 return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//在onResume设定对话框宽高
		int w=(int)this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
		int h=(int)this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
		this.getDialog().getWindow().setLayout(w,h);
	}
	
	@Override
	protected void initView(View root) {
		this.btnGuestLogin = root.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gu"));
		this.btnMoreLogin = root.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_more_bt"));
		this.btnTwitterLogin = root.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_tw"));
		this.btnFaceBook = root.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_fb"));
		this.btnGooglePlus = root.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gp"));
		this.btnLineLogin = root.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_line"));
	   this.btnVtcLogin=root.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_vtc"));
       this.privacy_ib=root.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_ib"));
       this.privacy_tv=root.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_tv"));
       this.useragreement_ib=root.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_ib"));
       this.useragreement_tv=root.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_tv"));
       
       // The tip and hint strings are loaded only when the matching checkbox exists; initEvent
       // later feeds them to the text views.
       if(privacy_ib!=null) {
           privacy_tips=mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips","string", mActivity.getPackageName()));
           privacy_hint=mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips_hint","string", mActivity.getPackageName()));
           // Boxes start selected, so a user who touches nothing already counts as having
           // accepted.
           privacy_ib.setSelected(true);
       }
       if(useragreement_ib!=null) {
           agreement_tips=mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips","string", mActivity.getPackageName()));
           agreement_hint=mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips_hint","string", mActivity.getPackageName()));
           useragreement_ib.setSelected(true);
       }
       
       mEmailLogin_ll = root.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_email_ll"));
       btnEmailLogin =  root.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_email"));
       // The whole email row is hidden when the SDK configuration says not to show email login.
       if(!PDManager.getInstance().getPdInfo().isShowEmail()) {
    	   if(mEmailLogin_ll!=null) {
    		   mEmailLogin_ll.setVisibility(View.GONE);
    		   
    	   }
       }
       
       
       mMoreLoginLL=root.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_more"));
      
       mMoreLoginBack_iv=root.findViewById(ResourcesUtil.getId("pd_more_close_iv"));
       mMoreLoginGridview=root.findViewById(ResourcesUtil.getId("pd_sdk_moreLogin_gridview"));
      
       // Built after the grid view lookup above; does nothing when the layout has no grid.
       initMoreGridView();
      
	}
	
	private void initMoreGridView() {
		if(mMoreLoginGridview!=null) {
			mPDMoreLoginBeansArrayList=ThirdManager.getInstance().getMoreLoginBeansList();
			MyGridViewAdapter myGridViewAdapter=new MyGridViewAdapter(mActivity, mPDMoreLoginBeansArrayList);
			mMoreLoginGridview.setAdapter(myGridViewAdapter);
		}
	}

	@Override
	protected void initEvent() {
		// Guest, Google, Facebook and Line buttons are not null-checked, so the layout must
		// contain all four or this throws a NullPointerException.
		this.btnGuestLogin.setOnClickListener(this);
		if(btnMoreLogin!=null) {
			this.btnMoreLogin.setOnClickListener(this);
		}
		if(btnTwitterLogin!=null) {
			this.btnTwitterLogin.setOnClickListener(this);
		}
	   
		btnGooglePlus.setOnClickListener(this);
		this.btnFaceBook.setOnClickListener(this);
		this.btnLineLogin.setOnClickListener(this);
		if(btnVtcLogin!=null) {
			this.btnVtcLogin.setOnClickListener(this);
		}
		
		if(this.privacy_ib!=null) {
		       // Each tap flips the selected flag, acting as a checkbox.
		       this.privacy_ib.setOnClickListener(new View.OnClickListener(){
		            @Override
		            public void onClick(View view){             
		                if(privacy_ib.isSelected()) {
		                    privacy_ib.setSelected(false);
		                }else {
		                    privacy_ib.setSelected(true);
		                }
		            }
		        });
		}
		if(this.useragreement_ib!=null) {
	           this.useragreement_ib.setOnClickListener(new View.OnClickListener(){
	                @Override
	                public void onClick(View view){             
	                    if(useragreement_ib.isSelected()) {
	                        useragreement_ib.setSelected(false);
	                    }else {
	                        useragreement_ib.setSelected(true);
	                    }
	                }
	            });
	    }
		if(privacy_tv!=null) {
            // PDSpannableString makes the hint part of the text clickable; the LinkMovementMethod
            // set below is what lets taps inside the span reach this listener.
            privacy_tv.setText(new PDSpannableString(privacy_tips,privacy_hint, new View.OnClickListener(){
                @Override
                public void onClick(View view){
               PDLog.d("玩家点击隐私说明");
               openweb("privacy");  
                }
            }));
            privacy_tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if(useragreement_tv!=null) {
            useragreement_tv.setText(new PDSpannableString(agreement_tips,agreement_hint, new View.OnClickListener(){
                @Override
                public void onClick(View view){
                 PDLog.d("玩家同意说明");
                 openweb("agreement"); 
                }
            }));
            useragreement_tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    
        if(btnEmailLogin!=null) {
        	btnEmailLogin.setOnClickListener(this);
        }
       
      
        if(mMoreLoginBack_iv!=null) {
        	mMoreLoginBack_iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mMoreLoginLL!=null) {
						if(mMoreLoginLL.getVisibility()==View.VISIBLE) {
							mMoreLoginLL.setVisibility(View.GONE);
						}
					}
					
				}
			});
        }
        if(mMoreLoginGridview!=null) {
        	// Only ACTION_MOVE is consumed, so the grid cannot scroll while taps (down and up)
        	// still return false and reach the item click listener.
        	mMoreLoginGridview.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_MOVE) {  
						  return true; //禁止GridView滑动  
						 }
					return false;
				}
			});
        	mMoreLoginGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String loginName=mPDMoreLoginBeansArrayList.get(position).getLoginName();
					// Reset before the confirmation check so a refused confirmation leaves -1 and
					// a later verification result replays nothing.
					CLICK_LOGIN_POSITION = -1;
					PDLog.d("点击了登陆方式 ："+loginName);
					if(!isUserConfirmed()) {
						return;
					}
					// Each provider name maps to the same code setLoginVertify dispatches on; for
					// example "naver" stores 7, which later routes to NaverApi.reDoFastLogin. An
					// unknown name only logs and leaves the code at -1.
					switch (loginName) {
					case "facebook":
						CLICK_LOGIN_POSITION=1;
						FacebookApi.getInstance().Login(PDSDKMainFragment.this, bundle);
						break;
						
					case "twitter":
						CLICK_LOGIN_POSITION=4;
						TwiiterApi.getInstance().Login(PDSDKMainFragment.this,bundle);
						break;
					case "google":
						CLICK_LOGIN_POSITION=0;
						GoogleApi.getInstance().Login(PDSDKMainFragment.this, bundle);
						break;
					case "line":
						CLICK_LOGIN_POSITION=5;
						LineApi.getInstance().Login(PDSDKMainFragment.this, bundle);
						break;
					case "vtc":
						CLICK_LOGIN_POSITION=6;
						VTCApi.getInstance().Login(PDSDKMainFragment.this, bundle);
						break;
					case "ins":
						CLICK_LOGIN_POSITION=9;
						InsApi.getInstance().Login(PDSDKMainFragment.this, bundle);
						break;
					case "viki":
						CLICK_LOGIN_POSITION=10;
						VKApi.getInstance().Login(PDSDKMainFragment.this, bundle);
						break;
					case "naver":
						CLICK_LOGIN_POSITION=7;
						NaverApi.getInstance().Login(PDSDKMainFragment.this, bundle);
						break;
					case "wechat":
						CLICK_LOGIN_POSITION=8;
						WechatApi.getInstance().Login(PDSDKMainFragment.this, bundle);
						break;

					default:
						PDLog.e("未找到的登陆类型,请查看");
						break;
					}
				}
			});
        }
        
        
		// Installs the back-key handling on the dialog at the end of event setup.
		onHandleSystemEvent();
	}
	

	/**
	 * Debounced: the first call opens the page and clears canShowWeb, calls within the next 1000
	 * ms are ignored, and a main-looper Handler sets the flag back.
	 */
	private void openweb(String msg) {
        if(canShowWeb) {
            UserDefinedWebviewBaseImpl info =new UserDefinedWebviewBaseImpl(mActivity, msg, "");
            PDUCPaymentActivity.CreateWebView(mActivity, info);
            canShowWeb=false;
            /*** 设置一段时间 不能快速点击 ***/
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    canShowWeb=true;
                }
            }, 1000 );
        }
    }
	
	
	private boolean canShowWeb=true;
	/**
	 * Verification ticket and rand, filled by setLoginVertify and read by doGuestConfirm; they
	 * keep their initial value until a verification result arrives.
	 */
	private String vertifyTicket="";
	private String vertifyRand="";
	/**
	 * Returns true when neither box exists or when exactly one exists; only when both exist must
	 * both be selected, otherwise a toast is shown and false returned. Example: privacy checked,
	 * agreement unchecked gives false.
	 */
	private boolean isUserConfirmed() {
	    if(privacy_ib==null&&useragreement_ib==null) {
	        return true;
	    }
	    if(privacy_ib!=null&&useragreement_ib!=null) {
	        if(privacy_ib.isSelected() && useragreement_ib.isSelected()) {
	            PDLog.d("玩家勾选了协议");
	            return true;
	        }else {
	            Toast.makeText(mActivity,ResourcesUtil.getString("pd_sdk_inter_user_confirm_dialog_text"),Toast.LENGTH_SHORT).show();
	            return false;
	        }
	    }
	    
	    return true;
	}
	
	public void onHandleSystemEvent(){     
       // Back key handling: on key-down, one specific app key reports a failed login and finishes
       // the host activity; any other key shows a confirm dialog.
       getDialog().setOnKeyListener(new DialogInterface.OnKeyListener(){  
           @Override  
           public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {   
               if (keyCode == KeyEvent.KEYCODE_BACK) {//监控/拦截/屏蔽返回键 
                   if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//按下返回键  
                       if((PDAppInfoUtils.getInstance().getPDAppKey().equals("PD_APP_KEY_PLACEHOLDER"))) {
		                        	 PDLog.d("东南亚启源女神点击物理回退键直接关闭登陆");
		          					 PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
		          					 if(mActivity!=null) {
	          						 mActivity.finish();
		          					 }
		                        }else {
		                            new AlertDialog.Builder(mActivity).setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
		                             .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener(){  
		                                 @Override
		                                 public void onClick(DialogInterface dialogInterface, int which) {
		                                     // The positive button ends the whole process
		                                     // directly, with no login callback sent.
		                                     System.exit(0);
		                                 }  
		                             }).setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null).show();
		                        }
                     
                       // Both the down and up events of the back key are consumed so the dialog
                       // never closes on back by itself.
                       return true;
                   }else {
                       return true; 
                   }
               }else {
                   // Keys other than back fall through to the dialog's default handling.
                   return false; //默认返回 false
               }
           }
       });
	}
	

	@Override
	protected void initData() {
		bundle = this.getArguments();
		// Lets ThirdManager prepare its providers against this fragment before initEvent wires the
		// buttons that call them.
		ThirdManager.getInstance().initThirdOnFragment(this);
		
	}


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	/**
	 * Path code for verification replay: 0 Google, 1 Facebook, 2 guest, 4 Twitter, 5 Line, 6 VTC,
	 * 7 Naver, 8 WeChat, 9 ins, 10 VKApi, -1 none.
	 */
	private int CLICK_LOGIN_POSITION=-1;

	@Override
	public void onClick(View v) {
		// Reset on every click; the email and more buttons leave it at -1.
		CLICK_LOGIN_POSITION = -1;
		// An if-chain is used because the ids come from runtime lookups, which a Java switch
		// cannot take as case labels.
		if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu")){
			CLICK_LOGIN_POSITION = 2;
			onGuestLogin();
		} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_more_bt")){
			onMoreLogin();
		} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_tw")){
			CLICK_LOGIN_POSITION = 4;
			onTwitterLogin();
		} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb")){
			CLICK_LOGIN_POSITION = 1;
			onFbLogin();
		} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gp")){
			CLICK_LOGIN_POSITION = 0;
			onGoogleLogin();
		} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_line")){
			CLICK_LOGIN_POSITION = 5;
			onLineLogin();
		} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_vtc")){
			CLICK_LOGIN_POSITION = 6;
			onVtcLogin();
		}else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_email")){
			onEmailLogin();
		}
	}
	
	/**
	 * Swaps the dialog to the email login fragment through the host activity, passing the same
	 * arguments bundle.
	 */
	private void onEmailLogin() {
		if(isUserConfirmed()) {
			PDLog.d("onEmailLogin");
			 ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", bundle);
		}
	
	}

	/**
	 * Toggles the provider grid panel between visible and gone, gated by the same confirmation
	 * check as the logins.
	 */
	private void onMoreLogin() {
		if(isUserConfirmed()) {
			if(mMoreLoginLL!=null) {
				if(mMoreLoginLL.getVisibility()==View.VISIBLE) {
					mMoreLoginLL.setVisibility(View.GONE);
				}else {
					mMoreLoginLL.setVisibility(View.VISIBLE);
				}
				
			}
		
		}
	
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is forwarded to ThirdManager first so provider SDK results are handled
		// whatever the request code.
		ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
		// The verification screen uses 10861 as both request code and success result code; any
		// other result code just hides the progress HUD.
		if (requestCode == 10861){//登陆验证
			try {
				if (resultCode == 10861){
					setLoginVertify(resultCode,data);
				}else{
					PDProgressHelper.getInstance().hideHud();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	private void setLoginVertify(int resultCode,Intent data){
		// Stored in fields so doGuestConfirm can attach them to the device registration request.
		vertifyTicket=data.getStringExtra("vertify_ticket");
		vertifyRand=data.getStringExtra("vertify_rand");
		// Dispatches on the recorded path; -1 or any other value matches no branch and nothing is
		// replayed.
		if (CLICK_LOGIN_POSITION == 2){ //游客
			doGuestConfirm();
		}else if (CLICK_LOGIN_POSITION == 1){ //FB登陆
			FacebookApi.getInstance().reDoFaceBookLoginCheck(mActivity,vertifyTicket,vertifyRand,false);
		}else if (CLICK_LOGIN_POSITION == 0){ //GP登陆
			GoogleApi.getInstance().reCheckGoogleLogin(mActivity,vertifyTicket,vertifyRand,false);
		}else if (CLICK_LOGIN_POSITION == 4){//twitter登陆
			TwiiterApi.getInstance().reDoFastLogin(mActivity,vertifyTicket,vertifyRand,false);
		}else if (CLICK_LOGIN_POSITION == 5){ //LINE登陆
			LineApi.getInstance().reDoFastLogin(mActivity,vertifyTicket,vertifyRand,false);
		}else if (CLICK_LOGIN_POSITION == 6){ //VTC登陆
			VTCApi.getInstance().reDoFastLogin(mActivity,vertifyTicket,vertifyRand,false);
		}else if (CLICK_LOGIN_POSITION == 8){ //微信登陆
			WechatApi.getInstance().reDoFastLogin(mActivity,vertifyTicket,vertifyRand,false);
		}else if (CLICK_LOGIN_POSITION == 9){ //ins登陆
			InsApi.getInstance().reDoFastLogin(mActivity,vertifyTicket,vertifyRand,false);
		}else if (CLICK_LOGIN_POSITION == 10){ //VK登陆
			VKApi.getInstance().reDoFastLogin(mActivity,vertifyTicket,vertifyRand,false);
		}else if (CLICK_LOGIN_POSITION == 7){ //NAVER登陆
			NaverApi.getInstance().reDoFastLogin(mActivity,vertifyTicket,vertifyRand,false);
		}
	}
	
	/**
	 * Opens a separate confirmation dialog; only its confirm button starts guest registration,
	 * while cancel and back just dismiss it.
	 */
	public void onGuestLogin() {
		if(!isUserConfirmed()) {
			return;
		}
		View view =  (View) LayoutInflater.from(mActivity).inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login", mActivity), null);
		dialog = new AlertDialog.Builder(mActivity,ResourcesUtil.getStyle("pd_sdk_main_dialog")).create();
		btnGuestConfirm = view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm"));
		btnGuestCancel = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_cancel"));
		back = view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));
		btnGuestConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doGuestConfirm();
				dialog.dismiss();
			}
		});
		this.btnGuestCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		this.back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		

		// The window is sized from dimens and given the custom content view only after show() has
		// been called.
		dialog.show();
		WindowManager.LayoutParams  params = dialog.getWindow().getAttributes();	
		params.width=this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_w"));
        params.height=this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_h"));
		dialog.getWindow().setAttributes(params);  
		
		dialog.getWindow().setContentView(view);
	}
	
	
	/**
	 * Each provider wrapper only runs the confirmation check and hands this fragment and the
	 * arguments bundle to the provider singleton.
	 */
	public void onFbLogin() {
		if(!isUserConfirmed()) {
			return;
		}
		FacebookApi.getInstance().Login(this, bundle);
	}

	public void onTwitterLogin() {
		if(!isUserConfirmed()) {
			return;
		}
		TwiiterApi.getInstance().Login(this,bundle);
	}
	
	public void onGoogleLogin() {
		if(!isUserConfirmed()) {
			return;
		}
		GoogleApi.getInstance().Login(this, bundle);
	}
	
	private void onLineLogin(){
		if(!isUserConfirmed()) {
			return;
		}
		LineApi.getInstance().Login(this,bundle);
	}
	
	private void onVtcLogin(){
		if(!isUserConfirmed()) {
			return;
		}
		VTCApi.getInstance().Login(this,bundle);
	}
	


	/**
	 * Factory that attaches the arguments read later in initData and applies the SDK dialog style.
	 */
	public static PDSDKMainFragment newInstance(Bundle args) {
		PDSDKMainFragment fragment = new PDSDKMainFragment();
		fragment.setArguments(args);
		fragment.setStyle(BaseDialogFragment.STYLE_NORMAL,ResourcesUtil.getStyle("pd_sdk_main_dialog"));
		return fragment;
	}
	
	
   /**
    * 游客注册
    */
   private void doGuestConfirm() {
       // Shows a progress HUD, tags the bundle as a guest account, then registers by device with
       // the stored verification values.
       PDLog.i("Start regist by guest");
       PDProgressHelper.getInstance().showHud(mActivity,(String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
       bundle.putString("account_type", "guest_acc_type");
       PDRegistRequestBean requestBean = new PDRegistRequestBean();
    	requestBean.setVertifyTicket(vertifyTicket);
		requestBean.setVertifyRand(vertifyRand);
       PDRegisterRequest.RegistByDevice(mActivity,requestBean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

           @Override
           public void onSuccess(int code, HttpMoudleBase result) {
               PDLog.i("guest login success");
               PDProgressHelper.getInstance().hideHud();
               // The response's data object is serialized to a string and parsed again in
               // doGuestLoginSuccess.
               doGuestLoginSuccess(result.getData().toString());
           }

           @Override
           public void onFailed(int code, String errorMsg, Object obj) {
               PDLog.e("guest login failed " + code + " " + errorMsg);
               // The HUD is hidden after handleErrorCode whatever the code, so codes without their
               // own hide still clear it.
               handleErrorCode(code,errorMsg,obj);
               PDProgressHelper.getInstance().hideHud();
           }

           @Override
           public void onStart() {

           }

       });

   }
   
   
   
   /**
    * Only four codes get special handling; any other code falls to default and does nothing here.
    */
   private void handleErrorCode(int resultCode,String errorMsg,Object obj) {
   		 switch(resultCode){
            case 10111104:
                PDProgressHelper.getInstance().hideHud();
                break;
            case 10111105:
            	PDProgressHelper.getInstance().hideHud();
                break;
            case 10111106:
                PDLog.e("游戏需要激活,游客账号无法激活");
                 break;
            case 10111107:
                // This branch requires obj to be a JSONObject; the bundle gets content_type 1000
                // and the flag, then the certification fragment takes over.
                String certificationFlag = BaseMethod.getCertificationFlag((JSONObject) obj);
                bundle.putInt("content_type", 1000);
                bundle.putString("certification_flag", certificationFlag);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
                break;
            default:
                break;
          
         }
   }

   private void doGuestLoginSuccess(String strdata) {
   		try {
			// Parse errors and missing keys land in the outer catch, which reports a failed login.
			JSONObject jobect = new JSONObject(strdata);
			Bundle result = new Bundle();
			String user_id = jobect.getString("id");
			// Read and discarded, but getString throws when the key is absent, so the response
			// must contain it.
			jobect.getString("recode");
			String token = jobect.getString("token");
			String userid = jobect.getString("userid");
			result.putString("token", token);
			result.putString("userid", userid);
			// Example: id "123" gives "Guest_123", used as both account_id and nickname.
			mAccountStr = "Guest_" + user_id;
			result.putString("account_id", mAccountStr);
			result.putString("nickname", mAccountStr);
			// Success is reported before local persistence, so the caller sees the login even if
			// storage fails.
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, result);
   			// Database and PGS binding errors are swallowed so finish() still runs.
   			try {
                if(PDDBManager.getInstance()!=null){
                    PDDBManager.getInstance().login("Guest_" + user_id,token,userid,"ACCOUNT","guest_acc_type");
                }
                PgsOperateUtil.getInstance().bindPGS(userid,token,mAccountStr,"guest_acc_type");
   			} catch (Exception e) {
   			}
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle b = new Bundle();
            // The failure callback carries the fixed token "errorToken" instead of a real one.
            b.putString("token","errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, b);
        }
    }
}
