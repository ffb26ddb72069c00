/*
 * Keeps game notices in the user_notice table, where rows are keyed by game_id together with
 * notice_id. All methods synchronize on this class object. Writes use Auto_DbHelper.db_exec, and
 * reads use rawQuery on the helper's readable database. Count queries report whether a notice
 * exists, how many a game has and how many are flagged unread. getNotice returns the newest
 * entries, and deleteNoticeNum trims the oldest by notice_updatetime. The read flag is stored as 1
 * for unread, and setNoticeRead clears it to 0.
 */
package com.LorvoVia.sdk.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.LorvoVia.sdk.bean.notice.Auto_NoticeBean;
import com.LorvoVia.sdk.db.helper.Auto_DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名：Auto_c_db_help_notice.java 
 * 描述：公告表数据库操作 
 */
public class Auto_c_db_help_notice {

	/**
	 * 方法名：queryNotice() 
	 * 描述：查询当前游戏是否有此公告 
	 * 传入参数:Context 上下文id 返回：int
	 */
	public static int queryNotice(Context context, String gameId,String noticeId) {
		// 公告数量
		int count = 0;
		Cursor cursor = null;
		synchronized (Auto_c_db_help_notice.class) {
			// The count is 0 when this game has no notice with this id, and otherwise the number
			// of matching rows.
			String query = "select count(*) from user_notice where  game_id = ?"
					+ " and notice_id = ?";
			try {
				SQLiteOpenHelper helper = Auto_DbHelper.db_create(context);
				SQLiteDatabase db = helper.getReadableDatabase();
				cursor = db.rawQuery(query, new String[] { gameId, noticeId });

				if (cursor != null) {
					cursor.moveToFirst();
					count = cursor.getInt(0);
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return count;
	}
	
	
	/**
	 * 方法名：queryCountNotice() 
	 * 描述：查询公告表总条数
	 * 传入参数:Context 上下文
	 * 返回：int
	 */
	public static int queryCountNotice(Context context,String gameId) {
		// 公告数量
		int count = 0;
		Cursor cursor = null;
		synchronized (Auto_c_db_help_notice.class) {
			// Counts every notice of one game, whether read or not; errors yield 0.
			String query = "select count(*) from user_notice where  game_id = ?";
			try {
				SQLiteOpenHelper helper = Auto_DbHelper.db_create(context);
				SQLiteDatabase db = helper.getReadableDatabase();
				cursor = db.rawQuery(query, new String[] { gameId });

				if (cursor != null) {
					cursor.moveToFirst();
					count = cursor.getInt(0);
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return count;
	}
	
	/**
	 * 方法名：queryNoticeNoRread() 
	 * 描述：查询未读公告数量
	 * 传入参数:Context 上下文id 返回：int
	 */
	public static int queryNoticeNoRread(Context context, String gameId) {
		// 未读公告数量
		int count = 0;
		Cursor cursor = null;
		synchronized (Auto_c_db_help_notice.class) {
			// Rows with notice_is_read equal to 1 are counted as unread; setNoticeRead writes 0,
			// so a notice it marks drops out of this count.
			String query = "select count(*) from user_notice where  game_id = ? and notice_is_read = 1";
			try {
				SQLiteOpenHelper helper = Auto_DbHelper.db_create(context);
				SQLiteDatabase db = helper.getReadableDatabase();
				cursor = db.rawQuery(query, new String[] { gameId });

				if (cursor != null) {
					cursor.moveToFirst();
					count = cursor.getInt(0);
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return count;
	}
	/**
	 * 方法名：deleteNoticeNum() 描述：按更新时间删除最早的若干条公告
	 * 传入参数:Context,String,int
	 */
	public static void deleteNoticeNum(Context context, String gameId, int count) {
		synchronized (Auto_c_db_help_notice.class) {
			// The subquery picks the notice_ids of the count oldest rows of this game by
			// notice_updatetime, and the outer delete removes them. gameId is bound twice, once
			// for each placeholder. With count 2 and four notices, the two earliest updated are
			// removed.
			Auto_DbHelper.db_exec(context, "delete from user_notice where game_id = ?"
					+ " and notice_id  in (select  notice_id  from user_notice where game_id = ?"
					+ " order by notice_updatetime asc limit " + count
					+ ")", new String[] { gameId, gameId });
		}
	}
	

	/**
	 * 方法名：addNotice() 描述：公告表添加数据操作 传入参数:Context 上下文 返回：void
	 */
	public static void addNotice(Context context, Auto_NoticeBean beans) {
		synchronized (Auto_c_db_help_notice.class) {
			// The eight values must match the column order. The read flag from getisRead is stored
			// as text through String.valueOf.
			Auto_DbHelper.db_exec(context, "insert into user_notice"
					+ " (game_id,notice_id,notice_title,notice_content,notice_image_url,notice_head_icon,notice_updatetime,notice_is_read)"
					+ "VALUES (?,?,?,?,?,?,?,?)",
					new String[] { 
					beans.getGameId(),
					beans.getNoticeID(),
					beans.getNoticeTitle(),
					beans.getNoticeContent(), 
					beans.getNoticeIamgeUrl(),
					beans.getNoticeHeadIcon(),
					beans.getNoticeUpdateTime(), String.valueOf(beans.getisRead())});
		}
	}

	/**
	 * 方法名：updateNotice() 描述：公告表更新数据操作 传入参数:Context 上下文 返回：void
	 */
	public static void updateNotice(Context context,String gameId,String noticeId, Auto_NoticeBean beans) {
		synchronized (Auto_c_db_help_notice.class) {
			String query = "UPDATE user_notice set ";
			List<String> args = new ArrayList<String>();
			// The title is checked only for null, so an empty title is still written. The other
			// text fields are skipped when empty.
			if (beans.getNoticeTitle() != null) {
				query += " notice_title = ?,";
				args.add(beans.getNoticeTitle());
			}
			if (!TextUtils.isEmpty(beans.getNoticeContent())) {
				query += " notice_content = ?,";
				args.add(beans.getNoticeContent());

			}
			if (!TextUtils.isEmpty(beans.getNoticeIamgeUrl())) {
				query += " notice_image_url = ?,";
				args.add(beans.getNoticeIamgeUrl());

			}
			if (!TextUtils.isEmpty(beans.getNoticeHeadIcon())) {
				query += " notice_head_icon = ?,";
				args.add(beans.getNoticeHeadIcon());

			}
			if (!TextUtils.isEmpty(beans.getNoticeUpdateTime())) {
				query += " notice_updatetime = ?, ";
				args.add(beans.getNoticeUpdateTime());
			}
			// notice_is_read is always written and ends the SET list, which is why it has no
			// trailing comma.
			query += " notice_is_read = ? ";
			args.add(String.valueOf(beans.getisRead()));
			// The row is picked by the gameId and noticeId parameters, not by the ids inside the
			// bean.
			query += " where game_id = ? ";
			args.add(gameId);
			query += " and notice_id = ?";
			args.add(noticeId);
			Auto_DbHelper.db_exec(
					context,
					query,
					args.toArray(new String[args.size()]));
		}
	}

	/**
	 * 方法名：deleteAllNotice() 
	 * 描述：删除当前游戏所拥有的公告
	 * 传入参数:Context 返回：void
	 */
	public static void deleteAllNotice(Context context,String gameId) {
		synchronized (Auto_c_db_help_notice.class) {
			Auto_DbHelper.db_exec(context, "delete  from user_notice where game_id = ?",
					new String[] { gameId });
		}
	}

	/**
	 * 方法名：deleteNotice() 描述：删除公告 传入参数:Context 返回：void
	 */
	public static void deleteNotice(Context context,String gameId,String noticeId) {
		synchronized (Auto_c_db_help_notice.class) {
			Auto_DbHelper.db_exec(context, "delete from user_notice where game_id = ? and notice_id = ?",
					new String[] { gameId, noticeId });
		}
	}
	/**
	 * 方法名：getNotice()
	 * 描述：查询公告消息
	 * 返回：ArrayList<Auto_NoticeBean>
	 */
	public static ArrayList<Auto_NoticeBean> getNotice(Context context,String gameId,int num) {
		synchronized (Auto_c_db_help_notice.class) {
			// Newest first by notice_updatetime, returning at most num rows. num is appended to
			// the query as a number.
			String query = "select * from user_notice where game_id = ? order by notice_updatetime desc limit "+ num;
			SQLiteOpenHelper helper = Auto_DbHelper.db_create(context);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(gameId) });
			ArrayList<Auto_NoticeBean> beans = new ArrayList<Auto_NoticeBean>();
			// Each row becomes one bean. If nothing matches, the list is empty.
			while (cursor.moveToNext()) {
				Auto_NoticeBean bean = new Auto_NoticeBean();
				bean.setGameId(cursor.getString(cursor.getColumnIndex("game_id")));
				bean.setNoticeID(cursor.getString(cursor.getColumnIndex("notice_id")));
				bean.setNoticeTitle(cursor.getString(cursor.getColumnIndex("notice_title")));
				bean.setNoticeContent(cursor.getString(cursor.getColumnIndex("notice_content")));
				bean.setNoticeImageUrl(cursor.getString(cursor.getColumnIndex("notice_image_url")));
				bean.setNoticeHeadIcon(cursor.getString(cursor.getColumnIndex("notice_head_icon")));
				bean.setNoticeUptateTime(cursor.getString(cursor.getColumnIndex("notice_updatetime")));
				beans.add(bean);
			}
			if (cursor != null) {
				cursor.close();
			}
			return beans;
		}
	}

	/**
	 * 方法名：setNoticeRead() 
	 * 描述：设置公告已读
	 * 传入参数:Context 上下文 返回：void
	 */
	public static void setNoticeRead(Context context,String gameId, String NoticeId) {
		synchronized (Auto_c_db_help_notice.class) {
			// Clearing the flag to 0 marks the notice read, which removes it from
			// queryNoticeNoRread's count.
			String query = "UPDATE user_notice set notice_is_read = 0 where game_id = ? and notice_id = ?";
			Auto_DbHelper.db_exec(context, query, new String[] { gameId, NoticeId });
		}
	}
}
