package com.hm.util.xo;

import android.content.Context;
import android.os.Build;

import com.brivalin.comm.XLog;
import com.brivalin.comm.XoSdk;
import com.jallatro.client.ProperUtil;
import com.jallatro.pay.util.PubUtils;
import com.jallatro.sdk.login.helper.PhoneUtil;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The reporting platform's client. Each event (its flag: 1 device init, 2 register, 3 login,
 * 4 recharge) is a JSON object of text fields; it is sent off the main thread as a form POST to
 * URL with the fields, "flag" and the SignUtil "sign". The platform answers the login server's
 * envelope, {"status":0,...} when it took the event. An event that was not taken is kept in
 * XoSdk.dbHelper and sent again by XoSdk on its next start.
 */
public class JallatroPlatform {
	public static String URL = "http://community.example/GameServer/platform/report";

	private static final ExecutorService sender = Executors.newSingleThreadExecutor();
	private static JallatroPlatform instance;
	private static Context context;

	public static JallatroPlatform getInstance(Context c) {
		context = c.getApplicationContext();
		if (instance == null) {
			instance = new JallatroPlatform();
		}
		return instance;
	}

	/** Sent at the app's start, before XoSdk has given SignUtil the key: the key is read here then. */
	public static void postDeviceInit(Context c) {
		getInstance(c);
		if (PubUtils.isEmpty(SignUtil.getAppKey())) {
			SignUtil.setAppKey(PubUtils.getAppKey(c));
		}
		post(1, "appid", PubUtils.getAppID(c), "device", PhoneUtil.getDeviceId(c), "model", Build.MODEL);
	}

	public void postregister(String account, String passport, String appid, String roleid) {
		post(2, "account", account, "passport", passport, "appid", appid, "roleid", roleid);
	}

	public void postlogin(String account, String passport, String appid, String serverid, String roleid) {
		post(3, "account", account, "passport", passport, "appid", appid, "serverid", serverid, "roleid", roleid);
	}

	public void postRecharge(String account, String serverid, String appid, String amount, String virtualAmount,
			String productid, String productname, String testflag, String count, String orderid, String roleid,
			String paytype, String platform) {
		post(4, "account", account, "serverid", serverid, "appid", appid, "amount", amount, "vamount", virtualAmount,
				"productid", productid, "productname", productname, "testflag", testflag, "count", count,
				"orderid", orderid, "roleid", roleid, "paytype", paytype, "platform", platform);
	}

	private static void post(int flag, String... fields) {
		try {
			JSONObject json = new JSONObject();
			for (int i = 0; i < fields.length; i += 2) {
				json.put(fields[i], fields[i + 1] == null ? "" : fields[i + 1]);
			}
			json.put("gameid", PubUtils.getGameID(context));
			json.put("time", String.valueOf(System.currentTimeMillis()));
			postJallatroPlatform(json.toString(), flag, 1);
		} catch (Exception e) {
			XLog.w("platform event not built: " + e);
		}
	}

	/**
	 * Sends one event. Once taken, any cached copy of it is deleted; not taken, it is cached when
	 * n > 0 (a new event), and stays cached when n is 0 (a replay of a cached one).
	 */
	public static void postJallatroPlatform(final String json, final int flag, final int n) {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				if (send(json, flag)) {
					XoSdk.dbHelper.deleteJson(json);
				} else if (n > 0) {
					XoSdk.dbHelper.insert(json, String.valueOf(flag));
				}
			}
		});
	}

	private static boolean send(String json, int flag) {
		HttpURLConnection conn = null;
		try {
			JSONObject event = new JSONObject(json);
			Map<String, String> fields = new TreeMap<String, String>();
			for (Iterator<String> keys = event.keys(); keys.hasNext();) {
				String key = keys.next();
				fields.put(key, event.getString(key));
			}
			fields.put("flag", String.valueOf(flag));
			fields.put("sign", SignUtil.sign(fields));
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> field : fields.entrySet()) {
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(URL).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			String reply = ProperUtil.changeInputStream(in, "UTF-8");
			in.close();
			boolean taken = new JSONObject(reply).getInt("status") == 0;
			XLog.v("platform " + flag + (taken ? " taken " : " refused ") + json + " " + reply);
			return taken;
		} catch (Exception e) {
			XLog.w("platform " + flag + " not sent: " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
