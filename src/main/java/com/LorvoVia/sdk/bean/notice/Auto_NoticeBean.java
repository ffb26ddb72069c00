/*
 * Represents one notice, built from a JSONObject or a Parcel. It has string fields for ids, text,
 * image links and update time, plus two integer flags. The JSON constructor copies only keys that
 * are present and non-null. The Parcel path restores every field. writeToParcel and CREATOR share
 * a fixed order: seven strings, then two ints.
 */
package com.LorvoVia.sdk.bean.notice;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Auto_NoticeBean implements Parcelable {
	public static final int NOTICE_SHOW = 1;
	public static final int NOTICE_DELETE = 0;

	private String game_id;
	private String notice_id;
	private String notice_image_url;
	private String notice_title;
	private String notice_content;
	private String notice_head_icon;
	private String notice_updatetime;
	/**
	 * is_delete comes from the JSON key isDelete, while is_read has no JSON source and stays 0
	 * until setisRead or a Parcel supplies it.
	 */
	private int is_delete, is_read;

	public Auto_NoticeBean() {
		super();
	}

	public Auto_NoticeBean(JSONObject json_noticBean) {
		super();
		parse_data(json_noticBean);
	}

	/**
	 * Each key is checked with has and isNull first, so a missing or JSON-null key leaves the
	 * field unchanged instead of storing a null marker. JSON key names differ from field names:
	 * name feeds notice_title and backgroud_imgurl feeds notice_image_url. getInt throws if
	 * isDelete cannot be read as a number; the catch then prints the error, and is_delete stays 0
	 * while the earlier string fields remain set. A null argument also ends in the catch, with
	 * every field unset.
	 */
	private void parse_data(JSONObject noticeBeanJson) {
		try {
			if (noticeBeanJson.has("gameid") && !noticeBeanJson.isNull("gameid")) {
				game_id = noticeBeanJson.getString("gameid");
			}
			if (noticeBeanJson.has("id") && !noticeBeanJson.isNull("id")) {
				notice_id = noticeBeanJson.getString("id");
			}
			if (noticeBeanJson.has("backgroud_imgurl") && !noticeBeanJson.isNull("backgroud_imgurl")) {
				notice_image_url = noticeBeanJson.getString("backgroud_imgurl");
			}
			if (noticeBeanJson.has("name") && !noticeBeanJson.isNull("name")) {
				notice_title = noticeBeanJson.getString("name");
			}
			if (noticeBeanJson.has("content") && !noticeBeanJson.isNull("content")) {
				notice_content = noticeBeanJson.getString("content");
			}
			if (noticeBeanJson.has("head_icon") && !noticeBeanJson.isNull("head_icon")) {
				notice_head_icon = noticeBeanJson.getString("head_icon");
			}
			if (noticeBeanJson.has("updateTime") && !noticeBeanJson.isNull("updateTime")) {
				notice_updatetime = noticeBeanJson.getString("updateTime");
			}
			if (noticeBeanJson.has("isDelete") && !noticeBeanJson.isNull("isDelete")) {
				is_delete = noticeBeanJson.getInt("isDelete");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int describeContents() {
		return 0;
	}

	public String getGameId() {
		return game_id;
	}

	public String getNoticeContent() {
		return notice_content;
	}

	public String getNoticeHeadIcon() {
		return notice_head_icon;
	}

	public String getNoticeID() {
		return notice_id;
	}

	public String getNoticeIamgeUrl() {
		return notice_image_url;
	}

	public String getNoticeTitle() {
		return notice_title;
	}

	public String getNoticeUpdateTime() {
		return notice_updatetime;
	}

	public int getisDelete() {
		return is_delete;
	}

	public int getisRead() {
		return is_read;
	}

	public void setGameId(String game_id) {
		this.game_id = game_id;
	}

	public void setNoticeContent(String notice_content) {
		this.notice_content = notice_content;
	}

	public void setNoticeHeadIcon(String notice_head_icon) {
		this.notice_head_icon = notice_head_icon;
	}

	public void setNoticeID(String notice_id) {
		this.notice_id = notice_id;
	}

	public void setNoticeImageUrl(String notice_image_url) {
		this.notice_image_url = notice_image_url;
	}

	public void setNoticeTitle(String notice_title) {
		this.notice_title = notice_title;
	}

	public void setNoticeUptateTime(String notice_updatetime) {
		this.notice_updatetime = notice_updatetime;
	}

	public void setisDelete(int is_delete) {
		this.is_delete = is_delete;
	}

	public void setisRead(int is_read) {
		this.is_read = is_read;
	}

	/**
	 * Reads seven strings and then two ints in the order writeToParcel writes them. Any mismatch
	 * shifts every later value into the wrong field or reads an int from string data.
	 */
	public static final Parcelable.Creator<Auto_NoticeBean> CREATOR = new Creator<Auto_NoticeBean>() {

		public Auto_NoticeBean createFromParcel(Parcel source) {
			Auto_NoticeBean noticeBean = new Auto_NoticeBean();
			noticeBean.setGameId(source.readString());
			noticeBean.setNoticeID(source.readString());
			noticeBean.setNoticeImageUrl(source.readString());
			noticeBean.setNoticeTitle(source.readString());
			noticeBean.setNoticeContent(source.readString());
			noticeBean.setNoticeHeadIcon(source.readString());
			noticeBean.setNoticeUptateTime(source.readString());
			noticeBean.setisDelete(source.readInt());
			noticeBean.setisRead(source.readInt());
			return noticeBean;
		}

		public Auto_NoticeBean[] newArray(int size) {
			return new Auto_NoticeBean[size];
		}
	};

	/**
	 * is_read is written even though parse_data never sets it, so a value given through setisRead
	 * survives a Parcel round trip.
	 */
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(game_id);
		dest.writeString(notice_id);
		dest.writeString(notice_image_url);
		dest.writeString(notice_title);
		dest.writeString(notice_content);
		dest.writeString(notice_head_icon);
		dest.writeString(notice_updatetime);
		dest.writeInt(is_delete);
		dest.writeInt(is_read);
	}

}
