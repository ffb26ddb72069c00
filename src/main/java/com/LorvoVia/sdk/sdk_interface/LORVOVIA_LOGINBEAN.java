/*
 * Holds the profile data the host passes to loginLORVOVIA and updateUserInfo, and turns it into a
 * JSON string under its own key names.
 */
package com.LorvoVia.sdk.sdk_interface;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登陆json对象
 */
public class LORVOVIA_LOGINBEAN implements Serializable {

	private static final long serialVersionUID = 5563386367348032558L;
	/**
	 * Gender codes, stored as strings in gender.
	 */
	public final static String GENDER_M = "0";// 男
	public final static String GENDER_F =	"1";// 女

	public String nickName;
	public String headUrl;
	public String gender;
	public String gamelevel;
	public String exparams;
	public String exparam1;
	public String exparam2;

	public LORVOVIA_LOGINBEAN() {

	}

	/**
	 * The arguments come in the order nickname, sex, avatar, which differs from the field order:
	 * sex goes to gender and avatarImg to headUrl.
	 */
	public LORVOVIA_LOGINBEAN(String nickname, String sex, String avatarImg, String gamelevel, String ex_params,
			String ex_param1,String ex_param2) {
		super();
		this.nickName = nickname;
		this.gender = sex;
		this.headUrl = avatarImg;
		this.gamelevel = gamelevel;
		this.exparams = ex_params; 
		this.exparam1 = ex_param1;
		this.exparam2 = ex_param2;
	}

	/**
	 * The keys differ from the field names: nickName becomes "nickname", headUrl becomes
	 * "avatarImg" and gender becomes "sex". Null fields are left out of the object, and null is
	 * returned only if a put throws.
	 */
	public String toJsonString() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("nickname", nickName);
			jsonObject.put("avatarImg", headUrl);
			jsonObject.put("sex", gender);
			jsonObject.put("gamelevel", gamelevel);
			jsonObject.put("ex_params", exparams);
			jsonObject.put("ex_param1", exparam1);
			jsonObject.put("ex_param2", exparam2);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
