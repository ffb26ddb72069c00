/*
 * Shows the account login screen and handles three ways out of it: a tourist login, an
 * account-and-password login, and hand-offs to registration, password recovery and the user
 * agreement. Two feature flags are folded into login_method, which sets the input hint and gates
 * the recovery paths. Account logins from the button and from an EventBus-posted
 * Auto_loginSuccessBean both go through loginSDKWithAccount. That method validates the input,
 * calls the account HTTP helper and, on success, caches the account and sealed password that
 * onResume reads back into the fields. Results go to the LORVOVIA_INTERFACE singleton, and a
 * successful login finishes this screen.
 */
package com.LorvoVia.sdk.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.bean.login.Auto_loginSuccessBean;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.callback.Auto_IAsyncCallback;
import com.LorvoVia.sdk.dialog.Auto_c_my_dialog;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.account.Auto_AccountHttphelper;
import com.LorvoVia.sdk.sdk_interface.AUTOTHINKLOGIN_CB;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA_INTERFACE;
import com.LorvoVia.sdk.service.Auto_DiscussionService;
import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.utils.Auto_SecretUtil;
import com.LorvoVia.sdk.utils.Auto_StringUtil;

import de.greenrobot.event.EventBus;

public class Auto_LoginActivity extends FragmentActivity
{
	private Context mContext;
	private static final String TAG = Auto_LoginActivity.class.getSimpleName();
	private EditText phonenum, passward;
	private Button login;
	private TextView agreement;
	private TextView find;
	private TextView tourist;
	/**
	 * Set from the launching intent; when true, backToHome reopens the home screen after a
	 * successful login.
	 */
	private boolean login_in_sdk=false;
	private TextView regist;
	/**
	 * Bit set of enabled account kinds: bit 1 is email and bit 2 is phone, so 3 means both.
	 */
	private int login_method=0;
	/**
	 * Read once in onCreate and passed to the tourist and account logins and to the register and
	 * phone-recovery screens.
	 */
	private String gameid;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mContext = this;
		Intent intent = getIntent();
		if(intent != null) {
			login_in_sdk = intent.getBooleanExtra("login_in_sdk", false);
		}
		setContentView(Auto_ResourceUtils.getLayoutResId(mContext, "auto_login_activity"));
		// The flags are read before any listener is wired, because the hint and the recovery click
		// both test login_method.
		if(Auto_PhoneHelper.isEnabled(mContext,"ACCOUNT_WITHEMAIL"))
		{
			login_method |=1;
		}
		if(Auto_PhoneHelper.isEnabled(mContext, "ACCOUNT_WITHPHONE"))
		{
			login_method|=2;
		}		
		 gameid = Auto_UserHelper.getGameId(mContext);
		phonenum = (EditText) findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_login_num"));//帐号
		passward = (EditText) findViewById(Auto_ResourceUtils
				.getIdsResId(mContext,"auto_id_login_pwd"));//密码
		tourist = (TextView) findViewById(Auto_ResourceUtils
				.getIdsResId(mContext,"auto_id_login_tourist"));//游客登陆
		tourist.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{				
				// On success the result string is forwarded, the home screen may be reopened and
				// this screen closes; on failure only the failure is reported and the screen stays
				// open.
				Auto_AccountHttphelper.loginLORVOVIA(mContext, gameid, true, LORVOVIA_INTERFACE.loginBean, new AUTOTHINKLOGIN_CB() {
					
					@Override
					public void onLoginSucceed(String value) {
						LORVOVIA_INTERFACE.getInstance().onLoginLORVOVIASucceed(value);
						backToHome();
						finish();
					}
					
					@Override
					public void onLoginFailed() {
						LORVOVIA_INTERFACE.getInstance().onLoginLORVOVIAFail();
					}
				});
			}
		});
		agreement = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext,
						"auto_id_login_check_box_discripcation"));
		agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		agreement.getPaint().setAntiAlias(true);
		agreement.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, Auto_UserAgreementActivity.class);
				mContext.startActivity(intent);
			}
		});
		phonenum.setFocusableInTouchMode(true);
		phonenum.setFocusable(true);
		phonenum.requestFocus();

		// Both fields request focus in turn; the password field asks last, so it is the one left
		// holding focus.
		passward.setFocusableInTouchMode(true);
		passward.setFocusable(true);
		passward.requestFocus();
		
		// Only the hint depends on the flags, since loginSDKWithAccount accepts a phone number or
		// an email whatever the flags are. With both flags, 1|2 = 3 and the hint asks for phone or
		// email; with neither flag, the layout's own hint stays.
		if((login_method&3)==3)
		{
			phonenum.setHint("请输入手机号/邮箱");
		}
		else if((login_method&1)>0)
		{
			phonenum.setHint("请输入邮箱");
		}
		else if((login_method&2)>0)
		{
			phonenum.setHint("请输入手机号");		
		}
		phonenum.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Checks only when the account field loses focus and is not blank. A value that is
				// neither a phone number nor an email gets an invalid-account tip, but the text is
				// kept.
				if(!hasFocus)
				{
				String numVal=phonenum.getText().toString().trim();
				if(numVal!=null && numVal.length()>0)
				{
					if(!Auto_StringUtil.isMobileNO(numVal)&&!Auto_CharHelper.isEmailVaild(numVal))
					{
						Auto_WindowHelper.showTips(mContext, "帐号无效");
					}
				}
				}
			}});
		find = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_login_find_pwd"));
		regist = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_login_regist"));
		login = (Button) findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_login_btn"));
		regist.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, Auto_RegistActivity.class);
				intent.putExtra("operation", "regist");
				intent.putExtra("gameid", gameid);
				mContext.startActivity(intent);
			}
		});
		find.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{		
				
				String account_num = phonenum.getText().toString().trim();
				// Phone recovery is tried first, and only when the phone flag is on. For example,
				// with only the email flag on, a valid phone number falls through to the
				// invalid-account tip.
				if((login_method&2)>0 && Auto_StringUtil.isMobileNO(account_num))
				{
					Intent i = new Intent(mContext,Auto_ModifyPhoneActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("operation", "find");
					i.putExtra("phone_num", account_num);
					i.putExtra("gameid", gameid);
					mContext.startActivity(i);	
				} 
				else if((login_method&1)>0 && Auto_CharHelper.isEmailVaild(account_num))
				{
					forgetPasswordWithEmail(account_num);
				}
				else
				{
					Auto_WindowHelper.showTips(mContext, "帐号无效");
				}

			}
		});
		
		login.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String account_num = phonenum.getText().toString().trim();
				String pwd = passward.getText().toString().trim();
				loginSDKWithAccount(account_num, pwd);
			}
		});
		
		// Registers for onEventMainThread; the matching unregister is in onDestroy.
		EventBus.getDefault().register(this);
	}
	/**
	 * A login started from the home screen's tourist page reopens the home screen on its me tab.
	 */
	private void backToHome()
	{
		if (login_in_sdk) {
			LORVOVIA.openLORVOVIA(this, LORVOVIA.LORVOVIA_TAB_USERINFO);
		}
	}
	private void forgetPasswordWithEmail(String email)
	{
		Intent intent = new Intent(this, Auto_emailRegisterActivity.class);
		intent.putExtra("email", email);
		Auto_WindowHelper.enterNextActivity(this, intent);
		
	}	
	@Override
	protected void onDestroy() 
	{
		EventBus.getDefault().unregister(this);
		super.onDestroy();		
	}
	/**
	 * Runs on the main thread for each posted Auto_loginSuccessBean. It fills both fields from the
	 * bean and runs the same login path as the button.
	 */
	public void onEventMainThread(Auto_loginSuccessBean bean)
	{
		final String account = bean.getmAccount();
		final String pwd = bean.getmPassword();
		login.setEnabled(false);	
		phonenum.setText(bean.getmAccount());
		passward.setText(bean.getmPassword());
		loginSDKWithAccount(account, pwd);
	}
	/**
	 * Validates in this order: empty account, empty password, then format, stopping with a tip at
	 * the first problem. Only a value that passes isMobileNO or isEmailVaild reaches the server.
	 */
	private void loginSDKWithAccount(String account, String password)
	{
		final String devid = Auto_PhoneHelper.getDeviceId(mContext);
		final String num = account;
		final String pwd = password;
		if (num == null || num.length() == 0)
		{
			Auto_WindowHelper.showTips(mContext, "帐号不能为空");
			return;
		}
		
		if (pwd == null || pwd.length() == 0)
		{
			Auto_WindowHelper.showTips(mContext, "密码不能为空");
			return;
		}
		if(!Auto_StringUtil.isMobileNO(num))//非手机号
		{
			if(!Auto_CharHelper.isEmailVaild(num))//非邮箱
			{
				Auto_WindowHelper.showTips(mContext, "帐号无效");
				return;
			}
		}
		
		//生成对话框
		final Auto_c_my_dialog dialog = Auto_c_my_dialog.getWeakSpinnerDialog(mContext);
		// The spinner dialog and the disabled button stay until one of the two callbacks runs.
		dialog.show(); 
		login.setEnabled(false);
		// A value that matches the phone pattern is sent as phone, even if it would also pass the
		// email check.
		String loginType = Auto_StringUtil.isMobileNO(num)?"phone":"email";
		Auto_AccountHttphelper.loginByPhoneNumber(mContext,
				gameid, 
				devid, 
				num, 
				pwd, 
				loginType, 
				LORVOVIA_INTERFACE.loginBean,
				new Auto_IAsyncCallback()
				{
					@Override
					public void onFailure(Object[] result)
					{
						// On failure both fields are cleared and the button is re-enabled.
						// result[0] is taken as an Auto_BeanHttpError, and its description is
						// shown.
						phonenum.setText("");
						passward.setText("");
						login.setEnabled(true);
						LORVOVIA_INTERFACE.getInstance().onLoginLORVOVIAFail();
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
						Auto_BeanHttpError bean = (Auto_BeanHttpError) result[0];
						Auto_WindowHelper.showTips(mContext, bean.description);
					}

					@Override
					public void onSuccess(Object[] result)
					{
						// Success starts Auto_DiscussionService and hands the user bean to the
						// interface as JSON. It then stores the account and the sealed password
						// under the keys that onResume reads.
						Intent service=new Intent(mContext, Auto_DiscussionService.class);
						mContext.startService(service);
						Auto_BeanUserInfoOneItem bean = (Auto_BeanUserInfoOneItem) result[0];
						LORVOVIA_INTERFACE.getInstance().onLoginLORVOVIASucceed(bean.userOneBeanToJsonStr());
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
						login.setEnabled(true);
						Auto_PreferencesUtils.setString(mContext, "phonenum", num);
						Auto_PreferencesUtils.setString(mContext, "passward", Auto_SecretUtil.seal(pwd));
						backToHome();
						finish();
					}

				});

	}
	@Override
	protected void onResume()
	{
		// Runs on every resume, including a return from the agreement or register screens, so any
		// cached values replace what the user typed; with nothing cached, the account field
		// becomes empty.
		String phoneNumCached = Auto_PreferencesUtils.getStringValue(mContext, "phonenum", "");
		phonenum.setText(phoneNumCached);
		String pwdCached=Auto_SecretUtil.open(Auto_PreferencesUtils.getStringValue(mContext, "passward", ""));
		passward.setText(pwdCached);
		super.onResume();
	}


}
