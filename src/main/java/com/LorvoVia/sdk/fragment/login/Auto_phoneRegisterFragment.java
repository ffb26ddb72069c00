/*
 * Drives a three-step phone registration screen: the user enters a mobile number to request a
 * verification code, enters the code, then sets and confirms a password. A single button handler,
 * keyed on the step field, posts each stage to the server through Auto_HttpClientEx. On success it
 * reconfigures the same edit field and attaches a new myTextWatcher with different length limits.
 * The watcher and the agreement checkbox both decide whether the button is enabled, and a
 * myCountDown timer holds back re-sending the code. A final success posts a login bean on
 * EventBus, saves the phone number and sealed password to preferences and closes the activity.
 */
package com.LorvoVia.sdk.fragment.login;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.login.Auto_UserAgreementActivity;
import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.bean.login.Auto_loginSuccessBean;
import com.LorvoVia.sdk.callback.Auto_IHttpClientPost;
import com.LorvoVia.sdk.dialog.Auto_c_my_dialog;
import com.LorvoVia.sdk.fragment.Auto_BaseMenuFragment;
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

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Auto_phoneRegisterFragment extends Auto_BaseMenuFragment {
	private static final String TAG = Auto_phoneRegisterFragment.class
			.getSimpleName();
	/**
	 * numtext holds the phone number, then the verification code, then the password as the step
	 * changes; pwd is the second password box that step 3 compares against it.
	 */
	private EditText numtext = null, pwd = null;
	private Button send = null, regist = null;
	private TextView steptext1, steptext2, steptext3, agreementtext, link;
	/**
	 * Current resend timer, kept so that step 2's success and onDestroy can cancel it.
	 */
	private myCountDown myCount = null;
	/**
	 * The watcher currently attached to numtext; it must be removed before a new one is added, or
	 * both sets of limits would toggle the button.
	 */
	private myTextWatcher myWatcher = null;
	/**
	 * Assigned in onCreateView, which runs before onActivityCreated; every view lookup below
	 * depends on that order.
	 */
	private Context mContext = null;
	/**
	 * Stage of the flow, 1 to 3; it is advanced only inside success callbacks, so a failed request
	 * leaves the user on the same stage.
	 */
	private int step = 1;
	/**
	 * phonenum is fixed when step 1 is submitted and reused by the resend button and by steps 2
	 * and 3; operation and gameid come from the fragment arguments.
	 */
	private String userid, operation, gameid, phonenum;
	/**
	 * Countdown length in milliseconds: 180000 / 1000 gives 180 seconds before the code can be
	 * re-sent.
	 */
	private int COUNTTIME = 180000;
	private CheckBox checkBox = null;
	private LinearLayout agreement = null;
	
	@Override
	protected void loadServerData(ILoadServerDataListener loadServerDataListener) {
		super.loadServerData(loadServerDataListener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		numtext = (EditText) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext,
						"auto_id_regist_num_edit"));
		pwd = (EditText) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext,
						"auto_id_regist_pwd_edit"));
		steptext1 = (TextView) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext,
						"auto_id_regist_step1"));
		steptext2 = (TextView) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext,
						"auto_id_regist_step2"));
		steptext3 = (TextView) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext,
						"auto_id_regist_step3"));
		// The step 1 label starts highlighted and enabled and the others dimmed; each success
		// callback moves the highlight one step along.
		steptext1.setTextColor(mContext.getResources().getColor(Auto_ResourceUtils.getColorResId(mContext, "auto_color_orange")));
		steptext2.setTextColor(mContext.getResources().getColor(Auto_ResourceUtils.getColorResId(mContext, "auto_default_text_color")));
		steptext3.setTextColor(mContext.getResources().getColor(Auto_ResourceUtils.getColorResId(mContext, "auto_default_text_color")));
		steptext1.setEnabled(true);
		steptext2.setEnabled(false);
		steptext3.setEnabled(false);
		numtext.setFocusableInTouchMode(true);
		numtext.setFocusable(true);
		numtext.requestFocus();
		pwd.setFocusableInTouchMode(true);
		pwd.setFocusable(true);
		pwd.requestFocus();
		regist = (Button) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext,
						"auto_id_regist_btn"));
		regist.setOnClickListener(myOnClickListener);
		// Stays disabled until myTextWatcher sees a full-length number, and also needs the
		// agreement box ticked while that row is visible.
		regist.setEnabled(false);
		send = (Button) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext,
						"auto_id_regist_send_btn"));
		// The resend button is hidden until step 2 begins.
		send.setVisibility(View.GONE);
		agreement = (LinearLayout) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext,
						"auto_id_regist_agreement"));
		checkBox = (CheckBox) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext,
						"auto_id_regist_check"));
		agreementtext = (TextView) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext,
						"auto_id_regist_agrement_text"));
		link = (TextView) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext,
						"auto_id_regist_link"));
		// The checkbox margin and the font sizes are adjusted only on API 11 and above; older
		// devices keep the layout defaults.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			LayoutParams param = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param.setMargins(0,0, (int) mContext.getResources().getDimension(Auto_ResourceUtils.getDimensResId(mContext, "autoresitagreementleft")), 0);
			checkBox.setLayoutParams(param);
			link.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(Auto_ResourceUtils.getDimensResId(mContext, "autoFontSizeSecond")));
			agreementtext.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(Auto_ResourceUtils.getDimensResId(mContext, "autoFontSizeSecond")));
		}
		link.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,Auto_UserAgreementActivity.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			mContext.startActivity(intent);
			}
		});
		// Step 1 limit: exactly 11 characters. A minLen of 0 selects the watcher's exact-length
		// mode.
		myWatcher = new myTextWatcher(11, 0, numtext);
		numtext.addTextChangedListener(myWatcher);
		// Resend button: repeats the code request for the number saved in step 1 and restarts the
		// countdown on success.
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Auto_c_my_dialog dialog = Auto_c_my_dialog
						.getWeakSpinnerDialog(mContext);
				dialog.show();
				// Disabled while the request runs; it comes back on error, or through the
				// countdown's onFinish after success.
				send.setEnabled(false);
				HashMap<String, Object> map = new HashMap<String, Object>();
				String device_id = Auto_PhoneHelper.getDeviceId(mContext);
				map.put("mid", 1022);
				map.put("MAC", device_id);
				map.put("phone", phonenum);
				map.put("type", "getverifynum");
				map.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
				map.put("game_version", Auto_UserHelper.getGame_version());
				map.put("channelid", Auto_UserHelper.getChannel_id());
				Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), map,
						new Auto_IHttpClientPost() {

							@Override
							public void hcpoError(String para) {
								AUTODEBUG.d(TAG, "hcpoError para=" + para);
								// Clearing numtext fires the watcher, which disables the register
								// button until a full-length entry is typed again.
								numtext.setText("");
								Object[] objs = Auto_JsonParseHelper.parse(para);
								Auto_BeanHttpError error = (Auto_BeanHttpError) objs[0];
								Auto_WindowHelper.showTips(mContext,
										error.description, true, false);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								send.setEnabled(true);
							}

							@Override
							public void hcpoOk(String para) {
								try {
									AUTODEBUG.d(TAG, "hcpoOk para=" + para);
									Object[] objs = Auto_JsonParseHelper.parse(para);
									JSONObject obj = (JSONObject) objs[0];
									if (obj.has("verify_num")
											&& !obj.isNull("verify_num")) {
										obj.getString("verify_num");
									}
									// A fresh timer with 1000 ms ticks, so the button label counts
									// down once a second over 180 seconds.
									myCount = new myCountDown(COUNTTIME, 1000);
									myCount.start();
								} catch (JSONException e) {
									e.printStackTrace();
									Object[] objs = Auto_JsonParseHelper.parse(para);
									Auto_BeanHttpError error = (Auto_BeanHttpError) objs[0];
									Auto_WindowHelper.showTips(mContext,
											error.description);
									send.setEnabled(true);
								}
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						});
			}
		});
		// Only acts while the agreement row is visible, which is step 1 of a registration. Ticking
		// enables the button only if the typed number passes isMobileNO; unticking always disables
		// it.
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if (agreement.getVisibility() == View.VISIBLE) {
					if (checked == true) {
						String num = numtext.getText().toString().trim();
						if (Auto_StringUtil.isMobileNO(num)) {
							regist.setEnabled(true);
						}
					} else {
						regist.setEnabled(false);
					}
				}
			}
		});
		// A missing operation argument defaults to registration. Only that case shows the
		// agreement row and adds the type field in steps 1 and 3.
		operation = getArguments().getString("operation");
		if (operation == null) {
			operation = "regist";
		}
		if (operation.equals("regist")) {
			agreement.setVisibility(View.VISIBLE);
		}
		gameid = getArguments().getString("gameid");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Captured here, before onActivityCreated, which uses it to resolve every view id.
		mContext = getActivity();
		return inflater
				.inflate(Auto_ResourceUtils.getLayoutResId(mContext,
						"auto_phone_register_fragment"), container, false);
	}

	@Override
	public void onDestroy() {
		// Stops the countdown so its onTick and onFinish no longer update the send button once the
		// fragment is destroyed.
		if (myCount != null) {
			myCount.cancel();
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Handler for the main button; it branches on step. Each branch that posts first disables the
	 * button and shows a spinner, and only its success callback advances step.
	 */
	private OnClickListener myOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			String device_id = Auto_PhoneHelper.getDeviceId(mContext);
			final String input = numtext.getText().toString().trim();
			final String passwordInput = pwd.getText().toString().trim();
			// Step 1: check the number format, then request a verification code.
			if (step == 1) {
				boolean isPhone = Auto_StringUtil.isMobileNO(input);
				if (!isPhone) {
					Auto_WindowHelper.showTips(mContext, "请输入正确的11位手机号码");
				} else {
					final Auto_c_my_dialog dialog = Auto_c_my_dialog
							.getWeakSpinnerDialog(mContext);
					dialog.show();
					regist.setEnabled(false);
					// Saved before the request so that later steps and the resend button send this
					// number even after numtext is cleared.
					phonenum = input;
					map.put("mid", 1022);
					map.put("MAC", device_id);
					map.put("phone", input);
					map.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
					map.put("game_version", Auto_UserHelper.getGame_version());
					map.put("channelid", Auto_UserHelper.getChannel_id());
					if (operation.equals("regist")) {
						map.put("type", "getverifynum");
					}
					Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), map,
							new Auto_IHttpClientPost() {

								@Override
								public void hcpoError(String para) {
									AUTODEBUG.d(TAG, "hcpoError para=" + para);
									numtext.setText("");
									Object[] objs = Auto_JsonParseHelper.parse(para);
									Auto_BeanHttpError error = (Auto_BeanHttpError) objs[0];
									Auto_WindowHelper.showTips(mContext,
											error.description, true, false);
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
									// Left disabled after the field is cleared; the watcher
									// enables it again once 11 characters are typed.
									regist.setEnabled(false);

								}

								@Override
								public void hcpoOk(String para) {
									try {
										AUTODEBUG
												.d(TAG, "hcpoOk para=" + para);
										Object[] objs = Auto_JsonParseHelper
												.parse(para);
										JSONObject obj = (JSONObject) objs[0];
										if (obj.has("verify_num")
												&& !obj.isNull("verify_num")) {
											obj.getString("verify_num");
										}
										// Switch to code entry: numtext is emptied while the old
										// watcher is still attached, which disables the button.
										// The confirm box and agreement are then hidden, the
										// resend button is shown and the timer starts.
										step = 2;
										regist.setText("输入验证码");
										numtext.setHint("请输入验证码");
										numtext.setText("");
										// The 11-character watcher is removed before the
										// 6-character one is added, so only the code's length rule
										// applies.
										numtext.removeTextChangedListener(myWatcher);
										myWatcher = new myTextWatcher(6, 0,
												numtext);
										numtext.addTextChangedListener(myWatcher);
										pwd.setVisibility(View.GONE);
										agreement.setVisibility(View.GONE);
										send.setVisibility(View.VISIBLE);
										myCount = new myCountDown(COUNTTIME,
												1000);
										myCount.start();

										steptext1.setTextColor(
												mContext.getResources().getColor(Auto_ResourceUtils.getColorResId(mContext, "auto_default_text_color")));
										steptext2.setTextColor(
												mContext.getResources().getColor(Auto_ResourceUtils.getColorResId(mContext, "auto_color_orange")));
										steptext3.setTextColor(
												mContext.getResources().getColor(Auto_ResourceUtils.getColorResId(mContext, "auto_default_text_color")));
										steptext1.setEnabled(false);
										steptext2.setEnabled(true);
										steptext3.setEnabled(false);
									} catch (JSONException e) {
										e.printStackTrace();
										Object[] objs = Auto_JsonParseHelper.parse(para);
										Auto_BeanHttpError error = (Auto_BeanHttpError) objs[0];
										Auto_WindowHelper.showTips(mContext,
												error.description);
									}
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
								}
							});
				}
			} else if (step == 2) {
				// Step 2: send the typed code with the saved phone number for verification.
				final Auto_c_my_dialog dialog = Auto_c_my_dialog
						.getWeakSpinnerDialog(mContext);
				dialog.show();
				regist.setEnabled(false);
				map.put("mid", 1022);
				map.put("verify_num", input);
				map.put("phone", phonenum);
				map.put("type", "verify");
				Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), map,
						new Auto_IHttpClientPost() {

							@Override
							public void hcpoError(String para) {
								AUTODEBUG.d(TAG, "hcpoError para=" + para);
								numtext.setText("");
								Object[] objs = Auto_JsonParseHelper.parse(para);
								Auto_BeanHttpError error = (Auto_BeanHttpError) objs[0];
								Auto_WindowHelper.showTips(mContext,
										error.description, true, false);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								regist.setEnabled(false);
							}

							@Override
							public void hcpoOk(String para) {
								AUTODEBUG.d(TAG, "hcpoOk para=" + para);
								// Switch to password entry: numtext becomes a masked field, the
								// confirm box reappears, and the countdown is cancelled because no
								// further code is needed.
								step = 3;
								regist.setText("设置密码");
								regist.setEnabled(false);
								numtext.setText("");
								numtext.setHint("请输入6-16位的密码");
								numtext.removeTextChangedListener(myWatcher);
								// A minLen of 6 selects range mode: any length from 6 to 16
								// enables the button, for example 8 characters, while a 17th
								// character is cut off.
								myWatcher = new myTextWatcher(16, 6, numtext);
								numtext.addTextChangedListener(myWatcher);
								numtext.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
								pwd.setVisibility(View.VISIBLE);
								send.setVisibility(View.GONE);
								agreement.setVisibility(View.GONE);
								steptext1.setTextColor(
										mContext.getResources().getColor(Auto_ResourceUtils.getColorResId(mContext, "auto_default_text_color")));
								steptext2.setTextColor(
										mContext.getResources().getColor(Auto_ResourceUtils.getColorResId(mContext, "auto_default_text_color")));
								steptext3.setTextColor(
										mContext.getResources().getColor(Auto_ResourceUtils.getColorResId(mContext, "auto_color_orange")));
								steptext1.setEnabled(false);
								steptext2.setEnabled(false);
								steptext3.setEnabled(true);
								if (myCount != null) {
									myCount.cancel();
								}
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						});
			} else if (step == 3) {
				// Checks run in order: too short, then isPassword, then a match with the confirm
				// box. Each failure clears both fields and returns without a request. An empty
				// entry skips this tip and is left to isPassword.
				if (input != null && input.length() < 6
						&& input.length() > 0) {
					Auto_WindowHelper.showTips(mContext,"密码最少6位");
					numtext.setText("");
					pwd.setText("");
					return;
				}
				boolean isPWD = Auto_StringUtil.isPassword(input);
				
				if (!isPWD) {
					Auto_WindowHelper.showTips(mContext,"密码不合法");
					numtext.setText("");
					pwd.setText("");
					return;
				}
				if (!input.equals(passwordInput)) {
					Auto_WindowHelper.showTips(mContext,"两次输入的密码不一致");
					numtext.setText("");
					pwd.setText("");
					return;
				}
				final Auto_c_my_dialog dialog = Auto_c_my_dialog
						.getWeakSpinnerDialog(mContext);
				dialog.show();
				regist.setEnabled(false);
				// The registration request uses a different mid from the code requests. In
				// registration mode it also carries the password and the device model with its SDK
				// level.
				map.put("mid", 1023);
				map.put("MAC", device_id);
				map.put("gameid", gameid);
				map.put("phone", phonenum);
				map.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
				map.put("game_version", Auto_UserHelper.getGame_version());
				map.put("channelid", Auto_UserHelper.getChannel_id());
				if (operation.equals("regist")) {
					map.put("type", "register");
					map.put("password", input);
					// For example, model X on API 19 gives "X(19)".
					String phoneInfo = Build.MODEL + "(" + Build.VERSION.SDK_INT + ")";
					map.put("phoneType", phoneInfo);
				}
				Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), map,
						new Auto_IHttpClientPost() {
							@Override
							public void hcpoOk(String para) {

								try {
									AUTODEBUG.d(TAG, "hcpoOk para=" + para);
									Object[] objs = Auto_JsonParseHelper
											.parse(para);
									JSONObject obj = (JSONObject) objs[0];
									// The server's registration result, when present and not null,
									// is kept in userid.
									if (obj.has("user_register_result")
											&& !obj.isNull("user_register_result")) {
										userid = obj
												.getString("user_register_result");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Object[] objs = Auto_JsonParseHelper.parse(para);
									Auto_BeanHttpError error = (Auto_BeanHttpError) objs[0];
									Auto_WindowHelper.showTips(mContext,
											error.description);
								}
								// In registration mode the phone number and the typed password are
								// posted in a bean with status 0 to subscribers of the default
								// EventBus.
								if (operation.equals("regist")) {
									Auto_loginSuccessBean bean = new Auto_loginSuccessBean(
											phonenum, input);
									bean.setStatus(0);
									EventBus.getDefault().post(bean);
									Auto_WindowHelper.showTips(mContext,
											("恭喜您，注册成功，请登陆"));
								}
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								regist.setEnabled(true);
								// The phone number and the password passed through
								// Auto_SecretUtil.seal are saved under these preference keys
								// before the hosting activity is finished.
								Auto_PreferencesUtils.setString(
										mContext, "phonenum", phonenum);
								Auto_PreferencesUtils.setString(
										mContext, "passward", Auto_SecretUtil.seal(input));
								getActivity().finish();
							}

							@Override
							public void hcpoError(String para) {
								AUTODEBUG.d(TAG, "hcpoError para=" + para);
								numtext.setText("");
								Object[] objs = Auto_JsonParseHelper.parse(para);
								Auto_BeanHttpError error = (Auto_BeanHttpError) objs[0];
								Auto_WindowHelper.showTips(mContext,
										error.description, true, false);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								regist.setEnabled(false);
							}
						});
			}
		}
	};

	// Enables the register button by input length and cuts input longer than maxLen
	private class myTextWatcher implements TextWatcher {
		/**
		 * maxLen is the cap. A minLen of 0 selects exact-length mode; a positive minLen selects
		 * range mode.
		 */
		private int maxLen = 0, minLen = 0;
		private EditText editText = null;

		public myTextWatcher(int maxLen, int minLen, EditText text) {
			this.maxLen = maxLen;
			this.minLen = minLen;
			this.editText = text;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Editable buf = editText.getText();
			int len = buf.length();
			// Range mode serves the password; exact mode serves the phone number (11) and the code
			// (6). In exact mode with the agreement visible, reaching the length enables the
			// button only if the box is ticked and otherwise leaves it as it was; the checkbox
			// listener handles a later tick.
			if (minLen > 0) {
				if (len >= minLen && len <= maxLen) {
					regist.setEnabled(true);
				} else {
					regist.setEnabled(false);
				}
			} else {
				if (len == maxLen) {
					if (agreement.getVisibility() == View.VISIBLE) {
						if (checkBox.isChecked()) {
							regist.setEnabled(true);
						}
					} else {
						regist.setEnabled(true);
					}
				} else
					regist.setEnabled(false);
			}
			// Truncation: pasting 13 digits with maxLen 11 keeps the first 11. setText re-enters
			// onTextChanged with length 11, which reruns the enable check. The old cursor position
			// is then clamped to the new length.
			if (len > maxLen) {
				int selEndIndex = Selection.getSelectionEnd(buf);
				String str = buf.toString().substring(0, maxLen);
				editText.setText(str);
				buf = editText.getText();
				int newLen = buf.length();
				if (selEndIndex > newLen) {
					selEndIndex = buf.length();
				}
				Selection.setSelection(buf, selEndIndex);
				Auto_WindowHelper.showTips(
						mContext,
						getResources()
								.getString(Auto_ResourceUtils.getStringResId(mContext, "auto_text_max_length")));
			}
		}

	}

	/**
	 * Shows the remaining seconds on the send button and keeps it disabled until the timer ends.
	 */
	private class myCountDown extends CountDownTimer {

		public myCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Resending becomes possible again once the 180 seconds run out.
			send.setEnabled(true);
			send.setText("发送验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			send.setEnabled(false);
			// Integer division truncates, so 179500 ms shows 179.
			send.setText("重新获取(" + (millisUntilFinished / 1000) + ")");
		}

	}
}
