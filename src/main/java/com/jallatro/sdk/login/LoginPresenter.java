/*
 * Connects screens to LoginModel: request methods forward to the model with this presenter as the
 * callback, and the model's results come back through the callback methods to the view given at
 * construction.
 */
package com.jallatro.sdk.login;

import android.content.Context;

public class LoginPresenter implements ILoginPresenter {
	private LoginView loginView;
	private RegistView registView;
	private RealNameView realNameView;

	private LoginModel loginModel;

	/**
	 * Each constructor sets only its own view and leaves the other two null, so an instance serves
	 * just the flow whose view it was built with.
	 */
	public LoginPresenter(Context context, LoginView callBack) {
		loginModel = new LoginModel(context);
		loginView = callBack;
	}

	public LoginPresenter(Context context, RealNameView callBack) {
		loginModel = new LoginModel(context);
		realNameView = callBack;
	}

	public LoginPresenter(Context context, RegistView callBack) {
		loginModel = new LoginModel(context);
		registView = callBack;
	}

	@Override
	public void checkVerifyCode(String phoneOrEmail, String verifyCode,
			String type) {
		loginModel.checkVerifyCode(phoneOrEmail, verifyCode, type, this);
	}

	@Override
	public void login(String username, String password) {
		loginModel.login(username, password, this);
	}

	@Override
	public void loginByMac() {
		// Passes "0", so stored credentials are never tried and the model skips
		// silentLoginSuccess.
		loginModel.loginByMac(this, "0");
	}

	@Override
	public void loginFail(String message) {
		loginView.fail(message);
	}

	@Override
	public void loginSuccess() {
		loginView.success();
	}

	@Override
	public void regist(String phoneOrEmail, String password, String type) {
		loginModel.regist(phoneOrEmail, password, type, this);
	}

	@Override
	public void registFail(String message) {
		registView.fail(message);
	}

	@Override
	public void registSuccess() {
		registView.success();
	}

	@Override
	public void saveFail(String message) {
		realNameView.fail(message);
	}

	@Override
	public void saveRealName(String name, String id) {
		loginModel.saveRealName(name, id, this);
	}

	@Override
	public void saveSuccess() {
		realNameView.success();
	}

	@Override
	public void sendVerifyCode(String account, String type) {
		loginModel.sendVerifyCode(account, type, this);
	}

	@Override
	public void silentLoginSuccess(UserBean userBean) {
		loginView.success();
	}
}
