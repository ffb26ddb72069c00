package com.LorvoVia.sdk.bean.userinfo;

/**
 * One of the preset avatars (a picture in the assets folder avatarImg/) and whether it is chosen.
 */
public class Auto_HeadAvatarBean {
	private String picName;
	private int select;

	public String getPicName() {
		return picName;
	}

	public void setPicName(String picName) {
		this.picName = picName;
	}

	public int getSelect() {
		return select;
	}

	public void setSelect(int select) {
		this.select = select;
	}
}
