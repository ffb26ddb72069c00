package com.jallatro.sdk.login;

/**
 * The results the SDK hands back to XoSdk: a login, and a register or password reset.
 */
public interface LoginCallBack {
	interface login {
		void loginSuccess(UserBean userBean);

		void loginFail(String message);
	}

	interface regist {
		void registSuccess();

		void registFail(String message);
	}
}
