/*
 * Runs a small step machine. ask records the step the pending request would reach and shows the
 * spinner. success promotes step to that value and updates the screen, while fail only dismisses
 * the spinner and shows the message, so step stays where it was. The confirm button first checks
 * the code and then sends the password. Requesting a code again is possible at any step, and its
 * success moves step back to CODE_SENT.
 */
package com.jallatro.sdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jallatro.sdk.login.helper.PhoneUtil;
import com.jallatro.sdk.login.helper.ResourceUtil;
import com.jallatro.sdk.login.helper.ResourceUtils;

/**
 * Register a phone or e-mail account (extra "operation" = "register", the default) or set a new
 * password for one ("lookforPWD"): the server sends a code, the code is checked, then the
 * password is sent. The result reaches the host through LoginModel's register callback.
 */
public class RegistActivity extends Activity implements RegistView {
	/**
	 * The steps are in order, and step starts at 0, before any code was sent. The step < CODE_SENT
	 * check depends on this ordering.
	 */
	private static final int CODE_SENT = 1, CODE_CHECKED = 2, DONE = 3;

	private EditText editAccount, editCode, editPwd;
	private Button btnConfirm;
	private Activity mContext;
	private WaitingDialog waitingDialog;
	private ILoginPresenter loginPresenter;
	private String operation;
	private String account;
	/** The step the pending request leads to, and the step reached. */
	private int asked, step;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// operation is passed unchanged as the type of every presenter request.
		operation = getIntent().getStringExtra("operation");
		if (operation == null) {
			operation = "register";
		}
		setContentView(ResourceUtils.getLayoutResId(mContext, "activity_regist"));
		editAccount = (EditText) findViewById(ResourceUtil.getIdsResId(mContext, "editAccount"));
		editCode = (EditText) findViewById(ResourceUtil.getIdsResId(mContext, "editCode"));
		editPwd = (EditText) findViewById(ResourceUtil.getIdsResId(mContext, "editPwd"));
		btnConfirm = (Button) findViewById(ResourceUtil.getIdsResId(mContext, "btnConfirm"));
		((TextView) findViewById(ResourceUtil.getIdsResId(mContext, "txtTitle")))
				.setText(operation.equals("lookforPWD") ? "找回密码" : "注册");

		waitingDialog = new WaitingDialog(mContext);
		// A non-cancelable spinner cannot be dismissed with the back key while a request is
		// pending.
		waitingDialog.setCancelable(false);
		loginPresenter = new LoginPresenter(mContext, this);

		findViewById(ResourceUtil.getIdsResId(mContext, "btnSendCode")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editAccount.getText().toString().trim();
				// The account must pass PhoneUtil's phone or e-mail check; otherwise only a toast
				// is shown and no request is sent.
				if (!PhoneUtil.isMobileNO(text) && !PhoneUtil.isEmailVaild(text)) {
					Toast.makeText(mContext, "账号无效", Toast.LENGTH_LONG).show();
				} else {
					// The account is fixed when the code is requested. Later steps use this stored
					// value, so editing the field afterwards does not change the account that is
					// checked or registered.
					account = text;
					ask(CODE_SENT);
					loginPresenter.sendVerifyCode(account, operation);
				}
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = editCode.getText().toString().trim();
				String pwd = editPwd.getText().toString().trim();
				if (step < CODE_SENT) {
					Toast.makeText(mContext, "请先获取验证码", Toast.LENGTH_LONG).show();
				} else if (step == CODE_SENT && code.length() == 0) {
					Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_LONG).show();
				} else if (step == CODE_SENT) {
					ask(CODE_CHECKED);
					loginPresenter.checkVerifyCode(account, code, operation);
				} else if (pwd.length() == 0) {
					Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_LONG).show();
				} else {
					ask(DONE);
					loginPresenter.regist(account, pwd, operation);
				}
			}
		});
		findViewById(ResourceUtil.getIdsResId(mContext, "imgBack")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * ask leaves step unchanged; only success moves it.
	 */
	private void ask(int next) {
		asked = next;
		waitingDialog.show();
	}

	@Override
	public void success() {
		waitingDialog.dismiss();
		// For example, after ask(CODE_CHECKED), success sets step to 2, which reveals the password
		// field and relabels the button.
		step = asked;
		if (step == CODE_SENT) {
			Toast.makeText(mContext, "验证码已发送", Toast.LENGTH_LONG).show();
		} else if (step == CODE_CHECKED) {
			editPwd.setVisibility(View.VISIBLE);
			btnConfirm.setText("确定");
		} else {
			Toast.makeText(mContext, operation.equals("lookforPWD") ? "密码已修改" : "注册成功", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void fail(String message) {
		// asked and step are left as they were, so pressing the same button retries the same step.
		waitingDialog.dismiss();
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	}
}
