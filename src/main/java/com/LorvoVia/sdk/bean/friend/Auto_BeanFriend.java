package com.LorvoVia.sdk.bean.friend;

import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;

import org.json.JSONObject;

/**
 * A user in the friend and popularity lists, with my relation to him (table user_friend):
 * relationFlag 0 none, 1 friend. From the server: the user keys plus relation_flag (or
 * attention_flag), status and fans_time.
 */
public class Auto_BeanFriend extends Auto_BeanUserInfoOneItem {
	private static final long serialVersionUID = 1L;
	private int relationFlag;
	private int fromStatue;
	private String time;
	private String fansTime = "";

	public Auto_BeanFriend() {
	}

	public Auto_BeanFriend(JSONObject json) {
		super(json);
		relationFlag = json.optInt("relation_flag", json.optInt("attention_flag", 0));
		fromStatue = json.optInt("status", 0);
		fansTime = json.optString("fans_time", "");
	}

	public int getRelationFlag() {
		return relationFlag;
	}

	public void setRelationFlag(int relationFlag) {
		this.relationFlag = relationFlag;
	}

	public int getFromStatue() {
		return fromStatue;
	}

	public void setFromStatue(int fromStatue) {
		this.fromStatue = fromStatue;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFansTime() {
		return fansTime;
	}

	/** The list's index letter: the first letter of the sort key, or "#". */
	public String getAlpha() {
		String key = getSortKey();
		char c = key == null || key.length() == 0 ? '#' : Character.toUpperCase(key.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	@Override
	public String toString() {
		return "Auto_BeanFriend [" + super.toString() + ", relationFlag=" + relationFlag + ", fromStatue="
				+ fromStatue + ", time=" + time + "]";
	}
}
