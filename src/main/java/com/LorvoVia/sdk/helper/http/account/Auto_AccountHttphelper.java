/*
 * Sends account requests as HTTP POSTs to the server URL from Auto_UrlHelper and turns the replies
 * into callback results: device login or registration, phone or email login, the friend list,
 * adding and deleting friends, and profile updates. Every request-building method fills a HashMap
 * that always holds a "mid" value plus the SDK version, game version and channel id, then posts it
 * with Auto_HttpClientEx.hcPost. Each reply is parsed into an Object[], and the type of its first
 * element decides between onSuccess and onFailure. Both successful login paths save the user
 * through Auto_UserHelper, replace the user's row in the local database, refresh the user cache
 * and initialise Auto_StringFilterHelper.
 */
package com.LorvoVia.sdk.helper.http.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.bean.login.Auto_LoginBean;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanSimpleUser;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.callback.Auto_HttpSimpleAsyncCallback;
import com.LorvoVia.sdk.callback.Auto_IAsyncCallback;
import com.LorvoVia.sdk.callback.Auto_IHttpClientPost;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_login;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_user_info;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_StringFilterHelper;
import com.LorvoVia.sdk.helper.Auto_TaskManager;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;
import com.LorvoVia.sdk.sdk_interface.AUTOTHINKLOGIN_CB;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA_INTERFACE;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA_LOGINBEAN;
import com.LorvoVia.sdk.service.Auto_DiscussionService;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;
import com.LorvoVia.sdk.utils.Auto_PubUtils;

import java.util.HashMap;

/**
 * 账号登录,注册相关 请求 解析帮助类
 * @name com.LorvoVia.sdk.helper.http.account.Auto_AccountHttphelper.java
 */
public class Auto_AccountHttphelper {
	/**
	 * Log tag, used when the device id is logged during login.
	 */
	private final static String Tag = Auto_AccountHttphelper.class
			.getSimpleName();

	/**
	 * Holds the login type from the latest loginByPhoneNumber call in a static field, so it
	 * outlives that call; it stays empty until that method runs.
	 */
	private static String Str_login_type = "";

	/**
	 * 先 调用 该方法, 在调用 Auto_UserHelper.getGameId(this) 获取gameId
	 */
	private static final void login(final Context context, String gameId,
			final boolean useInnerAccount, final String userInfo,
									final boolean showProgress, final AUTOTHINKLOGIN_CB cb) {
		// Each early exit reports failure through cb when one is given, otherwise through the
		// LORVOVIA_INTERFACE singleton, and returns without sending a request; a null context
		// stops here before anything uses it.
		if (context == null) {
			System.out.println("login LORVOVIA fail, param context is null");
			if (cb != null) {
				cb.onLoginFailed();
			} else {
				LORVOVIA_INTERFACE.getInstance().onLoginLORVOVIAFail();
			}
			return;
		}

		// On a disconnected device this shows a tip and reports failure before anything below
		// runs.
		if (!Auto_PhoneHelper.isNetworkOk(context)) {
			Auto_WindowHelper.outSideShowTips(context, "网络已断开，请检查网络");
			if (cb != null) {
				cb.onLoginFailed();
			} else {
				LORVOVIA_INTERFACE.getInstance().onLoginLORVOVIAFail();
			}
			return;
		}

		// These three debug lines only log screen size, pixels per dp and density; they have no
		// effect on the login.
		AUTODEBUG.d("dp", "w x h = " + Auto_PhoneHelper.getScreenWidth(context) + "x" + Auto_PhoneHelper.getScreenHeight(context) + "pix");
		AUTODEBUG.d("dp", "1dp = " + Auto_PhoneHelper.screenDpToPx(context, 1) + "pix");
		AUTODEBUG.d("density", "density = " + Auto_PhoneHelper.getDensityDpi(context));


		// A second network check; when it returns false, the else branch reports failure and no
		// request is sent.
		if (Auto_PhoneHelper.checkNetworkAndPrompts(context)) {
			// The device id is passed as the uuid argument of loginOrRegister, which sends it as
			// the "MAC" field.
			String imei = Auto_PhoneHelper.getDeviceId(context);
			AUTODEBUG.e(Tag, "login LORVOVIA,IMEI = " + imei);
			// The game id and account mode are stored before the request, and the game id is then
			// read back from Auto_UserHelper, so the request carries the stored value.
			Auto_UserHelper.setGameId(context, gameId);
			Auto_UserHelper.setUse_inner_account(context, useInnerAccount);
			loginOrRegister(context, Auto_UserHelper.getGameId(context), imei,
					useInnerAccount, userInfo,
					new Auto_HttpSimpleAsyncCallback(context, showProgress) {

						@Override
						public void onFailure(Object[] t) {
							// The base callback, built with context and showProgress, handles the
							// failure first; only then is the failure reported to the caller.
							super.onFailure(t);
							// When the result carries an error object, the logged-in flag is
							// cleared and its description is shown; failure is reported either
							// way.
							if (t != null && t.length > 0) {
								Auto_BeanHttpError httpError = (Auto_BeanHttpError) t[0];
								Auto_UserHelper.setIsLogin(context, false);
								Auto_WindowHelper.outSideShowTips(context,
										httpError.description);
							}
							if (cb != null) {
								cb.onLoginFailed();
							} else {
								LORVOVIA_INTERFACE.getInstance()
										.onLoginLORVOVIAFail();
							}
						}

						@Override
						public void onSuccess(final Object[] t) {
							super.onSuccess(t);
							// This flag is written before t[0] is inspected, so it is set to true
							// even when the result turns out to be an error.
							Auto_PreferencesUtils.setBoolean(context,
									"socket_reconnectable", true);// 设置可以重登socket
							// On success, loginOrRegister swaps the parsed user for an
							// Auto_BeanUserInfoOneItem, so this type test separates a real login
							// from an error result.
							if (t[0] instanceof Auto_BeanUserInfoOneItem) {
								final Auto_BeanUserInfoOneItem user_one_info = (Auto_BeanUserInfoOneItem) t[0];

								// The discussion service is started before the caller hears of
								// success; the caller receives the user as the JSON string from
								// userOneBeanToJsonStr.
								Intent it = new Intent(context,
										Auto_DiscussionService.class);
								context.startService(it);

								if (cb != null) {
									cb.onLoginSucceed(user_one_info
											.userOneBeanToJsonStr());
								} else {
									LORVOVIA_INTERFACE.getInstance()
											.onLoginLORVOVIASucceed(
													user_one_info
															.userOneBeanToJsonStr());
								}
							} else {
								// An error object here is handled as in onFailure: the login flag
								// is cleared, the description is shown and failure is reported.
								if (t[0] instanceof Auto_BeanHttpError) {
									Auto_BeanHttpError httpError = (Auto_BeanHttpError) t[0];
									Auto_UserHelper.setIsLogin(context, false);
									Auto_WindowHelper.outSideShowTips(context,
											httpError.description);
								}
								if (cb != null) {
									cb.onLoginFailed();
								} else {
									LORVOVIA_INTERFACE.getInstance()
											.onLoginLORVOVIAFail();
								}
							}
						}
					});
		} else {
			if (cb != null) {
				System.out.println("login LORVOVIA fail, NETWORK is not ok");
				cb.onLoginFailed();
			} else {
				LORVOVIA_INTERFACE.getInstance().onLoginLORVOVIAFail();
			}
		}

	}

	/** 登录 **/
	public final static void loginLORVOVIA(final Context context,
			String gameId, boolean showProgress,
			final LORVOVIA_LOGINBEAN loginBean, final AUTOTHINKLOGIN_CB cb) {
		// The bean is kept in a static field of LORVOVIA_INTERFACE before login starts. For
		// example, a null bean gives useInnerAccount true and a null userInfo; any other bean
		// selects the outer account and is sent as its JSON string.
		LORVOVIA_INTERFACE.loginBean = loginBean;
		final boolean useInnerAccount = loginBean == null ? true : false;
		final String userInfo = useInnerAccount ? null : loginBean
				.toJsonString();
		login(context, gameId, useInnerAccount, userInfo, showProgress, cb);
	}

	/** 手机号登录、Email 登录***/
	public static void loginByPhoneNumber(final Context context,
			final String GameId, final String uuid, final String num,
			final String pwd, String login_type, LORVOVIA_LOGINBEAN loginBean,
			final Auto_IAsyncCallback callback) {

		// Without network, the callback gets the shared network-error result, no request is made
		// and the game id is not stored.
		if (!Auto_PhoneHelper.isNetworkOk(context)) {
			if (callback != null) {
				Auto_HttpSimpleAsyncCallback.callbackNetWorkError(callback);
			}
			return;
		}

		Auto_UserHelper.setGameId(context, GameId);

		// Unlike loginOrRegister, "userinfo" is put into the map even when it is null, since
		// HashMap accepts null values.
		final String userInfo = loginBean == null ? null : loginBean
				.toJsonString();

		final String type = login_type;
		// The static login type is set before the request, so it keeps this value even when the
		// login fails.
		Auto_AccountHttphelper.setStr_login_type(login_type);
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("mid", 1024);
		// uuid is sent as the MAC field and is also saved as the login's MAC below.
		params.put("MAC", uuid);
		params.put("phone", num);
		params.put("password", pwd);

		params.put("gameid", GameId);

		params.put("userinfo", userInfo);
		params.put("type", type);

		params.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
		params.put("game_version", Auto_UserHelper.getGame_version());
		params.put("channelid", Auto_UserHelper.getChannel_id());

		System.out.println("login::login_type = " + type);
		Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), params,
				new Auto_IHttpClientPost() {

					@Override
					public void hcpoOk(String result) {
						// An Auto_BeanSimpleUser as the first parsed element means the login
						// succeeded; anything else goes to onFailure as parsed.
						Object[] ts = Auto_AccountJsonParse.loginParse(result);
						if (ts[0] instanceof Auto_BeanSimpleUser) {

							/** 存储登陆的帐号和密码 **/
							Auto_LoginBean loginBean = new Auto_LoginBean(result);
							loginBean.setGame_id(GameId);

							if("phone".equals(type)){
								loginBean.setLogin_num(num);
							}else{
								loginBean.setLogin_email(num);
							}
							loginBean.setLogin_pwd(pwd);
							loginBean.setLogin_mac(uuid);// 登录时的MAC地址
							// The old saved login is deleted before the add, so only the newest
							// credentials stay stored.
							Auto_c_db_help_login.deleteLogin(context);// 之前如果存，删除他
							Auto_c_db_help_login.addLogin(context,loginBean);

							Auto_BeanSimpleUser user = (Auto_BeanSimpleUser) ts[0];

							// The game id is stored again and set on the user, so saveLoginSuccess
							// keeps it with the session.
							Auto_UserHelper.setGameId(context, GameId);
							user.setGameid(GameId);

							Auto_UserHelper.saveLoginSuccess(context, user);

							// The user's row is deleted by user id before the insert, so the table
							// holds the fresh copy in place of the old one.
							Auto_BeanUserInfoOneItem userInfoItem = user
									.toUserInfoOneItem();
							// 删除数据
							Auto_c_db_help_user_info.user_delete(context,
									userInfoItem.getUserid());
							// 插入一条新的数据
							Auto_c_db_help_user_info.user_inser_info_2_db(
									context, userInfoItem);
							// 更新缓存
							Auto_CacheUserInfoListHelper.getInstance()
									.updateUserInfo(context, userInfoItem);
							// 创建屏蔽字文件
							Auto_StringFilterHelper.getInstance().init(context);
							// The callback receives the Auto_BeanUserInfoOneItem in place of the
							// parsed Auto_BeanSimpleUser.
							ts[0] = userInfoItem;

							if (callback != null) {
								callback.onSuccess(ts);
							}
						} else {
							if (callback != null) {
								callback.onFailure(ts);
							}
						}
					}

					@Override
					public void hcpoError(String error) {
						// Transport failures are handed to callbackRequestFails together with the
						// error text.
						if (callback != null) {
							Auto_HttpSimpleAsyncCallback.callbackRequestFails(
									error, callback);
						}
					}
				});
	}

	/**
	 * Posts a device login or registration. When the request fails with a non-empty error text,
	 * the callback is called without a null check, so it must be non-null; login() always passes
	 * one.
	 */
	public static void loginOrRegister(final Context context,
			String GameId, String uuid, boolean userInnerAccount,
			String userInfo, final Auto_IAsyncCallback callback) {

		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("mid", 1000);
		params.put("gameid", GameId);
		params.put("MAC", uuid);
		params.put("use_inner_account", userInnerAccount);
		// "userinfo" is sent only when it is non-empty, so the inner-account path from
		// loginLORVOVIA sends no such field.
		if (!TextUtils.isEmpty(userInfo)) {
			params.put("userinfo", userInfo);
		}
		params.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
		params.put("game_version", Auto_UserHelper.getGame_version());
		params.put("channelid", Auto_UserHelper.getChannel_id());

		Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), params,
				new Auto_IHttpClientPost() {

					@Override
					public void hcpoOk(String result) {

						// Success follows the same save, database, cache and filter steps as phone
						// login, but no credentials are stored.
						Object[] ts = Auto_AccountJsonParse.loginParse(result);
						if (ts[0] instanceof Auto_BeanSimpleUser) {

							Auto_BeanSimpleUser user = (Auto_BeanSimpleUser) ts[0];
							user.setGameid(GameId);

							Auto_UserHelper.saveLoginSuccess(context, user);

							Auto_BeanUserInfoOneItem userInfoItem = user
									.toUserInfoOneItem();
							// 删除数据
							Auto_c_db_help_user_info.user_delete(context,
									userInfoItem.getUserid());
							// 插入一条新的数据
							Auto_c_db_help_user_info.user_inser_info_2_db(
									context, userInfoItem);
							// 更新缓存
							Auto_CacheUserInfoListHelper.getInstance()
									.updateUserInfo(context, userInfoItem);
							// 创建屏蔽字文件
							Auto_StringFilterHelper.getInstance().init(context);
							ts[0] = userInfoItem;
							if (callback != null) {
								callback.onSuccess(ts);
							}
						} else {
							if (callback != null) {
								callback.onFailure(ts);
							}
						}
					}

					@Override
					public void hcpoError(String error) {
						// An empty error text maps to the generic HTTP error; otherwise the text
						// is parsed and the result is passed to onFailure as it stands.
						if (TextUtils.isEmpty(error)) {
							Auto_HttpSimpleAsyncCallback
									.callbackRequestHttpError(callback);
						} else {
							callback.onFailure(Auto_JsonParseHelper.parse(error));
						}
					}
				});
	}

	public static String getStr_login_type() {
		return Str_login_type;
	}

	/**
	 * The value is stored as given, with no check; null is kept as null.
	 */
	public static void setStr_login_type(String str_login_type) {
		Str_login_type = str_login_type;
	}

	



	/**
	 * Lists friends of the session user: usercode and game id come from Auto_UserHelper. Both
	 * reply paths call the callback directly, so it must be non-null.
	 */
	public static void requestFriends(final Context context, String userId,
			final Auto_IAsyncCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("mid", 1012);
		params.put("usercode", Auto_UserHelper.getUserid(context));

		params.put("gameId", Auto_UserHelper.getGameId(context));
		params.put("use_inner_account",
				Auto_UserHelper.getUse_inner_account(context));
		params.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
		params.put("game_version", Auto_UserHelper.getGame_version());
		params.put("channelid", Auto_UserHelper.getChannel_id());

		Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), params,
				new Auto_IHttpClientPost() {

					@Override
					public void hcpoOk(String result) {

						AUTODEBUG.d("requestFriends", result);
						// friendsParse gets the fixed value 205 along with the reply; an
						// Auto_BeanHttpError first element means failure, and anything else is
						// passed on as success.
						Object[] ts = Auto_AccountJsonParse
								.friendsParse(result, 205);
						if (ts[0] instanceof Auto_BeanHttpError) {
							callback.onFailure(ts);
						} else {
							callback.onSuccess(ts);
						}
					}

					@Override
					public void hcpoError(String error) {
						// Any transport error, whatever its text, becomes the generic HTTP error.
						Auto_HttpSimpleAsyncCallback
								.callbackRequestHttpError(callback);
					}
				});
	}

	/** 添加好友 **/
	public static void addFriends(final Context context,
			String userID_myself, String userID_frined,
			final Auto_IAsyncCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();

		// Both user ids come from the caller; only the game id is read from the stored session.
		// The callback must be non-null.
		params.put("mid", 1013);
		params.put("gameId", Auto_UserHelper.getGameId(context));
		params.put("userid_myself", userID_myself);
		params.put("userid_other", userID_frined);
		params.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
		params.put("game_version", Auto_UserHelper.getGame_version());
		params.put("channelid", Auto_UserHelper.getChannel_id());

		Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), params,
				new Auto_IHttpClientPost() {

					@Override
					public void hcpoOk(String result) {

						Object[] ts = Auto_AccountJsonParse
								.operationFriendsParse(result);
						if (ts[0] instanceof Auto_BeanHttpError) {
							callback.onFailure(ts);
						} else {
							callback.onSuccess(ts);
						}
					}

					@Override
					public void hcpoError(String error) {
						// The error text is parsed first because it may hold a server error
						// object; only when it does not is the generic HTTP error used.
						Object[] ts = Auto_JsonParseHelper.parse(error);
						if (ts[0] instanceof Auto_BeanHttpError) {
							callback.onFailure(ts);
						} else {
							Auto_HttpSimpleAsyncCallback
									.callbackRequestHttpError(callback);
						}
					}
				});
	}

	/** 更新用户信息 **/
	public static void updateUserInfo(final Context context,
			String nickName, String pic, String gender, String gameLevel,
			String mood, String expandInfo, String exparam1, String exparam2,
			final Auto_IAsyncCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();

		// This game id takes priority; when it is empty, the session's game id from
		// Auto_UserHelper is used instead.
		String game_id = Auto_PubUtils.getGameID(context);

		params.put("mid", 1007);
		params.put("usercode", Auto_UserHelper.getUserid(context));
		params.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
		params.put("game_version", Auto_UserHelper.getGame_version());
		params.put("channelid", Auto_UserHelper.getChannel_id());
		// Optional fields follow two rules: nickName, gameLevel, exparam1 and exparam2 are skipped
		// when null or empty, while pic, expandInfo and mood are sent whenever they are non-null,
		// even when empty. nickName is also trimmed.
		if (!TextUtils.isEmpty(nickName)) {
			params.put("nickName", nickName.trim());
		}
		if (pic != null) {
			params.put("avatarImg", pic);
		}
		if (expandInfo != null) {
			params.put("expandInfo", expandInfo);
		}
		if (mood != null) {
			params.put("mood", mood);
		}
		if (!TextUtils.isEmpty(gameLevel)) {
			params.put("gameLevel", gameLevel);
		}
		if (!TextUtils.isEmpty(exparam1)) {
			params.put("exparam1", exparam1);
		}
		if (!TextUtils.isEmpty(exparam2)) {
			params.put("exparam2", exparam2);
		}
		String gameid = null;
		if (TextUtils.isEmpty(game_id)) {
			gameid = Auto_UserHelper.getGameId(context);
		} else {
			gameid = game_id;
		}

		// Only "1" or "0" are sent as given. Any other value, for example null or "2", is replaced
		// by the gender stored in Auto_UserHelper, so "sex" is always in the request.
		if ("1".equals(gender)) {
			params.put("sex", gender);
		} else if ("0".equals(gender)) {
			params.put("sex", gender);
		} else {
			gender = Auto_UserHelper.getGender(context);
			params.put("sex", gender);
		}

		params.put("gameid", gameid);

		params.put("use_inner_account",
				Auto_UserHelper.getUse_inner_account(context));

		Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), params,
				new Auto_IHttpClientPost() {

					@Override
					public void hcpoOk(String result) {

						Object[] ts = Auto_AccountJsonParse
								.updateUserInfoParse(context, result);
						if (ts[0] instanceof Auto_BeanUserInfoOneItem) {

							final Auto_BeanUserInfoOneItem user_info = (Auto_BeanUserInfoOneItem) ts[0];

							// 保存当前用户信息
							Auto_BeanSimpleUser user = Auto_UserHelper
									.getUser(context);

							// Fields are copied into the stored user only when the reply is for
							// the same user id, and only when they are non-empty; expandInfo is
							// also skipped when it is the text "null".
							if (user.getUserId().equals(user_info.getUserid())) {
								if (!TextUtils.isEmpty(user_info.getNickname())) { // 保存
									user.setNickname(user_info.getNickname());
								}
								if (!TextUtils.isEmpty(user_info
										.getPicforuseravatar())) {
									user.setHeadUrl(user_info
											.getPicforuseravatar());
								}// 保存新头像
								if (!TextUtils.isEmpty(user_info.getGender()))
									user.setGender(user_info.getGender());
								// 个性签名
								if (!TextUtils.isEmpty(user_info
										.getExpandInfo())
										&& !user_info.getExpandInfo().equals(
												"null"))
									user.setExpandInfo(user_info
											.getExpandInfo());
							}
							// The user is saved and the cache refreshed on the calling thread,
							// even when the ids did not match.
							Auto_UserHelper.saveLoginSuccess(context, user);

							Auto_BeanUserInfoOneItem userInfoItem = user
									.toUserInfoOneItem();
							// 更新缓存
							Auto_CacheUserInfoListHelper.getInstance()
									.updateUserInfo(context, userInfoItem);

							// 更新数据
							Auto_TaskManager
									.getInstance()
									.getworkThreadPool()
									.execute(
											new Runnable() {
												@Override
												public void run() {
													// This runs on the worker pool and writes the
													// server's item, not the merged user, so the delete
													// and insert may finish after callback.onSuccess
													// below has run.
													Auto_c_db_help_user_info
															.user_delete(
																	context,
																	user_info
																			.getUserid());
													Auto_c_db_help_user_info
															.user_inser_info_2_db(
																	context,
																	user_info);
													System.out
															.println("添加昵称（修改用户信息） 数据库 user_inser_info_2_db");
												}
											});

							// ts still holds the server's Auto_BeanUserInfoOneItem, not the merged
							// local user.
							if (callback != null) {
								callback.onSuccess(ts);
							}
						} else {

							if (callback != null) {
								callback.onFailure(ts);
							}
						}
					}

					@Override
					public void hcpoError(String error) {
						Auto_HttpSimpleAsyncCallback
								.callbackRequestHttpError(callback);
					}
				});

	}

	/** 删除好友 **/
	public static void DelFriend(final Context context, String userID_myself,
			String userID_frined, final Auto_IAsyncCallback callback) {
		// The request and reply handling match addFriends, apart from the mid value, and the
		// callback must likewise be non-null.
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("mid", 1014);
		params.put("userid_myself", userID_myself);
		params.put("userid_other", userID_frined);

		params.put("gameId", Auto_UserHelper.getGameId(context));

		params.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
		params.put("game_version", Auto_UserHelper.getGame_version());
		params.put("channelid", Auto_UserHelper.getChannel_id());

		Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), params,
				new Auto_IHttpClientPost() {

					@Override
					public void hcpoOk(String result) {

						Object[] ts = Auto_AccountJsonParse
								.operationFriendsParse(result);
						if (ts[0] instanceof Auto_BeanHttpError) {
							callback.onFailure(ts);
						} else {
							callback.onSuccess(ts);
						}
					}

					@Override
					public void hcpoError(String error) {
						// As in addFriends, a server error object parsed from the error text is
						// passed on; otherwise the generic HTTP error is used.
						Object[] ts = Auto_JsonParseHelper.parse(error);
						if (ts[0] instanceof Auto_BeanHttpError) {
							callback.onFailure(ts);
						} else {
							Auto_HttpSimpleAsyncCallback
									.callbackRequestHttpError(callback);
						}
					}
				});
	}

}
