package com.jallatro.sdk.login;

/**
 * What the login screens ask for, and how LoginModel answers them.
 */
public interface ILoginPresenter {
	void registSuccess();

	void registFail(String message);

	/**
	 * type carries RegistActivity's operation, "register" or "lookforPWD"; sendVerifyCode and
	 * regist receive it the same way.
	 */
	void checkVerifyCode(String phoneOrEmail, String verifyCode, String type);

	void sendVerifyCode(String account, String type);

	void regist(String phoneOrEmail, String password, String type);

	void loginSuccess();

	void loginFail(String message);

	void silentLoginSuccess(UserBean userBean);

	void saveSuccess();

	void saveFail(String message);

	void login(String account, String pwd);

	void loginByMac();

	void saveRealName(String name, String idcard);
}
