/*
 * Checks two rules under Robolectric: the order and paging of the topic query in the message
 * store, and the round trip of @-mentions. For the first, topics are built by a helper, saved
 * straight to the store and read back a page at a time as their texts. For the second, a mention
 * is typed into the edit text, encoded to the sent string, then shown again as clickable text.
 */
package com.LorvoVia.sdk.discussion;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.LorvoVia.sdk.bean.discussion.Auto_MessageItem;
import com.LorvoVia.sdk.db.dao.Auto_MessageDao;
import com.LorvoVia.sdk.helper.http.discussion.Auto_MessageCreateDataHelper;
import com.LorvoVia.sdk.utils.Auto_CallOtherUtil;
import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;
import com.LorvoVia.sdk.view.Auto_CallOtherEditText;
import com.LorvoVia.sdk.view.Auto_CallOtherTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules the board rests on: the message store's order and pages, and the @-markup. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionRulesTest {

	/**
	 * One activity per test instance; it serves as the context for the store, the preferences and
	 * the views.
	 */
	final Activity context = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Builds and saves a topic whose text is "t" plus idx, with idx_ex equal to idx; type "10"
	 * gets topic index 1, which the store sorts as pinned, and a non-zero sendState marks a topic
	 * that failed to send.
	 */
	Auto_MessageItem topic(String board, long idx, String type, int sendState) {
		Auto_MessageItem m = Auto_MessageCreateDataHelper.factoryCreateMainMsg(context, "t" + idx, null, "7", board, idx);
		m.setIdx_ex(idx);
		m.setTopicMsgType(type);
		m.setTopicMsgIndex("10".equals(type) ? 1 : 0);
		m.setTopicMsgSortIcon("");
		m.setGrounName("");
		m.setIs_overdue("0");
		m.setSendState(sendState);
		Auto_MessageDao.saveMessage2DB(context, m, false);
		return m;
	}

	/**
	 * Message texts of a page, in the order the store returned them.
	 */
	static List<String> texts(List<Auto_MessageItem> page) {
		List<String> texts = new ArrayList<>();
		for (Auto_MessageItem m : page) {
			texts.add(m.getmMessageContent().getMessage_text());
		}
		return texts;
	}

	@Test
	public void storeOrdersPinnedThenNewestAndPagesByTen() {
		// A logged-in user with id 7 is set before any topic is queried.
		Auto_PreferencesUtils.setString(context, "loging_success_flag", "ok");
		Auto_PreferencesUtils.setString(context, "user_id", "7");
		// Twelve ordinary board-1 topics, t1 to t12, whose idx grows with age order, so t12 is the
		// newest.
		for (long i = 1; i <= 12; i++) {
			topic("1", i, "0", 0);
		}
		topic("1", 0, "10", 0); // pinned, the oldest
		topic("2", 50, "0", 0);
		topic("1", 60, "0", 1); // failed to send: only in the list of my failed topics
		// a page comes oldest first: reversed it is pinned, then newest first
		assertEquals("[t4, t5, t6, t7, t8, t9, t10, t11, t12, t0]",
				texts(Auto_MessageDao.getMainTopicMsgList(context, "1", Long.MAX_VALUE, false, 0, 1)).toString());
		// Board 1 has thirteen sent topics: the first page holds pinned t0 and the nine newest,
		// t12 down to t4, so offset 10 leaves the three oldest, t1 to t3.
		assertEquals("[t1, t2, t3]", texts(Auto_MessageDao.getMainTopicMsgList(context, "1", Long.MAX_VALUE, false, 10, 1)).toString());
		// Board "0" spans every board, so t50 from board 2 is the newest and pushes t4 off the
		// first page; failed t60 still stays out.
		assertEquals("[t5, t6, t7, t8, t9, t10, t11, t12, t50, t0]",
				texts(Auto_MessageDao.getMainTopicMsgList(context, "0", Long.MAX_VALUE, false, 0, 1)).toString());
		// The last argument 2 asks for the failed topics only, so just t60 comes back.
		assertEquals("[t60]", texts(Auto_MessageDao.getMainTopicMsgList(context, "1", Long.MAX_VALUE, false, 0, 2)).toString());
	}

	@Test
	public void mentionMarkupRoundTrip() {
		Auto_CallOtherEditText input = new Auto_CallOtherEditText(context, null);
		// The mention of Tom carries user id 42, which the encoded form keeps beside the name:
		// {[_42_^@Tom ^]} followed by the rest of the text.
		input.insertAtStr("Tom", "42", true);
		input.append("hi");
		String sent = input.getReplaceAtMessage();
		assertEquals("{[_42_^@Tom ^]} hi", sent);
		Auto_CallOtherEditText odd = new Auto_CallOtherEditText(context, null);
		// A name full of regex signs must still be encoded character for character, with nothing
		// escaped or dropped.
		odd.insertAtStr("$Tom:(", "43", true); // a name is sent as written, not read as a pattern
		assertEquals("{[_43_^@$Tom:( ^]} ", odd.getReplaceAtMessage());
		Auto_CallOtherTextView shown = new Auto_CallOtherTextView(context);
		// Setting the encoded string on the view shows the same text the utility's filter yields,
		// with the markup removed.
		shown.setText(sent);
		assertEquals(Auto_CallOtherUtil.filterCallOther(sent), shown.getText().toString());
		Spanned text = (Spanned) shown.getText();
		ClickableSpan[] link = text.getSpans(0, text.length(), ClickableSpan.class);
		// The clickable span covers exactly the "@Tom" part of the shown text.
		assertEquals("@Tom", text.subSequence(text.getSpanStart(link[0]), text.getSpanEnd(link[0])).toString());
		link[0].onClick(shown);
		assertEquals(true, Auto_CallOtherUtil.isClickingAt);
	}
}
