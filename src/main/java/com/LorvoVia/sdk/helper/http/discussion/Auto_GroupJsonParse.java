/*
 * Converts a group-list reply into a list of Auto_c_group_bean objects, one per element of the
 * group_info array. It uses the shared head check and error slot of Auto_JsonParseHelper. A
 * missing group_info gives an empty list. A JSONException anywhere, such as a non-object element,
 * replaces the whole result with the parse error.
 */
package com.LorvoVia.sdk.helper.http.discussion;

import com.LorvoVia.sdk.bean.discussion.Auto_c_group_bean;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;
import com.LorvoVia.sdk.utils.AUTODEBUG;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Auto_GroupJsonParse {

	private static final String TAG = Auto_GroupJsonParse.class.getSimpleName();

	public static Object[] requestGroupListParse500(final String jsonStr)
	{

		Object[] result = new Object[1];

		try
		{
			if (!Auto_JsonParseHelper.parseHead(result, jsonStr))
			{
				return result;
			}

			JSONObject jsonResult = (JSONObject) result[0];

			List<Auto_c_group_bean> beanList = new ArrayList<Auto_c_group_bean>();

			Auto_c_group_bean bean_c_group;

			if (jsonResult.has("group_info"))
			{
				JSONArray groupsArray = jsonResult.getJSONArray("group_info");
				for (int i = 0; i < groupsArray.length(); i++)
				{
					JSONObject groupJson = groupsArray.getJSONObject(i);
					bean_c_group = new Auto_c_group_bean();
					bean_c_group.setGroup_id(groupJson.optString("group_id"));
					// Server keys and setter names do not line up one to one: group_adate fills
					// the creation date, while last_timestamp fills Group_adate.
					bean_c_group.setGroup_adate_create(groupJson.optString("group_adate"));
					bean_c_group.setGroup_current_total_number(groupJson.optString("group_num"));
					bean_c_group.setGroup_name(Auto_CharHelper.convertSymbol(groupJson.optString("group_name")));
					bean_c_group.setGroup_url_for_icon(groupJson.optString("group_icon"));
					bean_c_group.setGroup_adate(groupJson.optString("last_timestamp"));
					bean_c_group.setGroup_flag(groupJson.optString("1"));
					bean_c_group.setGroup_permission(groupJson.optString("user_permission"));
					bean_c_group.setGroup_description(groupJson.optString("group_desc"));
					bean_c_group.setGroup_join_status(groupJson.optString("agree_join_status"));
					bean_c_group.setGroup_vote_cur_score(groupJson.optInt("group_main_chat"));
					String subscriptUrl = groupJson.optString("bg_icon_url");
					// optString yields the text "null" for a JSON null, and that text is turned
					// into an empty URL here.
					if (subscriptUrl.equals("null"))
					{
						subscriptUrl = "";
					}
					bean_c_group.setSubscriptUrl(subscriptUrl);
					bean_c_group.setGroup_special_flag(groupJson.optString("group_special_flag"));
					bean_c_group.setShutupStatus(groupJson.optString("shutup_status"));
					bean_c_group.setShutupText(groupJson.optString("shutup_text"));
					bean_c_group.setToadyConversations(groupJson.optInt("today_main_chat"));
					
					bean_c_group.setSortKey(groupJson.optString("sort_key"));

					// The unread count is reduced to a flag: 5 unread gives "1", while 0 or a
					// missing key gives "0".
					int newMsgCount = groupJson.optInt("unread_main_chat", 0);
					bean_c_group.setGroup_msg_new(newMsgCount > 0 ? "1" : "0");

					AUTODEBUG.i(TAG, bean_c_group.getGroup_name() + " : " + bean_c_group.getSortKey());

					beanList.add(bean_c_group);

				}
			}
			result[0] = beanList;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			result[0] = Auto_JsonParseHelper.getParseJsonError();
			return result;
		}

		return result;
	}
}
