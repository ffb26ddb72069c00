/*
 * Keeps the logged-in user's profile and a few SDK switches. Profile fields live in preferences
 * under fixed keys: saveLoginSuccess writes them after login, and getUser and the single getters
 * read them back, with "" or "0" when a key is missing. Game visibility, picture sending, the
 * inner-account switch, game version and channel id are plain static fields with defaults, so they
 * reset when the process restarts. Login has two separate markers: the boolean is_login, also
 * changed by setIsLogin, and the string loging_success_flag, which getUserid and is_login_ok
 * require to be "ok".
 */
package com.LorvoVia.sdk.helper;

import android.content.Context;
import android.text.TextUtils;

import com.LorvoVia.sdk.bean.userinfo.Auto_BeanSimpleUser;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class Auto_UserHelper {

	/**
	 * 游戏是否可见
	 */
	private static boolean game_is_visible = false;

	/**
	 * 是否可以发图片*
	 */
	private static boolean is_can_send_pic = false;

	/**
	 * 是否使用内部账号
	 */
	private static boolean use_inner_account = true;

	/**
	 * 游戏版本*
	 */
	private static String game_version = "null";

	/**
	 * 渠道标识码*
	 */
	private static String channel_id = "null";

	/**
	 * 保存IP和端口号
	 * 
	 * @param ip
	 * @param port
	 */
	public static void setHost(Context context, String ip, String port) {
		Auto_PreferencesUtils.setString(context, "host", ip);
		Auto_PreferencesUtils.setString(context, "port", port);
	}

	/**
	 * 获取当前使用的IP和端口号
	 */
	public static String[] getHost(Context context, String ip, String port) {
		// The ip and port arguments are defaults, returned only when setHost has saved nothing.
		final String hostip = Auto_PreferencesUtils.getStringValue(context, "host", ip);
		final String hostport = Auto_PreferencesUtils.getStringValue(context, "port", port);
		return new String[] { hostip, hostport };
	}

	public static String getNickname(Context context) {
		return Auto_PreferencesUtils.getStringValue(context, "user_nickname", "");
	}

	public static void setUserHeadUrl(Context context, String userHeadUrl) {
		synchronized (Auto_UserHelper.class) {
			Auto_PreferencesUtils.setString(context, "user_avatar", userHeadUrl);
		}
	}

	public static String getHeadUrl(Context context) {
		return Auto_PreferencesUtils.getStringValue(context, "user_avatar", "");
	}

	public static String getGender(Context mcontext) {
		return Auto_PreferencesUtils.getStringValue(mcontext, "user_gender", "0");
	}

	public static String getExpandInfo(Context mcontext) {
		return Auto_PreferencesUtils.getStringValue(mcontext, "ex_info", "");
	}

	/**
	 * Returns the "value" field of the first object in the ex_info JSON array, or "" when there is
	 * none. That happens when ex_info is empty, when the text is not JSON, when the array is empty
	 * or when its first element is not an object; the last three throw JSONException, which is
	 * caught. A missing "value" key also gives "" through optString.
	 */
	public static String getExpandInfoFrist(Context mcontext) {
		String ex_info = Auto_PreferencesUtils.getStringValue(mcontext, "ex_info", "");
		JSONArray jsonarray;
		String couserid = "";
		try {
			if (!TextUtils.isEmpty(ex_info)) {
				jsonarray = new JSONArray(ex_info);
				couserid = jsonarray.getJSONObject(0).optString("value");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return couserid;
	}

	/**
	 * Rebuilds the user from what saveLoginSuccess stored, except two fields. The recommend-game
	 * flag comes from the in-memory visibility flag as "1" or "0", and the game id goes through
	 * getGameId's fallback.
	 */
	public static Auto_BeanSimpleUser getUser(Context context) {
		Auto_BeanSimpleUser user = new Auto_BeanSimpleUser();
		user.setUserId(Auto_PreferencesUtils.getStringValue(context, "user_id", ""));
		user.setNickname(Auto_PreferencesUtils.getStringValue(context, "user_nickname", ""));
		user.setSignature(Auto_PreferencesUtils.getStringValue(context, "signature", ""));
		user.setGender(Auto_PreferencesUtils.getStringValue(context, "user_gender", "0"));
		user.setHeadUrl(Auto_PreferencesUtils.getStringValue(context, "user_avatar", ""));
		user.setSortKey(Auto_PreferencesUtils.getStringValue(context, "sort_key", ""));
		user.setExpandInfo(Auto_PreferencesUtils.getStringValue(context, "ex_info", ""));
		user.setGameid(getGameId(context));
		user.setPopularity(Auto_PreferencesUtils.getStringValue(context, "popularity", "0"));
		user.setGamelevel(Auto_PreferencesUtils.getStringValue(context, "game_level", "0"));
		user.setIsRecommentGame(getGameVisible() ? "1" : "0");
		user.setUserEmail(Auto_PreferencesUtils.getStringValue(context, "user_email_addr", ""));
		return user;
	}

	/**
	 * 是否启用昵称
	 * 
	 * @param context
	 */
	public static boolean isNicknameEnable(Context context) {
		synchronized (Auto_UserHelper.class) {
			return Auto_PreferencesUtils.getBooleanValue(context, "nickname_enable", false);
		}
	}

	/**
	 * 是否启用头像
	 * 
	 * @param context
	 */
	public static boolean isHeadUrlEnable(Context context) {
		synchronized (Auto_UserHelper.class) {
			return Auto_PreferencesUtils.getBooleanValue(context, "head_url_enable", false);
		}
	}

	/**
	 * 是否启用性别
	 * 
	 * @param context
	 */
	public static boolean isGenderEnable(Context context) {
		synchronized (Auto_UserHelper.class) {
			return Auto_PreferencesUtils.getBooleanValue(context, "gender_enable", false);
		}
	}

	public static boolean isSYSEnable(Context context) {
		synchronized (Auto_UserHelper.class) {
			return Auto_PreferencesUtils.getBooleanValue(context, "system_enable", false);
		}
	}

	public static void setNicknameEnable(Context context, boolean is) {
		synchronized (Auto_UserHelper.class) {
			if (context != null) {
				Auto_PreferencesUtils.setBoolean(context, "nickname_enable", is);
			}
		}
	}

	public static void setHeadUrlEnable(Context context, boolean is) {
		synchronized (Auto_UserHelper.class) {
			Auto_PreferencesUtils.setBoolean(context, "head_url_enable", is);
		}
	}

	public static void setGenderEnable(Context context, boolean is) {
		synchronized (Auto_UserHelper.class) {
			Auto_PreferencesUtils.setBoolean(context, "gender_enable", is);
		}
	}

	public static void setSYSEnable(Context context, boolean is) {
		synchronized (Auto_UserHelper.class) {
			Auto_PreferencesUtils.setBoolean(context, "system_enable", is);
		}
	}

	/**
	 * In-memory game id; "0" means it is not set in this process, so getGameId falls back to
	 * preferences.
	 */
	private static String GAME_ID = "0";

	public static String getGameId(Context mcontext) {
		String gameid = GAME_ID;
		if (gameid.equals("0"))
			gameid = Auto_PreferencesUtils.getStringValue(mcontext, "game_id", "0");
		// Either source being empty or "0" gives a built-in default id, so callers never get "0"
		// or "" from here.
		if (TextUtils.isEmpty(gameid)||gameid.equals("0")) {
			gameid = "1033";
		}
		AUTODEBUG.d("Auto_UserHelper", "gameId = " + gameid);
		return gameid;
	}
	
	public static void setGameId(Context mcontext, String gameid) {
		// A null context leaves both the memory and stored id unchanged; otherwise both are
		// updated so the id survives a restart.
		if (mcontext == null)
			return;
		Auto_UserHelper.GAME_ID = gameid;
		Auto_PreferencesUtils.setString(mcontext, "game_id", gameid);
	}

	public static String getUserid(Context mcontext) {
		String userid = "0";
		if (mcontext != null) {
			String is_login = Auto_PreferencesUtils.getStringValue(mcontext, "loging_success_flag", "");
			if (is_login != null) {
				if ("ok".equals(is_login)) {
					userid = Auto_PreferencesUtils.getStringValue(mcontext, "user_id", "");
				}
			}
		}

		// Any failure to find a logged-in id yields "0": a null context, a login flag other than
		// "ok", or a stored id that is empty or the text "null".
		if (userid == null || userid.length() < 0 || userid.equals("null") || userid.equals("")) {
			userid = "0";
		}
		return userid;
	}

	public static boolean isLogin(Context mContext) {
		return Auto_PreferencesUtils.getBooleanValue(mContext, "is_login", false);
	}

	public static boolean is_login_ok(Context mcontext) {
		String is_login = Auto_PreferencesUtils.getStringValue(mcontext, "loging_success_flag", "");
		return "ok".equals(is_login);
	}

	/**
	 * 保存登陆成功的用户信息
	 * 
	 * @param context
	 * @param user
	 */
	public static void saveLoginSuccess(Context context, Auto_BeanSimpleUser user) {
		Auto_PreferencesUtils.setBoolean(context, "is_login", true);
		Auto_PreferencesUtils.setString(context, "loging_success_flag", "ok");
		// Joins the id, "ok" and "0"; for user id 42 the stored value is "42ok0".
		Auto_PreferencesUtils.setString(context, "is_message_need_show_type", user.getUserId() + "" + "ok" + "0");
		Auto_PreferencesUtils.setString(context, "user_id", user.getUserId());
		Auto_PreferencesUtils.setString(context, "user_nickname", user.getNickname());
		Auto_PreferencesUtils.setString(context, "signature", user.getSignature());
		Auto_PreferencesUtils.setString(context, "user_gender", user.getGender());
		Auto_PreferencesUtils.setString(context, "user_avatar", user.getHeadUrl());
		Auto_PreferencesUtils.setString(context, "sort_key", user.getSortKey());
		Auto_PreferencesUtils.setString(context, "ex_info", user.getExpandInfo());
		Auto_PreferencesUtils.setString(context, "popularity", user.getPopularity());
		Auto_PreferencesUtils.setString(context, "game_level", user.getGamelevel());
		Auto_PreferencesUtils.setString(context, "user_email_addr", user.getUserEmail());

		// An empty flag leaves the current in-memory setting alone. "0" turns it off and any other
		// non-empty value turns it on, so "2" counts as on.
		if (!TextUtils.isEmpty(user.getIsRecommentGame()))
			Auto_UserHelper.setGameVisible("0".equals(user.getIsRecommentGame()) ? false : true);

		if (!TextUtils.isEmpty(user.getIsCanSendPicture()))
			Auto_UserHelper.setIs_can_send_pic("0".equals(user.getIsCanSendPicture()) ? false : true);
	}

	public static boolean isIs_can_send_pic() {
		return is_can_send_pic;
	}

	public static void setIs_can_send_pic(boolean is_can_send_pic) {
		Auto_UserHelper.is_can_send_pic = is_can_send_pic;
	}

	public static boolean getUse_inner_account(Context mContext) {
		return use_inner_account;
	}

	public static void setUse_inner_account(Context mContext, boolean use_inner_account) {
		// A null context makes this a no-op even though the value lives in memory only.
		if (mContext == null)
			return;
		Auto_UserHelper.use_inner_account = use_inner_account;
	}

	public static void setIsLogin(Context mContext, boolean islogin) {
		if (mContext == null)
			return;
		// Only the boolean marker changes; loging_success_flag, and so getUserid, are unaffected.
		Auto_PreferencesUtils.setBoolean(mContext, "is_login", islogin);
	}

	public static boolean getGameVisible() {
		return game_is_visible;
	}

	public static void setGameVisible(boolean game_is_visible) {
		Auto_UserHelper.game_is_visible = game_is_visible;
	}

	public static String getGame_version() {
		return game_version;
	}

	public static void setGame_version(String game_version) {
		Auto_UserHelper.game_version = game_version;
	}

	public static String getChannel_id() {
		return channel_id;
	}

	public static void setChannel_id(String channel_id) {
		Auto_UserHelper.channel_id = channel_id;
	}

	public static String getLoginToken(Context context) {
		return Auto_PreferencesUtils.getStringValue(context, "LOGIN_TOKEN", "");
	}
	
	
}
