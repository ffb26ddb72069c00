package com.LorvoVia.sdk.sdk_interface;

import com.LorvoVia.sdk.bean.notify.Auto_NotifyBean;

import java.util.List;

/**
 * Implemented by the host game and handed in with LORVOVIA.addCallback.
 */
public interface LORVOVIA_CALLBACK {
	void onLoginLORVOVIAFail();

	/** @param userJson the logged-in user, as Auto_BeanUserInfoOneItem.userOneBeanToJsonStr writes it */
	void onLoginLORVOVIASucceed(String userJson);

	void onOpenLORVOVIAWithNoLogin();

	void onReceiveSysMessage(List<Auto_NotifyBean> list);

	/** Called on a worker thread with the red-packet data to credit. */
	void onRedBGReceive(String redPacketData);

	/** Called on a worker thread after the profile was edited in the SDK screens. */
	void onUpdateLORVOVIAUserInfo(String userJson);

	void onUpdateLORVOVIAUserInfoFail();
}
