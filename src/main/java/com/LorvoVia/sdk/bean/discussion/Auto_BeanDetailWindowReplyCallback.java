package com.LorvoVia.sdk.bean.discussion;

/**
 * EventBus event: reply to this user in the topic detail's input.
 */
public class Auto_BeanDetailWindowReplyCallback {
	private String userId;
	private String userNickName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}
}
