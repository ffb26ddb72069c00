/*
 * Two paths share the request builder params. Each start command queues a worker-pool task that
 * refreshes the boards and then the emoji pack, in that order. The receiver registered in onCreate
 * turns each prefixed download-user broadcast into a downloadUser call. It stays registered only
 * from onCreate to onDestroy, so broadcasts sent while the service is not created are not
 * received. Both outcomes of a download clear the user's downloading mark in
 * Auto_CacheUserInfoListHelper.
 */
package com.LorvoVia.sdk.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.bean.discussion.Auto_c_group_bean;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.callback.Auto_HttpPostCallback;
import com.LorvoVia.sdk.comm.Auto_AppDefine;
import com.LorvoVia.sdk.db.dao.Auto_c_group_data;
import com.LorvoVia.sdk.helper.Auto_BroadcastHelper;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.Auto_TaskManager;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.helper.http.discussion.Auto_GroupJsonParse;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.utils.Auto_SmallEmotionUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The community's background work, started after every login: on each start it refreshes the
 * discussion boards (mid 500) and the emoji pack (mid 1001); while it runs it fetches each user
 * profile asked for through Auto_BroadcastHelper (mid 1006) into the user cache.
 */
public class Auto_DiscussionService extends Service {

	private final BroadcastReceiver downloadUserReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the user id extra gives null, which downloadUser drops.
			downloadUser(intent.getStringExtra(Auto_BroadcastHelper.EXTRA_USER_ID));
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The action carries the Auto_AppDefine.addPrefix prefix, so the sender must build the
		// same prefixed action or nothing arrives.
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadUserReceiver,
				new IntentFilter(Auto_AppDefine.addPrefix(this, Auto_BroadcastHelper.ACTION_DOWNLOAD_USER)));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final Context context = getApplicationContext();
		// refreshGroups blocks on its post, so the work goes to the pool; every further start
		// queues another refresh.
		Auto_TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				refreshGroups(context);
				Auto_SmallEmotionUtils.downloadSmallEmotion(context);
			}
		});
		// If the process is killed, the system does not restart the service by itself; the next
		// login's start runs it again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadUserReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Every request carries mid and the same user, game, version and channel fields; callers add
	 * their own, as downloadUser adds friendcode.
	 */
	private static HashMap<String, Object> params(Context context, int mid) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mid", mid);
		params.put("gameid", Auto_UserHelper.getGameId(context));
		params.put("usercode", Auto_UserHelper.getUserid(context));
		params.put("use_inner_account", Auto_UserHelper.getUse_inner_account(context));
		params.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
		params.put("game_version", Auto_UserHelper.getGame_version());
		params.put("channelid", Auto_UserHelper.getChannel_id());
		return params;
	}

	/** Blocking: stores the server's board list for the logged-in user. */
	@SuppressWarnings("unchecked")
	private static void refreshGroups(Context context) {
		Object[] result = Auto_GroupJsonParse.requestGroupListParse500(
				Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), params(context, 500)));
		// Only a List in result[0] is saved; any other result leaves the stored boards as they
		// were.
		if (result[0] instanceof List) {
			Auto_c_group_data.get_group_db().saveGroups(context, null, Auto_UserHelper.getUserid(context),
					(List<Auto_c_group_bean>) result[0]);
		}
	}

	private void downloadUser(final String userId) {
		if (userId == null)
			return;
		final Context context = getApplicationContext();
		HashMap<String, Object> params = params(context, 1006);
		params.put("friendcode", userId);
		Auto_HttpClientEx.SyncHcPost(Auto_UrlHelper.GetServerUrl(), params, new Auto_HttpPostCallback() {
			@Override
			public void onSuccess(Object content) {
				// Content that is not a JSONObject, or that lacks user_detail, caches nothing.
				JSONObject user = content instanceof JSONObject ? ((JSONObject) content).optJSONObject("user_detail")
						: null;
				if (user != null) {
					Auto_CacheUserInfoListHelper.getInstance().updateUserInfo(context,
							new Auto_BeanUserInfoOneItem(user), true);
				}
				// The mark is cleared on success, even without user_detail, and on failure, so no
				// id stays marked as downloading.
				Auto_CacheUserInfoListHelper.getInstance().removeDownloadingInfo(userId);
			}

			@Override
			public void onFailure(Auto_BeanHttpError error) {
				Auto_CacheUserInfoListHelper.getInstance().removeDownloadingInfo(userId);
			}
		});
	}
}
