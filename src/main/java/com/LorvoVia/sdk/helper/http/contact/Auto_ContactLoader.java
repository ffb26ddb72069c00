/*
 * Supplies the current user's friend list to UI code through LoaderCallback, either from the local
 * friend table or from the server. loadAllFriends reads the database first and falls back to
 * loadServerFriends only when nothing is stored. A server success is handed to the caller at once,
 * while a worker thread saves the server list and removes local friends the server no longer
 * lists. The type argument of the callback tells the caller which source the list came from, or
 * that the request failed.
 */
package com.LorvoVia.sdk.helper.http.contact;

import android.app.Activity;
import android.content.Context;

import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.bean.friend.Auto_BeanFriend;
import com.LorvoVia.sdk.callback.Auto_HttpSimpleAsyncCallback;
import com.LorvoVia.sdk.db.dao.Auto_FriendDao;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.Auto_TaskManager;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.http.account.Auto_AccountHttphelper;
import com.LorvoVia.sdk.utils.AUTODEBUG;

import java.util.ArrayList;
import java.util.List;

public class Auto_ContactLoader
{
	private static final String tag = "ContactLoader";
	private static Auto_ContactLoader instance;
	/** 当前联系人(好友)列表为本地数据  */
	public final static int TYPE_LOCAL = 1;
	/** 当前联系人(好友)列表 网络数据 请求失败 */
	public final static int TYPE_FAIL = 2;
	/** 当前联系人(好友)列表 网络数据 请求成功  */
	public final static int TYPE_SUCCEED = 3;
	/* 网络请求失败 */
	public final static int TYPE_NET_FAIL = -1;

	public interface LoaderCallback
	{
		/**
		 * 回调方法
		 * @param mList  联系人数据列表
		 * @param type 1为 本地 2 为请求失败   3为网络请求成功
		 */
		void loaderFriend(List<Auto_BeanFriend> mList, int type);
	}

	/**
	 * Created lazily on the first call and reused afterwards.
	 */
	public static Auto_ContactLoader getInstance()
	{
		if (instance == null)
		{
			instance = new Auto_ContactLoader();
		}

		return instance;
	}

	// 第一次先查询本地数据库，如果有数据返回；否则网络请求，网络请求成功，更新本地数据库，网络请求失败，回调给页面，提示网络不给力
	public boolean loadAllFriends(Activity activity, String userId, final LoaderCallback callback)
	{
		// Returns true when stored friends were delivered synchronously with TYPE_LOCAL. Returns
		// false when a server request was started instead, in which case the callback comes later
		// from its response. In the false case the local list passed on is empty or null, so no
		// deletions are computed.
		boolean result = true;
		List<Auto_BeanFriend> friends = Auto_FriendDao.queryAllFriends(activity, userId);
		if (friends != null && friends.size() != 0)
		{
			callback.loaderFriend(friends, TYPE_LOCAL);
		}
		else
		{
			result = false;
			loadServerFriends(activity, userId, friends, callback);
		}
		return result;
	}

	/**
	 * 加载本地联系人
	 */
	public void loadLoaclFriends(Context context, String userId, LoaderCallback callback)
	{
		// Delivers whatever the query returns, including an empty or null list, tagged TYPE_LOCAL.
		List<Auto_BeanFriend> friends = Auto_FriendDao.queryAllFriends(context, userId);
		callback.loaderFriend(friends, TYPE_LOCAL);
	}

	/**
	 * 网络请求联系人
	 * @param context
	 * @param userId
	 * @param localData 本地已有的联系人，服务器上已不存在的会从数据库删除
	 * @param callback
	 */
	public void loadServerFriends(final Context context, final String userId, final List<Auto_BeanFriend> localData,
			final LoaderCallback callback)
	{
		final List<Auto_BeanFriend> serverFriends = new ArrayList<Auto_BeanFriend>();
		// With a null context no request is made and the callback never fires.
		if (context != null)
		{
			Auto_AccountHttphelper.requestFriends(context, userId, new Auto_HttpSimpleAsyncCallback(context, false)
			{

				@Override
				public void onFailure(Object[] result)
				{
					super.onFailure(result);

					// The failure slot is expected to hold an Auto_BeanHttpError. The callback
					// gets the still-empty serverFriends list with TYPE_FAIL.
					Auto_BeanHttpError error = (Auto_BeanHttpError) result[0];

					AUTODEBUG.i(tag, "loader fail requestFriends :" + error.id + "," + error.description);
					callback.loaderFriend(serverFriends, TYPE_FAIL);
				}

				@Override
				public void onSuccess(Object[] result)
				{
					super.onSuccess(result);
					List<Auto_BeanFriend> friends = (List<Auto_BeanFriend>) result[0];
					serverFriends.addAll(friends);
					List<Auto_BeanFriend> toDeleteList = null;

					// 找出需要从本地数据库删除的联系人
					if (localData != null && !localData.isEmpty())
					{
						toDeleteList = new ArrayList<Auto_BeanFriend>();
						for (Auto_BeanFriend localFriend : localData)
						{
							boolean isDelete = true;
							for (Auto_BeanFriend serverFriend : serverFriends)
							{
								if (localFriend.getUserid().equals(serverFriend.getUserid()))
								{
									isDelete = false;
									break;
								}
							}
							if (isDelete)
							{
								// 服务器上已没有该联系人
								toDeleteList.add(localFriend);
							}
						}
					}

					// 对数据库进行更新
					final List<Auto_BeanFriend> toUpdateList = new ArrayList<Auto_BeanFriend>();
					if (null != serverFriends)
					{
						toUpdateList.addAll(serverFriends);
					}
					final List<Auto_BeanFriend> finalToDelList = toDeleteList;
					// Database writes run on the shared worker pool rather than in the response
					// handler. Within the task, updates run before deletes.
					Auto_TaskManager.getInstance().getworkThreadPool().execute(new Runnable()
					{

						@Override
						public void run()
						{

							// update
							if (null != toUpdateList && !toUpdateList.isEmpty())
							{
								updateDb(context, toUpdateList, userId, true);
							}

							// delete
							if (null != finalToDelList && !finalToDelList.isEmpty())
							{
								deleteDb(context, finalToDelList);
							}
						}
					});

					// The callback fires right after the task is queued, so the database may not
					// yet reflect serverFriends when the caller reads it.
					callback.loaderFriend(serverFriends, TYPE_SUCCEED);
				}
			});

		}
	}

	/**
	 * 对数据库进行更新朋友操作
	 * @param friends 要保存的好友
	 * @param userid 当前用户id
	 * @param isServerReq 是否来自服务器请求
	 */
	private void updateDb(Context context, List<Auto_BeanFriend> friends, String userid, boolean isServerReq)
	{
		if ((null == friends) || (friends.size() < 1))
		{
			return;
		}
		// For each friend, both the shared user-info cache and the friend relation row stored
		// under userid are written.
		for (Auto_BeanFriend friend : friends)
		{
			// update联系人 头像，呢称等基本信息
			Auto_CacheUserInfoListHelper.getInstance().updateUserInfo(context, friend, isServerReq);

			// update朋友关系表
			Auto_FriendDao.saveToDB(context, userid, friend);
		}
	}

	/** 
	 * 更新数据库
	 */
	private void updateToDB(Context context, List<Auto_BeanFriend> friendBean)
	{
		if ((null == friendBean) || (friendBean.size() < 1))
		{
			return;
		}
		for (Auto_BeanFriend friend : friendBean)
		{
			Auto_FriendDao.saveToDB(context, Auto_UserHelper.getUserid(context), friend);
		}
	}

	/**
	 * 从数据库删除好友关系
	 * @param friends 要删除的好友
	 */
	private void deleteDb(Context context, List<Auto_BeanFriend> friends)
	{
		// Rows are removed under the user id from Auto_UserHelper, not the userId that
		// loadServerFriends was given.
		for (Auto_BeanFriend friend : friends)
		{
			Auto_FriendDao.deleteFriend(context, Auto_UserHelper.getUserid(context), friend.getUserid());
		}
	}

}
