/*
 * Robolectric tests of LogDB's batched action log and HttpClientManager's promo list, run from the
 * game activity against the replacement server. The log test points MessageManager.URL at an
 * unreachable port and fills a batch of ten entries. It then checks that the failed batch is kept
 * under "err" and cleared by a later successful flush.
 */
package com.jallatro.client;

import static com.brivalin.comm.XoTests.logged;
import static com.brivalin.comm.XoTests.tap;
import static com.brivalin.comm.XoTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ryhy.lzd.guopan.R;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LogAndPromoTest {

	@Test
	public void tenEntriesOrAnExitAreFlushedAndAFailedFlushIsSentWithTheNext() throws Exception {
		AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
		LogDB log = LogDB.getInstance();
		String url = MessageManager.URL;
		MessageManager.URL = "http://community.example:9/GameServer/log/action";
		for (int i = 0; i < 9; i++) tap(game, R.string.call_xo_log);
		// Nine entries stay pending.
		assertEquals(9, log.getIntValue("logSize"));
		// The tenth entry flushes the batch, so the pending count drops to 0.
		log.logAction("level", 10, 0);
		assertEquals(0, log.getIntValue("logSize"));
		// The failed send keeps all ten entries, joined by "#", under "err".
		waitFor(() -> log.getStringValue("err", "").split("#").length == 10);
		MessageManager.URL = url;
		ShadowLog.clear();
		// The exit action flushes at once, and after the send "err" is empty again.
		log.logAction("tuichu", "exit", 0);
		waitFor(() -> logged("数据发送", "发送结束"));
		assertEquals("", log.getStringValue("err", ""));
		for (int i = 0; i < 11; i++) {
			ShadowLog.clear();
			// Each pay entry leaves nothing pending and completes its own send.
			log.logAction("pay", "6", 1);
			assertEquals(0, log.getIntValue("logSize"));
			waitFor(() -> logged("数据发送", "发送结束"));
		}
	}

	@Test
	public void promoGamesAreListedWithTheirIconsSaved() throws Exception {
		AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Reset before the tap so the wait sees this download finish.
		HttpClientManager.xzflag = false;
		tap(game, R.string.call_xo_promo);
		waitFor(() -> HttpClientManager.xzflag);
		assertEquals(1, HttpClientManager.getList().size());
		assertEquals("3", HttpClientManager.getaloneList().get(0).getTgtype());
		// Each listed game's icon is saved under its name in ALBUM_PATH.
		assertTrue(new File(HttpClientManager.ALBUM_PATH, "dragon_fight.png").length() > 0);
		assertTrue(new File(HttpClientManager.ALBUM_PATH, "sky_island.png").length() > 0);
	}
}
