/*
 * Builds and fills the list row of one of my topics whose sending failed, with resend and delete
 * buttons that both call this object. Either button first deletes the error record and the stored
 * message by the topic's serial. Resend then sends the text and the comma-split picture list again
 * to the same board with the same sender; delete instead broadcasts the board-update action with
 * the board id in "group_id". GetView must run before fill_data, and fill_data before any click.
 */
package com.LorvoVia.sdk.bean.discussion;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.LorvoVia.sdk.comm.Auto_AppDefine;
import com.LorvoVia.sdk.db.dao.Auto_MessageDao;
import com.LorvoVia.sdk.helper.http.discussion.Auto_DiscussionHttpHelper;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.utils.Auto_StringUtil;

import java.util.ArrayList;
import java.util.Arrays;

/** Row of my topic whose sending failed: its text, "resend" and "delete". */
public class AutoCenterListViewTopicSendErrorItem implements View.OnClickListener {

	private Context mContext;
	private TextView text;
	private View resend;
	private Auto_MessageItem item;

	public AutoCenterListViewTopicSendErrorItem(Context context) {
		mContext = context;
	}

	public View GetView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				Auto_ResourceUtils.getLayoutResId(context, "auto_topic_listview_tips_item"), null);
		text = (TextView) view.findViewById(Auto_ResourceUtils.getIdsResId(context, "auto_id_topic_tips_text"));
		resend = view.findViewById(Auto_ResourceUtils.getIdsResId(context, "auto_id_topic_tips_resend"));
		View delete = view.findViewById(Auto_ResourceUtils.getIdsResId(context, "auto_id_topic_tips_delete"));
		// The same tips layout serves the pinned-topic row, which leaves these buttons as the
		// layout has them; this row makes both visible.
		resend.setVisibility(View.VISIBLE);
		delete.setVisibility(View.VISIBLE);
		resend.setOnClickListener(this);
		delete.setOnClickListener(this);
		return view;
	}

	public void fill_data(Context context, Auto_c_bean_message_main bean) {
		item = bean.getMainMsgItem();
		text.setText(context.getString(Auto_ResourceUtils.getStringResId(context, "auto_str_send_failed"))
				+ Auto_StringUtil.replaceAllSTR___SPLITET(item.getmMessageContent().getMessage_text()));
	}

	@Override
	public void onClick(View v) {
		// Both buttons start by removing the failed copy from the database, so resend goes out as
		// a new message rather than reusing the old one.
		Auto_MessageDao.deleteMsgError(mContext, item.getMessage_sn_ex());
		Auto_MessageDao.messageDeleteMessage(mContext, item.getMessage_sn_ex());
		if (v == resend) {
			String pics = item.getmMessageContent().getMlist_message_pic();
			// An empty picture string sends null instead of a list, so a text-only topic stays
			// text-only, while "a.jpg,b.jpg" sends two paths; no reply serial is given.
			Auto_DiscussionHttpHelper.send_Discussion_Msg(mContext.getApplicationContext(),
					item.getmMessageContent().getMessage_text(),
					TextUtils.isEmpty(pics) ? null : new ArrayList<String>(Arrays.asList(pics.split(","))), null,
					item.getUser_receive_id(), -1, "1", item.getUser_send_id());
		} else {
			// Only delete sends the board-update broadcast here, carrying the topic's board id.
			mContext.sendBroadcast(new Intent(Auto_AppDefine.addPrefix(mContext,
					"define_activity_broadcast_action_update_discussion_info")).putExtra("group_id",
							item.getUser_receive_id()));
		}
	}
}
