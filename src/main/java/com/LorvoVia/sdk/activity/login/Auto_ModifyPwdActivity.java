/*
 * Lets a user change their password. The form checks the old, new and repeated entries, then posts
 * them with the user id to the server. On success it stores the new password in the local login
 * database and closes. userid is read from the launching intent inside inflateMenuView, which also
 * sets the title bar.
 */
package com.LorvoVia.sdk.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.LorvoVia.sdk.activity.Auto_ActionbarBaseActivity;
import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.callback.Auto_IHttpClientPost;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_login;
import com.LorvoVia.sdk.dialog.Auto_c_my_dialog;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.utils.Auto_StringUtil;

import java.util.HashMap;

public class Auto_ModifyPwdActivity extends Auto_ActionbarBaseActivity
{
	private static final String TAG = Auto_ModifyPwdActivity.class.getSimpleName();
	private Context mContext;	
	private EditText oldpwd,newpwd,newpwdagain;
	private String userid;
	private Button OKbtn;
	@Override
	protected View inflateMenuView() 
	{
		Intent intent = getIntent();
		userid = intent.getStringExtra("userid");	
		setTitlebarTitle("修改密码");
		hideTitlebarTitle(false);
		return null;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mContext = this;

		setContentView(Auto_ResourceUtils.getLayoutResId(mContext, "auto_modifypwd_activity"));			
		oldpwd = (EditText) findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_modifypwd_old"));
		newpwd = (EditText) findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_modifypwd_new"));	
		newpwdagain = (EditText) findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_modifypwd_new_again"));	
		OKbtn = (Button) findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_modifypwd_btn"));
		OKbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final String oldpassward = oldpwd.getText().toString().trim();
				final String newpassward = newpwd.getText().toString().trim();
				final String newpwdagain_ = newpwdagain.getText().toString().trim();
				// Checks run in this order: old password present, new password length, isPassword,
				// then whether the two new entries match. Every failure except the first clears
				// both new-password fields and stops.
				if(oldpassward != null && oldpassward.length() != 0)
				{
					// Only lengths 1 to 5 get the too-short tip; an empty new password skips it
					// and is left to isPassword.
					if(newpassward != null
							&&newpassward.length() < 6
							&& newpassward.length()>0)
					{
						Auto_WindowHelper.showTips(mContext, "密码最少6位");
						newpwd.setText("");
						newpwdagain.setText("");
						return;
					}
					if(!Auto_StringUtil.isPassword(newpassward))
					{
						Auto_WindowHelper.showTips(mContext,"密码不合法");	
						newpwd.setText("");
						newpwdagain.setText("");
						return;
					}
					else if(!newpassward.equals(newpwdagain_))
					{
						Auto_WindowHelper.showTips(mContext,"两次输入的密码不一致");	
						newpwd.setText("");
						newpwdagain.setText("");
						return;
					}					
						//生成对话框
						final Auto_c_my_dialog dialog = Auto_c_my_dialog.getWeakSpinnerDialog(mContext);
						// The dialog and the disabled button are released in both callbacks.
						dialog.show(); 
					    OKbtn.setEnabled(false);
						HashMap<String, Object> hash = new HashMap<String, Object>();
					    // Fields are sent as read; userid is whatever the intent carried, and
					    // getStringExtra gives null when the extra is absent.
					    hash.put("mid", 1025);
						hash.put("userid", userid);
						hash.put("old_password", oldpassward);
						hash.put("password", newpassward);
						hash.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
						hash.put("game_version", Auto_UserHelper.getGame_version());	
						hash.put("channelid", Auto_UserHelper.getChannel_id());
						Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(),hash, new Auto_IHttpClientPost(){
							@Override
							public void hcpoOk(String para)
							{
								AUTODEBUG.d(TAG, "hcpoOk para="+para);
								// The response body is only logged. Any reply on this path counts
								// as success, so the stored login password is updated to the new
								// one before the screen finishes.
								Auto_c_db_help_login.updateLoginpwd(mContext, userid, newpassward);
								Auto_WindowHelper.showTips(mContext, "修改密码成功");
								if(dialog != null && dialog.isShowing())
									dialog.dismiss();
								OKbtn.setEnabled(true);
								finish();
							}
							@Override
							public void hcpoError(String para) 
							{
								AUTODEBUG.d(TAG, "hcpoError para="+para);
								// On error only the old password is cleared. The body is parsed,
								// and its first element is taken as an Auto_BeanHttpError for the
								// tip.
								oldpwd.setText("");
								Object[] result = Auto_JsonParseHelper.parse(para);
								Auto_BeanHttpError bean = (Auto_BeanHttpError) result[0];
								Auto_WindowHelper.showTips(mContext,bean.description);	
								if(dialog != null && dialog.isShowing())
									dialog.dismiss();
								OKbtn.setEnabled(true);
							}});
					
				}
				else
				{
					Auto_WindowHelper.showTips(mContext, "旧密码不能为空");
					return;
				}	
			}

		});

	}

	@Override
	protected void onTitlebarBackIconClick(View v)
	{
		finish();
	}	
}
