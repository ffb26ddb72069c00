/*
 * Sends form POSTs through AsyncHttpClient and adds channel id, app version and game version to
 * every request. appId, gameId and gameVersion are cached in static fields the first time a post
 * finds them unset. HOST is shared state: setHostExternal and setHostPath change where later
 * fixed-path posts go and rebuild UPLOADURL. The fixed-path post judges responses through
 * dealSuccess and a JSON status field, while the URL post treats any non-empty 200 body as
 * success.
 */
package com.jallatro.sdk.login.helper;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 功能描述：网络请求助手
 * 
 */
public class HttpClientHelper {
	private static String HOST_EXTERNAL = "http://community.example";// 外网
	private static String HOST_INTERNAL = "http://192.168.1.115:8082";// 内网

	private static String PATH = "/GameServer/client/index.jsp";
	/**
	 * UPLOADURL below is computed from HOST here, and again whenever setHostPath or
	 * setHostExternal changes HOST.
	 */
	private static String HOST = HOST_EXTERNAL;
	
	/** 文件上传路径 */
	public static String UPLOADURL = HOST + "/GameServer/androidUpload";

	private static String appId = null;
	private static String gameId = null;
	private static int gameVersion = 0;
	/**
	 * Sent as the version field of every request; setAppVersion replaces it for later posts.
	 */
	private static int APP_VERSION = 106;

	/** 对返回结果进行解析 */
	private static void dealSuccess(int statusCode, String content,
			final IHttpClientPost callback) {
		// Maps each response to exactly one callback. A 200 with {"status":0} gives onSuccess with
		// the raw body, and {"status":3,"description":"x"} gives onFailure(200,"x"). A status
		// without a description, a missing or null status, unparseable JSON, or a non-200 code or
		// empty body each give onFailure with a fixed message.
		if (statusCode == 200 && !TextUtils.isEmpty(content)) {
			try {
				JSONObject j = new JSONObject(content);
				if (j.has("status") && !j.isNull("status")) {
					int status = j.getInt("status");
					if (status == 0) {
						callback.onSuccess(content);
					} else {
						if (j.has("description")
								&& !j.isNull("description")) {
							callback.onFailure(statusCode, j.getString("description"));
						} else {
							callback.onFailure(statusCode, "json error status = -1");
						}
					}
				} else {
					callback.onFailure(statusCode, "json error");
				}
			} catch (JSONException e) {
				callback.onFailure(statusCode, "parse json error");
			}
		} else {
			callback.onFailure(statusCode, "network connect error");
		}
	}

	/**
	 * @param context
	 * @param params
	 * @param callback
	 * @description 网络请求
	 */
	public static void post(Context context, RequestParams params, final IHttpClientPost callback) {
		String url = HOST + PATH;
		AsyncHttpClient client = new AsyncHttpClient();
		
		// Filled on the first post; if the lookup returns null, it is tried again on the next
		// post.
		if(appId==null){
			appId = FileHelper.getAppId(context);
		}
		
		if(gameId==null){
			gameId = FileHelper.getGameId(context);
		}
		
		// Zero marks "not yet read", so a real version code of 0 is read again on every post.
		if(gameVersion==0){
			gameVersion = PhoneUtil.getVersionCode(context);
		}
		// These keys go into the caller's own params object, so a reused params object carries
		// them into later requests.
		params.put("channelid", appId);
		params.put("version", APP_VERSION);
		params.put("game_version", gameVersion);
		params.put("gameid", gameId);
		params.setContentEncoding("UTF-8");
		
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] content, Throwable err) {
				// Calls back only when err is not null; when err is null, this handler makes no
				// callback.
				if (err != null) {
					callback.onFailure(statusCode, err.getMessage());
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] content) {
				// Decoded with the platform default charset, not with the UTF-8 content encoding
				// set on the request.
				String j_content = new String(content);
				HttpClientHelper.dealSuccess(statusCode, j_content, callback);
			}
		});
	}

	/** 向指定地址发送网络请求 */
	public static void post(Context context, String url, RequestParams params,
			final IHttpClientPost callback) {
		// Unlike the fixed-path post, this one neither adds gameid nor fills the gameId cache, and
		// it skips the JSON status check.
		AsyncHttpClient client = new AsyncHttpClient();
		if(appId==null){
			appId = FileHelper.getAppId(context);
		}
		if(gameVersion==0){
			gameVersion = PhoneUtil.getVersionCode(context);
		}
		params.put("channelid", appId);
		params.put("version", APP_VERSION);
		params.put("game_version", gameVersion);
		params.setContentEncoding("UTF-8");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] content, Throwable err) {
				if (err != null) {
					callback.onFailure(statusCode, err.getMessage());
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] content) {
				String j_content = new String(content);
				if (statusCode == 200 && !TextUtils.isEmpty(j_content)) {
					callback.onSuccess(j_content);
				} else {
					callback.onFailure(statusCode, "network connect error");
				}
			}
		});
	}

	/**
	 * @description 设置app的版本号
	 */
	public static void setAppVersion(int version) {
		APP_VERSION = version;
	}

	/**
	 * Changes where later post calls and uploads go.
	 */
	public static void setHostExternal(boolean b_external){
		if(b_external){
			HOST = HOST_EXTERNAL;
		} else{
			HOST = HOST_INTERNAL;
		}
		UPLOADURL = HOST + "/GameServer/androidUpload";
	}
	
	/** 设置网络请求路径 */
	public static void setHostPath(String path) {
		HOST = path;
		UPLOADURL = HOST + "/GameServer/androidUpload";
	}

}
