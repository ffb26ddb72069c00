/*
 * Delivers a list of friends with a count, or an error message.
 */
package com.LorvoVia.sdk.callback;

import com.LorvoVia.sdk.bean.friend.Auto_BeanFriend;

import java.util.List;

public interface Auto_i_get_off_pop_info {
	void success(List<Auto_BeanFriend> list, int num);

	void failed(String error);
}
