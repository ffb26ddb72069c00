/*
 * Converts a JSON response string into a one-element array holding either the content JSONObject
 * or an Auto_BeanHttpError, as the POST helper does but with no marker strings. Static factories
 * build a new error bean on each call with fixed ids: -1 for failed request, 102 for a parse
 * failure, 103 for empty input, 105 for no network, 106 for missing content and 107 for bad
 * content. parse delegates to parseHead and maps any JSONException to id -1. The two parseFailJson
 * overloads build an error bean from an object or a string and catch their own JSON errors.
 */
package com.LorvoVia.sdk.helper.http;

import android.text.TextUtils;

import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.utils.AUTODEBUG;

import org.json.JSONException;
import org.json.JSONObject;

public class Auto_JsonParseHelper {
	private static final String tag = Auto_JsonParseHelper.class.getSimpleName();

	// 请求失败
	public static Auto_BeanHttpError getRequstFailError() {
		Auto_BeanHttpError error = new Auto_BeanHttpError();
		error.id = -1;
		error.description = "请求失败!";
		return error;
	}

	// 解析数据错误
	public static Auto_BeanHttpError getParseJsonError() {
		Auto_BeanHttpError error = new Auto_BeanHttpError();
		error.id = 102;
		error.description = "解析数据错误!";
		return error;
	}

	// 解析content数据错误
	public static Auto_BeanHttpError getParseJsonContentError() {
		Auto_BeanHttpError error = new Auto_BeanHttpError();
		error.id = 107;
		error.description = "解析content数据错误!";
		return error;
	}

	// 数据为空
	public static Auto_BeanHttpError getJsonNullError() {
		Auto_BeanHttpError error = new Auto_BeanHttpError();
		error.id = 103;
		error.description = "json is null";
		return error;
	}

	// 网络断开
	public static Auto_BeanHttpError getNetWorkError() {
		Auto_BeanHttpError error = new Auto_BeanHttpError();
		error.id = 105;
		error.description = "网络已断开!";
		return error;
	}

	// content数据为空
	public static Auto_BeanHttpError getJsonContentNullError() {
		Auto_BeanHttpError error = new Auto_BeanHttpError();
		error.id = 106;
		error.description = "json content is null";
		return error;
	}

	/**
	 * A missing or non-integer "status", or text that is not JSON, ends here as the id -1 "请求失败"
	 * bean.
	 */
	public static Object[] parse(String strBuf) {
		Object[] return_Object = new Object[1];
		try {
			parseHead(return_Object, strBuf);
		} catch (JSONException e) {
			e.printStackTrace();
			return_Object[0] = getRequstFailError();
		}
		return return_Object;
	}

	public static boolean parseHead(Object[] return_obj, String str) throws JSONException {
		boolean isOk = false;
		// Null or empty input yields id 103 without attempting to parse.
		if (!TextUtils.isEmpty(str)) {
			JSONObject jsonObject = new JSONObject(str);
			String status = jsonObject.getInt("status") + "";
			if (status.equals("0")) {
				// Success is set before content is read, so status 0 without a "content" object
				// returns true with a null slot.
				isOk = true;
				return_obj[0] = jsonObject.optJSONObject("content");
				if (return_obj != null && return_obj[0] != null) {
					AUTODEBUG.i(tag, "obj:" + return_obj[0].toString());
				}
			} else {
				// parseFailJson catches its own exception, so a failure body lacking "code" yields
				// the id -1 bean here instead of propagating.
				return_obj[0] = parseFailJson(jsonObject);
			}
		} else {
			return_obj[0] = getJsonNullError();
		}
		return isOk;
	}

	/**
	 * 转换错误码
	 * 
	 * @param jsonObject 含code和description的错误数据
	 * @return 错误信息; 解析失败时返回请求失败错误
	 */
	public static Auto_BeanHttpError parseFailJson(JSONObject jsonObject) {
		Auto_BeanHttpError errorBean;
		try {
			errorBean = new Auto_BeanHttpError();
			// getInt throws when "code" is absent or not numeric, which switches the result to the
			// id -1 bean.
			errorBean.id = jsonObject.getInt("code");
			errorBean.description = jsonObject.optString("description");
		} catch (JSONException e) {
			e.printStackTrace();
			errorBean = Auto_JsonParseHelper.getRequstFailError();
		}
		return errorBean;
	}

	/**
	 * Same as the object overload but parses the text first, so malformed JSON also ends as the id
	 * -1 bean.
	 */
	public static Auto_BeanHttpError parseFailJson(String jsonString) {
		Auto_BeanHttpError errorBean;
		try {
			errorBean = new Auto_BeanHttpError();
			JSONObject jsonObject = new JSONObject(jsonString);
			errorBean.id = jsonObject.getInt("code");
			errorBean.description = jsonObject.optString("description");
		} catch (JSONException e) {
			e.printStackTrace();
			errorBean = Auto_JsonParseHelper.getRequstFailError();
		}
		return errorBean;
	}
}
