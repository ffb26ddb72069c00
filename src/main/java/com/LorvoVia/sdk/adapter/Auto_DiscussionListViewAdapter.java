/*
 * Feeds a ListView with discussion messages and picks one of four row kinds per position: a
 * new-message banner, a failed send, a pinned topic or an ordinary message. getItemViewType
 * decides the kind. getView builds the matching row-item object on first use, stores it as the
 * view's tag and refills it from the message on every call. Only ordinary rows get the review
 * listener and the group record, which is loaded in the constructor or passed in later through
 * update_group_bean.
 */
package com.LorvoVia.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.LorvoVia.sdk.bean.discussion.AutoCenterListViewOneGroupTipsHeadItem;
import com.LorvoVia.sdk.bean.discussion.AutoCenterListViewTopTopicMsgItem;
import com.LorvoVia.sdk.bean.discussion.AutoCenterListViewTopicMsgItem;
import com.LorvoVia.sdk.bean.discussion.AutoCenterListViewTopicSendErrorItem;
import com.LorvoVia.sdk.bean.discussion.Auto_BeanNewMessage;
import com.LorvoVia.sdk.bean.discussion.Auto_c_bean_message_main;
import com.LorvoVia.sdk.bean.discussion.Auto_c_group_bean;
import com.LorvoVia.sdk.db.dao.Auto_c_group_data;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.utils.AUTODEBUG;

import java.util.List;

public class Auto_DiscussionListViewAdapter extends BaseAdapter {

	private List<Auto_c_bean_message_main> mListMessage;
	private Context mContext;
	private Auto_c_group_bean group_bean;
	private ListView mlistview;
	private String group_id;
	private static final String TAG = Auto_DiscussionListViewAdapter.class
			.getSimpleName();

	public Auto_DiscussionListViewAdapter(Context context,
			List<Auto_c_bean_message_main> l_content, ListView listview,
			String group_id) {
		mListMessage = l_content;
		mContext = context;
		mlistview = listview;
		// String.valueOf turns a null id into the text "null", which get_group_bean then uses as
		// the group filter.
		this.group_id = String.valueOf(group_id);
		get_group_bean();
	}

	@Override
	public int getCount() {
		return mListMessage.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the count of distinct values getItemViewType returns (0 to 3), so ListView
		// keeps a separate recycle pool per kind and the tag casts in getView get the item class
		// they expect.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// Kinds are tested in order and the first match wins: a message with send state 1, an
		// unconfirmed send and topic type "10" becomes kind 1, not 3.
		int type = 0;

		Auto_c_bean_message_main mDiscussionBean_Main = mListMessage
				.get(position);

		if (mDiscussionBean_Main instanceof Auto_BeanNewMessage) {// 顶部提示新消息条
			type = 2;
		} else if (mDiscussionBean_Main.getMainMsgItem().getSendState() == 1
				&& !mDiscussionBean_Main.getMainMsgItem().getmMessageContent()
						.isB_send_data_ok()) { // 发送失败的留言
			type = 1;
		}
		else if("10".equals(mDiscussionBean_Main.getMainMsgItem().getTopicMsgType())){
			// 置顶
			type = 3;
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Auto_c_bean_message_main mDiscussionBean_Main = mListMessage
				.get(position);
		
		AUTODEBUG.d(TAG, mDiscussionBean_Main.getMainMsgItem().toString());

		// A recycled convertView already carries the row item of the same kind, so only fresh
		// views need building.
		if (convertView == null) {
			if (getItemViewType(position) == 3) {
				AutoCenterListViewTopTopicMsgItem item = new AutoCenterListViewTopTopicMsgItem(
						mContext);
				convertView = item.GetView(mContext);
				convertView.setTag(item);
			}
			else if (getItemViewType(position) == 2) {

				AutoCenterListViewOneGroupTipsHeadItem item = new AutoCenterListViewOneGroupTipsHeadItem(
						mContext);
				convertView = item.GetView(mContext);

				convertView.setTag(item);
			} else if (getItemViewType(position) == 1) {

				AutoCenterListViewTopicSendErrorItem item = new AutoCenterListViewTopicSendErrorItem(
						mContext);
				convertView = item.GetView(mContext);

				convertView.setTag(item);
			} else if (getItemViewType(position) == 0) {

				// The listener value is copied into the row when the row is built, so a listener
				// set after rows exist reaches only rows created later.
				AutoCenterListViewTopicMsgItem item = new AutoCenterListViewTopicMsgItem(
						mContext);
				// 审核
				item.setOnItemOptionalClickListener(listener);
				convertView = item.GetView();
				convertView.setTag(item);

			}

		}

		if (getItemViewType(position) == 3) {
			AutoCenterListViewTopTopicMsgItem item = (AutoCenterListViewTopTopicMsgItem) convertView
					.getTag();
			item.fill_data(mDiscussionBean_Main);
		}else if (getItemViewType(position) == 2) {
			AutoCenterListViewOneGroupTipsHeadItem item = (AutoCenterListViewOneGroupTipsHeadItem) convertView
					.getTag();
			// Kind 2 is only chosen for Auto_BeanNewMessage instances, so this cast matches.
			Auto_BeanNewMessage mBean_NewMessage = (Auto_BeanNewMessage) mDiscussionBean_Main;
			item.fill_data(mContext, mBean_NewMessage);
		} else if (getItemViewType(position) == 1) {
			AutoCenterListViewTopicSendErrorItem item = (AutoCenterListViewTopicSendErrorItem) convertView
					.getTag();

			item.fill_data(mContext, mDiscussionBean_Main);
		} else if (getItemViewType(position) == 0) {
			AutoCenterListViewTopicMsgItem item = (AutoCenterListViewTopicMsgItem) convertView
					.getTag();

			item.fill_data(mContext, mDiscussionBean_Main, group_bean, position);
		}

		return convertView;
	}

	public void setOnItemOptionalClickListener(
			OnItemOptionalClicklistener listener) {
		this.listener = listener;
	}

	private OnItemOptionalClicklistener listener;

	/**
	 * 讨论内容里的评论项目的"审核"事件
	 */
	public interface OnItemOptionalClicklistener {
		public void onReviewClick(int position);
	};

	public void get_group_bean() {
		// Looks up the group by the current user id, this adapter's group id and "0", with the
		// other filters null; the constructor calls it, and it can be called again to reload.
		group_bean = Auto_c_group_data.get_group_db().getGroup(mContext, null,
				Auto_UserHelper.getUserid(mContext), null, group_id, null, 0 + "");

	}

	public ListView getlistview() {
		return mlistview;
	}

	public void update_group_bean(Auto_c_group_bean bean_c_group) {
		// Replaces the record without a database read; rows see it the next time getView runs.
		group_bean = bean_c_group;
	}

}
