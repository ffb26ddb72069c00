package com.jallatro.client;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The log and promo server's addresses, and the requests LogDB sends there: one form field
 * "params" holding a JSON object.
 */
public class MessageManager {
	/** Action log: params {"lg": "key:data:time#..."}. */
	public static String URL = "http://community.example/GameServer/log/action";
	/** Promo event: params {"tg", "scName", "err", "scHs"}. */
	public static String SENDTGURL = "http://community.example/GameServer/log/tg";
	/** Promo games: a JSON array of games. */
	public static String TGURL = "http://community.example/GameServer/tg/games";

	private static MessageManager manager = new MessageManager();

	public static MessageManager getInstance() {
		return manager;
	}

	public void sendMsg(String log) {
		HttpClientManager.getInstance().sendMsg(params("lg", log));
	}

	public void sendTGMsg(String tg, String scName, String err, String scHs) {
		HttpClientManager.getInstance().sendTgmsg(params("tg", tg, "scName", scName, "err", err, "scHs", scHs));
	}

	private static Map<String, Object> params(String... fields) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < fields.length; i += 2) {
				json.put(fields[i], fields[i + 1]);
			}
		} catch (JSONException e) {
			// keys are never null
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("params", json.toString());
		return map;
	}
}
