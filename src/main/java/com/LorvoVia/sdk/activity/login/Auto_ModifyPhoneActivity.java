/*
 * Runs a three-step phone flow that registers an account, resets a password or changes the bound
 * phone number, chosen by the "operation" intent extra. Each press of the main button posts to the
 * server URL from Auto_UrlHelper for the current value of step. Step 1 sends a code request for
 * the entered 11-digit number, step 2 verifies the code, and step 3 submits the password or old
 * number under mid 1023. Each success swaps the single input field's hint, length watcher and
 * input type, and moves the highlight to the next step label. phonenum, operation, gameid and
 * userid are filled in early steps or in inflateMenuView and read by the later requests, so the
 * steps must run in order.
 */
package com.LorvoVia.sdk.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.Auto_ActionbarBaseActivity;
import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.callback.Auto_IHttpClientPost;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_login;
import com.LorvoVia.sdk.dialog.Auto_c_my_dialog;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.utils.Auto_SecretUtil;
import com.LorvoVia.sdk.utils.Auto_StringUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// 修改手机号码
public class Auto_ModifyPhoneActivity extends Auto_ActionbarBaseActivity {

	/**
	 * Log tag passed to AUTODEBUG for every request and reply logged here.
	 */
	private static final String TAG = Auto_ModifyPhoneActivity.class.getSimpleName();

	private Context mContext;
	private EditText numtext;
	private EditText pwd;
	private Button regist,send;
	/**
	 * Current stage of the flow: 1 asks for a code, 2 checks the code, 3 submits. Only a
	 * successful server reply moves it forward, and it never goes back.
	 */
	private int step = 1;
	private CheckBox checkBox;
	private TextView agreementtext,link;
	
	private LinearLayout agreement;
	private TextView steptext1,steptext2,steptext3;

	private myTextWatcher myWatcher;
	/**
	 * The number validated and saved in step 1. Steps 2 and 3 and the resend button send it as
	 * "phone", so later edits to the field don't change which number is used.
	 */
	private String phonenum;
	/**
	 * Null until inflateMenuView runs, which turns a missing extra into "regist". The click
	 * handlers call equals on it without a null check.
	 */
	private String operation;
	private String gameid;
	/**
	 * In alterPhone mode this starts as the current user's id. In any mode a final reply carrying
	 * user_register_result overwrites it.
	 */
	private String userid;
	// 验证码倒计时时长（毫秒）
	private int COUNTTIME = 180000;
	/**
	 * Timer behind the resend label. It is replaced whenever a code request succeeds and is
	 * cancelled on verification success or on the back icon.
	 */
	private myCountDown myCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed on entry, even though both fields request focus below.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mContext = Auto_ModifyPhoneActivity.this;
		setContentView(Auto_ResourceUtils.getLayoutResId(mContext, "auto_modify_phone_activity"));
		numtext = (EditText) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_regist_num_edit"));
		pwd = (EditText) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_regist_pwd_edit"));
		steptext1 = (TextView) this.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_regist_step1"));
		steptext2 = (TextView) this.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_regist_step2"));
		steptext3 = (TextView) this.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_regist_step3"));

		numtext.setFocusableInTouchMode(true);
		numtext.setFocusable(true);
		numtext.requestFocus();
		pwd.setFocusableInTouchMode(true);
		pwd.setFocusable(true);
		pwd.requestFocus();
		regist = (Button) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_regist_btn"));
		regist.setOnClickListener(myOnClickListener);
		// Stays disabled until a myTextWatcher or the agreement checkbox finds the input
		// acceptable.
		regist.setEnabled(false);
		send = (Button) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_regist_send_btn"));
		// Hidden in step 1. It appears only after the first code request succeeds.
		send.setVisibility(View.GONE);
		agreement = (LinearLayout)findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_regist_agreement"));
		checkBox = (CheckBox) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_regist_check"));
		agreementtext = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext,
				"auto_id_regist_agrement_text"));
		link = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_regist_link"));

		// Highlights the first step label and greys out the other two; the step handlers below
		// move the highlight along.
		steptext1.setTextColor(this.mContext.getResources().getColor(
				Auto_ResourceUtils.getColorResId(mContext, "auto_color_orange")));
		steptext2.setTextColor(this.mContext.getResources().getColor(
				Auto_ResourceUtils.getColorResId(mContext, "auto_default_text_color")));
		steptext3.setTextColor(this.mContext.getResources().getColor(
				Auto_ResourceUtils.getColorResId(mContext, "auto_default_text_color")));
		steptext1.setEnabled(true);
		steptext2.setEnabled(false);
		steptext3.setEnabled(false);

		// On Honeycomb and later, sets the checkbox's right margin and the agreement and link font
		// sizes from dimension resources, in pixels.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// 注册页面相关控件改变
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setMargins(
					0,
					0,
					(int) (this.mContext.getResources().getDimension(Auto_ResourceUtils.getDimensResId(mContext,
							"autoresitagreementleft"))), 0);
			checkBox.setLayoutParams(layout);
			// 字体适配;
			link.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(Auto_ResourceUtils.getDimensResId(mContext, "autoFontSizeSecond")));// 将字体大小转换为像素值并设置字体大小
			agreementtext.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(Auto_ResourceUtils.getDimensResId(mContext, "autoFontSizeSecond")));// 将字体大小转换为像素值并设置字体大小
		
		}
		// Opens the user agreement screen; the new-task flag lets it be started through mContext.
		link.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, Auto_UserAgreementActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		// Phone mode: a max of 11 and a min of 0 means the button is enabled only at exactly 11
		// characters.
		myWatcher = new myTextWatcher(11, 0,numtext);
		numtext.addTextChangedListener(myWatcher);
		// Resends a code for the saved phonenum during step 2. It always uses type getverifynum
		// and disables itself until the timer finishes or the request fails.
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Auto_c_my_dialog dialog = Auto_c_my_dialog.getWeakSpinnerDialog(mContext);
				dialog.show();
				send.setEnabled(false);
				HashMap<String, Object> parms = new HashMap<String, Object>();
				String mac = Auto_PhoneHelper.getDeviceId(mContext);
				parms.put("mid", 1022);
				parms.put("MAC", mac);
				parms.put("phone", phonenum);
				parms.put("type", "getverifynum");
				parms.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
				parms.put("game_version", Auto_UserHelper.getGame_version());
				parms.put("channelid",Auto_UserHelper.getChannel_id());
				Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), parms, new Auto_IHttpClientPost() {

					@Override
					public void hcpoError(String para) {
						AUTODEBUG.d(TAG,"hcpoError para=" + para);
						// A failed request empties the code field, which makes the watcher keep
						// the main button disabled.
						numtext.setText("");
						Object[] back = Auto_JsonParseHelper.parse(para);
						Auto_BeanHttpError m_Error = (Auto_BeanHttpError)back[0];
						Auto_WindowHelper.showTips(mContext, m_Error.description);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						send.setEnabled(true);
					}

					@Override
					public void hcpoOk(String para) {
						try {
							AUTODEBUG.d(TAG, "hcpoOk para=" + para);
							Object[] back = Auto_JsonParseHelper.parse(para);
							JSONObject ja = (JSONObject) back[0];
							if (ja.has("verify_num") && !ja.isNull("verify_num")) {
								ja.getString("verify_num");
							}
							// Restarts the 180-second resend countdown. The timer keeps send
							// disabled while it ticks.
							myCount = new myCountDown(COUNTTIME, 1000);
							myCount.start();
						} catch (JSONException e) {
							e.printStackTrace();
							Object[] back = Auto_JsonParseHelper.parse(para);
							Auto_BeanHttpError m_Error = (Auto_BeanHttpError)back[0];
							Auto_WindowHelper.showTips(mContext, m_Error.description);
							send.setEnabled(true);
						}
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			}
		});
		// While the agreement row is shown, ticking the box enables the main button only if the
		// field holds a valid mobile number. Unticking always disables it.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (agreement.getVisibility() == View.VISIBLE) {
					if (isChecked) {
						String mobile = numtext.getText().toString().trim();
						if (Auto_StringUtil.isMobileNO(mobile)) {
							regist.setEnabled(true);
						}
					} else {
						regist.setEnabled(false);
					}
				}
			}
		});

	}

	/**
	 * Handles the main button. The branch taken depends on step, and each request disables the
	 * button and shows a spinner until its reply arrives.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			HashMap<String, Object> parms = new HashMap<String, Object>();
			String mac = Auto_PhoneHelper.getDeviceId(mContext);
			final String num = numtext.getText().toString().trim();
			// Step 1 rejects anything isMobileNO refuses before any request is made.
			if (step == 1) {
				if (!Auto_StringUtil.isMobileNO(num)) {
					Auto_WindowHelper.showTips(mContext, "请输入正确的11位手机号码");
					return;
				}
				final Auto_c_my_dialog dialog = Auto_c_my_dialog.getWeakSpinnerDialog(mContext);
				dialog.show();
				regist.setEnabled(false);
				// Saved before the request so that the later steps use this exact number.
				phonenum = num;
				parms.put("mid", 1022);
				parms.put("MAC", mac);
				parms.put("phone", num);
				parms.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
				parms.put("game_version", Auto_UserHelper.getGame_version());
				parms.put("channelid", Auto_UserHelper.getChannel_id());

				// Find mode asks with getchecknum, while regist and alterPhone ask with
				// getverifynum. Any other operation value sends no type.
				if (operation.equals("regist")) {
					parms.put("type", "getverifynum");
				} else if (operation.equals("find")) {
					parms.put("type", "getchecknum");
				} else if (operation.equals("alterPhone")) {
					parms.put("type", "getverifynum");
				}

				Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), parms, new Auto_IHttpClientPost() {

					@Override
					public void hcpoError(String para) {
						AUTODEBUG.d(TAG,"hcpoError para=" + para);
						numtext.setText("");
						Object[] back = Auto_JsonParseHelper.parse(para);
						Auto_BeanHttpError m_Error = (Auto_BeanHttpError)back[0];
						Auto_WindowHelper.showTips(mContext, m_Error.description);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						regist.setEnabled(false);
					}

					@Override
					public void hcpoOk(String para) {
						try {
							AUTODEBUG.d(TAG, "hcpoOk para=" + para);
							Object[] back = Auto_JsonParseHelper.parse(para);
							JSONObject ja = (JSONObject) back[0];
							if (ja.has("verify_num") && !ja.isNull("verify_num")) {
								ja.getString("verify_num");
							}
							// Moves to step 2: the same field now takes a 6-character code, and
							// the password row and agreement row are hidden.
							step = 2;
							regist.setText("输入验证码");
							numtext.setHint("请输入验证码");
							numtext.setText("");
							// The old watcher is removed before the new one is added, so only one
							// length rule is active at a time.
							numtext.removeTextChangedListener(myWatcher);
							myWatcher = new myTextWatcher(6, 0,numtext);
							numtext.addTextChangedListener(myWatcher);
							pwd.setVisibility(View.GONE);
							agreement.setVisibility(View.GONE);
							send.setVisibility(View.VISIBLE);
							// Starts the resend countdown that keeps the newly shown send button
							// disabled.
							myCount = new myCountDown(COUNTTIME, 1000);
							myCount.start();

							steptext1.setTextColor(mContext.getResources().getColor(
									Auto_ResourceUtils.getColorResId(mContext, "auto_default_text_color")));
							steptext2.setTextColor(mContext.getResources().getColor(
									Auto_ResourceUtils.getColorResId(mContext, "auto_color_orange")));
							steptext3.setTextColor(mContext.getResources().getColor(
									Auto_ResourceUtils.getColorResId(mContext, "auto_default_text_color")));
							steptext1.setEnabled(false);
							steptext2.setEnabled(true);
							steptext3.setEnabled(false);
							
						} catch (JSONException e) {
							e.printStackTrace();
							Object[] back = Auto_JsonParseHelper.parse(para);
							Auto_BeanHttpError m_Error = (Auto_BeanHttpError)back[0];
							Auto_WindowHelper.showTips(mContext, m_Error.description);
						}

						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			} else if (step == 2) {
				// Step 2 sends the typed code with the saved phone under type verify. This request
				// carries no MAC or version fields.
				final Auto_c_my_dialog dialog = Auto_c_my_dialog.getWeakSpinnerDialog(mContext);
				dialog.show();
				regist.setEnabled(false);
				parms.put("mid", 1022);
				parms.put("verify_num", num);
				parms.put("phone", phonenum);
				parms.put("type", "verify");
				Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), parms, new Auto_IHttpClientPost() {

					@Override
					public void hcpoError(String para) {
						AUTODEBUG.d(TAG,"hcpoError para=" + para);
						numtext.setText("");
						Object[] back = Auto_JsonParseHelper.parse(para);
						Auto_BeanHttpError m_Error = (Auto_BeanHttpError)back[0];
						Auto_WindowHelper.showTips(mContext, m_Error.description);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						regist.setEnabled(false);
					}

					@Override
					public void hcpoOk(String para) {
						AUTODEBUG.d(TAG, "hcpoOk para=" + para);
						// The reply body is not inspected; reaching hcpoOk is enough to advance to
						// step 3.
						step = 3;
						// alterPhone continues with an 11-character number entry; the other modes
						// continue with a 6–16 character password plus a confirmation field.
						if (operation.equals("alterPhone")) {
							regist.setText("确定");
							regist.setEnabled(false);
							numtext.setText("");
							numtext.setHint("请输入11手机号");
							numtext.removeTextChangedListener(myWatcher);
							myWatcher = new myTextWatcher(11, 0,numtext);
							numtext.addTextChangedListener(myWatcher);
							numtext.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							pwd.setVisibility(View.GONE);
							send.setVisibility(View.GONE);
							agreement.setVisibility(View.GONE);
							numtext.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_NORMAL);
						} else {
							// Watcher (16, 6) enables the button for lengths 6 to 16 inclusive,
							// and pwd is shown again for the confirmation.
							regist.setText("设置密码");
							regist.setEnabled(false);
							numtext.setText("");
							numtext.setHint("请输入6-16位的密码");
							numtext.removeTextChangedListener(myWatcher);
							myWatcher = new myTextWatcher(16, 6,numtext);
							numtext.addTextChangedListener(myWatcher);
							numtext.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							pwd.setVisibility(View.VISIBLE);
							send.setVisibility(View.GONE);
							agreement.setVisibility(View.GONE);
						}

						steptext1.setTextColor(mContext.getResources().getColor(
								Auto_ResourceUtils.getColorResId(mContext, "auto_default_text_color")));
						steptext2.setTextColor(mContext.getResources().getColor(
								Auto_ResourceUtils.getColorResId(mContext, "auto_default_text_color")));
						steptext3.setTextColor(mContext.getResources().getColor(
								Auto_ResourceUtils.getColorResId(mContext, "auto_color_orange")));
						steptext1.setEnabled(false);
						steptext2.setEnabled(false);
						steptext3.setEnabled(true);

						// The code is verified, so the resend countdown is no longer needed.
						if (myCount != null) {
							myCount.cancel();
						}
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			} else if (step == 3) {
				// Password checks apply only outside alterPhone; each failure clears both fields
				// and stops before any request.
				if (!operation.equals("alterPhone")) {
					String againPwd = pwd.getText().toString().trim();
					// For example, "abc12" (length 5) is refused here. An empty entry skips this
					// check and is left to isPassword.
					if (num != null && num.length() < 6 && num.length() > 0) {
						Auto_WindowHelper.showTips(mContext, "密码最少6位");
						numtext.setText("");
						pwd.setText("");
						return;
					}
					if (!Auto_StringUtil.isPassword(num)) {
						Auto_WindowHelper.showTips(mContext, "密码不合法");
						numtext.setText("");
						pwd.setText("");
						return;
					}
					// The field holds the first entry and pwd holds the confirmation, so both must
					// match exactly.
					if (!num.equals(againPwd)) {
						Auto_WindowHelper.showTips(mContext, "两次输入的密码不一致");
						numtext.setText("");
						pwd.setText("");
						return;
					}

				}
				final Auto_c_my_dialog dialog = Auto_c_my_dialog.getWeakSpinnerDialog(mContext);
				dialog.show();
				regist.setEnabled(false);
				// The final submission uses mid 1023, while the code requests and verification use
				// 1022.
				parms.put("mid", 1023);
				parms.put("MAC", mac);
				parms.put("gameid", gameid);
				parms.put("phone", phonenum);
				parms.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
				parms.put("game_version", Auto_UserHelper.getGame_version());
				parms.put("channelid", Auto_UserHelper.getChannel_id());

				// Regist also reports the device model with its API level, for example
				// "Pixel(30)".
				if (operation.equals("regist")) {
					parms.put("type", "register");
					parms.put("password", num);
					parms.put("phoneType", (android.os.Build.MODEL + "(" + android.os.Build.VERSION.SDK_INT + ")"));
				} else if (operation.equals("find")) {
					parms.put("type", "lookforPWD");
					parms.put("password", num);
				} else if (operation.equals("alterPhone")) {
					parms.put("type", "alterPhone");
					parms.put("old_phone", num);
				}

				Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), parms, new Auto_IHttpClientPost() {

					@Override
					public void hcpoError(String para) {
						AUTODEBUG.d(TAG,"hcpoError para=" + para);
						numtext.setText("");
						Object[] back = Auto_JsonParseHelper.parse(para);
						Auto_BeanHttpError m_Error = (Auto_BeanHttpError)back[0];
						Auto_WindowHelper.showTips(mContext, m_Error.description);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						regist.setEnabled(false);
					}

					@Override
					public void hcpoOk(String para) {
						try {
							AUTODEBUG.d(TAG,"hcpoOk para=" + para);
							Object[] back = Auto_JsonParseHelper.parse(para);
							JSONObject ja = (JSONObject) back[0];
							// When the reply names the user, this id replaces the one set in
							// inflateMenuView.
							if (ja.has("user_register_result") && !ja.isNull("user_register_result")) {
								userid = ja.getString("user_register_result");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Object[] back = Auto_JsonParseHelper.parse(para);
							Auto_BeanHttpError m_Error = (Auto_BeanHttpError)back[0];
							Auto_WindowHelper.showTips(mContext, m_Error.description);
						}
						
						// Shows a success message for the mode and, for alterPhone, updates the
						// local login row for userid to the new phonenum.
						if (operation.equals("regist")) {
							Auto_WindowHelper.showTips(mContext, "恭喜您，注册成功，请登陆");
						} else if (operation.equals("find")) {
							Auto_WindowHelper.showTips(mContext, "密码设置成功，请登陆");
						} else if (operation.equals("alterPhone")) {
							Auto_c_db_help_login.updateLoginnum(mContext, userid, phonenum);
							Auto_WindowHelper.showTips(mContext, "手机号更改成功");
						}
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						regist.setEnabled(true);
						// Stores the step 1 number under "phonenum" in every mode.
						Auto_PreferencesUtils.setString(mContext,"phonenum",phonenum);
						// In alterPhone mode num is the old phone number, not a password.
						if (!operation.equals("alterPhone")) {
							Auto_PreferencesUtils.setString(mContext, "passward", Auto_SecretUtil.seal(num));
						}
						// Closes the screen after the final step succeeds.
						finish();
					}
				});
			}

		}
	};

	/**
	 * Counts down the resend window. Each tick disables send and shows the whole seconds left, and
	 * finishing re-enables it with its original label.
	 */
	private class myCountDown extends CountDownTimer {

		public myCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			send.setEnabled(true);
			send.setText("发送验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			send.setEnabled(false);
			// Integer division drops the remainder, so 179500 ms left shows "重新获取(179)".
			send.setText("重新获取(" + millisUntilFinished / 1000 + ")");
		}

	}

	/**
	 * Enables or disables the main button from the field's length and cuts off input longer than
	 * maxLen. A new instance is attached each time the step changes what the field holds.
	 */
	private class myTextWatcher implements TextWatcher {

		private int maxLen = 0;
		private int minLen = 0;
		private EditText editText = null;

		public myTextWatcher(int max, int min,EditText edittext) {
			maxLen = max;
			minLen = min;
			editText = edittext;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads the length from editText rather than from s.
			Editable editable = editText.getText();
			int len = editable.length();
			// A positive minLen means range mode: the button is enabled for minLen..maxLen
			// inclusive. For example, 8 characters with (16, 6) enables it.
			if (minLen > 0) {
				if (len >= minLen && len <= maxLen) {
					regist.setEnabled(true);
				} else {
					regist.setEnabled(false);
				}
			} else {
				// A minLen of 0 means exact mode: only length maxLen qualifies. While the
				// agreement row is visible, the checkbox must also be ticked.
				if (len == maxLen) {
					if (agreement.getVisibility() == View.VISIBLE) {
						if (checkBox.isChecked()) {
							regist.setEnabled(true);
						}
					} else {
						regist.setEnabled(true);
					}
				} else {
					regist.setEnabled(false);
				}
			}
			// Input beyond maxLen is cut to maxLen and a length tip is shown. For example, pasting
			// 13 digits with max 11 keeps the first 11.
			if (len > maxLen) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				String newStr = str.substring(0, maxLen);
				// setText runs this watcher again. That second pass sees length maxLen, so it
				// updates the button without cutting again.
				editText.setText(newStr);
				editable = editText.getText();
				int newLen = editable.length();
				// Clamps the cursor: a selection end of 13 after cutting to 11 becomes 11.
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				Selection.setSelection(editable, selEndIndex);
				Auto_WindowHelper.showTips(mContext, getResources().getString(
						Auto_ResourceUtils.getStringResId(mContext, "auto_text_max_length")));
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Cancels the countdown so its callbacks stop touching the buttons, then closes the screen.
	 */
	@Override
	protected void onTitlebarBackIconClick(View v) {
		if (myCount != null) {
			myCount.cancel();
		}
		this.finish();
	}

	@Override
	protected View inflateMenuView() {
		// Reads operation here with a "regist" default. This method also changes agreement,
		// numtext and the step labels, so it needs the views found in onCreate.
		operation = getIntent().getStringExtra("operation");
		if (operation == null) {
			operation = "regist";
		}
		if (operation.equals("regist")) {
			setTitlebarTitle("注册");
			agreement.setVisibility(View.VISIBLE);
		} else if (operation.equals("find")) {
			setTitlebarTitle("找回密码");
			agreement.setVisibility(View.GONE);
			// Pre-fills the phone field. Because the agreement row is already gone, an
			// 11-character value makes the watcher enable the button at once.
			numtext.setText(getIntent().getStringExtra("phone_num"));
		} else if (operation.equals("alterPhone")) {
			setTitlebarTitle("更改手机号");
			agreement.setVisibility(View.GONE);
			// In alterPhone mode the step 1 label asks for the new number and the step 3 label for
			// the old one, matching the old_phone field sent in step 3.
			steptext1.setText("1输入新手机号");
			steptext3.setText("3输入旧手机号");
			// The logged-in user's login row gets the new number, unless the reply names the user.
			userid = Auto_UserHelper.getUserid(mContext);
		}
		// Sent as "gameid" in the step 3 request. It is null when the extra is absent.
		gameid = getIntent().getStringExtra("gameid");
		hideTitlebarTitle(false);
		// Returns no menu view.
		return null;
	}
}
