/*
 * Keeps per-user profile rows in the SQLite table user_info through the Auto_DbHelper wrappers.
 * Writes normally go through user_inser_info_2_db, which looks up the user_id and then either
 * inserts a full row or updates only the columns the bean supplies. Reads rebuild a bean from the
 * first matching row. Every method except user_check_is_exit holds the class lock; since that lock
 * is reentrant, the upsert can call the other locked methods while holding it.
 */
package com.LorvoVia.sdk.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.db.helper.Auto_DbHelper;

import java.util.ArrayList;
import java.util.List;

public class Auto_c_db_help_user_info {

	private static final String TAG = Auto_c_db_help_user_info.class
			.getSimpleName();

	/**
	 * Row cap for DelSessionTimeoutEX, passed to the query as a string bind argument.
	 */
	private static final int MAXUSERCOUNT = 500;

	/**
	 * 只保留最新的500条
	 * */
	public static void DelSessionTimeoutEX(Context context) {
		synchronized (Auto_c_db_help_user_info.class) {
			// The inner query takes the ids of the 500 rows with the newest adate, and their
			// smallest id is the cut-off; only rows with a lower id are deleted, so a row with an
			// older adate but a higher id survives. With 500 or fewer rows the cut-off is the
			// table's smallest id and nothing is deleted.
			Auto_DbHelper
					.db_exec(
							context,
							"delete from user_info where id < (select min(id) from (select id from user_info order by adate desc limit ?))",
							new String[] { "" + MAXUSERCOUNT });
		}
	}

	public static void update_user_one_value(Context context, String value,
			String column, String userId) {
		synchronized (Auto_c_db_help_user_info.class) {
			try {
				// The column is placed into the SQL text as given, so it must be an existing
				// column name; only value and userId are bound. Any exception is printed and
				// swallowed.
				String sql = "update user_info set " + column
						+ "=? where user_id=?";
				Auto_DbHelper.db_exec(context, sql, new String[] { value,
						userId });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 添加一条信息到数据中
	 */
	private static void userAddInfo(Context context,
			Auto_BeanUserInfoOneItem bean) {
		synchronized (Auto_c_db_help_user_info.class) {
			// All thirteen placeholders are filled in this order; a null field becomes an empty
			// string, except user_is_manage, which defaults to "0".
			String sql = "insert into user_info (user_id,user_name,user_sign,user_sex,pic_for_user_avatar,expand_info,sort_key,user_is_manage,game_id,last_online_time,user_pop,user_game_level,user_email_addr) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
			Auto_DbHelper
					.db_exec(
							context,
							sql,
							new String[] {
									bean.getUserid() != null ? bean.getUserid()
											: "",
									bean.getNickname() != null ? bean
											.getNickname() : "",
									bean.getSignature() != null ? bean
											.getSignature() : "",
									bean.getGender() != null ? bean.getGender()
											: "",
									bean.getPicforuseravatar() != null ? bean
											.getPicforuseravatar() : "",
									bean.getExpandInfo() != null ? bean
											.getExpandInfo() : "",
									bean.getSortKey() != null ? bean
											.getSortKey() : "",
									bean.getUserIsManage() != null ? bean
											.getUserIsManage() : "0",
									bean.getGameId() != null ? bean.getGameId()
											: "",
									bean.getLastOnlineTime() != null ? bean
											.getLastOnlineTime() : "",
									bean.getPopularity() != null ? bean
											.getPopularity() : "",
									bean.getGamelevel() != null ? bean
											.getGamelevel() : "",
									bean.getUserEmail() != null ? bean
											.getUserEmail() : "" });
		}
	}

	/**
	 * 更新一条详细信息到数据中
	 */
	public static void userUpdateInfo(Context context,
			Auto_BeanUserInfoOneItem bean) {
		synchronized (Auto_c_db_help_user_info.class) {
			if (bean != null) {
				List<String> list = new ArrayList<String>();
				String strColume = "";
				// The fields from nickname through game id are set only when non-empty, so an
				// empty string leaves the stored value unchanged.
				if (!TextUtils.isEmpty(bean.getNickname())) {
					strColume += " user_name=?,";
					list.add(bean.getNickname());
				}
				if (!TextUtils.isEmpty(bean.getSignature())) {
					strColume += " user_sign=?,";
					list.add(bean.getSignature());
				}
				if (!TextUtils.isEmpty(bean.getGender())) {
					strColume += " user_sex=?,";
					list.add(bean.getGender());
				}
				if (!TextUtils.isEmpty(bean.getPicforuseravatar())) {
					strColume += " pic_for_user_avatar=?,";
					list.add(bean.getPicforuseravatar());
				}
				if (!TextUtils.isEmpty(bean.getSortKey())) {
					strColume += " sort_key=?,";
					list.add(bean.getSortKey());
				}
				if (!TextUtils.isEmpty(bean.getExpandInfo())) {
					strColume += "expand_info=?,";
					list.add(bean.getExpandInfo());
				}
				if (!TextUtils.isEmpty(bean.getUserIsManage())) {
					strColume += "user_is_manage =?,";
					list.add(bean.getUserIsManage());
				}
				if (!TextUtils.isEmpty(bean.getGameId())) {
					strColume += "game_id =?,";
					list.add(bean.getGameId());
				}

				// The last four fields are set whenever they are non-null, so an empty string here
				// does overwrite the stored value.
				if (bean.getLastOnlineTime() != null) {
					strColume += "last_online_time =?,";
					list.add(bean.getLastOnlineTime());
				}

				if (bean.getPopularity() != null) {
					strColume += "user_pop =?,";
					list.add(bean.getPopularity());
				}

				if (bean.getGamelevel() != null) {
					strColume += "user_game_level =?,";
					list.add(bean.getGamelevel());
				}

				if (bean.getUserEmail() != null) {
					strColume += "user_email_addr = ?,";
					list.add(bean.getUserEmail());
				}
				// Drops the trailing comma, so " user_name=?, user_sex=?," becomes " user_name=?,
				// user_sex=?". With no column to set, nothing is run.
				if (strColume != null && strColume.length() > 0) {
					strColume = strColume.substring(0,
							strColume.lastIndexOf(","));
				} else {
					return;
				}

				// The user id is bound last to match the final where placeholder; nickname "a",
				// email "" and id "42" give " user_name=?,user_email_addr = ?" with arguments
				// ["a", "", "42"].
				list.add(bean.getUserid());
				String SQL = "UPDATE user_info set " + strColume
						+ " where user_id=?";
				Auto_DbHelper.db_exec(context, SQL,
						list.toArray(new String[list.size()]));
			}
		}
	}

	/**
	 * 检查该用户是否已存在
	 */
	public static boolean user_check_is_exit(Context context, String user_id) {
		boolean result = false;
		// The id is escaped into the SQL text; a null id becomes "user_id=null", which matches no
		// row in SQL, so the result is false.
		String value = Auto_DbHelper.db_get_value(context,
				"select id from user_info where user_id="
						+ (user_id != null ? DatabaseUtils
								.sqlEscapeString(user_id) : "null"));
		if (value != null && value.length() > 0) {
			try {
				// A non-numeric result throws and is ignored, leaving the result false.
				if (Integer.valueOf(value) > 0) {
					result = true;
				}
			} catch (Exception e) {
			}

		}
		return result;
	}

	/**
	 * 通过user_id删除这条信息
	 */
	public static void user_delete(Context context, String user_id) {
		synchronized (Auto_c_db_help_user_info.class) {
			String sql = "delete from user_info where user_id=?";
			// Runs on the writable database directly instead of through db_exec.
			Auto_DbHelper.db_create(context).getWritableDatabase()
					.execSQL(sql, new Object[] { user_id });
		}
	}

	/**
	 * 读取一条详细信息
	 */
	public static Auto_BeanUserInfoOneItem user_get_info(Context context,
			String user_id) {
		synchronized (Auto_c_db_help_user_info.class) {
			Auto_BeanUserInfoOneItem bean = null;
			// A null context or a null or empty id returns null without querying.
			if (context != null && user_id != null && !user_id.equals("")
					&& user_id.length() > 0) {
				String sql = String
						.format("select * from user_info where user_id=%s",
								DatabaseUtils.sqlEscapeString(user_id));
				Cursor cur = null;
				try {
					cur = Auto_DbHelper.db_create(context).getReadableDatabase()
							.rawQuery(sql, null);

					// Only the first matching row is read.
					if (cur != null && cur.moveToFirst()) {
						bean = new Auto_BeanUserInfoOneItem();
						// The id is read as an integer and turned back into text, so "007" comes
						// back as "7".
						bean.setUserid(String.valueOf(cur.getInt(cur
								.getColumnIndex("user_id"))));
						bean.setNickname(cur.getString(cur
								.getColumnIndex("user_name")));
						bean.setSignature(cur.getString(cur
								.getColumnIndex("user_sign")));
						bean.setGender(cur.getString(cur
								.getColumnIndex("user_sex")));
						bean.setPicforuseravatar(cur.getString(cur
								.getColumnIndex("pic_for_user_avatar")));
						bean.setExpandInfo(cur.getString(cur
								.getColumnIndex("expand_info")));
						bean.setUserIsManage(cur.getString(cur
								.getColumnIndex("user_is_manage")));
						bean.setGameId(cur.getString(cur
								.getColumnIndex("game_id")));
						bean.setSortKey(cur.getString(cur
								.getColumnIndex("sort_key")));

						bean.setLastOnlineTime(cur.getString(cur
								.getColumnIndex("last_online_time")));
						bean.setPopularity(cur.getString(cur
								.getColumnIndex("user_pop")));
						bean.setGamelevel(cur.getString(cur
								.getColumnIndex("user_game_level")));
						bean.setUserEmail(cur.getString(cur
								.getColumnIndex("user_email_addr")));
					}

				} finally {
					// Closing in finally releases the cursor even when a column read throws.
					if (cur != null) {
						cur.close();
					}
				}
			}

			return bean;
		}
	}

	/**
	 * 将详细信息插入到数据库中
	 */
	public static void user_inser_info_2_db(Context context,
			Auto_BeanUserInfoOneItem bean) {
		synchronized (Auto_c_db_help_user_info.class) {
			if (bean != null && context != null) {
				// The existence check and the insert or update run under one lock, so no other
				// locked write on this class can come between them; an existing row gets only the
				// supplied fields changed, a new row gets every column.
				boolean exists = user_check_is_exit(context, bean.getUserid());
				if (!exists) {
					userAddInfo(context, bean);
				} else {
					userUpdateInfo(context, bean);
				}
			}
		}

	}

}
