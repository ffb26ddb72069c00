/*
 * Lets the user send an email address to the server for password recovery and shows the server's
 * reply as a tip. onCreate inflates the layout, attaches a click handler and a text watcher, then
 * fills the input from the intent's "email" extra. The watcher keeps email_str equal to the field
 * and turns the button on once the text is a valid address. A click checks email_str again and
 * posts it. onPause and onResume carry the typed text across a pause.
 */
package com.LorvoVia.sdk.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.Auto_ActionbarBaseActivity;
import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.callback.Auto_HttpPostSimpleCallback;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class Auto_emailRegisterActivity extends Auto_ActionbarBaseActivity {

	private Context mContext;
	private TextView email_bind;
	private EditText email_edt;
	
	/**
	 * Latest address from the input; the click handler reads it and the request sends it as the
	 * "email" parameter.
	 */
	private String email_str = "";

	@Override
	protected View inflateMenuView() {
		return null;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		this.setContentView(Auto_ResourceUtils.getLayoutResId(mContext, "auto_email_register_activity"));
		
		email_bind = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_email_bind_btn"));
		email_edt = (EditText) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_email_input_edt"));
		
		setTitlebarTitle("找回密码");
		
		email_bind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checked again on click, so an address edited into an invalid form after the
				// button was enabled produces a tip rather than a request.
				if (Auto_CharHelper.isEmailVaild(email_str)) {
					sendCheckEmailToServer();
				}
				else {
					Auto_WindowHelper.showTips(getApplicationContext(),"无效邮箱地址");
				}
			}
		});
		
		email_edt.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				email_str = s.toString();
				if (Auto_CharHelper.isEmailVaild(email_str)) {
					// The watcher only switches the button on and never off, so the click-time
					// check is what stops invalid text from being sent.
					if (!email_bind.isEnabled()) {
						email_bind.setEnabled(true);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
				
			}
			
		});
		
		// Runs after the watcher is attached, so setText fires afterTextChanged, which overwrites
		// email_str with the field's text and may enable the button; a missing extra gives null
		// here.
		email_str = getIntent().getStringExtra("email");
		email_edt.setText(email_str);
	}

	/**验证邮箱请求服务器
	 */
	private void sendCheckEmailToServer() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mid", 1036);
		params.put("email", email_str);
		params.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
		params.put("game_version", Auto_UserHelper.getGame_version());
		params.put("channelid", Auto_UserHelper.getChannel_id());
		Auto_HttpClientEx.SyncHcPost(Auto_UrlHelper.GetServerUrl(), params,
				new Auto_HttpPostSimpleCallback(mContext, true) {

			@Override
			public void onFailure(Auto_BeanHttpError error) {
				super.onFailure(error);
				Auto_WindowHelper.showTips(mContext, error.description);
			}

			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);
				JSONObject json = (JSONObject)data;
				// Default tip, kept when the reply has no description or its description is JSON
				// null; the isNull check stops a null value from replacing it.
				String tipsStr = "找回成功,注意查收邮件";
				if (json.has("description")) {
					if (!json.isNull("description")) {
						tipsStr = json.optString("description",tipsStr);
					}
				}
				Auto_WindowHelper.showTips(mContext, tipsStr);
			}
			
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Only non-empty text is saved, so clearing the field before leaving keeps the previous
		// address, which onResume then writes back.
		String emailString = email_edt.getText().toString();
		if (!TextUtils.isEmpty(emailString)) {
			email_str = emailString;
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		if (!TextUtils.isEmpty(email_str)) {
			email_edt.setText(email_str);
		}
		super.onResume();
	}

	@Override
	protected void onTitlebarBackIconClick(View backIcon) {
		finish();
		super.onTitlebarBackIconClick(backIcon);
	}
	
}
