package com.LorvoVia.sdk.callback;

import com.LorvoVia.sdk.bean.discussion.Auto_MessageItem;

import java.util.List;

/**
 * Result of fetching a topic and its replies; num 0 means the topic is gone.
 */
public interface Auto_i_get_off_message {
	void success(List<Auto_MessageItem> list, int num, String title);

	void failed(String error);
}
