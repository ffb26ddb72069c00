/*
 * Binds one reply message to the views of a topic detail list row. The constructor looks up the
 * views and builds the avatar image options once. setData then fills in the sender's name and
 * avatar from the user-info cache, the send time, and the text of type 2001 replies, and installs
 * long-press handlers. A long press on the reader's own message copies its text; on another user's
 * message it posts that user's id and nickname on the default EventBus. updateUserInfo re-reads
 * the cache and refreshes only the name and avatar. The handlers read replyMsgInfo and user_info
 * only when a press happens, so they act on whatever the latest setData or updateUserInfo call
 * stored.
 */
package com.LorvoVia.sdk.bean.discussion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_ServerTimeHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.utils.Auto_CallOtherUtil;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.utils.Auto_StringUtil;
import com.LorvoVia.sdk.view.Auto_CallOtherTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

public class Auto_TopicDetailListViewReplyMsgItem {
	private Activity mActivity;
	private ImageView m_reply_user_head_img;
	private ImageView m_reply_user_manage_icon;
	private LinearLayout replyMsgArea;
	private TextView m_reply_user_name;
	private Auto_CallOtherTextView m_reply_content_text;
	private TextView m_reply_time;
	/**
	 * Read by both long-press handlers at press time, not captured when they are created, so a
	 * reused row acts on the message from the latest setData.
	 */
	private Auto_MessageItem replyMsgInfo;
	/**
	 * Null after a cache miss; the handlers then return false for other users' messages instead of
	 * posting a reply target.
	 */
	private Auto_BeanUserInfoOneItem user_info;
	private String url = "";
	View.OnClickListener enterUserInfo = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
	private DisplayImageOptions options_head;
	private int commDefaulthead;

	public Auto_TopicDetailListViewReplyMsgItem(Activity mActivity, View view) {
		this.mActivity = mActivity;
		replyMsgArea = (LinearLayout) view.findViewById(Auto_ResourceUtils
				.getIdsResId(mActivity, "auto_ll_reply_listview_msg_area"));
		m_reply_user_head_img = (ImageView) view.findViewById(Auto_ResourceUtils
				.getIdsResId(mActivity, "auto_id_reply_listview_msg_user_head_img"));
		m_reply_user_name = (TextView) view.findViewById(Auto_ResourceUtils
				.getIdsResId(mActivity, "auto_id_reply_listview_msg_nomal_top_name"));
		m_reply_user_manage_icon = (ImageView) view.findViewById(Auto_ResourceUtils
				.getIdsResId(mActivity, "auto_iv_reply_listview_user_manage"));
		m_reply_content_text = (Auto_CallOtherTextView) view.findViewById(Auto_ResourceUtils
				.getIdsResId(mActivity, "auto_id_reply_listview_msg_nomal_top_text"));
		m_reply_time = (TextView) view.findViewById(Auto_ResourceUtils
				.getIdsResId(mActivity, "auto_id_reply_listview_msg_nomal_top_time"));
		commDefaulthead = Auto_ResourceUtils.getDrawableResId(mActivity, "auto_default_avatar_ridius");
		// One default avatar drawable is shown while loading, for an empty URI and on failure.
		// Images are stretched to the view, cached in memory and on disk, and decoded as RGB_565
		// to halve memory per pixel. They are drawn with a corner radius of 200 px.
		// resetViewBeforeLoading clears a reused row's previous bitmap before the new one arrives.
		options_head = new DisplayImageOptions.Builder()
				.showImageOnLoading(commDefaulthead)
				.showImageForEmptyUri(commDefaulthead)
				.showImageOnFail(commDefaulthead)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.resetViewBeforeLoading(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(200)).build();
		m_reply_content_text.setAvoidClickRepeat(true);
	}

	/**
	 * 根据user_info设置用户信息，加载头像
	 */
	private void setUserInfo() {
		// With no user info the name is cleared and the default avatar replaces any image shown or
		// still loading for an earlier reply of the row.
		if (user_info != null) {
			url = Auto_CharHelper.AvatarUrl(mActivity, user_info
					.getPicforuseravatar());
			ImageLoader.getInstance().displayImage(url, m_reply_user_head_img,
					options_head);
			// Only the exact string "0" shows the sender's own nickname and avatar. Any other
			// value, including null, takes the else branch.
			if("0".equals(user_info.getUserIsManage())){
				m_reply_user_name.setText(Auto_CharHelper.convertSymbol(user_info.getNickname()));
				url = Auto_CharHelper.AvatarUrl(mActivity, user_info.getPicforuseravatar());
				ImageLoader.getInstance().displayImage(url,
						m_reply_user_head_img, options_head);
			}else{
				// The int overload of setText resolves the string resource id. The avatar comes
				// from a fixed image name passed through AvatarUrl instead of the user's picture.
				m_reply_user_name.setText(Auto_ResourceUtils.getStringResId(mActivity, "auto_manager_nickname"));
				url = Auto_CharHelper.AvatarUrl(mActivity, "auto_email_system.png");
				ImageLoader.getInstance().displayImage(url,
						m_reply_user_head_img, options_head);
			}
			// The manage icon is hidden only when user info exists; the null branch leaves its
			// visibility as the row last had it.
			m_reply_user_manage_icon.setVisibility(View.GONE);
		} else {
			m_reply_user_name.setText("");
			ImageLoader.getInstance().displayImage("", m_reply_user_head_img, options_head);
		}
	}

	/**
	 * 长按复制消息文本
	 * 
	 * @param msgInfo
	 */
	public void itemLongPressDialog(Auto_MessageItem msgInfo) {
		// Call-other markup is filtered out of the text before it reaches the clipboard. The tip
		// and the short vibration then confirm the copy.
		Auto_PhoneHelper.copyText2Clipboard(mActivity,
				Auto_CallOtherUtil.filterCallOther(msgInfo.getmMessageContent()
						.getMessage_text()));
		Auto_WindowHelper.showTips(mActivity, "拷贝成功");
		Auto_PhoneHelper.startShaking(mActivity, 100, 200);
	}

	/**
	 * 根据回复消息设置评论item信息
	 * 
	 * @param replyMsgInfo
	 */
	public void setData(Auto_MessageItem topicMessage,
			Auto_MessageItem replyMsgInfo) {
		this.replyMsgInfo = null;
		this.replyMsgInfo = replyMsgInfo;
		// On a cache miss the row shows no name and the default avatar until the user is cached.
		user_info = Auto_CacheUserInfoListHelper.getInstance().getUserInfo(
				mActivity, this.replyMsgInfo.getUser_send_id());
		setUserInfo();
		// The server send time in long form is turned into display text by changeChatTime.
		String time = Auto_ServerTimeHelper
				.changeChatTime(this.replyMsgInfo.getmMessageContent()
						.getMessage_svr_send_time_long());
		m_reply_time.setText(time);

		// Throws NumberFormatException if the type is null or not numeric. Only type 2001 sets the
		// text and its long-press handler; other types hide the content view.
		if (Integer.parseInt(this.replyMsgInfo.getMessage_type()) == 2001) {
			if (this.replyMsgInfo.getmMessageContent().getMessage_text() != null
					&& this.replyMsgInfo.getmMessageContent().getMessage_text()
							.length() > 0) {
				m_reply_content_text.setVisibility(View.VISIBLE);

				// The replaced text is written back into the message object itself, so the list's
				// data keeps the replaced form. A later setData with the same message runs the
				// replacement again on that text.
				String temptext = Auto_StringUtil
						.replaceAllSTR___SPLITET(this.replyMsgInfo
								.getmMessageContent().getMessage_text());

				this.replyMsgInfo.getmMessageContent().setMessage_text(
						temptext);
				m_reply_content_text.setText(this.replyMsgInfo
						.getmMessageContent().getMessage_text());
				
				// Same logic as the area handler below, set on the text view so that presses on
				// the text itself also copy or reply.
				m_reply_content_text.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View arg0) {
						boolean ret = false;
						// The static flag is shared with the area handler. Whichever handler sees
						// it set clears it and returns false without copying or posting, so only
						// one press is skipped.
						if (Auto_CallOtherUtil.isClickingAt) {
							Auto_CallOtherUtil.isClickingAt = false;
						} else {
							if (Auto_TopicDetailListViewReplyMsgItem.this.replyMsgInfo.getmMessageContent()
									.isB_is_my_message()) {
								itemLongPressDialog(Auto_TopicDetailListViewReplyMsgItem.this.replyMsgInfo);
								ret = true;
							} else {
								// 通知回复window已点击用户的Id及昵称
								if (user_info == null) {
									return ret;
								}
							
								Auto_BeanDetailWindowReplyCallback replyTarget = new Auto_BeanDetailWindowReplyCallback();
								replyTarget.setUserId(user_info.getUserid());
								replyTarget.setUserNickName(user_info
										.getNickname());
								EventBus.getDefault().post(replyTarget);
								ret = true;
							}
						}
						return ret;
					}
				});
			} else {
				m_reply_content_text.setVisibility(View.GONE);
			}
		} else {
			m_reply_content_text.setVisibility(View.GONE);
		}

		// Set for every message type, so rows whose text view is hidden still copy or reply on a
		// long press over the whole area.
		replyMsgArea.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View paramView) {
				boolean ret = false;
				if (Auto_CallOtherUtil.isClickingAt) {
					Auto_CallOtherUtil.isClickingAt = false;
				} else {
					if (Auto_TopicDetailListViewReplyMsgItem.this.replyMsgInfo.getmMessageContent().isB_is_my_message()) {
						itemLongPressDialog(Auto_TopicDetailListViewReplyMsgItem.this.replyMsgInfo);
						ret = true;
					} else {
						// 通知回复window已点击用户的Id及昵称
						if (user_info == null) {
							return ret;
						}
						
						Auto_BeanDetailWindowReplyCallback replyTarget = new Auto_BeanDetailWindowReplyCallback();
						replyTarget.setUserId(user_info.getUserid());
						replyTarget.setUserNickName(user_info.getNickname());
						EventBus.getDefault().post(replyTarget);
						ret = true;
					}
				}
				return ret;
			}
		});

		m_reply_user_name.setOnClickListener(enterUserInfo);
		m_reply_user_head_img.setOnClickListener(enterUserInfo);

	}

	/**
	 * As in setData, a cache miss clears the name and sets the default avatar.
	 */
	public void updateUserInfo(String userId) {
		// The looked-up user replaces user_info, so later long presses on another user's message
		// post this user's id and nickname.
		user_info = Auto_CacheUserInfoListHelper.getInstance().getUserInfo(
				mActivity, userId);
		setUserInfo();
	}
}
