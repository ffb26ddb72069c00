/*
 * Carries one stored discussion message as plain fields plus its parsed body. The raw column text
 * sits in message, while mMessageContent holds an Auto_MessageContent. The two are set separately
 * and neither setter updates the other, so a caller changing the text must also replace the parsed
 * body. My like, dislike and report marks are stored as ints, with boolean views for likes and
 * reports.
 */
package com.LorvoVia.sdk.bean.discussion;

/**
 * One row of the message table: a topic (session uuid "1") or a reply ("-2", message_md5_ex =
 * its topic's sn). sendState 0 sent, 1 failed, 2 sending; topicMsgType "10" pinned, "5" fine.
 */
public class Auto_MessageItem {
	private int id = 0;
	private String user_send_id = "";
	private String user_receive_id = "";
	private String message = "";
	private String message_session_uuid = "";
	/**
	 * Starts as "2001", the text type, so an item never given a type counts as plain text; it is a
	 * String here while Auto_MessageContent keeps the type as an int.
	 */
	private String message_type = "2001";
	private String message_sn_ex = "";
	/**
	 * Starts as "0" rather than "", so an item whose topic sn was never set still holds a
	 * non-empty value.
	 */
	private String message_md5_ex = "0";
	private long idx_ex = 0;
	private int sendState = 0;
	private String topicMsgType = "0";
	private int topicMsgIndex = 0;
	private String topicMsgSortIcon = "";
	private String grounName = "";
	private int isReply = 0;
	private String is_overdue = "0";
	private int m_me_had_goo = 0;
	private int m_me_had_boo = 0;
	private int m_me_had_report = 0;
	/**
	 * Starts as an empty content object, so getmMessageContent returns non-null unless null is
	 * passed to the setter.
	 */
	private Auto_MessageContent mMessageContent = new Auto_MessageContent();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUser_send_id() {
		return user_send_id;
	}

	public void setUser_send_id(String user_send_id) {
		this.user_send_id = user_send_id;
	}

	public String getUser_receive_id() {
		return user_receive_id;
	}

	public void setUser_receive_id(String user_receive_id) {
		this.user_receive_id = user_receive_id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage_session_uuid() {
		return message_session_uuid;
	}

	public void setMessage_session_uuid(String message_session_uuid) {
		this.message_session_uuid = message_session_uuid;
	}

	public String getMessage_type() {
		return message_type;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	public String getMessage_sn_ex() {
		return message_sn_ex;
	}

	public void setMessage_sn_ex(String message_sn_ex) {
		this.message_sn_ex = message_sn_ex;
	}

	public String getMessage_md5_ex() {
		return message_md5_ex;
	}

	public void setMessage_md5_ex(String message_md5_ex) {
		this.message_md5_ex = message_md5_ex;
	}

	public long getIdx_ex() {
		return idx_ex;
	}

	public void setIdx_ex(long idx_ex) {
		this.idx_ex = idx_ex;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public String getTopicMsgType() {
		return topicMsgType;
	}

	public void setTopicMsgType(String topicMsgType) {
		this.topicMsgType = topicMsgType;
	}

	public int getTopicMsgIndex() {
		return topicMsgIndex;
	}

	public void setTopicMsgIndex(int topicMsgIndex) {
		this.topicMsgIndex = topicMsgIndex;
	}

	public String getTopicMsgSortIcon() {
		return topicMsgSortIcon;
	}

	public void setTopicMsgSortIcon(String topicMsgSortIcon) {
		this.topicMsgSortIcon = topicMsgSortIcon;
	}

	public String getGrounName() {
		return grounName;
	}

	public void setGrounName(String grounName) {
		this.grounName = grounName;
	}

	public int getIsReply() {
		return isReply;
	}

	public void setIsReply(int isReply) {
		this.isReply = isReply;
	}

	public String getIs_overdue() {
		return is_overdue;
	}

	public void setIs_overdue(String is_overdue) {
		this.is_overdue = is_overdue;
	}

	public int getM_me_had_goo() {
		return m_me_had_goo;
	}

	public void setM_me_had_goo(int m_me_had_goo) {
		this.m_me_had_goo = m_me_had_goo;
	}

	public int getM_me_had_boo() {
		return m_me_had_boo;
	}

	public void setM_me_had_boo(int m_me_had_boo) {
		this.m_me_had_boo = m_me_had_boo;
	}

	public int getM_me_had_report() {
		return m_me_had_report;
	}

	public void setM_me_had_report(int m_me_had_report) {
		this.m_me_had_report = m_me_had_report;
	}

	public Auto_MessageContent getmMessageContent() {
		return mMessageContent;
	}

	public void setmMessageContent(Auto_MessageContent mMessageContent) {
		this.mMessageContent = mMessageContent;
	}

	public boolean getM_me_had_goo_bl() {
		// Only exactly 1 reads as true; any other stored value, 2 included, reads as false.
		return m_me_had_goo == 1;
	}

	public void setM_me_had_goo_bl(boolean b) {
		// Writes only 1 or 0, keeping the int within what the boolean getter reads.
		m_me_had_goo = b ? 1 : 0;
	}

	/** For a red-envelope topic: whether I have claimed it. */
	public boolean getM_me_had_report_bl() {
		return m_me_had_report == 1;
	}

	public void setM_me_had_report_bl(boolean b) {
		m_me_had_report = b ? 1 : 0;
	}

	@Override
	public String toString() {
		// Lists only identity and state fields; the message text, the counts and my marks are left
		// out, so logging an item does not print its body.
		return "Auto_MessageItem [id=" + id + ", sn=" + message_sn_ex + ", type=" + message_type + ", from="
				+ user_send_id + ", group=" + user_receive_id + ", sendState=" + sendState + "]";
	}
}
