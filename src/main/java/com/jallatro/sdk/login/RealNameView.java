package com.jallatro.sdk.login;

/**
 * The real-name screen, as LoginPresenter answers it.
 */
public interface RealNameView {
	void success();

	void fail(String message);
}
