/*
 * Stores and reads friend relations in the SQLite table user_friend, reached through
 * Auto_DbHelper, and reads profile columns by joining user_info. Rows are keyed by the pair
 * userid_for_myself and userid_for_friend. The save methods first check that pair with checkExists
 * and then insert or update, so they change an existing pair rather than adding a second row. The
 * same table also holds a row whose two id columns both equal TAG, which keeps only a
 * game_list_info string. Every method except checkExists locks Auto_FriendDao.class, and because
 * Java monitors are reentrant the save methods can call the locked insert and update methods while
 * holding that lock.
 */
package com.LorvoVia.sdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.LorvoVia.sdk.bean.friend.Auto_BeanFriend;
import com.LorvoVia.sdk.db.helper.Auto_DbHelper;

import com.LorvoVia.sdk.helper.Auto_UserHelper;

import java.util.ArrayList;
import java.util.List;

public class Auto_FriendDao {
	/**
	 * TAG is the class's simple name, "Auto_FriendDao"; it also serves as both user ids of the
	 * game-list row, so a real user id equal to it would share that row.
	 */
	private static final String TAG = Auto_FriendDao.class.getSimpleName();
	/**
	 * Reads game_list_info from the TAG/TAG row written by saveGameListInfoToDB; TAG is
	 * concatenated into the SQL text rather than bound, which works because it is a fixed class
	 * name containing no quotes.
	 */
	public static synchronized String GetGameListInfo(Context context) {
		String sql = "select game_list_info from user_friend where userid_for_myself='"
				+ TAG + "' and userid_for_friend='" + TAG + "'";
		String gameListInfo = Auto_DbHelper.db_get_value(context, sql);

		return gameListInfo;
	}

	public static boolean checkExists(Context context,
			String useridForMyself, String userid) {
		String sql = "select count(*) from user_friend where userid_for_myself=? and userid_for_friend=? ";
		int count = Auto_DbHelper.db_get_count(context, sql, new String[] {
				useridForMyself, userid });
		// Any non-zero count means the pair exists; this method takes no lock itself, so callers
		// that check and then write do both inside their own synchronized block, as saveToDB and
		// friendAddOrUpdate do.
		return count == 0 ? false : true;
	}

	/**
	 * 删除好友
	 */
	public static boolean deleteFriend(Context context, String useridForMyself,
			String userid) {
		synchronized (Auto_FriendDao.class) {
			boolean isSuccess = true;
			SQLiteDatabase db = Auto_DbHelper.db_create(context)
					.getWritableDatabase();
			long count = db.delete("user_friend",
					"userid_for_myself=? and userid_for_friend=? ", new String[] {
							useridForMyself, userid });
			// SQLiteDatabase.delete returns the number of rows removed, so false means no row
			// matched the pair.
			if (count <= 0) {
				isSuccess = false;
			}
			return isSuccess;
		}
	}

	/**
	 * 添加好友关注
	 */
	public static void friendAddOrUpdate(Context context,
			String useridForMyself, String userid, int isFriend) {
		synchronized (Auto_FriendDao.class) {
			// A null or empty friend id makes the call do nothing.
			if (!TextUtils.isEmpty(userid)) {
				// A new row gets status 0 and the given relation_flag; an existing row keeps its
				// status and only relation_flag changes.
				if (!checkExists(context, useridForMyself, userid)) {
					String sql = "insert into user_friend"
							+ "(userid_for_myself,userid_for_friend,status,relation_flag)"
							+ "values(?,?,0,?)";
					Auto_DbHelper.db_exec(context, sql, new Object[] {
							useridForMyself, userid, isFriend });
				} else {
					String sql = "update user_friend set relation_flag=? where userid_for_myself=? and userid_for_friend=? ";
					// 更新好友类型
					Auto_DbHelper.db_exec(context, sql, new Object[] {
							isFriend, useridForMyself, userid });
				}
			}
		}
	}

	// 查询获取好友信息
	public static Auto_BeanFriend friend_get_info(Context context,
			String useridForFriend) {
		synchronized (Auto_FriendDao.class) {
			Auto_BeanFriend bean = null;
			// A null context or an empty friend id returns null before the database is opened.
			if (context == null || useridForFriend == null
					|| useridForFriend.equals("")
					|| useridForFriend.length() <= 0) {
				return null;
			}
			// The lookup filters only on userid_for_friend, not on the owning user, so if several
			// owners have a row for this friend, the first row the cursor returns is used.
			String sql = "select * from user_friend where userid_for_friend=?";

			SQLiteDatabase db = Auto_DbHelper.db_create(context)
					.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, new String[] { useridForFriend });
			try {
				if (cursor != null && cursor.moveToFirst()) {
					bean = new Auto_BeanFriend();
					// Only adate, userid_for_friend, relation_flag and status are copied; profile
					// fields stay at the bean's defaults.
					bean.setTime(cursor.getString(cursor.getColumnIndex("adate")));
					bean.setUserid(cursor.getString(cursor
							.getColumnIndex("userid_for_friend")));
					bean.setRelationFlag(cursor.getInt(cursor
							.getColumnIndex("relation_flag")));
					bean.setFromStatue(cursor.getInt(cursor.getColumnIndex("status")));
				}
			} finally {
				// The cursor is closed in finally so it is released even if a column read throws.
				if (null != cursor) {
					cursor.close();
				}
			}
			return bean;
		}
	}

	/*
	 * *************************用户好友信息*********************
	 */
	// 1 添加好友信息
	public static boolean insertFriend(Context context,
			String useridForMyself, Auto_BeanFriend bean) {
		synchronized (Auto_FriendDao.class) {
			boolean isSuccess = false;
			SQLiteDatabase db = Auto_DbHelper.db_create(context)
					.getWritableDatabase();
			// The insert runs inside a transaction that is always marked successful; the boolean
			// result comes from the row id, and SQLiteDatabase.insert returns -1 on failure.
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("userid_for_myself", useridForMyself);
			values.put("userid_for_friend", bean.getUserid());
			values.put("relation_flag", bean.getRelationFlag());
			values.put("status", bean.getFromStatue());
			// The bean's fans time is stored in play_game_time; sort_key is written here but is
			// not changed by updateFriend.
			values.put("play_game_time", bean.getFansTime());
			values.put("sort_key", bean.getSortKey());
			long rowId = db.insert("user_friend", null, values);
			if (rowId > 0) {
				isSuccess = true;
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			return isSuccess;
		}
	}

	// 2 更新好友数据
	public static boolean updateFriend(Context context,
			String useridForMyself, Auto_BeanFriend bean) {
		synchronized (Auto_FriendDao.class) {
			boolean isModifySuccess = true;
			SQLiteDatabase db = Auto_DbHelper.db_create(context)
					.getWritableDatabase();
			ContentValues values = new ContentValues();
			// Only relation_flag and, when non-empty, play_game_time are updated; an empty fans
			// time leaves the stored play_game_time as it was.
			values.put("relation_flag", bean.getRelationFlag());
			if (!TextUtils.isEmpty(bean.getFansTime())) {
				values.put("play_game_time", bean.getFansTime());
			}
			long Updatcount = db.update("user_friend", values,
					"userid_for_myself=? and userid_for_friend=? ",
					new String[] { useridForMyself, bean.getUserid() });
			// Zero updated rows, meaning no row exists for this owner and friend, yields false.
			if (Updatcount <= 0) {
				isModifySuccess = false;
			}
			return isModifySuccess;
		}
	}

	public static void saveToDB(Context context, String useridForMyself,
			Auto_BeanFriend bean) {
		synchronized (Auto_FriendDao.class) {
			// save user_friend 表数据
			if (!checkExists(context, useridForMyself, bean.getUserid())) {
				insertFriend(context, useridForMyself, bean);
			} else {
				updateFriend(context, useridForMyself, bean);
			}
		}
	}

	public static List<Auto_BeanFriend> queryAllFriends(Context context,
			String useridForMyself) {
		synchronized (Auto_FriendDao.class) {
			List<Auto_BeanFriend> list = null;
			StringBuilder sb = new StringBuilder();
			// The subquery b limits user_friend to one owner, and the outer WHERE requires
			// a.user_id=b.userid_for_friend, so user_info rows with no friend row are dropped even
			// though the join is written as a left join; only rows with relation_flag 1 are kept.
			sb.append("select b.adate")
					.append(",b.userid_for_friend").append(",b.relation_flag")
					.append(",b.status").append(",a.user_name,a.user_sign, a.user_sex,a.pic_for_user_avatar,a.sort_key,a.user_pop,a.user_game_level,a.expand_info,a.user_is_manage,a.game_id  from user_info a left join ")
					.append("(")
					.append("select userid_for_friend,adate,status, relation_flag from user_friend where userid_for_myself=?")
					.append(") b")
					.append(" on a.user_id=b.userid_for_friend")
					.append(" where")
					.append(" a.user_id=b.userid_for_friend "
							+ "and (b.relation_flag=1)");

			Cursor cursor = null;
			try {
				cursor = Auto_DbHelper.db_create(context).getReadableDatabase()
						.rawQuery(sb.toString(), new String[] { Auto_UserHelper.getUserid(context) });
				// When no rows match, the method returns null rather than an empty list, so
				// callers must check for null.
				if (cursor.getCount() > 0) {
					list = new ArrayList<Auto_BeanFriend>();
				} else {
					return null;
				}
				while (cursor.moveToNext()) {
					Auto_BeanFriend bean =  new Auto_BeanFriend();
					
					bean.setTime(cursor.getString(cursor.getColumnIndex("adate")));
					bean.setUserid(cursor.getString(cursor
							.getColumnIndex("userid_for_friend")));
					bean.setRelationFlag(cursor.getInt(cursor
							.getColumnIndex("relation_flag")));
					bean.setFromStatue(cursor.getInt(cursor.getColumnIndex("status")));
					
					bean.setNickname(cursor.getString(cursor
							.getColumnIndex("user_name")));
					bean.setSignature(cursor.getString(cursor
							.getColumnIndex("user_sign")));
					bean.setGender(cursor.getString(cursor
							.getColumnIndex("user_sex")));
					bean.setPicforuseravatar(cursor.getString(cursor
							.getColumnIndex("pic_for_user_avatar")));
					bean.setSortKey(cursor.getString(cursor
							.getColumnIndex("sort_key")));
					bean.setPopularity(cursor.getString(cursor
							.getColumnIndex("user_pop")));
					bean.setGamelevel(cursor.getString(cursor
							.getColumnIndex("user_game_level")));
					bean.setExpandInfo(cursor.getString(cursor
							.getColumnIndex("expand_info")));
					bean.setUserIsManage(cursor.getString(cursor
							.getColumnIndex("user_is_manage")));
					bean.setGameId(cursor.getString(cursor
							.getColumnIndex("game_id")));
					
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return list;
		}
	}

	public static List<Auto_BeanFriend> queryAllFriendsByKeyword(Context context,
			String useridForMyself, String keyword) {
		synchronized (Auto_FriendDao.class) {
			List<Auto_BeanFriend> list = null;
			StringBuilder sb = new StringBuilder();
			// Uses the same join as queryAllFriends, but keeps relation_flag 2 or 3 and filters by
			// keyword against sort_key or user_name.
			sb.append("select b.adate")
					.append(",b.userid_for_friend").append(",b.relation_flag")
					.append(",b.status").append(",a.user_name,a.user_sign, a.user_sex,a.pic_for_user_avatar,a.sort_key,a.user_pop,a.user_game_level,a.expand_info,a.user_is_manage,a.game_id")
					.append(" from user_info a")
					.append(" left join ")
					.append("(")
					.append("select userid_for_friend,adate,status, relation_flag from user_friend where userid_for_myself=?")
					.append(") b")
					.append(" on a.user_id=b.userid_for_friend")
					.append(" where")
					.append(" a.user_id=b.userid_for_friend "
							+ "and (b.relation_flag=3 or b.relation_flag=2) "
							+ "and (a.sort_key like ? or a.user_name like ?)");

			Cursor cursor = null;
			try {
				cursor = Auto_DbHelper.db_create(context).getReadableDatabase()
						.rawQuery(sb.toString(), new String[] {Auto_UserHelper.getUserid(context), "%"+ keyword + "%","%"+ keyword + "%" });
				if (cursor.getCount() > 0) {
					list = new ArrayList<Auto_BeanFriend>();
				} else {
					return null;
				}
				while (cursor.moveToNext()) {
					Auto_BeanFriend bean = new Auto_BeanFriend();
					
					bean.setTime(cursor.getString(cursor.getColumnIndex("adate")));
					bean.setUserid(cursor.getString(cursor
							.getColumnIndex("userid_for_friend")));
					bean.setRelationFlag(cursor.getInt(cursor
							.getColumnIndex("relation_flag")));
					bean.setFromStatue(cursor.getInt(cursor.getColumnIndex("status")));
					
					bean.setNickname(cursor.getString(cursor
							.getColumnIndex("user_name")));
					bean.setSignature(cursor.getString(cursor
							.getColumnIndex("user_sign")));
					bean.setGender(cursor.getString(cursor
							.getColumnIndex("user_sex")));
					bean.setPicforuseravatar(cursor.getString(cursor
							.getColumnIndex("pic_for_user_avatar")));
					bean.setSortKey(cursor.getString(cursor
							.getColumnIndex("sort_key")));
					bean.setPopularity(cursor.getString(cursor
							.getColumnIndex("user_pop")));
					bean.setGamelevel(cursor.getString(cursor
							.getColumnIndex("user_game_level")));
					bean.setExpandInfo(cursor.getString(cursor
							.getColumnIndex("expand_info")));
					bean.setUserIsManage(cursor.getString(cursor
							.getColumnIndex("user_is_manage")));
					bean.setGameId(cursor.getString(cursor
							.getColumnIndex("game_id")));
					
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return list;
		}
	}

	/**
	 * 获取可以加入创建新聊天的好友
	 */
	public static List<Auto_BeanFriend> queryAllFriendsByKeywordInCreateChat(
			Context context, String useridForMyself, String keyword) {
		synchronized (Auto_FriendDao.class) {
			List<Auto_BeanFriend> list = null;
			StringBuilder sb = new StringBuilder();
			// Differs from queryAllFriendsByKeyword only in keeping relation_flag 3 alone, so rows
			// with flag 2 are left out of this list.
			sb.append("select b.adate")
					.append(",b.userid_for_friend").append(",b.relation_flag")
					.append(",b.status").append(",a.user_name,a.user_sign, a.user_sex,a.pic_for_user_avatar,a.sort_key,a.user_pop,a.user_game_level,a.expand_info,a.user_is_manage,a.game_id")
					.append(" from user_info a")
					.append(" left join ")
					.append("(")
					.append("select userid_for_friend,adate,status, relation_flag from user_friend where userid_for_myself=?")
					.append(") b")
					.append(" on a.user_id=b.userid_for_friend")
					.append(" where")
					.append(" a.user_id=b.userid_for_friend "
							+ "and b.relation_flag=3 "
							+ "and (a.sort_key like ? or a.user_name like ?)");

			Cursor cursor = null;
			try {
				cursor = Auto_DbHelper.db_create(context).getReadableDatabase()
						.rawQuery(sb.toString(), new String[] {Auto_UserHelper.getUserid(context) , "%"+ keyword + "%", "%"+ keyword + "%" });
				if (cursor.getCount() > 0) {
					list = new ArrayList<Auto_BeanFriend>();
				} else {
					return null;
				}
				while (cursor.moveToNext()) {
					Auto_BeanFriend bean = new Auto_BeanFriend();
					
					bean.setTime(cursor.getString(cursor.getColumnIndex("adate")));
					bean.setUserid(cursor.getString(cursor
							.getColumnIndex("userid_for_friend")));
					bean.setRelationFlag(cursor.getInt(cursor
							.getColumnIndex("relation_flag")));
					bean.setFromStatue(cursor.getInt(cursor.getColumnIndex("status")));
					
					bean.setNickname(cursor.getString(cursor
							.getColumnIndex("user_name")));
					bean.setSignature(cursor.getString(cursor
							.getColumnIndex("user_sign")));
					bean.setGender(cursor.getString(cursor
							.getColumnIndex("user_sex")));
					bean.setPicforuseravatar(cursor.getString(cursor
							.getColumnIndex("pic_for_user_avatar")));
					bean.setSortKey(cursor.getString(cursor
							.getColumnIndex("sort_key")));
					bean.setPopularity(cursor.getString(cursor
							.getColumnIndex("user_pop")));
					bean.setGamelevel(cursor.getString(cursor
							.getColumnIndex("user_game_level")));
					bean.setExpandInfo(cursor.getString(cursor
							.getColumnIndex("expand_info")));
					bean.setUserIsManage(cursor.getString(cursor
							.getColumnIndex("user_is_manage")));
					bean.setGameId(cursor.getString(cursor
							.getColumnIndex("game_id")));
					
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return list;
		}
	}
	
	/**
	 * 保存game_list信息到数据库(静态的游戏信息)
	 */
	public static void saveGameListInfoToDB(Context context, String gameListInfo) {
		synchronized (Auto_FriendDao.class) {
			// Follows the same insert-or-update pattern as saveToDB, with TAG as both ids, so this
			// path keeps a single game-list row.
			if (!checkExists(context, TAG, TAG)) {
				insertGameListInfo(context, gameListInfo);
			} else {
				updateGameListInfo(context, gameListInfo);
			}
		}
	}
	
	// 1 添加GameListInfo信息
	public static boolean insertGameListInfo(Context context,
			String gameListInfo) {
		synchronized (Auto_FriendDao.class) {
			boolean isSuccess = false;
			SQLiteDatabase db = Auto_DbHelper.db_create(context)
					.getWritableDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("userid_for_myself", TAG);
			values.put("userid_for_friend", TAG);
			values.put("game_list_info", gameListInfo);
			// status is written as 0, the same value friendAddOrUpdate uses for new rows;
			// relation_flag is not set on this row.
			values.put("status", 0);
			long rowId = db.insert("user_friend", null, values);
			if (rowId > 0) {
				isSuccess = true;
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			return isSuccess;
		}
	}

	// 2 更新游戏信息
	public static boolean updateGameListInfo(Context context,
			String gameListInfo) {
		synchronized (Auto_FriendDao.class) {
			boolean isModifySuccess = false;
			// A null or empty gameListInfo is skipped and returns false, so saving through
			// saveGameListInfoToDB never blanks an existing value; the first insert through
			// insertGameListInfo has no such check.
			if (!TextUtils.isEmpty(gameListInfo)) {
				SQLiteDatabase db = Auto_DbHelper.db_create(context)
						.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("game_list_info", gameListInfo);
				long Updatcount = db.update("user_friend", values,
						"userid_for_myself=? and userid_for_friend=? ",
						new String[] { TAG, TAG });
				if (Updatcount > 0) {
					isModifySuccess = true;
				}
			}
			return isModifySuccess;
		}
	}

	// 获取当前好友关系
	public static int isMyFriendType(Context context,
			String useridForMyself, String friend) {
		synchronized (Auto_FriendDao.class) {
			int ret = 0;
			if (!TextUtils.isEmpty(friend)) {
				// Returns 0 when friend is empty or no row matches, and otherwise the stored
				// relation_flag, for example 3 for a row saved with that flag.
				String sql = "select relation_flag from  user_friend where userid_for_myself = ? and userid_for_friend=? ";
				// The owner id is taken from Auto_UserHelper.getUserid(context), not from
				// useridForMyself.
				String myUserid = Auto_UserHelper.getUserid(context);
				SQLiteDatabase db = Auto_DbHelper.db_create(context)
						.getReadableDatabase();
				Cursor cursor = db.rawQuery(sql, myUserid == null ? null
						: new String[] { myUserid, friend });
				try {
					if (cursor != null) {
						// moveToFirst is called before the count check; getInt(0) is read only
						// when at least one row exists, so an empty result leaves ret at 0.
						cursor.moveToFirst();
						if (cursor.getCount() > 0) {
							ret = cursor.getInt(0);
						}
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			return ret;
		}
	}
}
