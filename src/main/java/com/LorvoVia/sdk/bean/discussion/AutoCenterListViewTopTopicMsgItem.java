/*
 * Builds and fills the list row of a pinned topic and opens that topic on a tap. GetView must run
 * before fill_data, which needs its text view, and fill_data before any tap, which reads the
 * stored item. The row shows the pinned-topic string followed by the topic's text, with bracketed
 * emotion codes turned into images.
 */
package com.LorvoVia.sdk.bean.discussion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.discussion.Auto_RedEnvelopesTopicActivity;
import com.LorvoVia.sdk.activity.discussion.Auto_TopicDetailActivity;
import com.LorvoVia.sdk.comm.Auto_SmallEmotionDefine;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.utils.Auto_StringUtil;

/** Row of a pinned topic (topic type "10"): its text after a mark; a tap opens the topic. */
public class AutoCenterListViewTopTopicMsgItem implements View.OnClickListener {

	/**
	 * Must be an Activity: the click casts it to start the topic screen.
	 */
	private Context mContext;
	private TextView text;
	private Auto_MessageItem item;

	public AutoCenterListViewTopTopicMsgItem(Context context) {
		mContext = context;
	}

	public View GetView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				Auto_ResourceUtils.getLayoutResId(context, "auto_topic_listview_tips_item"), null);
		text = (TextView) view.findViewById(Auto_ResourceUtils.getIdsResId(context, "auto_id_topic_tips_text"));
		view.setOnClickListener(this);
		return view;
	}

	public void fill_data(Auto_c_bean_message_main bean) {
		item = bean.getMainMsgItem();
		String title = mContext.getString(Auto_ResourceUtils.getStringResId(mContext, "auto_str_top_topic"));
		text.setText(Auto_SmallEmotionDefine.getExpressionString(mContext,
				title + Auto_StringUtil.replaceAllSTR___SPLITET(item.getmMessageContent().getMessage_text()),
				"\\[\\S*?\\]"));
	}

	@Override
	public void onClick(View v) {
		// Message type "3001" opens the red-envelope topic screen and any other type the topic
		// detail; both get the topic's serial and board id under the extras
		// Auto_TopicDetailActivity reads.
		boolean redEnvelope = "3001".equals(item.getMessage_type());
		Intent intent = new Intent(mContext,
				redEnvelope ? Auto_RedEnvelopesTopicActivity.class : Auto_TopicDetailActivity.class);
		intent.putExtra("msg_sn", item.getMessage_sn_ex());
		intent.putExtra("group_id", item.getUser_receive_id());
		((Activity) mContext).startActivity(intent);
	}
}
