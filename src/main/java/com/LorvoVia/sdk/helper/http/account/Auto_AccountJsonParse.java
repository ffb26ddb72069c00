/*
 * Turns account-related server JSON replies into one-slot result arrays for the HTTP layer: a
 * friend list, the logged-in user, a follow flag and an updated profile. Each method first hands
 * the slot to Auto_JsonParseHelper.parseHead. When that returns false, the slot goes back to the
 * caller as parseHead left it. When it returns true, the slot holds the reply body as a
 * JSONObject, which the method then replaces with its own result. A JSONException at any step
 * swaps the slot for the object from getParseJsonError, so callers tell outcomes apart by the type
 * of result[0].
 */
package com.LorvoVia.sdk.helper.http.account;

import android.content.Context;

import com.LorvoVia.sdk.bean.friend.Auto_BeanFriend;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanSimpleUser;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;
import com.LorvoVia.sdk.utils.AUTODEBUG;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Auto_AccountJsonParse {
	private static final String tag = Auto_AccountJsonParse.class.getSimpleName();

	/**
	 * Builds one Auto_BeanFriend per element of friend_lists and returns them as an ArrayList,
	 * which is empty when the body carries no usable list.
	 */
	public static Object[] friendsParse(final String jsonStr, final int type)
	{
		Object[] result = new Object[1];

		try
		{
			if (!Auto_JsonParseHelper.parseHead(result, jsonStr))
			{
				return result;
			}

			JSONObject jsonResult = (JSONObject) result[0];

			ArrayList<Auto_BeanFriend> friends = new ArrayList<Auto_BeanFriend>();
			// The list is read only when total is positive, and optInt gives 0 when total is
			// missing. So a body with total 0 and three entries in friend_lists still yields an
			// empty list.
			int friendsNum = jsonResult.optInt("total");
			if (friendsNum > 0 && jsonResult.has("friend_lists"))
			{
				JSONArray friendsArray = jsonResult.getJSONArray("friend_lists");
				Auto_BeanFriend friend;
				for (int i = 0; i < friendsArray.length(); i++)
				{
					// An element that is not an object throws JSONException, which discards the
					// friends already built and returns the parse error instead.
					JSONObject friendJson = friendsArray.getJSONObject(i);

					friend = new Auto_BeanFriend(friendJson);

					AUTODEBUG.d("AccountJsonParse", friend.toString());

					friends.add(friend);
				}
			}

			result[0] = friends;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			result[0] = Auto_JsonParseHelper.getParseJsonError();
			return result;
		}

		return result;
	}

	public static Object[] loginParse(final String jsonStr)
	{
		AUTODEBUG.v(tag, "parse json loginParse200:==>" + jsonStr);
		Object[] result = new Object[1];

		try
		{
			if (!Auto_JsonParseHelper.parseHead(result, jsonStr))
			{
				return result;
			}

			JSONObject jsonResult = (JSONObject) result[0];

			// Without user_info the result is still an Auto_BeanSimpleUser, with only the
			// top-level flags below possibly set, not an error.
			Auto_BeanSimpleUser usersimple = new Auto_BeanSimpleUser();
			if (jsonResult.has("user_info"))
			{
				JSONObject userJson = jsonResult.getJSONObject("user_info");
				usersimple.setUserId(userJson.optString("usercode"));
				usersimple.setGender(userJson.optString("gender"));
				// Display strings such as nickname, avatar, sort key and gamevip pass through
				// Auto_CharHelper.convertSymbol; ids, gender and contact fields are stored as
				// received.
				usersimple.setNickname(Auto_CharHelper.convertSymbol(userJson.optString("nickname")));
				usersimple.setHeadUrl(Auto_CharHelper.convertSymbol(userJson.optString("avatarImg")));
				usersimple.setSortKey(Auto_CharHelper.convertSymbol(userJson.optString("sort_key")));
				usersimple.setGamelevel(userJson.optString("game_level"));
				// These four fields fall back to "0" when the key is absent, while exparam2 falls
				// back to an empty string.
				usersimple.setUserIsManage(userJson.optString("user_is_manage", "0"));
				usersimple.setPopularity(userJson.optString("pop", "0"));
				usersimple.setSignature(userJson.optString("signature", "0"));
				usersimple.setLastOnlineTime(userJson.optString("last_online_time", "0"));
				usersimple.setGameid(userJson.optString("gameId"));
				usersimple.setUserEmail(userJson.optString("email"));
				usersimple.setUserPhone(userJson.optString("phone"));
				usersimple.setExpandInfo(Auto_CharHelper.convertSymbol(userJson.optString("gamevip")));
				usersimple.setExparam2(userJson.optString("exparam2", ""));
			}
			// isRecommentGame and isCanSendPicture are read from the top level of the body, beside
			// user_info rather than inside it.
			if (jsonResult.has("isRecommentGame"))
			{
				usersimple.setIsRecommentGame(jsonResult.getString("isRecommentGame"));
			}

			if (jsonResult.has("isCanSendPicture"))
			{
				usersimple.setIsCanSendPicture(jsonResult.optString("isCanSendPicture", ""));
			}
			

			result[0] = usersimple;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			result[0] = Auto_JsonParseHelper.getParseJsonError();
			return result;
		}

		return result;
	}

	public static Object[] operationFriendsParse(final String jsonStr)
	{
		Object[] result = new Object[1];

		try
		{
			if (Auto_JsonParseHelper.parseHead(result, jsonStr))
			{
				JSONObject jsonResult = (JSONObject) result[0];
				// attention_flag becomes an Integer in result[0], 0 when the key is missing. When
				// parseHead returns false the slot is left as parseHead set it.
				int flag = jsonResult.optInt("attention_flag");
				result[0] = flag;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			result[0] = Auto_JsonParseHelper.getParseJsonError();
		}

		return result;
	}
	
	/**
	 * 保存玩家信息
	 */
	public static Object[] updateUserInfoParse(Context context, final String jsonStr)
	{
		Object[] result = new Object[1];

		try
		{
			if (!Auto_JsonParseHelper.parseHead(result, jsonStr))
			{
				return result;
			}
			JSONObject data = (JSONObject) result[0];
			
			Auto_BeanUserInfoOneItem bean = null ;
			// Only a present, non-null user_update is parsed. Otherwise result[0] keeps the body
			// JSONObject placed by parseHead, so callers see that object rather than an
			// Auto_BeanUserInfoOneItem.
			if(data != null && data.has("user_update") && !data.isNull("user_update")){
				JSONObject obj = data.getJSONObject("user_update");
				bean = new Auto_BeanUserInfoOneItem(obj);
				// The local user-info cache is written before the bean is returned, so code
				// reading the cache after this call sees the update.
				Auto_CacheUserInfoListHelper.getInstance().updateUserInfo(context, bean);
				result[0] = bean;
			}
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
