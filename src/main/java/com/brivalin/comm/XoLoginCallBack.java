package com.brivalin.comm;

import com.jallatro.sdk.login.UserBean;

/**
 * The host's login callback: the account that logged in, or why it did not ("close" when the
 * login screen was closed).
 */
public interface XoLoginCallBack {
	void loginSuccess(UserBean userInfo);

	void loginFail(String errorMsg);
}
