/*
 * Converts between a JSON array string of objects with "id", "key", "value" and "icon" and a list
 * of LORVOVIA_EXPARAM, in both directions, using the same four keys.
 */
package com.LorvoVia.sdk.sdk_interface;

import android.text.TextUtils;

import com.LorvoVia.sdk.utils.AUTODEBUG;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LORVOVIA_EXPARAM {
	public int id;
	public String key;
	public String value;
	public String icon;
	public final static int MAX_EXPAND_COUNT = 10;
	
	/**
	 * Returns null for a null or empty string, for text that is not a JSON array and for an empty
	 * array. Entries that are not JSON objects are skipped, and missing fields become 0 or "". For
	 * example, [{"key":"lv"},5] gives one item with key "lv", value "" and id 0.
	 */
	public static List<LORVOVIA_EXPARAM> parseExParams(String exps){
		if (!TextUtils.isEmpty(exps)) {
			JSONArray exarray;
			List<LORVOVIA_EXPARAM> list = null;
			try {
				exarray = new JSONArray(exps);
				if (exarray.length()>0) {
					list = new ArrayList<LORVOVIA_EXPARAM>();
					for (int i = 0; i < exarray.length(); i++) {
						JSONObject exjsonObject = exarray.optJSONObject(i);
						if (exjsonObject!=null) {
							LORVOVIA_EXPARAM exparam = new LORVOVIA_EXPARAM();
							exparam.id = exjsonObject.optInt("id");
							exparam.key = exjsonObject.optString("key");
							exparam.value = exjsonObject.optString("value");
							exparam.icon = exjsonObject.optString("icon");
							list.add(exparam);
							AUTODEBUG.i("xxx", exparam.key+","+exparam.value);
						}
					}
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return list;
		}
		return null;
	}
	
	/**
	 * Returns null for a null list and "" for an empty one. A null key, value or icon is left out
	 * of its object, because org.json's put removes the name when the value is null.
	 */
	public static String unParseExParams(List<LORVOVIA_EXPARAM> list){
		if (list==null) {
			return null;
		}
		String result = "";
		if (!list.isEmpty()) {
			JSONArray json = new JSONArray();
			for (int i = 0; i < list.size(); i++) {				
				try {
					JSONObject jsn = new JSONObject();
					jsn.put("id", list.get(i).id);
					jsn.put("key", list.get(i).key);
					jsn.put("value", list.get(i).value);
					jsn.put("icon", list.get(i).icon);
					json.put(i, jsn);
					// Rebuilt after each element, so after the loop it holds the whole array.
					result = json.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
