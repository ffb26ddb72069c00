/*
 * Serializable holder for a single notification: sender and receiver ids, head image, nickname,
 * content, type, two ids, time and an integer status. Only setters fill it; nothing here parses or
 * checks input. getContentText and getTickerText return an empty string whatever the stored fields
 * hold.
 */
package com.LorvoVia.sdk.bean.notify;

import java.io.Serializable;

public class Auto_NotifyBean implements Serializable {

	private static final long serialVersionUID = -3133479108151604048L;
	public static final int STATUS_READ = 0;
	public static final int STATUS_UN_READ = 1;
	public static final int STATUS_ALL = 2;
	private String notifyUserId;
	private String sendUserId;
	private String headUrl;
	private String notifyContent;
	private String nickName;
	private String notifyType;
	private String notifyId;
	private String notifyTime;
	private String notifyIdx;
	/**
	 * setNotifyStatus accepts any int, and nothing here limits it to STATUS_READ, STATUS_UN_READ
	 * or STATUS_ALL.
	 */
	private int notifyStatus;

	public String getHeadUrl() {
		return headUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public String getNotifyContent() {
		return notifyContent;
	}

	public String getContentText() {
		return "";
	}

	public String getNotifyId() {
		return notifyId;
	}

	public String getNotifyIdx() {
		return notifyIdx;
	}

	public int getNotifyStatus() {
		return notifyStatus;
	}

	public String getNotifyTime() {
		return notifyTime;
	}

	public String getNotifyType() {
		return notifyType;
	}

	public String getNotifyUserId() {
		return notifyUserId;
	}

	public String getSendUserId() {
		return sendUserId;
	}

	public String getTickerText() {
		return "";
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setNotifyContent(String notifyContent) {
		this.notifyContent = notifyContent;
	}

	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}

	public void setNotifyIdx(String notifyIdx) {
		this.notifyIdx = notifyIdx;
	}

	public void setNotifyStatus(int notifyStatus) {
		this.notifyStatus = notifyStatus;
	}

	public void setNotifyTime(String notifyTime) {
		this.notifyTime = notifyTime;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}

	public void setNotifyUserId(String notifyUserId) {
		this.notifyUserId = notifyUserId;
	}

	public void setSendUserId(String sendUserId) {
		this.sendUserId = sendUserId;
	}

	/**
	 * Delegating to Object.toString gives the class name and hash code, so logging this bean never
	 * prints its fields.
	 */
	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 * Holds string key names only. Nothing in this class reads them; they are shared constants
	 * beside the bean's fields.
	 */
	public static class Contact {
		public static final String HEAD_URL = "headUrl";
		public static final String UN_READ_NUM_FRIEND = "addFriendNum";
		public static final String UN_READ_NUM_GROUP = "unReadMember";
	}
}
