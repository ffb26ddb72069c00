package com.snowfish.cn.ganga.helper;

/** Stand-in for the channel SDK's billing callback (the channel SDK is not rebuilt here). */
public interface SFOnlinePayResultListener {
	void onSuccess(String remain);

	void onFailed(String remain);

	void onOderNo(String orderNo);
}
