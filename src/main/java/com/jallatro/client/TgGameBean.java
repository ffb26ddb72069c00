/*
 * Holds one promoted game's fields, filled through setters. tgtype is the only field with a
 * getter. id is a long; every other field is a String and stays null until its setter is called.
 */
package com.jallatro.client;

/** A promoted game of the promo list; iconPath is where its icon was saved. */
public class TgGameBean {
	private long id;
	private String channelid, vcode, iconUrl, iconName, apkUrl, title, content, tgtype, tgcl, adid, iconPath;

	public String getTgtype() {
		return tgtype;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTgtype(String tgtype) {
		this.tgtype = tgtype;
	}

	public void setTgcl(String tgcl) {
		this.tgcl = tgcl;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
}
