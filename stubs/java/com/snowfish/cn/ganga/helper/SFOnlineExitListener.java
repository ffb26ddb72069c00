package com.snowfish.cn.ganga.helper;

/** Stand-in for the channel SDK's exit callback (the channel SDK is not rebuilt here). */
public interface SFOnlineExitListener {
	void onSDKExit(boolean exit);

	void onNoExiterProvide();
}
