package com.jallatro.sdk.login;

/**
 * The login screen, as LoginPresenter answers it.
 */
public interface LoginView {
	void success();

	void fail(String message);
}
