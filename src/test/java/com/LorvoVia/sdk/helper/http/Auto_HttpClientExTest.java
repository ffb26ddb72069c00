/*
 * Robolectric tests that post to the replacement server through Auto_HttpClientEx and check which
 * callback receives the reply, and that it runs on the main looper. post and syncPost each clear
 * the shared results list, start a request whose callback records into it, and pump the main
 * looper with await until something arrives; then they return the first entry. hcPost gives the
 * raw body to hcpoOk or hcpoError. SyncHcPost gives the parsed content object or an
 * Auto_BeanHttpError.
 */
package com.LorvoVia.sdk.helper.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.callback.Auto_HttpPostCallback;
import com.LorvoVia.sdk.callback.Auto_IHttpClientPost;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reply envelope reaches the right callback, on the main thread, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class Auto_HttpClientExTest {
	/**
	 * Shared by both request helpers and cleared before each request, so entry 0 is always the
	 * reply to the latest request.
	 */
	private final List<Object> results = new ArrayList<Object>();

	/**
	 * Pairs alternating arguments into a map; an odd count throws at kv[i + 1], and a null value
	 * is stored as is.
	 */
	static HashMap<String, Object> params(Object... kv) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** Runs the main looper until a callback has reported. */
	static void await(List<Object> results) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 s; idling runs whatever the request posted to the
		// main looper.
		for (int i = 0; i < 200 && results.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private Object post(String url, HashMap<String, Object> params) throws Exception {
		results.clear();
		Auto_HttpClientEx.hcPost(url, params, new Auto_IHttpClientPost() {
			public void hcpoOk(String body) {
				// The callback must be on the main looper, not on the request's thread.
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				results.add("ok:" + body);
			}

			public void hcpoError(String body) {
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				results.add("error:" + body);
			}
		});
		await(results);
		// If no callback reported before await gave up, get(0) throws IndexOutOfBoundsException.
		return results.get(0);
	}

	private Object syncPost(String url, HashMap<String, Object> params) throws Exception {
		results.clear();
		Auto_HttpClientEx.SyncHcPost(url, params, new Auto_HttpPostCallback() {
			public void onSuccess(Object content) {
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				results.add(content);
			}

			public void onFailure(Auto_BeanHttpError error) {
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				results.add(error);
			}
		});
		await(results);
		return results.get(0);
	}

	@Test
	public void replyEnvelopeGoesToOkOrErrorOnTheMainThread() throws Exception {
		String url = Auto_UrlHelper.GetServerUrl();
		// A request the server accepts; the null userinfo value is sent as part of the map.
		HashMap<String, Object> enable = params("mid", 1034, "gameid", "1033", "MAC", "dev-1", "userinfo", null);
		// A phone login for an account the server does not have.
		HashMap<String, Object> wrong = params("mid", 1024, "type", "phone", "phone", "13800000000", "password", "x");

		String ok = (String) post(url, enable);
		assertTrue(ok, ok.startsWith("ok:") && new JSONObject(ok.substring(3)).has("content"));
		String error = (String) post(url, wrong);
		assertTrue(error, error.startsWith("error:"));
		assertEquals("账号不存在", new JSONObject(error.substring(6)).getString("description"));
		// Nothing listens on port 1, so hcPost reports to hcpoError with an empty body.
		assertEquals("error:", post("http://server.example:1/GameServer/client/index.jsp", enable));

		// SyncHcPost unwraps the envelope and passes its "content" as a JSONObject.
		JSONObject content = (JSONObject) syncPost(url, enable);
		assertEquals("1", content.getJSONObject("enable").getString("enable_system"));
		Auto_BeanHttpError server = (Auto_BeanHttpError) syncPost(url, wrong);
		// A server refusal becomes an Auto_BeanHttpError carrying the server's id and description.
		assertEquals(202, server.id);
		assertEquals("账号不存在", server.description);
		Auto_BeanHttpError down = (Auto_BeanHttpError) syncPost("http://server.example:1/", enable);
		// A failed connection is reported with id 105.
		assertEquals(105, down.id);
	}
}
