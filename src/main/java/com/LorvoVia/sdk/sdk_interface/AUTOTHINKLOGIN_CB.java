package com.LorvoVia.sdk.sdk_interface;

/**
 * Result of a login started from the SDK's own login screen.
 */
public interface AUTOTHINKLOGIN_CB {
	void onLoginSucceed(String userJson);

	void onLoginFailed();
}
