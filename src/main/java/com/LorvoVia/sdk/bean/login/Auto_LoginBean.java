/*
 * Holds one login record as seven string fields, filled from a server JSON response or carried
 * between Android components in a Parcel. The String constructor passes the raw text to
 * parse_data. parse_data relies on Auto_JsonParseHelper.parseHead to accept the response and hand
 * back the decoded object. Only user_id and login_time come from that JSON; the other fields are
 * set through setters. writeToParcel and CREATOR must use the same field order.
 */
package com.LorvoVia.sdk.bean.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;

import org.json.JSONObject;

public class Auto_LoginBean implements Parcelable {

	private String game_id;
	private String user_id;
	private String login_num;
	private String login_pwd;
	private String login_mac;
	private String login_time;
	private String login_email;

	public Auto_LoginBean() {
		super();
	}

	/**
	 * Every field except user_id and login_time stays null, and those two also stay null if
	 * parsing fails.
	 */
	public Auto_LoginBean(String jsonObject) {
		super();
		parse_data(jsonObject);
	}

	public int describeContents() {
		return 0;
	}

	public String getGame_id() {
		return game_id;
	}

	public String getLogin_email() {
		return login_email;
	}

	public String getLogin_mac() {
		return login_mac;
	}

	public String getLogin_num() {
		return login_num;
	}

	public String getLogin_pwd() {
		return login_pwd;
	}

	public String getLogin_time() {
		return login_time;
	}

	public String getUser_id() {
		return user_id;
	}

	/**
	 * parseHead returns whether the response is usable and, on success, stores the parsed
	 * JSONObject in holdOut[0], the only way it hands that object back. If user_info is absent,
	 * the bean keeps its current values. optString gives an empty string rather than null for a
	 * missing usercode or last_online_time. Any exception is printed and swallowed, so callers
	 * cannot tell a failed parse from an empty one.
	 */
	public void parse_data(String jsonObject) {
		Object[] holdOut = new Object[1];
		try {
			if (Auto_JsonParseHelper.parseHead(holdOut, jsonObject)) {
				JSONObject json = (JSONObject) holdOut[0];
				if (json.has("user_info")) {
					JSONObject userInfo = json.getJSONObject("user_info");
					setUser_id(userInfo.optString("usercode"));
					setLogin_time(userInfo.optString("last_online_time"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}

	public void setLogin_email(String login_email) {
		this.login_email = login_email;
	}

	public void setLogin_mac(String login_mac) {
		this.login_mac = login_mac;
	}

	public void setLogin_num(String login_num) {
		this.login_num = login_num;
	}

	public void setLogin_pwd(String login_pwd) {
		this.login_pwd = login_pwd;
	}

	public void setLogin_time(String login_time) {
		this.login_time = login_time;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/**
	 * Reads the seven strings in exactly the order writeToParcel writes them. Adding or moving a
	 * field means changing both sides together, or every later value lands in the wrong field.
	 */
	public static final Parcelable.Creator<Auto_LoginBean> CREATOR = new Creator<Auto_LoginBean>() {

		public Auto_LoginBean createFromParcel(Parcel source) {
			Auto_LoginBean auto_loginBean = new Auto_LoginBean();
			auto_loginBean.setGame_id(source.readString());
			auto_loginBean.setUser_id(source.readString());
			auto_loginBean.setLogin_num(source.readString());
			auto_loginBean.setLogin_pwd(source.readString());
			auto_loginBean.setLogin_mac(source.readString());
			auto_loginBean.setLogin_time(source.readString());
			auto_loginBean.setLogin_email(source.readString());
			return auto_loginBean;
		}

		public Auto_LoginBean[] newArray(int size) {
			return new Auto_LoginBean[size];
		}
	};

	/**
	 * The flags argument is ignored, and a null field is written as a null string that readString
	 * gives back as null.
	 */
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(game_id);
		dest.writeString(user_id);
		dest.writeString(login_num);
		dest.writeString(login_pwd);
		dest.writeString(login_mac);
		dest.writeString(login_time);
		dest.writeString(login_email);
	}

}
