/*
 * Serializable profile of one user, filled through setters and converted to
 * Auto_BeanUserInfoOneItem by toUserInfoOneItem. Three fields start non-null: userIsManage is "0",
 * and isRecommentGame and isCanSendPicture are empty strings. All other fields start null.
 * getHeadUrl changes object state, so the value toUserInfoOneItem copies can depend on whether it
 * was called first.
 */
package com.LorvoVia.sdk.bean.userinfo;

import java.io.Serializable;

public class Auto_BeanSimpleUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String gender;
	private String nickname;
	private String headUrl;
	private String gameid;
	private String sortKey;
	/**
	 * Defaults to "0" rather than null, and toUserInfoOneItem passes this value on unchanged when
	 * no setter has run.
	 */
	private String userIsManage = "0";
	private String expandInfo;
	private String lastOnlineTime;
	private String signature;
	private String popularity;
	private String gamelevel;
	private String userEmail;
	private String userPhone;
	private String exparam2;
	private String isRecommentGame = "";
	private String isCanSendPicture = "";

	public Auto_BeanSimpleUser() {
	}

	/**
	 * Returns the fixed text unknown; no field backs it, so it is the same for every user.
	 */
	public String getCpId() {
		return "unknown";
	}

	public String getExpandInfo() {
		return expandInfo;
	}

	public String getExparam2() {
		return exparam2;
	}

	public String getGameid() {
		return gameid;
	}

	public String getGamelevel() {
		return gamelevel;
	}

	public String getGender() {
		return gender;
	}

	/**
	 * A null, empty or whitespace-only headUrl, for example "  ", is replaced by head_default.png
	 * and written back to the field. A non-blank value is returned untrimmed. toString and
	 * toUserInfoOneItem read the field directly, so they see the default only after this getter
	 * has run once.
	 */
	public String getHeadUrl() {
		if (null == headUrl || headUrl.trim().length() == 0) {
			headUrl = "head_default.png";
		}
		return headUrl;
	}

	public String getIsCanSendPicture() {
		return isCanSendPicture;
	}

	public String getIsRecommentGame() {
		return isRecommentGame;
	}

	public String getLastOnlineTime() {
		return lastOnlineTime;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPopularity() {
		return popularity;
	}

	public String getSignature() {
		return signature;
	}

	public String getSortKey() {
		return sortKey;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserIsManage() {
		return userIsManage;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setExpandInfo(String expandInfo) {
		this.expandInfo = expandInfo;
	}

	public void setExparam2(String exparam2) {
		this.exparam2 = exparam2;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public void setGamelevel(String gamelevel) {
		this.gamelevel = gamelevel;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public void setIsCanSendPicture(String isCanSendPicture) {
		this.isCanSendPicture = isCanSendPicture;
	}

	public void setIsRecommentGame(String isRecommentGame) {
		this.isRecommentGame = isRecommentGame;
	}

	public void setLastOnlineTime(String lastOnlineTime) {
		this.lastOnlineTime = lastOnlineTime;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPopularity(String popularity) {
		this.popularity = popularity;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserIsManage(String userIsManage) {
		this.userIsManage = userIsManage;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	/**
	 * Lists twelve fields. It leaves out userEmail, userPhone, exparam2, isRecommentGame and
	 * isCanSendPicture, so two beans that differ only in those print the same.
	 */
	@Override
	public String toString() {
		return "Auto_BeanSimpleUser [userId=" + userId + ", gender=" + gender + ", nickname=" + nickname + ", headUrl=" + headUrl + ", gameid=" + gameid + ", sortKey=" + sortKey + ", userIsManage=" + userIsManage + ", expandInfo=" + expandInfo + ", lastOnlineTime=" + lastOnlineTime + ", signature=" + signature + ", popularity=" + popularity + ", gamelevel=" + gamelevel + "]";
	}

	/**
	 * Copies fifteen of the seventeen fields into a new Auto_BeanUserInfoOneItem; isRecommentGame
	 * and isCanSendPicture are not carried over. headUrl is taken from the field, not getHeadUrl,
	 * so it can still be null or blank in the result.
	 */
	public Auto_BeanUserInfoOneItem toUserInfoOneItem() {
		Auto_BeanUserInfoOneItem bean = new Auto_BeanUserInfoOneItem();
		bean.setUserid(userId);
		bean.setNickname(nickname);
		bean.setPicforuseravatar(headUrl);
		bean.setGender(gender);
		bean.setGameId(gameid);
		bean.setExpandInfo(expandInfo);
		bean.setSortKey(sortKey);
		bean.setUserIsManage(userIsManage);
		bean.setSignature(signature);
		bean.setPopularity(popularity);
		bean.setLastOnlineTime(lastOnlineTime);
		bean.setGamelevel(gamelevel);
		bean.setUserEmail(userEmail);
		bean.setUserphone(userPhone);
		bean.setExparam2(exparam2);
		return bean;
	}

}
