/*
 * Lists the replies to one discussion topic. Each row binds through an
 * Auto_TopicDetailListViewReplyMsgItem holder that receives both the topic message and that row's
 * reply. The holder is made once per inflated row and kept in the view's tag. After binding, the
 * last row swaps its separator for a bottom line.
 */
package com.LorvoVia.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.LorvoVia.sdk.bean.discussion.Auto_MessageItem;
import com.LorvoVia.sdk.bean.discussion.Auto_TopicDetailListViewReplyMsgItem;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

import java.util.List;

public class Auto_TopicDetailListViewAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<Auto_MessageItem> list_data;
	private LayoutInflater inflater;
	
	/**
	 * The topic message is the same for every row and is passed to each holder along with that
	 * row's reply.
	 */
	private Auto_MessageItem message_detail;
	
	public Auto_TopicDetailListViewAdapter(Activity mActivity, List<Auto_MessageItem> list_data, Auto_MessageItem messageItem){
		this.mActivity = mActivity;
		this.list_data = list_data;
		this.message_detail = messageItem;
		inflater = LayoutInflater.from(mActivity);
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are never reached for it.
		return list_data == null ? 0 : list_data.size();
	}

	@Override
	public Object getItem(int position) {
		return list_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Auto_TopicDetailListViewReplyMsgItem viewHolder = null;
		if( convertView == null )
		{
			int layout = Auto_ResourceUtils.getLayoutResId(mActivity,
					"auto_topic_detail_listview_reply_msg_item");
			convertView = inflater.inflate(layout, parent, false);
			viewHolder = new Auto_TopicDetailListViewReplyMsgItem(mActivity, convertView);
			convertView.setTag(viewHolder);
		}
		else
			viewHolder = (Auto_TopicDetailListViewReplyMsgItem) convertView.getTag();
		
		// The holder fills all row content. Only the two line views are set here.
		viewHolder.setData(message_detail ,list_data.get(position));
		// the last reply shows the bottom line instead of the separator
		if (position == list_data.size() - 1){
			// Both lines are set in each branch, so a recycled last row goes back to the separator
			// when it is reused higher up. With 3 replies, only position 2 shows the bottom line.
			convertView.findViewById(Auto_ResourceUtils.getIdsResId(mActivity, "auto_toipc_detail_reply_list_line")).setVisibility(View.GONE);
			convertView.findViewById(Auto_ResourceUtils.getIdsResId(mActivity, "auto_toipc_detail_reply_list_botton_line")).setVisibility(View.VISIBLE);
		}else {
			convertView.findViewById(Auto_ResourceUtils.getIdsResId(mActivity, "auto_toipc_detail_reply_list_line")).setVisibility(View.VISIBLE);
			convertView.findViewById(Auto_ResourceUtils.getIdsResId(mActivity, "auto_toipc_detail_reply_list_botton_line")).setVisibility(View.GONE);
		}
		return convertView;
	}

}
