package com.LorvoVia.sdk.bean.discussion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

/** The bar at the top of a board's list that tells of new topics; its message holds the text. */
public class AutoCenterListViewOneGroupTipsHeadItem {

	private TextView text;

	public AutoCenterListViewOneGroupTipsHeadItem(Context context) {
	}

	public View GetView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				Auto_ResourceUtils.getLayoutResId(context, "auto_topic_listview_tips_item"), null);
		text = (TextView) view.findViewById(Auto_ResourceUtils.getIdsResId(context, "auto_id_topic_tips_text"));
		return view;
	}

	public void fill_data(Context context, Auto_BeanNewMessage bean) {
		text.setText(bean.getMainMsgItem().getmMessageContent().getMessage_text());
	}
}
