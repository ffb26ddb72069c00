package com.snowfish.cn.ganga.helper;

/** Stand-in for the channel SDK's sign-in callback (the channel SDK is not rebuilt here). */
public interface SFOnlineLoginListener {
	void onLoginSuccess(SFOnlineUser user, Object customParams);

	void onLoginFailed(String reason, Object customParams);

	void onLogout(Object customParams);
}
