/*
 * Robolectric tests of the discussion service's background fetching against the replacement
 * server. The first test registers another player by device, logs this device in, starts
 * Auto_DiscussionService, then polls with until. It waits for the logged-in user's boards, an
 * emoji picture on disk and the other player's profile in the cache. The second test reaches the
 * private EmotionRequestJson class by reflection and checks that downloading a pack the server
 * lacks returns false.
 */
package com.LorvoVia.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.callback.Auto_IAsyncCallback;
import com.LorvoVia.sdk.db.dao.Auto_c_group_data;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.helper.http.account.Auto_AccountHttphelper;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After a login the discussion service fetches the boards, the emoji pack and the users asked for. */
@RunWith(RobolectricTestRunner.class)
public class Auto_DiscussionServiceTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * A condition polled by until.
	 */
	interface Check {
		boolean done();
	}

	/**
	 * Up to 300 rounds of 50 ms, about 15 s, pumping the main looper; the final assertion turns a
	 * timeout into a failure.
	 */
	private static void until(Check check) throws InterruptedException {
		for (int i = 0; i < 300 && !check.done(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(check.done());
	}

	@Test
	public void serviceFetchesBoardsEmojiPackAndAskedUsers() throws Exception {
		// The synchronous hcPost returns the body, here for a different device, so otherId is a
		// user other than the one logged in below.
		HashMap<String, Object> other = new HashMap<String, Object>();
		other.put("mid", 1000);
		other.put("MAC", "device-of-another-player");
		final String otherId = new JSONObject(Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), other))
				.getJSONObject("content").getJSONObject("user_info").getString("usercode");

		final List<Object> login = new ArrayList<Object>();
		// Both outcomes record their first result, so the wait ends on failure too and the
		// instanceof check below tells them apart.
		Auto_AccountHttphelper.loginOrRegister(context, "1033", "my-device", true, null, new Auto_IAsyncCallback() {
			public void onSuccess(Object... r) {
				login.add(r[0]);
			}

			public void onFailure(Object... r) {
				login.add(r[0]);
			}
		});
		until(new Check() {
			public boolean done() {
				return !login.isEmpty();
			}
		});
		assertTrue(login.get(0) instanceof Auto_BeanUserInfoOneItem);
		// Read only after the login, when the helper has this device's user.
		final String me = Auto_UserHelper.getUserid(context);

		// Creates the service and delivers one start command, with flags 0 and start id 1.
		Robolectric.buildService(Auto_DiscussionService.class).create().startCommand(0, 1);
		until(new Check() {
			public boolean done() {
				// Done once three groups are stored for this user and the pack's "礼物.png" is on
				// disk and not empty.
				return Auto_c_group_data.get_group_db().getGroups(context, null, me, null, null, null, null, "").size() == 3
						&& new File(context.getFilesDir(), "礼物.png").length() > 0;
			}
		});

		// The other player is not cached yet; the test then expects the same lookup, repeated, to
		// return the profile later, so a miss is followed by a fetch.
		assertNull(Auto_CacheUserInfoListHelper.getInstance().getUserInfo(context, otherId));
		until(new Check() {
			public boolean done() {
				return Auto_CacheUserInfoListHelper.getInstance().getUserInfo(context, otherId) != null;
			}
		});
		Auto_BeanUserInfoOneItem user = Auto_CacheUserInfoListHelper.getInstance().getUserInfo(context, otherId);
		assertNotNull(user);
		// The replacement server names this user "玩家" followed by the id.
		assertEquals("玩家" + otherId, user.getNickname());
	}

	@Test
	public void emojiPackTheServerDoesNotHaveGivesFalse() throws Exception {
		Class<?> pack = Class.forName("com.LorvoVia.sdk.utils.Auto_SmallEmotionUtils$EmotionRequestJson");
		Constructor<?> parse = pack.getDeclaredConstructor(String.class);
		Method download = pack.getDeclaredMethod("download", Context.class);
		// The constructor and method are not accessible from here, so both are opened first.
		parse.setAccessible(true);
		download.setAccessible(true);
		// Version 2 of a pack whose URL names a zip the server does not have.
		JSONObject down = new JSONObject().put("emotions_version", 2).put("emotions_url",
				Auto_UrlHelper.GetServerIpAddrAndPath() + "no-such-pack.zip");
		// The reply envelope has an empty description and its content as a JSON string, which is
		// the form the constructor parses.
		Object reply = parse.newInstance(new JSONObject().put("description", "")
				.put("content", new JSONObject().put("emotions_down", down).toString()).toString());
		// The failed download yields false rather than an exception.
		assertEquals(false, download.invoke(reply, context));
	}
}
