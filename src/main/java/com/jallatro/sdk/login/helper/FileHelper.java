/*
 * Provides small file helpers: app and game IDs are passed straight through from PubUtils, and
 * openFile reads a text asset into one string.
 */
package com.jallatro.sdk.login.helper;

import android.content.Context;

import com.jallatro.pay.util.PubUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/***
 * 功能描述：文件操作类
 * 
 */
public class FileHelper {

	/**
	 * 得到appid
	 * @param context
	 * @return
	 */
	public static String getAppId(Context context){
		return PubUtils.getAppID(context);
	}

	/**
	 * 得到gameid
	 * @param context
	 * @return
	 */
	public static String getGameId(Context context){
		return PubUtils.getGameID(context);
	}
	
	/**
	 * 读取assets指定的asset文件
	 * @param path asset的文件路径
	 */
	public static String openFile(Context context, String path){
		String result = null;
		StringBuffer sb = null;
		InputStream is;
		InputStreamReader in;
		BufferedReader reader;
		try {
			is = context.getResources().getAssets().open(path);
			in = new InputStreamReader(is, "gbk");
			reader = new BufferedReader(in);
			sb = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {  
				sb.append(line);    
			}
			result = sb.toString();
		} catch (IOException e) {
			// 读取失败时返回null
		}
		return result;
	}

}
