/*
 * Robolectric tests of the text and storage rules the SDK relies on: banned-word masking, emoticon
 * image spans, keyword colouring, escaping, notice storage and unread counting, the shared
 * database read/write lock, opening a store left at schema version 51, profile merging, and the
 * AMR and directory helpers. Every test uses the Robolectric application context. Several tests
 * write to the same database and files directory. The upgrade test clears the helper's static
 * database handle before and after it runs, so the store is reopened from the file.
 */
package com.LorvoVia.sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.LorvoVia.sdk.bean.notice.Auto_NoticeBean;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.comm.Auto_SmallEmotionDefine;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_notice;
import com.LorvoVia.sdk.db.helper.Auto_DbHelper;
import com.LorvoVia.sdk.utils.span.Auto_HightlightDecorator;
import com.LorvoVia.sdk.utils.span.Auto_SpanFormatterImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules the community jobs rest on: banned words, emoticons and keywords in text, escaping, the
 * notice store, the DB read/write lock, the store's upgrade, profile merging, file helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class Auto_CoreRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void bannedWordsAreMaskedInAnyCase() {
		Auto_StringFilterHelper filter = Auto_StringFilterHelper.getInstance();
		// The singleton filter is initialised with the context before it is asked to match.
		filter.init(context);
		// Each character of a banned word becomes one "*", and matching ignores case: "傻逼" gives
		// "**" and "FuCk" gives "****".
		assertEquals("你这个**, 滚! **** you", filter.matcher("你这个傻逼, 滚! FuCk you"));
		// An emoticon code in brackets passes through unmasked, and empty input gives back an
		// empty string.
		assertEquals("今天天气不错[微笑]", filter.matcher("今天天气不错[微笑]"));
		assertEquals("", filter.matcher(""));
	}

	@Test
	public void onlyKnownEmoticonsWithAPictureBecomeImages() throws Exception {
		// Writes an 8×8 PNG named after one emoticon, so "[微笑]" has a picture in the files dir and
		// "[大笑]" has none.
		Bitmap png = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "微笑.png"));
		png.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The text holds a code with a picture, a code without one, an unknown code and an
		// unclosed bracket.
		String text = "hi[微笑] [大笑][nope][微笑";
		// The lazy pattern matches the shortest bracket pair holding no whitespace, so "[微笑" at
		// the end never matches.
		SpannableString s = Auto_SmallEmotionDefine.getExpressionString(context, text, "\\[\\S*?\\]");
		// Only spans are added; the characters stay as they were.
		assertEquals(text, s.toString());
		ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		// "hi" takes offsets 0–1, so "[微笑]" runs from 2 up to 6: "[" at 2, the two characters at 3
		// and 4, "]" at 5.
		assertEquals(2, s.getSpanStart(spans[0]));
		assertEquals(6, s.getSpanEnd(spans[0]));
	}

	/**
	 * Joins the text under each ForegroundColorSpan with a "|" after each one, so no span gives ""
	 * and one span over "World" gives "World|".
	 */
	static String coloured(Spannable s) {
		StringBuilder out = new StringBuilder();
		for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
			out.append(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span))).append("|");
		}
		return out.toString();
	}

	@Test
	public void keywordsAreColouredInTheTextIgnoringCase() {
		// The keyword "world" matches "World" in the text regardless of case.
		assertEquals("World|", coloured(Auto_CharHelper.getKeywordString(context, "Hello World", "world", "x")));
		// "xyz" does not occur in "ab", so nothing is coloured, even though the last argument
		// contains "xyz".
		assertEquals("", coloured(Auto_CharHelper.getKeywordString(context, "ab", "xyz", "the xyz")));
		// Upper-casing "ß" gives two letters, so offsets found in a case-converted copy would be
		// shifted; "AB|ab|" requires the spans at the original offsets.
		Spannable s = new Auto_HightlightDecorator(new Auto_SpanFormatterImpl(), "ab")
				.formatSpan(context, new SpannableString("Straße AB, ab"));
		assertEquals("AB|ab|", coloured(s));
	}

	@Test
	public void stringEscapeEscapesQuotes() {
		// Each double quote gains a backslash, and the run of two newlines becomes a single
		// "SPACE_STRING" marker.
		assertEquals("say \\\"hi\\\"SPACE_STRINGbye", Auto_CharHelper.stringEscape("say \"hi\"\n\nbye"));
	}

	@Test
	public void noticeChangedWithoutAnUpdateTimeIsStoredAndUnread() {
		Auto_NoticeBean notice = new Auto_NoticeBean();
		notice.setGameId("9");
		notice.setNoticeID("1");
		notice.setNoticeTitle("旧");
		notice.setNoticeUptateTime("5");
		Auto_c_db_help_notice.addNotice(context, notice);
		// The changed bean has no ids and no update time, only a new title and a read flag of 1.
		Auto_NoticeBean changed = new Auto_NoticeBean();
		changed.setNoticeTitle("新");
		changed.setisRead(1);
		Auto_c_db_help_notice.updateNotice(context, "9", "1", changed);
		// The stored row, looked up by game id "9", now has the new title.
		assertEquals("新", Auto_c_db_help_notice.getNotice(context, "9", 9).get(0).getNoticeTitle());
		// A read flag of 1 is counted by queryNoticeNoRread, as it is in the upgrade test.
		assertEquals(1, Auto_c_db_help_notice.queryNoticeNoRread(context, "9"));
	}

	@Test
	public void userLookupInsideABulkWriteTakesTheReadLockAndBlocksOthers() throws Exception {
		final Auto_DBLockHelper lock = Auto_DBLockHelper.getInstance();
		final CountDownLatch otherRead = new CountDownLatch(1);
		// This thread holds the write lock, as a bulk write would, for the rest of the try block.
		lock.lockWrite();
		try {
			// The test requires this lookup to return while the same thread holds the write lock:
			// null for the unknown user "42", not a deadlock.
			assertNull(Auto_CacheUserInfoListHelper.getInstance().getUserInfo(context, "42"));
			// A second thread asks for the read lock and releases it at once; the latch shows when
			// it got through.
			new Thread() {
				public void run() {
					lock.lockRead();
					lock.unLockRead();
					otherRead.countDown();
				}
			}.start();
			// For 300 ms the other reader must stay blocked behind the write lock.
			assertFalse(otherRead.await(300, TimeUnit.MILLISECONDS));
		} finally {
			// Releasing in finally keeps the singleton lock from staying held for later tests if
			// an assertion fails.
			lock.unLockWrite();
		}
		// Once the writer releases, the waiting reader gets through within 5 s.
		assertTrue(otherRead.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void noticesAreStoredAfterAnUpgradeFromBeforeVersion52() throws Exception {
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("lorvovia.db"), null);
		// The old user_notice table has no column for a read flag.
		old.execSQL("create table [user_notice]([id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,[game_id] VARCHAR(20) NULL,"
				+ "[notice_id] VARCHAR(20) DEFAULT '0' NOT NULL,[notice_title] VARCHAR(100) NULL,[notice_content] text NULL,"
				+ "[notice_image_url] VARCHAR(100) NULL,[notice_head_icon] VARCHAR(100) NULL,[notice_updatetime] VARCHAR(100) NULL)");
		old.setVersion(51);
		old.close();
		// Clearing the static handle makes the next store call reopen the file just written, not
		// reuse a handle from an earlier test.
		ReflectionHelpers.setStaticField(Auto_DbHelper.class, "m_o_db", null);
		Auto_NoticeBean notice = new Auto_NoticeBean();
		notice.setGameId("1033");
		notice.setNoticeID("7");
		notice.setisRead(1);
		Auto_c_db_help_notice.addNotice(context, notice);
		// The unread count of 1 shows the notice and its read flag were stored in the reopened
		// database.
		assertEquals(1, Auto_c_db_help_notice.queryNoticeNoRread(context, "1033"));
		// Cleared again so later tests do not keep this handle.
		ReflectionHelpers.setStaticField(Auto_DbHelper.class, "m_o_db", null);
	}

	@Test
	public void aProfileUpdateWithoutAnAvatarKeepsTheAvatar() {
		Auto_BeanUserInfoOneItem cached = new Auto_BeanUserInfoOneItem("{\"usercode\":\"7\",\"avatarImg\":\"http://server.example/7.png\"}");
		// Merging keeps fields the newer item lacks (the avatar) and takes the ones it has (the
		// nickname).
		cached.update(new Auto_BeanUserInfoOneItem("{\"usercode\":\"7\",\"nickname\":\"小龙\"}"));
		assertEquals("http://server.example/7.png", cached.getPicforuseravatar());
		assertEquals("小龙", cached.getNickname());
		Auto_CacheUserInfoListHelper.getInstance().updateUserInfo(context, cached, true); // the store reads it first
		// The two-argument store update, whose item carries no avatar, must leave the stored
		// avatar in place.
		Auto_CacheUserInfoListHelper.getInstance().updateUserInfo(context, new Auto_BeanUserInfoOneItem("{\"usercode\":\"7\",\"nickname\":\"龙\"}"));
		assertEquals("http://server.example/7.png", Auto_CacheUserInfoListHelper.getInstance().getUserInfo(context, "7").getPicforuseravatar());
	}

	@Test
	public void amrFramesOfEveryTypeAreCountedAndTheImageDirIsOnStorage() throws Exception {
		File amr = new File(context.getFilesDir(), "voice.amr");
		FileOutputStream out = new FileOutputStream(amr);
		// The AMR file header, followed by the frames.
		out.write("#!AMR\n".getBytes("US-ASCII"));
		// The frame type sits in bits 3–6 of the header byte: 7<<3|4 is 60 (type 7), and 15<<3|4
		// below is 124 (type 15).
		out.write(7 << 3 | 4); // a 12.2 kbit/s frame, then a frame with no data
		// A type-7 frame has 31 data bytes after its header byte; the type-15 frame has none.
		out.write(new byte[31]);
		out.write(15 << 3 | 4);
		out.close();
		// Two frames at 20 ms each give 40 ms, so the empty type-15 frame is counted too.
		assertEquals(40, Auto_FileHelper.getAmrDuration(amr));
		// The image loader's directory is the app's root directory.
		assertEquals(Auto_FileHelper.getAppDirForRoot(), Auto_FileHelper.getAppImageLoaderDirForRoot());
	}
}
