package com.LorvoVia.sdk.helper.http.notify;

import android.content.Context;

import com.LorvoVia.sdk.bean.notify.Auto_NotifyBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the system broadcasts of a mid 1032 reply: content.broadcast_list, each with notify_id,
 * notify_user_id, send_user_id, avatarImg, nickname, notify_content, notify_type, notify_time,
 * notify_idx and notify_status (1 unread, the default; 0 read).
 */
public class Auto_notifyParseHelper {

	/** The broadcasts, or null when the reply has none. */
	public static List<Auto_NotifyBean> parseNotify(Context context, JSONObject content) {
		JSONArray array = content == null ? null : content.optJSONArray("broadcast_list");
		if (array == null || array.length() == 0)
			return null;
		List<Auto_NotifyBean> list = new ArrayList<Auto_NotifyBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item == null)
				continue;
			Auto_NotifyBean bean = new Auto_NotifyBean();
			bean.setNotifyId(item.optString("notify_id"));
			bean.setNotifyUserId(item.optString("notify_user_id"));
			bean.setSendUserId(item.optString("send_user_id"));
			bean.setHeadUrl(item.optString("avatarImg"));
			bean.setNickName(item.optString("nickname"));
			bean.setNotifyContent(item.optString("notify_content"));
			bean.setNotifyType(item.optString("notify_type"));
			bean.setNotifyTime(item.optString("notify_time"));
			bean.setNotifyIdx(item.optString("notify_idx"));
			bean.setNotifyStatus(item.optInt("notify_status", Auto_NotifyBean.STATUS_UN_READ));
			list.add(bean);
		}
		return list.isEmpty() ? null : list;
	}
}
