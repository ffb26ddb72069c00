/*
 * Drives the SDK for the host game: isSDKEnable asks the server whether the system is on and
 * records the answer, and loginLORVOVIA runs that check before choosing a silent login, a
 * saved-account auto-login or the login screen. openLORVOVIA opens the home screen only once both
 * the login flag and the enable flag are set. isSDKEnable saves the game version and channel id,
 * and GetSysBroadcastData reads them back for its own request, so the enable check should run
 * first. Outcomes reach the host through LORVOVIA_INTERFACE, and the login bean and game id are
 * passed to the login screen through static state.
 */
package com.LorvoVia.sdk.sdk_interface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.LorvoVia.sdk.activity.Auto_HomeActivity;
import com.LorvoVia.sdk.activity.login.Auto_LoginActivity;
import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.bean.login.Auto_LoginBean;
import com.LorvoVia.sdk.bean.notify.Auto_NotifyBean;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.callback.Auto_H_HttpPostCallBack;
import com.LorvoVia.sdk.callback.Auto_HttpPostCallback;
import com.LorvoVia.sdk.callback.Auto_HttpPostSimpleCallback;
import com.LorvoVia.sdk.callback.Auto_HttpSimpleAsyncCallback;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_login;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;
import com.LorvoVia.sdk.helper.http.account.Auto_AccountHttphelper;
import com.LorvoVia.sdk.helper.http.notify.Auto_notifyParseHelper;
import com.LorvoVia.sdk.service.Auto_DiscussionService;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.LorvoVia.sdk.utils.Auto_PubUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Static entry points the host game calls. Results reach the host through the single callback held
 * by LORVOVIA_INTERFACE.
 */
public class LORVOVIA {
	private static final String TAG = LORVOVIA.class.getSimpleName();
	/**
	 * Tab indexes that openLORVOVIA(Activity, int) sends as the "tab_index" extra.
	 */
	public final static int AUTOHTINK_TAB_FRIEND = 2;
	public final static int LORVOVIA_TAB_DISCUSSION = 1;
	public final static int LORVOVIA_TAB_GAME = 4;
	public final static int LORVOVIA_TAB_HOME = 0;
	public final static int LORVOVIA_TAB_USERINFO = 3;
	/**
	 * Sent as "version" in both server requests built here.
	 */
	public final static int LORVOVIA_VERSION_CODE = 104;
	/**
	 * Requests system broadcast messages (request id 1032) and forwards the parsed list to the
	 * host's onReceiveSysMessage. When the parser returns null the host hears nothing, and a
	 * failed request is only logged.
	 */
	public static final void GetSysBroadcastData(final Context context) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mid", 1032);
		params.put("gameid", Auto_UserHelper.getGameId(context));
		params.put("version", LORVOVIA_VERSION_CODE);
		params.put("game_version", Auto_UserHelper.getGame_version());
		params.put("channelid", Auto_UserHelper.getChannel_id());
		Auto_HttpClientEx.SyncHcPost(Auto_UrlHelper.GetServerUrl(),params,new Auto_HttpPostCallback() {
			@Override
			public void onFailure(Auto_BeanHttpError t) {
				AUTODEBUG.d(TAG, "SysBroadcast::message::request failed!");
			}

			@Override
			public void onSuccess(Object content) {
				JSONObject jsonObject = (JSONObject)content;
				AUTODEBUG.d(TAG, "SysBroadcast::message::request sucsses:"+jsonObject);
				List<Auto_NotifyBean> list = Auto_notifyParseHelper.parseNotify(context, jsonObject);
				if (list!=null) {
					LORVOVIA_INTERFACE.getInstance().onReceiveMessage(list);
				}				
			}});
	}
	
	public final static void addCallback(Context context, LORVOVIA_CALLBACK callback){
		LORVOVIA_INTERFACE.getInstance().addListener(context, callback);
	}
	
	/**
	 * Asks the server whether the SDK is switched on for this game and stores the answer through
	 * setSYSEnable, which openLORVOVIA reads later. With no network the callback fails at once
	 * and the stored flag is left as it was.
	 */
	public final static void isSDKEnable(final Context context, String gameid, String game_version, String channel_id,final Auto_HttpPostCallback callBack){
		if (!Auto_PhoneHelper.isNetworkOk(context)) {
			callBack.onFailure(Auto_JsonParseHelper.getNetWorkError());
		}else {
			// Saved before the request, so later calls such as GetSysBroadcastData send the same
			// version and channel even if this request fails.
			Auto_UserHelper.setGame_version(game_version);
			Auto_UserHelper.setChannel_id(channel_id);
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("mid", 1034);
			params.put("gameid", gameid);
			params.put("MAC", Auto_PhoneHelper.getDeviceId(context));
			params.put("version", LORVOVIA_VERSION_CODE);
			params.put("game_version", Auto_UserHelper.getGame_version());
			params.put("channelid", Auto_UserHelper.getChannel_id());
			
			Auto_HttpClientEx.SyncHcPost_H(Auto_UrlHelper.GetServerUrl(),params,new Auto_H_HttpPostCallBack() {
				@Override
				public void onFailure(Auto_BeanHttpError t) {
					// Unlike the no-network path, a failed request clears the enable flag, so
					// openLORVOVIA refuses until a later check succeeds.
					Auto_UserHelper.setSYSEnable(context, false);
					callBack.onFailure(t);
				}

				@Override
				public void onSuccess(Object t) throws Exception {
					JSONObject jsonObject = (JSONObject)t;
					JSONObject enable = jsonObject.getJSONObject("enable");
					// A missing "enable_system" defaults to "0" and counts as disabled, and only
					// the exact string "1" enables the system: "1" turns it on, while "true" or
					// "2" turn it off.
					String enable_system = enable.optString("enable_system", "0");
					if (enable_system.equals("1")) {
						Auto_UserHelper.setSYSEnable(context, true);
						callBack.onSuccess(t);
						AUTODEBUG.d(TAG, "isSDKEnable::未屏蔽!");
					}else {
						Auto_UserHelper.setSYSEnable(context, false);
						Auto_BeanHttpError error = new Auto_BeanHttpError();
						error.id = 0;
						// The server's "msg" reaches the caller as the error description, with a
						// built-in fallback text.
						error.description = enable.optString("msg","系统维护中，更多内容敬请期待");
						callBack.onFailure(error);
					}
				}
			});
		}
	}

	/**
	 * Same as the five-argument form, with no login bean.
	 */
	public final static void loginLORVOVIA(final Activity activity,final String ainfo,String cb_id, boolean isWaitLoading) {
		loginLORVOVIA(activity, ainfo, cb_id, isWaitLoading, null);
	}
	
	public final static void loginLORVOVIA(final Activity activity,final String ainfo,String cb_id, boolean isWaitLoading, final LORVOVIA_LOGINBEAN bean){
		// Game id, channel and version are taken from the activity through Auto_PubUtils rather
		// than passed in by the caller.
		final String game_id = Auto_PubUtils.getGameID(activity);
		String channelID = Auto_PubUtils.getAppID(activity);
		String versionCode = Auto_PubUtils.getVserionCode(activity);
		
		isSDKEnable(activity, game_id, versionCode, channelID, new Auto_HttpPostSimpleCallback(activity, isWaitLoading) {
			
			@Override
			public void onFailure(Auto_BeanHttpError t) {
				// The enable check failed (no network, a failed request or a disabled system), so
				// the host is told the login failed and the login flag is cleared.
				super.onFailure(t);
				LORVOVIA_INTERFACE.getInstance().onLoginLORVOVIAFail();
				Auto_UserHelper.setIsLogin(activity, false);
			}
			
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Account login is used only when ENABLE_ACCOUNTLOGIN is on and email or phone
				// login is also on. Every other combination falls back to
				// Auto_AccountHttphelper.loginLORVOVIA, which gets no callback here.
				if (!Auto_PhoneHelper.isEnabled(activity, "ENABLE_ACCOUNTLOGIN")) {//不开放账号登录
					Auto_AccountHttphelper.loginLORVOVIA(activity, game_id, isWaitLoading, bean, null);
				}else if (Auto_PhoneHelper.isEnabled(activity, "ACCOUNT_WITHEMAIL")
						|| Auto_PhoneHelper.isEnabled(activity, "ACCOUNT_WITHPHONE")) {//开放账号登录
					loginAUTOTHINKwithAccount(activity, game_id, isWaitLoading, bean);
				}else {
					Auto_AccountHttphelper.loginLORVOVIA(activity, game_id, isWaitLoading, bean, null);
				}
			}});
	}
	
	/**
	 * Tries an automatic login with the saved account and falls back to the login screen whenever
	 * that is not possible or the request fails.
	 */
	private final static void loginAUTOTHINKwithAccount(final Activity mContext,final String game_id, boolean isWaitLoading, final LORVOVIA_LOGINBEAN bean){
		// openLORVOVIAAccountUI stores the same bean again on the fallback paths.
		LORVOVIA_INTERFACE.loginBean = bean;
		// Auto-login needs ACCOUNT_SHOWALWAYS to be off and a saved login to exist; otherwise the
		// login screen opens.
		if (!Auto_PhoneHelper.isEnabled(mContext, "ACCOUNT_SHOWALWAYS")// 不总是弹出登录框
				&& Auto_c_db_help_login.isLogin(mContext)) {// 可以自动登录
			final Auto_LoginBean account = Auto_c_db_help_login.getLoginInfo(mContext);
			String password = account.getLogin_pwd();
			String mdt_id = account.getLogin_mac();
			String loginName = null;
			String loginType = "";
			if (Auto_PhoneHelper.isEnabled(mContext, "ACCOUNT_WITHEMAIL")) {
				loginType = "email";
				loginName = account.getLogin_email();
			} 
			// When both email and phone login are on, this later check wins: loginType ends as
			// "phone" and the name is the saved phone number.
			if (Auto_PhoneHelper.isEnabled(mContext, "ACCOUNT_WITHPHONE")) {
				loginType = "phone";
				loginName = account.getLogin_num();
			}
			
			// A saved account with no email or number for the chosen type goes straight to the
			// login screen, without a request.
			if (!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(loginType)) {
				Auto_AccountHttphelper.loginByPhoneNumber(mContext, game_id, mdt_id, loginName, password, loginType, bean, new Auto_HttpSimpleAsyncCallback(mContext, isWaitLoading) {
					
					@Override
					public void onFailure(Object[] t) {
						super.onFailure(t);
						Auto_WindowHelper.outSideShowTips(mContext,"自动登录异常，试试手动登录");
						openLORVOVIAAccountUI(mContext, game_id,bean);
					}
					
					@Override
					public void onSuccess(Object[] t) {
						super.onSuccess(t);
						// The first result element is the user record, and its JSON string is what
						// the host receives in onLoginLORVOVIASucceed.
						Auto_BeanUserInfoOneItem infoOneItem = (Auto_BeanUserInfoOneItem)t[0];
						
						//开启讨论服务
						Intent service = new Intent(mContext, Auto_DiscussionService.class);
						// On this path the discussion service starts only after a successful
						// auto-login.
						mContext.startService(service);
						
						LORVOVIA_INTERFACE.getInstance().onLoginLORVOVIASucceed(infoOneItem.userOneBeanToJsonStr());
					}});
			}else {
				openLORVOVIAAccountUI(mContext, game_id, bean);
			}
		}else {
			openLORVOVIAAccountUI(mContext, game_id, bean);
		}	
	}
	
	/**
	 * Login is checked before the enable flag, so a logged-out user gets the "not logged in" tip
	 * even when the system is disabled. Both cases report onOpenLORVOVIAWithNoLogin.
	 */
	public final static void openLORVOVIA(final Activity activity) {
		if (!Auto_UserHelper.isLogin(activity) || !Auto_UserHelper.isSYSEnable(activity)) {
			if (!Auto_UserHelper.isLogin(activity)) {
				Auto_WindowHelper.outSideShowTips(activity, "未登录");
				LORVOVIA_INTERFACE.getInstance().onOpenLORVOVIAWithNoLogin();
			}else if (!Auto_UserHelper.isSYSEnable(activity)) {
				Auto_WindowHelper.outSideShowTips(activity, "功能即将开放");
				LORVOVIA_INTERFACE.getInstance().onOpenLORVOVIAWithNoLogin();
			}else if(Thread.currentThread().getName().equals("main")){
				Auto_WindowHelper.outSideShowTips(activity, "LORVOVIA must run in the main thread！");
				LORVOVIA_INTERFACE.getInstance().onOpenLORVOVIAWithNoLogin();
			}
		}else {
			Intent home = new Intent(activity, Auto_HomeActivity.class);
			Auto_WindowHelper.enterNextActivity(activity, home);
		}
	}
	
	/**
	 * Same checks as above. indexOfUI is passed unchecked as the "tab_index" extra, and the
	 * LORVOVIA_TAB_* constants define the values 0 to 4.
	 */
	public final static void openLORVOVIA(final Activity activity,int indexOfUI) {
		if (!Auto_UserHelper.isLogin(activity) || !Auto_UserHelper.isSYSEnable(activity)) {
			if (!Auto_UserHelper.isLogin(activity)) {
				Auto_WindowHelper.outSideShowTips(activity, "未登录");
				LORVOVIA_INTERFACE.getInstance().onOpenLORVOVIAWithNoLogin();
			}else if (!Auto_UserHelper.isSYSEnable(activity)) {
				Auto_WindowHelper.outSideShowTips(activity, "功能即将开放");
				LORVOVIA_INTERFACE.getInstance().onOpenLORVOVIAWithNoLogin();
			}else if(Thread.currentThread().getName().equals("main")){
				Auto_WindowHelper.outSideShowTips(activity, "LORVOVIA must run in the main thread！");
				LORVOVIA_INTERFACE.getInstance().onOpenLORVOVIAWithNoLogin();
			}
		}else {
			Intent home = new Intent(activity, Auto_HomeActivity.class);
			home.putExtra("tab_index", indexOfUI);
			Auto_WindowHelper.enterNextActivity(activity, home);
		}
	}
	
	/**
	 * Stores the bean in LORVOVIA_INTERFACE.loginBean and saves the game id before the login
	 * activity starts.
	 */
	public final static void openLORVOVIAAccountUI(Activity activity, String game_id, LORVOVIA_LOGINBEAN bean){
		Intent login = new Intent(activity, Auto_LoginActivity.class);
		LORVOVIA_INTERFACE.loginBean = bean;
		Auto_UserHelper.setGameId(activity, game_id);
		activity.startActivity(login);
	}
	
	/**
	 * Sends the host's profile fields plus jifen to the server. A null context or user returns
	 * with no request and no callback.
	 */
	public final static void updateUserInfo(final Context context,final LORVOVIA_LOGINBEAN user,String jifen){
		if (context==null || user==null) {
			return;
		}
		Auto_AccountHttphelper.updateUserInfo(context, user.nickName, user.headUrl, user.gender, user.gamelevel, jifen, user.exparams, user.exparam1, user.exparam2, new Auto_HttpSimpleAsyncCallback(context, false) {
			
			@Override
			public void onSuccess(Object[] t) {
				super.onSuccess(t);
				// The broadcast carries no extras; it only signals that the update succeeded.
				Intent broadcast = new Intent("LORVOVIA_UPDATE_USER_INFO");
				LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
			}
			
			@Override
			public void onFailure(Object[] t) {
				super.onFailure(t);
				// The tip and onUpdateLORVOVIAUserInfoFail happen only when this callback runs on
				// a thread named "main"; on any other thread the failure is not reported from
				// here.
				if (Thread.currentThread().getName().equals("main")) {					
					// t[0] is cast to Auto_BeanHttpError for its description.
					Auto_WindowHelper.outSideShowTips(context, ((Auto_BeanHttpError)t[0]).description);
					LORVOVIA_INTERFACE.getInstance().onUpdateLORVOVIAUserInfoFail();
				}
			}});
	}
	
}
