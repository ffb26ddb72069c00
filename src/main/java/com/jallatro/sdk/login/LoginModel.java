/*
 * Builds form requests for the account server, posts them through HttpClientHelper, and turns each
 * response into calls on an ILoginPresenter. Every request carries a numeric mid that selects the
 * server action, plus fields such as phone or email, password, device id and a type string. Logins
 * and registrations also report to listener callbacks kept in static fields, so a listener added
 * through any instance is seen by every other instance. Login responses are parsed into a UserBean
 * before success is decided.
 */
package com.jallatro.sdk.login;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.jallatro.sdk.login.helper.HttpClientHelper;
import com.jallatro.sdk.login.helper.IHttpClientPost;
import com.jallatro.sdk.login.helper.PhoneUtil;
import com.LorvoVia.sdk.utils.Auto_SecretUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel {
	private static final String TAG = "Login";
	/**
	 * Action codes sent as the mid parameter; each public method picks one, and the email codes
	 * depend on whether the flow is registration or password recovery.
	 */
	private static final int LOGIN_WITH_IMEI = 1000;

	private static final int USER_PHONE_VERIFY = 1022;// 发送手机验证码
	private static final int USER_PHONE_REGISTER = 1023;// 手机号注册
	private static final int USER_PHONE_LOGIN = 1024;// 手机号登陆
	private static final int GET_USER_CARDNO = 1055;// 保存实名信息
	private static final int EMAIL_ADDR_REGISTER = 1035;// 邮箱地址注册
	private static final int EMAIL_FORGET_PASSWORD = 1036;// 忘记密码_邮箱方式

	private Context mContext;

	/**
	 * Static so that a callback stored by one instance, such as the one made by the entry-point
	 * class, is reached by the instance that later sends the request; each add call replaces the
	 * previous callback.
	 */
	private static LoginCallBack.regist registCallBack;
	private static LoginCallBack.login loginCallBack;

	public LoginModel(Context context) {
		mContext = context;
	}

	/**
	 * Reports the fixed message "close" as a login failure to the stored login listener; nothing
	 * happens when none was added.
	 */
	public static void closeLogin() {
		if (loginCallBack != null) {
			loginCallBack.loginFail("close");
		}
	}

	/**
	 * Reads content.user_info from the response: for
	 * {"content":{"user_info":{"usercode":"7","nickname":"a"}}} it sets user id "7" and name "a",
	 * leaving phone and email as UserBean holds them. A missing content object throws
	 * JSONException, which is logged and yields the unfilled bean, so callers treat it as a failed
	 * login.
	 */
	private UserBean parseUserBeanJson(String loginJson) {
		UserBean userBean = new UserBean();
		try {
			JSONObject jsonObject = new JSONObject(loginJson);
			jsonObject = jsonObject.getJSONObject("content");
			if (jsonObject.has("user_info") && !jsonObject.isNull("user_info")) {
				jsonObject = jsonObject.getJSONObject("user_info");
				if (jsonObject != null) {
					if (jsonObject.has("usercode")
							&& !jsonObject.isNull("usercode")) {
						userBean.setUserId(jsonObject.getString("usercode"));
					}
					if (jsonObject.has("phone")
							&& !jsonObject.isNull("phone")) {
						userBean.setPhone(jsonObject.getString("phone"));
					}
					if (jsonObject.has("email")
							&& !jsonObject.isNull("email")) {
						userBean.setEmail(jsonObject.getString("email"));
					}
					if (jsonObject.has("nickname")
							&& !jsonObject.isNull("nickname")) {
						userBean.setUserName(jsonObject.getString("nickname"));
					}
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "parse login json error");
		}
		return userBean;
	}

	public void addLoginListener(LoginCallBack.login callBack) {
		LoginModel.loginCallBack = callBack;
	}

	public void addRegistListener(LoginCallBack.regist callBack) {
		LoginModel.registCallBack = callBack;
	}

	/**
	 * 核实手机或邮箱收到的验证码
	 * 
	 * @param phoneOrEmail
	 *            :要核实的电话或者邮件地址
	 * @param verifyCode
	 *            :验证码
	 * @param registType
	 *            :lookforPWD代表找回密码，其余代表注册
	 * @param callBack
	 */
	public void checkVerifyCode(String phoneOrEmail, String verifyCode,
			String registType, ILoginPresenter callBack) {
		RequestParams params = new RequestParams();
		// An account that PhoneUtil.isMobileNO rejects is treated as an email address.
		String type = PhoneUtil.isMobileNO(phoneOrEmail) ? "phone" : "email";
		if (type.equals("phone")) {
			// 根据账号类型，传入不同的phone或email参数
			params.put("mid", USER_PHONE_VERIFY);
			params.put("phone", phoneOrEmail);
		} else {
			// Only email accounts use registType here; "lookforPWD" picks the recovery action and
			// any other value the registration action.
			if (registType.equals("lookforPWD")) {
				params.put("mid", EMAIL_FORGET_PASSWORD);
			} else {
				params.put("mid", EMAIL_ADDR_REGISTER);
			}
			params.put("email", phoneOrEmail);
		}
		params.put("verify_num", verifyCode);
		params.put("type", "verify");
		// Success here means only that the post succeeded; the response body is not inspected.
		HttpClientHelper.post(mContext, params, new IHttpClientPost() {

			@Override
			public void onFailure(int statusCode, String json) {
				Log.d(TAG, "checkVerifyCode fail " + json);
				callBack.registFail(json);
			}

			@Override
			public void onSuccess(String json) {
				callBack.registSuccess();
			}
		});
	}

	public void login(String account, String password,
			final ILoginPresenter callBack) {
		RequestParams params = new RequestParams();
		params.put("mid", USER_PHONE_LOGIN);
		// The account always goes under the phone key, even for email logins; the separate type
		// field tells the server which kind it is.
		params.put("MAC", PhoneUtil.getDeviceId(mContext));
		params.put("phone", account);
		params.put("password", password);

		String type = PhoneUtil.isMobileNO(account) ? "phone" : "email";
		params.put("type", type);
		HttpClientHelper.post(mContext, params, new IHttpClientPost() {

			@Override
			public void onFailure(int statusCode, String json) {
				Log.d(TAG, "login fail " + json);
				if (loginCallBack != null) {
					loginCallBack.loginFail(json);
				}
				callBack.loginFail(json);
			}

			@Override
			public void onSuccess(String loginJson) {
				UserBean userBean = parseUserBeanJson(loginJson);
				// A response whose user id and user name both equal the empty string counts as a
				// failed login despite the successful post.
				if ("".equals(userBean.getUserId())
						&& "".equals(userBean.getUserName())) {
					if (loginCallBack != null) {
						loginCallBack.loginFail("登录失败！");
					}
					callBack.loginFail("登录失败！");
				} else {
					// The stored listener is notified before the presenter; on success the
					// presenter gets both loginSuccess and silentLoginSuccess.
					if (loginCallBack != null) {
						loginCallBack.loginSuccess(userBean);
					}
					callBack.loginSuccess();
					callBack.silentLoginSuccess(userBean);
				}
			}
		});
	}

	public void loginByMac(final ILoginPresenter callBack,
			final String silentLogin) {
		// With "1", stored account and pwd values are tried first, pwd being passed through
		// Auto_SecretUtil.open. Only when both are non-empty does it delegate to login and return;
		// otherwise, and for any other flag value, it falls through to the device-id login.
		if (silentLogin.equals("1")) {
			String un = PhoneUtil.getStringValue(mContext, "account", "");
			String pwd = Auto_SecretUtil.open(PhoneUtil.getStringValue(mContext, "pwd", ""));
			if (un != null && !"".equals(un) && pwd != null
					&& !"".equals(pwd)) {
				login(un, pwd, callBack);
				return;
			}
		}
		RequestParams params = new RequestParams();
		params.put("mid", LOGIN_WITH_IMEI);
		params.put("MAC", PhoneUtil.getDeviceId(mContext));
		HttpClientHelper.post(mContext, params, new IHttpClientPost() {

			@Override
			public void onFailure(int statusCode, String json) {
				Log.d(TAG, "loginByMac fail " + json);
				if (loginCallBack != null) {
					loginCallBack.loginFail(json);
				}
				callBack.loginFail(json);
			}

			@Override
			public void onSuccess(String json) {
				UserBean userBean = parseUserBeanJson(json);
				if ("".equals(userBean.getUserId())
						&& "".equals(userBean.getUserName())) {
					if (loginCallBack != null) {
						loginCallBack.loginFail("登录失败！");
					}
					callBack.loginFail("登录失败！");
					return;
				}
				if (loginCallBack != null) {
					loginCallBack.loginSuccess(userBean);
				}
				callBack.loginSuccess();
				// Unlike login, silentLoginSuccess is sent here only for the silent flag "1".
				if ("1".equals(silentLogin)) {
					callBack.silentLoginSuccess(userBean);
				}
			}
		});
	}

	public void regist(final String phoneOrEmail, final String password,
			final String registType, final ILoginPresenter callBack) {
		RequestParams params = new RequestParams();
		String type = PhoneUtil.isMobileNO(phoneOrEmail) ? "phone" : "email";
		if (type.equals("phone")) {// 根据账号类型，传入不同的phone或email参数
			params.put("mid", USER_PHONE_REGISTER);
			params.put("phone", phoneOrEmail);
		} else {
			if (registType.equals("lookforPWD")) {
				params.put("mid", EMAIL_FORGET_PASSWORD);
			} else {
				params.put("mid", EMAIL_ADDR_REGISTER);
			}
			params.put("email", phoneOrEmail);
		}
		// registType is sent unchanged as type, so it also tells the server whether this is
		// registration or password recovery.
		params.put("MAC", PhoneUtil.getDeviceId(mContext));
		params.put("type", registType);// 注册action 注册还是忘记密码
		params.put("password", password);
		// Device description is the model and API level, for example model X1 on API 30 gives
		// "X1(30)".
		params.put("phoneType", Build.MODEL + "(" + Build.VERSION.SDK_INT + ")");

		HttpClientHelper.post(mContext, params, new IHttpClientPost() {

			@Override
			public void onFailure(int statusCode, String json) {
				Log.d(TAG, "regist fail " + json);
				if (registCallBack != null) {
					registCallBack.registFail(json);
				}
				callBack.registFail(json);
			}

			@Override
			public void onSuccess(String json) {
				// Only registration reports to the stored regist listener; the verification-code
				// calls reach the presenter alone.
				if (registCallBack != null) {
					registCallBack.registSuccess();
				}
				callBack.registSuccess();
			}
		});
	}

	public void saveRealName(String userName, String id,
			final ILoginPresenter callBack) {
		RequestParams params = new RequestParams();
		params.put("mid", GET_USER_CARDNO);
		params.put("username", userName);
		params.put("MAC", PhoneUtil.getDeviceId(mContext));
		params.put("cardno", id);
		// Real-name results go only to the presenter's save callbacks, never to the static
		// listeners.
		HttpClientHelper.post(mContext, params, new IHttpClientPost() {

			@Override
			public void onFailure(int statusCode, String json) {
				Log.d(TAG, "saveRealName fail " + json);
				callBack.saveFail(json);
			}

			@Override
			public void onSuccess(String json) {
				callBack.saveSuccess();
			}
		});
	}

	/**
	 * @param phoneOrEmail
	 * @param registType
	 *            邮箱注册或者找回密码的时候使用，通过英文判断 lookforPWD,register分别代表找回密码与注册
	 * @param callBack
	 */
	public void sendVerifyCode(String phoneOrEmail, String registType,
			final ILoginPresenter callBack) {
		RequestParams params = new RequestParams();
		String type = PhoneUtil.isMobileNO(phoneOrEmail) ? "phone" : "email";
		if (type.equals("phone")) {// 根据账号类型，传入不同的phone或email参数
			params.put("mid", USER_PHONE_VERIFY);
			params.put("phone", phoneOrEmail);
			// The type picks the code kind, "getchecknum" for recovery and "getverifynum"
			// otherwise; phone accounts keep the same mid in both cases.
			if (registType.equals("lookforPWD")) {
				params.put("type", "getchecknum");
			} else {
				params.put("type", "getverifynum");
			}
		} else {
			if (registType.equals("lookforPWD")) {
				params.put("mid", EMAIL_FORGET_PASSWORD);
				params.put("type", "getchecknum");
			} else {
				params.put("mid", EMAIL_ADDR_REGISTER);
				params.put("type", "getverifynum");
			}
			params.put("email", phoneOrEmail);
		}
		HttpClientHelper.post(mContext, params, new IHttpClientPost() {

			@Override
			public void onFailure(int statusCode, String json) {
				// Only the status code is logged, while the body is passed on as the failure
				// message.
				Log.d(TAG, "sendVerifyCode fail " + statusCode);
				callBack.registFail(json);
			}

			@Override
			public void onSuccess(String json) {
				callBack.registSuccess();
			}
		});
	}
}
