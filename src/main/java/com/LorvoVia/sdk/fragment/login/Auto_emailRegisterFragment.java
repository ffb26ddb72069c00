/*
 * Runs the email registration screen. The user enters an email, a password and a confirmation and
 * accepts the agreement; the submit button is enabled only while the agreement box is checked and
 * the email text is non-empty. Submitting validates the input locally, then posts it to the server
 * URL. On success it posts a login event through EventBus, stores the email and the sealed
 * password in preferences, and finishes the host activity. email_str and password_str are shared
 * by the text watcher, the click handler, the request and the pause/resume restore.
 */
package com.LorvoVia.sdk.fragment.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.login.Auto_UserAgreementActivity;
import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.bean.login.Auto_loginSuccessBean;
import com.LorvoVia.sdk.callback.Auto_HttpPostSimpleCallback;
import com.LorvoVia.sdk.fragment.Auto_BaseMenuFragment;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.utils.Auto_SecretUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class Auto_emailRegisterFragment extends Auto_BaseMenuFragment {

	/**
	 * Set from getActivity() in onCreateView, which runs before onActivityCreated, so every view
	 * lookup and tip can rely on it.
	 */
	private Activity mContext;
	private EditText email_edt;
	private TextView email_bind;
	private EditText password_edt;
	/**
	 * Raw, untrimmed text from afterTextChanged; onPause replaces it with the trimmed field text
	 * when that is non-empty.
	 */
	private String email_str;
	private String password_str;
	private CheckBox agreeMent_chb;
	/**
	 * Mirrors the agreement checkbox and starts true, so typing an email enables the button before
	 * the box is ever touched.
	 */
	private boolean isChecked = true;
	private TextView game_agreeMent;
	private EditText password_edt_confirm;

	/*
	 * 发送邮箱和密码到服务器进行注册
	 */
	private void sendCheckEmailToServer() {
		// The fixed mid value, the device id, the SDK, game and channel versions go along with the
		// credentials in one form map.
		HashMap<String, Object> httpParams = new HashMap<String, Object>();
		// 在params中添加你需要传给服务器的数据
		httpParams.put("mid", 1035);
		httpParams.put("MAC", Auto_PhoneHelper.getDeviceId(mContext));
		httpParams.put("email", email_str);
		httpParams.put("password", password_str);
		httpParams.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
		httpParams.put("game_version", Auto_UserHelper.getGame_version());
		httpParams.put("channelid", Auto_UserHelper.getChannel_id());

		// 提交请求，结果在回调中处理
		Auto_HttpClientEx.SyncHcPost(Auto_UrlHelper.GetServerUrl(), httpParams,
				new Auto_HttpPostSimpleCallback(mContext,true) {

					// Shows the server's error description; the screen stays open so the user can
					// retry.
					@Override
					public void onFailure(Auto_BeanHttpError err) {
						super.onFailure(err);
							Auto_WindowHelper.showTips(mContext,
									err.description,Boolean.valueOf(true),Boolean.valueOf(false));
					}

					@Override
					public void onSuccess(Object rlt) {
						super.onSuccess(rlt);
						Auto_WindowHelper.showTips(mContext,"邮箱注册成功，正在自动登录");
						//发布登陆成功消息
						Auto_loginSuccessBean eb=new Auto_loginSuccessBean(email_str,password_str);
						// Status 0 goes out with the email and password so subscribers can log in
						// with the new account right away.
						eb.setStatus(0);
						EventBus.getDefault().post(eb);
						// The email is stored under the "phonenum" key and the password, after
						// Auto_SecretUtil.seal, under "passward".
						Auto_PreferencesUtils.setString(mContext, "phonenum", email_str);
						Auto_PreferencesUtils.setString(mContext, "passward", Auto_SecretUtil.seal(password_str));
						// Finishing the host activity closes the register screen only after the
						// event and the preferences are written.
						getActivity().finish();
					}

				});
	
	}

	@Override
		protected void loadServerData(ILoadServerDataListener listener) {
			super.loadServerData(listener);
		}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// 初始化组件
		agreeMent_chb = (CheckBox) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext,
						"auto_jallatro_game_checkbox"));
		password_edt = (EditText) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext,
						"auto_password_input_edt"));
		email_bind = (TextView) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext,
						"auto_email_bind_btn"));
		email_edt = (EditText) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext,
						"auto_email_input_edt"));
		password_edt_confirm = (EditText) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext,
						"auto_password_input_edt_confirm"));
		game_agreeMent = (TextView) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext,
						"auto_jallatro_game_agreement"));
		// 设置监听
		agreeMent_chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// Unchecking always disables the button. Checking re-enables it only if email_str
				// is non-empty, so the button keeps following both conditions together.
				isChecked = checked;
				if (isChecked == false) {
					if (email_bind.isEnabled()) {
						email_bind.setEnabled(isChecked);
					}
				} else {
					if (!email_bind.isEnabled()&&!TextUtils.isEmpty(email_str)) {
						email_bind.setEnabled(isChecked);
					}
				}
			}
		});

		// 提交注册
		email_bind.setOnClickListener(new View.OnClickListener() {
			// Checks run in order (email format, empty password, password rule, confirmation
			// match), and the first failure shows a tip and stops. A rule failure clears the first
			// password field, and a mismatch clears both. The email used is the last watcher
			// value, not re-read from the field.
			@Override
			 public void onClick(View v) { password_str =
				 password_edt.getText().toString().trim(); String s_password =
				 password_edt_confirm.getText().toString().trim(); if
				 (!Auto_CharHelper.isEmailVaild(email_str)) {
					 Auto_WindowHelper.showTips(mContext.getApplicationContext(),"无效邮箱地址"); }
				 else if (TextUtils.isEmpty(password_str)) { 
					 Auto_WindowHelper.showTips(mContext.getApplicationContext(),"密码不能为空"); }
				 else if (!Auto_CharHelper.passWordValidation(password_str)) {
					 Auto_WindowHelper.showTips(mContext.getApplicationContext(),"密码无效，密码为6--18位"); password_edt.setText(""); }
				 else if (!password_str.equals(s_password)) {
					 Auto_WindowHelper.showTips(mContext.getApplicationContext(),"两个输入密码不一致"); password_edt.setText("");password_edt_confirm.setText(""); }
				 else { sendCheckEmailToServer();  }
			}
		});

		// 邮箱输入
		email_edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start,
					int lengthBefore, int lengthAfter) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable text) {
				// Toggles the button only while the agreement is accepted; otherwise the checkbox
				// handler owns the state.
				email_str = text.toString();
				// 如果协议是 同意了
				if (isChecked) {
					// 如果邮箱地址是空的
					if (TextUtils.isEmpty(email_str)) {
						// 如果注册按钮是能用的，那么将其操作为不能用
						if (email_bind.isEnabled()) {
							email_bind.setEnabled(false);
						}
					} else {
						// 如果邮箱地址不是空的,那么将其操作为可用
						if (!email_bind.isEnabled()) {
							email_bind.setEnabled(true);
						}
					}
				}
			}
		});

		SpannableString ss = new SpannableString("我已阅读并同意示例游戏用户协议");
		// The span runs from the start of "示例游戏" to the end, so the 7-character prefix is plain
		// and indices 7 to 15 are clickable.
		int startindex = ss.toString().indexOf("示例游戏");
		int endindex = ss.length();
		ss.setSpan(mClickableSpan, startindex, endindex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		game_agreeMent.setText(ss);
		// Without LinkMovementMethod, taps on the ClickableSpan are not dispatched to its onClick.
		game_agreeMent.setMovementMethod(LinkMovementMethod.getInstance());// 必须要有

		super.onActivityCreated(savedInstanceState);
	}

	/*
	 * 点击用户协议 跳转到用户协议页面
	 */
	private ClickableSpan mClickableSpan = new ClickableSpan() {
		@Override
		public void onClick(View widget) {
			// 点击的时候 跳转到Auto_UserAgreementActivity
			Intent intent = new Intent(mContext, Auto_UserAgreementActivity.class);
			startActivity(intent);
		}

		// Keeps the default link state, then paints it blue and drops the underline.
		public void updateDrawState(TextPaint ds) {// 重新编辑文字效果
			super.updateDrawState(ds);
			ds.setColor(Color.BLUE);// 设置文字颜色
			// 去除下划线
			ds.setUnderlineText(false);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		return inflater.inflate(Auto_ResourceUtils.getLayoutResId(mContext,
				"auto_email_register_fragment"), container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// A field emptied by the user does not clear the saved value, so onResume refills the old
		// text; the confirmation field is never saved.
		String email_trim = email_edt.getText().toString().trim();
		if (!TextUtils.isEmpty(email_trim)) {
			this.email_str = email_trim;
		}

		String password_trim = password_edt.getText().toString().trim();
		if (!TextUtils.isEmpty(password_trim)) {
			this.password_str = password_trim;
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		// Setting the email text fires the watcher, which refreshes email_str and the button
		// state.
		if (!TextUtils.isEmpty(email_str)) {
			email_edt.setText(email_str);
		}
		if (!TextUtils.isEmpty(password_str)) {
			password_edt.setText(password_str);
		}
		super.onResume();
	}

}
