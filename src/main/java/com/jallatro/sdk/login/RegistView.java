package com.jallatro.sdk.login;

/**
 * The register and find-password screen, as LoginPresenter answers it.
 */
public interface RegistView {
	void success();

	void fail(String message);
}
