/*
 * Serializable pair of account and password, fixed at construction, plus an integer status that
 * starts at 0 and changes only through setStatus.
 */
package com.LorvoVia.sdk.bean.login;

import java.io.Serializable;

public class Auto_loginSuccessBean implements Serializable{
	private static final long serialVersionUID = -5611819228280298282L;
	
	private int status = 0;
	private String mAccount;
	private String mPassword;
	
	public Auto_loginSuccessBean(String account,String password){
		this.mAccount=account;
		this.mPassword=password;
	}
	
	public int getStatus() {
		return status;
	}



	public String getmAccount() {
		return mAccount;
	}



	public String getmPassword() {
		return mPassword;
	}



	public void setStatus(int status) {
		this.status = status;
	}
	
}
