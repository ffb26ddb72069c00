/*
 * Turns a raw POST response string into a one-element array whose slot holds either the response's
 * content JSONObject or an Auto_BeanHttpError. Three fixed marker strings for timeout, bad
 * parameters and lost network are checked first and mapped to preset error beans with ids 104, 101
 * and 105. Any other text is parsed as JSON. parse wraps parseHead and turns any JSONException
 * into the id -1 error.
 */
package com.LorvoVia.sdk.helper.http;

import android.text.TextUtils;

import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.utils.AUTODEBUG;

import org.json.JSONException;
import org.json.JSONObject;

public class Auto_HttpPostParseHelper {
	private static final String tag = Auto_HttpPostParseHelper.class
			.getSimpleName();

	// 请求参数错误
	public static Auto_BeanHttpError getRequstParamError() {
		Auto_BeanHttpError error = new Auto_BeanHttpError();
		error.id = 101;
		error.description = "request param error!";
		return error;
	}

	// 解析数据错误
	public static Auto_BeanHttpError getRequstFailError() {
		Auto_BeanHttpError error = new Auto_BeanHttpError();
		error.id = -1;
		error.description = "数据不合法!";
		return error;
	}

	// 断网
	public static Auto_BeanHttpError getRequstNetWorkError() {
		Auto_BeanHttpError error = new Auto_BeanHttpError();
		error.id = 105;
		error.description = "网络已断开！";
		return error;
	}

	// 超时
	public static Auto_BeanHttpError getRequstTimeOutError() {
		Auto_BeanHttpError error = new Auto_BeanHttpError();
		error.id = 104;
		error.description = "请求超时";
		return error;
	}

	/**
	 * Callers tell the outcome apart by the type of element 0: a JSONObject, null when status is 0
	 * without content, or an error bean.
	 */
	public static Object[] parse(String strBuf) {
		AUTODEBUG.v(tag, "parse" + strBuf);
		Object[] return_Object = new Object[1];
		try {
			parseHead(return_Object, strBuf);
		} catch (JSONException e) {
			e.printStackTrace();
			return_Object[0] = getRequstFailError();
		}
		return return_Object;
	}

	/**
	 * Returns true only for status 0; the boolean is ignored by parse.
	 */
	public static boolean parseHead(Object[] return_obj, String str)
			throws JSONException {
		boolean isok = false;
		if (!TextUtils.isEmpty(str)) {
			if (str.equals("HTTP_TIME_OUT")) {
				return_obj[0] = getRequstTimeOutError();
			} else if (str.equals("HTTP_PARAM_ERROR")) {
				return_obj[0] = getRequstParamError();
			} else if (str.equals("HTTP_NETWORK_ERROR")) {
				return_obj[0] = getRequstNetWorkError();
			} else {
				JSONObject jsonObject = new JSONObject(str);
				// Status is read as an int and compared as text, e.g. {"status":0,"content":{}}
				// gives "0" and takes the success branch.
				String status = jsonObject.getInt("status") + "";
				if (status.equals("0")) {
					return_obj[0] = jsonObject.optJSONObject("content");
					// Both branches report success, so a status-0 reply with no "content" object
					// still returns true with a null slot.
					if (return_obj == null || return_obj[0] == null) {
						isok = true;
					} else {
						AUTODEBUG.i(tag, "obj:" + return_obj[0].toString());
						isok = true;
					}
				} else {
					Auto_BeanHttpError errorBean = new Auto_BeanHttpError();
					// "code" is required, so its absence throws and parse maps it to -1;
					// "description" falls back to an empty string.
					errorBean.id = jsonObject.getInt("code");
					errorBean.description = jsonObject.optString("description");
					return_obj[0] = errorBean;
				}
			}
		} else {
			// Null or empty input becomes error id 103.
			Auto_BeanHttpError errorBean = new Auto_BeanHttpError();
			errorBean.id = 103;
			errorBean.description = "return is null";
			return_obj[0] = errorBean;
		}
		return isok;
	}

}
