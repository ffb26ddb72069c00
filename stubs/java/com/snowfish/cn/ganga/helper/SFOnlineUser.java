package com.snowfish.cn.ganga.helper;

/** Stand-in for the channel SDK's signed-in user (the channel SDK is not rebuilt here). */
public class SFOnlineUser {
	private final String channelUserId;

	public SFOnlineUser(String channelUserId) {
		this.channelUserId = channelUserId;
	}

	public String getChannelUserId() {
		return channelUserId;
	}
}
