/*
 * Mutable holder filled field by field. email has a setter but no getter. Because every field
 * starts as "", a getter returns "" rather than null unless a setter stored null.
 */
package com.jallatro.sdk.login;

/**
 * The logged-in account, from the login server's user_info. Every field starts as "".
 */
public class UserBean {
	private String userId = "";
	private String phone = "";
	private String email = "";
	private String userName = "";

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
