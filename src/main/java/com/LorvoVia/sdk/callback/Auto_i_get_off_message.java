package com.LorvoVia.sdk.callback;

import com.LorvoVia.sdk.bean.discussion.Auto_MessageItem;

import java.util.List;

/**
 * Result of fetching topics with their replies: num is the number of topics (for one topic, 0
 * means it is gone).
 */
public interface Auto_i_get_off_message {
	void success(List<Auto_MessageItem> list, int num, String title);

	void failed(String error);
}
