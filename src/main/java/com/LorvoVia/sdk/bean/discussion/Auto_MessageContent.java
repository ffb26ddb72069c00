/*
 * Holds a discussion message's body and moves it to and from JSON text. The String constructor
 * reads each field using the field's own name as the key, falling back to that field's initial
 * value. toJsonString writes the same keys back, so toJsonString followed by the constructor
 * rebuilds every field. Between the two, the setters change single fields, and all but
 * setMessage_text accept null.
 */
package com.LorvoVia.sdk.bean.discussion;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a discussion message, kept as JSON text in the message column; the JSON keys are
 * the field names. Types: 2001 text, 2002 text with pictures (mlist_message_pic, comma-joined),
 * 3001 red envelope (extra_message: how many there are).
 */
public class Auto_MessageContent {
	/**
	 * These initial values equal the fallbacks used when reading JSON, so a key missing from the
	 * text leaves the field as a new empty message has it.
	 */
	private boolean b_is_my_message = false;
	private boolean b_send_data_ok = false;
	private int m_nums_goo = 0;
	private int m_nums_boo = 0;
	private int m_nums_reply = 0;
	private String send_user_id = "";
	private String recived_group_id = "";
	/**
	 * No check against the known types is made; any int read or set is kept as is.
	 */
	private int message_type = 0;
	private String message_main_sn = "";
	private String message_reply_sn = "";
	private String message_uuid = "";
	/**
	 * Picture names joined by commas in one string; nothing in this class splits or joins them.
	 */
	private String mlist_message_pic = "";
	private long message_svr_send_time_long = 0;
	/**
	 * This field and the next have setters but no getters here; their values leave the object only
	 * through toJsonString.
	 */
	private String message_svr_sn = "";
	private String message_svr_send_time = "";
	private String extra_message = "";
	private long message_idx = 0;
	private int topic_msg_index = 0;
	private String message_text = "";

	public Auto_MessageContent() {
	}

	/** Reads the JSON text; unreadable text gives an empty message. */
	public Auto_MessageContent(String json) {
		// Null or "" returns before parsing, leaving every field at its initial value.
		if (TextUtils.isEmpty(json))
			return;
		try {
			// Only this line can throw for unreadable text, and it throws before any field is set,
			// so a failure also leaves all initial values; the opt calls after it do not throw.
			JSONObject o = new JSONObject(json);
			b_is_my_message = o.optBoolean("b_is_my_message", false);
			b_send_data_ok = o.optBoolean("b_send_data_ok", false);
			m_nums_goo = o.optInt("m_nums_goo", 0);
			m_nums_boo = o.optInt("m_nums_boo", 0);
			m_nums_reply = o.optInt("m_nums_reply", 0);
			send_user_id = o.optString("send_user_id", "");
			recived_group_id = o.optString("recived_group_id", "");
			message_type = o.optInt("message_type", 0);
			message_main_sn = o.optString("message_main_sn", "");
			message_reply_sn = o.optString("message_reply_sn", "");
			message_uuid = o.optString("message_uuid", "");
			mlist_message_pic = o.optString("mlist_message_pic", "");
			message_svr_send_time_long = o.optLong("message_svr_send_time_long", 0);
			message_svr_sn = o.optString("message_svr_sn", "");
			message_svr_send_time = o.optString("message_svr_send_time", "");
			extra_message = o.optString("extra_message", "");
			message_idx = o.optLong("message_idx", 0);
			topic_msg_index = o.optInt("topic_msg_index", 0);
			message_text = o.optString("message_text", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires a non-null c. The org.json put drops a key whose value is null, so a String field
	 * set to null is written as no key at all and reads back as "". Example: message_type 2002
	 * with mlist_message_pic "a.png,b.png" writes both keys, and reading that text back restores
	 * the same two values.
	 */
	public static String toJsonString(Auto_MessageContent c) {
		JSONObject o = new JSONObject();
		try {
			o.put("b_is_my_message", c.b_is_my_message);
			o.put("b_send_data_ok", c.b_send_data_ok);
			o.put("m_nums_goo", c.m_nums_goo);
			o.put("m_nums_boo", c.m_nums_boo);
			o.put("m_nums_reply", c.m_nums_reply);
			o.put("send_user_id", c.send_user_id);
			o.put("recived_group_id", c.recived_group_id);
			o.put("message_type", c.message_type);
			o.put("message_main_sn", c.message_main_sn);
			o.put("message_reply_sn", c.message_reply_sn);
			o.put("message_uuid", c.message_uuid);
			o.put("mlist_message_pic", c.mlist_message_pic);
			o.put("message_svr_send_time_long", c.message_svr_send_time_long);
			o.put("message_svr_sn", c.message_svr_sn);
			o.put("message_svr_send_time", c.message_svr_send_time);
			o.put("extra_message", c.extra_message);
			o.put("message_idx", c.message_idx);
			o.put("topic_msg_index", c.topic_msg_index);
			o.put("message_text", c.message_text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o.toString();
	}

	public boolean isB_is_my_message() {
		return b_is_my_message;
	}

	public void setB_is_my_message(boolean b_is_my_message) {
		this.b_is_my_message = b_is_my_message;
	}

	public boolean isB_send_data_ok() {
		return b_send_data_ok;
	}

	public void setB_send_data_ok(boolean b_send_data_ok) {
		this.b_send_data_ok = b_send_data_ok;
	}

	public int getM_nums_goo() {
		return m_nums_goo;
	}

	public void setM_nums_goo(int m_nums_goo) {
		this.m_nums_goo = m_nums_goo;
	}

	public int getM_nums_boo() {
		return m_nums_boo;
	}

	public void setM_nums_boo(int m_nums_boo) {
		this.m_nums_boo = m_nums_boo;
	}

	public int getM_nums_reply() {
		return m_nums_reply;
	}

	public void setM_nums_reply(int m_nums_reply) {
		this.m_nums_reply = m_nums_reply;
	}

	public String getSend_user_id() {
		return send_user_id;
	}

	public void setSend_user_id(String send_user_id) {
		this.send_user_id = send_user_id;
	}

	public String getRecived_group_id() {
		return recived_group_id;
	}

	public void setRecived_group_id(String recived_group_id) {
		this.recived_group_id = recived_group_id;
	}

	public int getMessage_type() {
		return message_type;
	}

	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}

	public String getMessage_main_sn() {
		return message_main_sn;
	}

	public void setMessage_main_sn(String message_main_sn) {
		this.message_main_sn = message_main_sn;
	}

	public String getMessage_reply_sn() {
		return message_reply_sn;
	}

	public void setMessage_reply_sn(String message_reply_sn) {
		this.message_reply_sn = message_reply_sn;
	}

	public String getMessage_uuid() {
		return message_uuid;
	}

	public void setMessage_uuid(String message_uuid) {
		this.message_uuid = message_uuid;
	}

	public String getMlist_message_pic() {
		return mlist_message_pic;
	}

	public void setMlist_message_pic(String mlist_message_pic) {
		this.mlist_message_pic = mlist_message_pic;
	}

	public long getMessage_svr_send_time_long() {
		return message_svr_send_time_long;
	}

	public void setMessage_svr_send_time_long(long message_svr_send_time_long) {
		this.message_svr_send_time_long = message_svr_send_time_long;
	}

	public void setMessage_svr_sn(String message_svr_sn) {
		this.message_svr_sn = message_svr_sn;
	}

	public void setMessage_svr_send_time(String message_svr_send_time) {
		this.message_svr_send_time = message_svr_send_time;
	}

	public String getExtra_message() {
		return extra_message;
	}

	public void setExtra_message(String extra_message) {
		this.extra_message = extra_message;
	}

	public long getMessage_idx() {
		return message_idx;
	}

	public void setMessage_idx(long message_idx) {
		this.message_idx = message_idx;
	}

	/**
	 * The accessor name differs from the JSON key topic_msg_index; the key is what the text uses.
	 */
	public int getTopicMsgIndex() {
		return topic_msg_index;
	}

	public void setTopicMsgIndex(int topic_msg_index) {
		this.topic_msg_index = topic_msg_index;
	}

	public String getMessage_text() {
		return message_text;
	}

	public void setMessage_text(String message_text) {
		// Null becomes "", so message_text is never null and its key is always written by
		// toJsonString.
		this.message_text = message_text == null ? "" : message_text;
	}
}
