/*
 * Builds server URLs by concatenating http, a fixed host and port, then the path and an endpoint.
 * File.separator is "/" on Android, so it serves as the URL separator here.
 */
package com.LorvoVia.sdk.helper;

import java.io.File;

public class Auto_UrlHelper {

	private final static String host = "server.example";
	private final static String port = "8080";
	private final static String path = "GameServer";


	public static String GetServerIpAddr() {
		return  "http://" + host+":"+port;
	}

	public static String GetServerIpAddrAndPath() {
		return GetServerIpAddr() + File.separator + path + File.separator;
	}

	/**
	 * query is appended with no separator, so the caller supplies any "/" or "?".
	 */
	public static String GetUploadSrvUrl(String query) {
		return GetServerIpAddrAndPath() + "androidUpload" + query;
	}

	/**
	 * Same result as the overload given an empty query.
	 */
	public static String GetUploadSrvUrl() {
		return GetServerIpAddrAndPath() + "androidUpload";
	}

	public static String GetServerUrl() {
		return GetServerIpAddrAndPath() + "client/index.jsp";
	}

	public static String GetHeadUrl(String photoName) {
		return GetServerIpAddrAndPath() + "imagehead/" + photoName;
	}

	public static String GetGameDetailUrl(long gameid) {
		return GetServerIpAddrAndPath() + "android_post/games_detail.jsp?gameid=" + gameid;
	}

}
