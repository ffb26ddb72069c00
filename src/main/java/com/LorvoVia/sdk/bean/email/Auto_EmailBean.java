/*
 * Holds one mailbox entry and moves it between a server JSON object, plain fields and an Android
 * Parcel. The JSONObject constructor fills the fields the server sends, and the setters fill the
 * rest. writeToParcel and CREATOR.createFromParcel carry every field across, so an instance can
 * travel in an Intent or Bundle.
 */
package com.LorvoVia.sdk.bean.email;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One mail of the mailbox (table user_email). Types: 0 system, 1 from a user, 2 red packet.
 * From the server (mid 1037) with the keys gameid, send_user, send_user_name, email_index,
 * reply_index, email_type, email_content, redbg_content, send_time, end_time, is_read,
 * is_receive, avatarImg; the receiver is set by the app.
 */
public class Auto_EmailBean implements Parcelable {
	/**
	 * These initial values equal the JSON fallbacks, so a missing key leaves a field just as the
	 * no-argument constructor does.
	 */
	private String gameId = "";
	private String senderId = "0";
	private String senderName = "";
	/**
	 * receiverId, receiverName and isdel are never read from JSON; after the JSON constructor they
	 * keep "0", "" and 0 until set.
	 */
	private String receiverId = "0";
	private String receiverName = "";
	/**
	 * Kept as text; optString turns a numeric JSON value into its decimal text, so 42 becomes
	 * "42".
	 */
	private String emailIndex = "0";
	private String replyIndex = "0";
	private int emailType = 0;
	private String emailContent = "";
	private String redbg_str = "";
	/**
	 * Read with optLong, so a missing send_time, or one that cannot be read as a number, gives 0.
	 */
	private long sendTime = 0;
	private String endTime = "";
	private int isdel = 0;
	private int isread = 0;
	private int is_revier = 0;
	private String avatarImg = "";

	public Auto_EmailBean() {
	}

	/**
	 * json must not be null; a null argument throws NullPointerException on the first opt call.
	 */
	public Auto_EmailBean(JSONObject json) {
		gameId = json.optString("gameid", "");
		senderId = json.optString("send_user", "0");
		senderName = json.optString("send_user_name", "");
		emailIndex = json.optString("email_index", "0");
		replyIndex = json.optString("reply_index", "0");
		emailType = json.optInt("email_type", 0);
		emailContent = json.optString("email_content", "");
		redbg_str = json.optString("redbg_content", "");
		sendTime = json.optLong("send_time", 0);
		endTime = json.optString("end_time", "");
		isread = json.optInt("is_read", 0);
		is_revier = json.optInt("is_receive", 0);
		avatarImg = json.optString("avatarImg", "");
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceivername(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getEmailIndex() {
		return emailIndex;
	}

	public void setEmailIndex(String emailIndex) {
		this.emailIndex = emailIndex;
	}

	public String getReplyIndex() {
		return replyIndex;
	}

	public void setReplyIndex(String replyIndex) {
		this.replyIndex = replyIndex;
	}

	public int getEmailType() {
		return emailType;
	}

	public void setEmailType(int emailType) {
		this.emailType = emailType;
	}

	public String getEmailContent() {
		return emailContent;
	}

	public void setEmailContent(String emailContent) {
		this.emailContent = emailContent;
	}

	public String getRedbg_str() {
		return redbg_str;
	}

	public void setRedbg_str(String redbg_str) {
		this.redbg_str = redbg_str;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public int getIs_revier() {
		return is_revier;
	}

	public void setIs_revier(int is_revier) {
		this.is_revier = is_revier;
	}

	public String getAvatarImg() {
		return avatarImg;
	}

	public void setAvatarImg(String avatarImg) {
		this.avatarImg = avatarImg;
	}

	@Override
	public int describeContents() {
		// 0: the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes 16 values in one fixed order. createFromParcel reads them back in the same order
		// and types, so a field added, removed or moved here must be changed there too, or every
		// later value is read shifted.
		dest.writeString(gameId);
		dest.writeString(senderId);
		dest.writeString(senderName);
		dest.writeString(receiverId);
		dest.writeString(receiverName);
		dest.writeString(emailIndex);
		dest.writeString(replyIndex);
		dest.writeInt(emailType);
		dest.writeString(emailContent);
		dest.writeString(redbg_str);
		dest.writeLong(sendTime);
		dest.writeString(endTime);
		dest.writeInt(isdel);
		dest.writeInt(isread);
		dest.writeInt(is_revier);
		dest.writeString(avatarImg);
	}

	public static final Parcelable.Creator<Auto_EmailBean> CREATOR = new Parcelable.Creator<Auto_EmailBean>() {
		@Override
		public Auto_EmailBean createFromParcel(Parcel in) {
			// Starts from the no-argument constructor, but every field is then overwritten, so the
			// result holds exactly what was written; a null string that was written comes back
			// null.
			Auto_EmailBean bean = new Auto_EmailBean();
			bean.gameId = in.readString();
			bean.senderId = in.readString();
			bean.senderName = in.readString();
			bean.receiverId = in.readString();
			bean.receiverName = in.readString();
			bean.emailIndex = in.readString();
			bean.replyIndex = in.readString();
			bean.emailType = in.readInt();
			bean.emailContent = in.readString();
			bean.redbg_str = in.readString();
			bean.sendTime = in.readLong();
			bean.endTime = in.readString();
			bean.isdel = in.readInt();
			bean.isread = in.readInt();
			bean.is_revier = in.readInt();
			bean.avatarImg = in.readString();
			return bean;
		}

		@Override
		public Auto_EmailBean[] newArray(int size) {
			return new Auto_EmailBean[size];
		}
	};
}
