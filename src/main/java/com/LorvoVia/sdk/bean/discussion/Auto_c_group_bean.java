/*
 * Holds one discussion board's row as plain fields. Most fields are strings even where they hold
 * counts or flags, so callers must parse and compare them. Nothing is checked or converted on set.
 * The two time fields are read through a getter that takes a flag: false returns the stored text,
 * and true passes it through Auto_ServerTimeHelper.changeChatTime for display.
 */
package com.LorvoVia.sdk.bean.discussion;

import com.LorvoVia.sdk.helper.Auto_ServerTimeHelper;

/**
 * A discussion board (table discussion_group_list). Group_permission "0": posting forbidden.
 */
public class Auto_c_group_bean {
	/**
	 * No field has an initializer: each string stays null and each int stays 0 until its setter
	 * runs, so a bean filled from a partial source returns null for whatever was missing.
	 */
	private String group_id;
	private String group_name;
	private String group_sn;
	private String group_bulletin_info;
	private String group_description;
	private String group_url_for_cover;
	/**
	 * Kept as text and null when never set; null is not equal to "0".
	 */
	private String group_permission;
	/**
	 * A count kept as a String; nothing here parses it, so a non-numeric value is stored as is.
	 */
	private String group_current_total_number;
	private String group_url_for_icon;
	private String group_flag;
	private String group_category_id;
	private String group_url;
	private String group_block_msg;
	private String group_msg_new;
	private String group_join_status;
	private String group_pro;
	private String group_invitor;
	private String group_blacklist;
	private String group_blocker;
	private String group_special_flag;
	/**
	 * Stored as one string; this class does not split it into separate ids.
	 */
	private String group_super_ids;
	private String subscriptUrl;
	private String sortKey;
	private String shutupStatus;
	private String shutupText;
	/**
	 * Unlike the fields above, these are ints, so an unset value reads as 0 rather than null.
	 */
	private int group_status;
	private int group_vote_cur_score;
	private int toadyConversations;
	/**
	 * These two have no plain getter; they are read only through the flag-taking getters below.
	 */
	private String group_adate;
	private String group_adate_create;

	/** The last update time: as stored, or formatted for showing. */
	public String getGroup_adate(boolean formatted) {
		// With formatted false, the stored text comes back unchanged, or null if never set; with
		// true, the value, null included, is handed to changeChatTime as it is.
		return formatted ? Auto_ServerTimeHelper.changeChatTime(group_adate) : group_adate;
	}

	public void setGroup_adate(String group_adate) {
		this.group_adate = group_adate;
	}

	/** The creation time: as stored, or formatted for showing. */
	public String getGroup_adate_create(boolean formatted) {
		// Same choice as getGroup_adate, applied to the creation time.
		return formatted ? Auto_ServerTimeHelper.changeChatTime(group_adate_create) : group_adate_create;
	}

	public void setGroup_adate_create(String group_adate_create) {
		this.group_adate_create = group_adate_create;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public String getGroup_sn() {
		return group_sn;
	}

	public void setGroup_sn(String group_sn) {
		this.group_sn = group_sn;
	}

	public String getGroup_bulletin_info() {
		return group_bulletin_info;
	}

	public void setGroup_bulletin_info(String group_bulletin_info) {
		this.group_bulletin_info = group_bulletin_info;
	}

	public String getGroup_description() {
		return group_description;
	}

	public void setGroup_description(String group_description) {
		this.group_description = group_description;
	}

	public String getGroup_url_for_cover() {
		return group_url_for_cover;
	}

	public void setGroup_url_for_cover(String group_url_for_cover) {
		this.group_url_for_cover = group_url_for_cover;
	}

	public String getGroup_permission() {
		return group_permission;
	}

	public void setGroup_permission(String group_permission) {
		// Stores any value, null included; the comparison with "0" is left to whoever reads it.
		this.group_permission = group_permission;
	}

	public String getGroup_current_total_number() {
		return group_current_total_number;
	}

	public void setGroup_current_total_number(String group_current_total_number) {
		this.group_current_total_number = group_current_total_number;
	}

	public String getGroup_url_for_icon() {
		return group_url_for_icon;
	}

	public void setGroup_url_for_icon(String group_url_for_icon) {
		this.group_url_for_icon = group_url_for_icon;
	}

	public String getGroup_flag() {
		return group_flag;
	}

	public void setGroup_flag(String group_flag) {
		this.group_flag = group_flag;
	}

	public String getGroup_category_id() {
		return group_category_id;
	}

	public void setGroup_category_id(String group_category_id) {
		this.group_category_id = group_category_id;
	}

	public String getGroup_url() {
		return group_url;
	}

	public void setGroup_url(String group_url) {
		this.group_url = group_url;
	}

	public String getGroup_block_msg() {
		return group_block_msg;
	}

	public void setGroup_block_msg(String group_block_msg) {
		this.group_block_msg = group_block_msg;
	}

	public String getGroup_msg_new() {
		return group_msg_new;
	}

	public void setGroup_msg_new(String group_msg_new) {
		this.group_msg_new = group_msg_new;
	}

	public String getGroup_join_status() {
		return group_join_status;
	}

	public void setGroup_join_status(String group_join_status) {
		this.group_join_status = group_join_status;
	}

	public String getGroup_pro() {
		return group_pro;
	}

	public void setGroup_pro(String group_pro) {
		this.group_pro = group_pro;
	}

	public String getGroup_invitor() {
		return group_invitor;
	}

	public void setGroup_invitor(String group_invitor) {
		this.group_invitor = group_invitor;
	}

	public String getGroup_blacklist() {
		return group_blacklist;
	}

	public void setGroup_blacklist(String group_blacklist) {
		this.group_blacklist = group_blacklist;
	}

	public String getGroup_blocker() {
		return group_blocker;
	}

	public void setGroup_blocker(String group_blocker) {
		this.group_blocker = group_blocker;
	}

	public String getGroup_special_flag() {
		return group_special_flag;
	}

	public void setGroup_special_flag(String group_special_flag) {
		this.group_special_flag = group_special_flag;
	}

	public String getGroup_super_ids() {
		return group_super_ids;
	}

	public void setGroup_super_ids(String group_super_ids) {
		this.group_super_ids = group_super_ids;
	}

	public String getSubscriptUrl() {
		return subscriptUrl;
	}

	public void setSubscriptUrl(String subscriptUrl) {
		this.subscriptUrl = subscriptUrl;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getShutupStatus() {
		return shutupStatus;
	}

	public void setShutupStatus(String shutupStatus) {
		this.shutupStatus = shutupStatus;
	}

	public String getShutupText() {
		return shutupText;
	}

	public void setShutupText(String shutupText) {
		this.shutupText = shutupText;
	}

	public int getGroup_status() {
		return group_status;
	}

	/**
	 * Any int is stored; no range is checked.
	 */
	public void setGroup_status(int group_status) {
		this.group_status = group_status;
	}

	public int getGroup_vote_cur_score() {
		return group_vote_cur_score;
	}

	public void setGroup_vote_cur_score(int group_vote_cur_score) {
		this.group_vote_cur_score = group_vote_cur_score;
	}

	public int getToadyConversations() {
		return toadyConversations;
	}

	public void setToadyConversations(int toadyConversations) {
		this.toadyConversations = toadyConversations;
	}
}
