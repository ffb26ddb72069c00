/*
 * Reads and writes rows of the SQLite table discussion_group_list, where a row is identified by
 * the pair current_userid and group_list_id, and maps them to and from Auto_c_group_bean. Most
 * methods accept an optional database and user id: a null database is replaced by one from
 * Auto_DbHelper.db_create, and an empty user id by Auto_UserHelper.getUserid. Queries and deletes
 * are built only from the filters the caller supplies. Saves check isGroupExist first and then
 * update or insert. Most methods catch and print errors, so on failure callers get an empty list,
 * null, false or "" instead of an exception.
 */
package com.LorvoVia.sdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.LorvoVia.sdk.bean.discussion.Auto_c_group_bean;
import com.LorvoVia.sdk.db.helper.Auto_DbHelper;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.utils.AUTODEBUG;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state except the log tag, so an instance contributes only its monitor, which every
 * synchronized(this) block below shares.
 */
public class Auto_c_group_db implements Auto_i_group_db {
	private static final String TAG = Auto_c_group_db.class.getSimpleName();

	// Returns the shut-up text of the group when its messages are blocked, otherwise ""
	public static String isShutUp(Context context, String userid, String groupid) {
		// This locks the class object, not an instance, so it does not exclude the instance
		// methods, which lock this.
		synchronized (Auto_c_group_db.class) {
			Cursor c = null;
			String txt = "";
			SQLiteDatabase db = Auto_DbHelper.db_create(context)
					.getReadableDatabase();
			AUTODEBUG.i("问题出在：",Auto_c_group_db.class.getSimpleName()+"        dddddddddddddd.....isShutUp");
			try {
				c = db.query("discussion_group_list",
						new String[] { "group_msg_block", "group_pro" },
						"current_userid=? and group_list_id=?",
						new String[] { userid, groupid }, null,
						null, null);
				// Only the first matching row is used, and the text is returned only when
				// group_msg_block reads as 1. For example, block 1 with group_pro "x" returns "x",
				// and block 0 returns "". When there is no row or the query fails, txt keeps its
				// initial value. When the flag is 1 but group_pro is NULL, the result is null
				// rather than empty.
				if (c.moveToFirst()
						&& c.getInt(c
								.getColumnIndex("group_msg_block")) == 1) {
					txt = c.getString(c
							.getColumnIndex("group_pro"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return txt;
		}
	}

	@Override
	public void deleteGroups(Context context, SQLiteDatabase db, String userid,
			String groupflag, String groupid) {
		// Each filter is optional. With both groupflag and groupid empty, every row of the
		// resolved user is deleted. A null context returns before anything is touched.
		synchronized (this) {
			if (context == null) {
				AUTODEBUG.v("Delete groups error", "context is null");
				return;
			}
			if (db == null) {
				db = Auto_DbHelper.db_create(context).getWritableDatabase();
			}
			if (Auto_CharHelper.isNull(userid)) {
				userid = Auto_UserHelper.getUserid(context);
			}
			try {
				StringBuilder sb_sql = new StringBuilder();
				List<Object> list_arg_value = new ArrayList<Object>();
				// Each non-empty filter appends its clause and its argument in the same order,
				// which keeps the placeholders and the values aligned. For example, groupflag "2"
				// with an empty groupid gives "delete ... where current_userid = ? and
				// group_flag=? " with the arguments [userid, "2"].
				sb_sql.append("delete from discussion_group_list where current_userid = ?");

				list_arg_value.add(userid);

				if (!Auto_CharHelper.isNull(groupflag)) {
					sb_sql.append(" and group_flag=? ");
					list_arg_value.add(groupflag);
				}
				if (!Auto_CharHelper.isNull(groupid)) {
					sb_sql.append(" and group_list_id=? ");
					list_arg_value.add(groupid);
				}
				// The list is typed Object, but only String values are ever added to it, so
				// copying it into a String[] for binding works.
				db.execSQL(sb_sql.toString(),
						list_arg_value.toArray(new String[0]));
			} catch (Exception e) {
				e.printStackTrace();
				AUTODEBUG.v("Delete groups error",
						"Excute SQLite3 statement error");
			}
		}
	}

	@Override
	public Auto_c_group_bean getGroup(Context context, SQLiteDatabase db,
			String userid, String groupflag, String groupid, String permission) {
		synchronized (this) {
			// A group id is required here, so this lookup always targets one group, optionally
			// narrowed by flag and permission.
			if (context == null || Auto_CharHelper.isNull(groupid)) {
				AUTODEBUG.v("Get group error", "Paramaters error");
				return null;
			}
			// The database and user fallbacks are applied here and again inside getGroups. Passing
			// null as the order uses the default of newest group_adate first.
			List<Auto_c_group_bean> list_group = getGroups(context,
					db == null ? Auto_DbHelper.db_create(context)
							.getReadableDatabase() : db,
					Auto_CharHelper.isNull(userid) ? Auto_UserHelper
							.getUserid(context) : userid, groupflag, groupid,
					permission, null);
			// A result is returned only when exactly one row matched. Zero rows and duplicate rows
			// both give null, so callers cannot tell the two cases apart.
			if (list_group.size() == 1) {
				return list_group.get(0);
			} else {
				return null;
			}
		}
	}

	@Override
	public Auto_c_group_bean getGroup(Context context, SQLiteDatabase db,
			String userid, String groupflag, String groupid,
			String permission, String agreestatus) {
		synchronized (this) {
			if (context == null || Auto_CharHelper.isNull(groupid)) {
				AUTODEBUG.v("Get group error", "Paramaters error");
				return null;
			}
			// This version also filters on agreestatus when it is non-empty, then applies the same
			// single-row rule.
			List<Auto_c_group_bean> list_group = getGroups(context,
					db == null ? Auto_DbHelper.db_create(context)
							.getReadableDatabase() : db,
					Auto_CharHelper.isNull(userid) ? Auto_UserHelper
							.getUserid(context) : userid, groupflag, groupid,
					permission, agreestatus, null);
			if (list_group.size() == 1) {
				return list_group.get(0);
			} else {
				return null;
			}
		}

	}

	@Override
	public Auto_c_group_bean getGroup(Context context, String groupid,
			String userid) {
		synchronized (this) {
			// The argument order differs from the other overloads: groupid comes before userid.
			if (context == null || TextUtils.isEmpty(groupid)) {
				AUTODEBUG.v("Get group error", "Paramaters error");
				return null;
			}
			Auto_c_group_bean bean = null;
			Cursor c = null;
			try {
				// This overload always opens its own readable database and never takes one from
				// the caller. When several rows match, only the first one is mapped.
				c = Auto_DbHelper.db_create(context).getReadableDatabase()
						.query("discussion_group_list", null,
								"current_userid=? and group_list_id=?",
								new String[] {
										TextUtils.isEmpty(userid) ? Auto_UserHelper
												.getUserid(context) : userid,
										groupid }, null, null, null);
				if (c.getCount() > 0) {
					c.moveToFirst();
					bean = new Auto_c_group_bean();
					bean.setGroup_id(c.getString(c
							.getColumnIndex("group_list_id")));
					bean.setGroup_name(c.getString(c
							.getColumnIndex("group_name")));
					bean.setGroup_adate(c.getString(c
							.getColumnIndex("group_adate")));
					bean.setGroup_adate_create(c.getString(c
							.getColumnIndex("group_adate_create")));
					bean.setGroup_sn(c.getString(c
							.getColumnIndex("group_sn")));
					bean.setSubscriptUrl(c.getString(c
							.getColumnIndex("group_url_for_zbar")));
					bean.setGroup_bulletin_info(c.getString(c
							.getColumnIndex("group_bulletin_info")));
					bean.setGroup_description(c.getString(c
							.getColumnIndex("group_description")));
					bean.setGroup_url_for_cover(c.getString(c
							.getColumnIndex("group_url_for_cover")));
					bean.setGroup_permission(c.getString(c
							.getColumnIndex("group_permission")));
					bean.setGroup_current_total_number(c.getString(c
							.getColumnIndex("group_current_total_number")));
					bean.setGroup_url_for_icon(c.getString(c
							.getColumnIndex("group_url_for_icon")));
					bean.setGroup_flag(c.getString(c
							.getColumnIndex("group_flag")));
					bean.setGroup_category_id(c.getString(c
							.getColumnIndex("group_category_id")));
					bean.setGroup_url(c.getString(c
							.getColumnIndex("group_url")));
					bean.setGroup_block_msg(c.getString(c
							.getColumnIndex("group_msg_block")));
					// The unread count is read as an integer and turned into decimal text, while
					// getGroups and getGroupsEx read the same column as a string.
					bean.setGroup_msg_new(""
							+ c.getInt(c.getColumnIndex("group_msg_new")));
					bean.setGroup_join_status(c.getString(c
							.getColumnIndex("group_agree_status")));
					bean.setGroup_pro(c.getString(c
							.getColumnIndex("group_pro")));
					bean.setGroup_invitor(c.getString(c
							.getColumnIndex("group_invitor")));
					bean.setGroup_blacklist(c.getString(c
							.getColumnIndex("group_blacklist")));
					bean.setGroup_blocker(c.getString(c
							.getColumnIndex("group_blocker")));
					bean.setGroup_special_flag(c.getString(c
							.getColumnIndex("group_special_flag")));
					bean.setGroup_super_ids(c.getString(c
							.getColumnIndex("group_super_ids")));
					bean.setGroup_status(c.getInt(c
							.getColumnIndex("group_status")));
					bean.setGroup_vote_cur_score(c.getInt(c
							.getColumnIndex("group_vote_cur_score")));
					bean.setToadyConversations(c.getInt(c
							.getColumnIndex("today_conversations")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return bean;
		}
	}

	@Override
	public List<Auto_c_group_bean> getGroups(Context context, SQLiteDatabase db,
			String userid, String groupflag, String groupid,
			String permission, String order) {
		synchronized (this) {
			// Passes a null agreestatus, so that filter is skipped and only the flag, id and
			// permission filters apply.
			return getGroups(context, db, userid, groupflag, groupid,
					permission, null, order);
		}
	}

	@Override
	public List<Auto_c_group_bean> getGroups(Context context, SQLiteDatabase db,
			String userid, String groupflag, String groupid,
			String permission, String agreestatus, String order) {
		synchronized (this) {
			List<Auto_c_group_bean> dataList = new ArrayList<Auto_c_group_bean>();
			Auto_c_group_bean bean;
			// A null context gives an empty list, never null, so callers can iterate without a
			// null check.
			if (context == null) {
				AUTODEBUG.v(TAG, "Method paramaters error");
				return dataList;
			}
			if (db == null) {
				db = Auto_DbHelper.db_create(context).getReadableDatabase();
			}
			if (Auto_CharHelper.isNull(userid)) {
				userid = Auto_UserHelper.getUserid(context);
			}
			Cursor c = null;
			try {
				StringBuilder sb_sql = new StringBuilder();
				List<Object> list_arg_value = new ArrayList<Object>();
				// For example, groupflag "1" and permission "3", with the other filters empty and
				// a null order, give "select * ... where current_userid = ? and group_flag=?  and
				// group_permission=?  order by group_adate desc" with the arguments [userid, "1",
				// "3"].
				sb_sql.append("select * from discussion_group_list where current_userid = ?");

				list_arg_value.add(userid);

				if (!Auto_CharHelper.isNull(groupflag)) {
					sb_sql.append(" and group_flag=? ");
					list_arg_value.add(groupflag);
				}
				if (!Auto_CharHelper.isNull(groupid)) {
					sb_sql.append(" and group_list_id=? ");
					list_arg_value.add(groupid);
				}
				if (!Auto_CharHelper.isNull(permission)) {
					sb_sql.append(" and group_permission=? ");
					list_arg_value.add(permission);
				}
				if (!Auto_CharHelper.isNull(agreestatus)) {
					sb_sql.append(" and group_agree_status=? ");
					list_arg_value.add(agreestatus);
				}
				// A non-empty order is appended verbatim. The caller must therefore supply the
				// whole clause, including a leading space and "order by", or the SQL will not
				// parse.
				sb_sql.append(Auto_CharHelper.isNull(order) ? " order by group_adate desc"
						: order);

				c = db.rawQuery(sb_sql.toString(),
						list_arg_value.toArray(new String[0]));
				while (c.moveToNext()) {
					bean = new Auto_c_group_bean();
					// Each row has its own try, so a row whose field read throws is logged with
					// whatever group id was already set, then left out of the list. The rows after
					// it are still read.
					try {

						bean.setGroup_id(c.getString(c
								.getColumnIndex("group_list_id")));
						bean.setGroup_name(c.getString(c
								.getColumnIndex("group_name")));
						bean.setGroup_adate(c
								.getString(c
										.getColumnIndex("group_adate")));
						bean.setGroup_adate_create(c
								.getString(c
										.getColumnIndex("group_adate_create")));
						bean.setGroup_sn(c.getString(c
								.getColumnIndex("group_sn")));
						bean.setGroup_bulletin_info(c
								.getString(c
										.getColumnIndex("group_bulletin_info")));
						bean.setGroup_description(c
								.getString(c
										.getColumnIndex("group_description")));
						bean.setGroup_url_for_cover(c
								.getString(c
										.getColumnIndex("group_url_for_cover")));
						bean.setGroup_permission(c
								.getString(c
										.getColumnIndex("group_permission")));
						bean.setGroup_current_total_number(c
								.getString(c
										.getColumnIndex("group_current_total_number")));
						bean.setGroup_url_for_icon(c
								.getString(c
										.getColumnIndex("group_url_for_icon")));
						bean.setGroup_flag(c
								.getString(c
										.getColumnIndex("group_flag")));
						bean.setGroup_category_id(c
								.getString(c
										.getColumnIndex("group_category_id")));
						bean.setGroup_url(c.getString(c
								.getColumnIndex("group_url")));

						bean.setGroup_block_msg(c
								.getString(c
										.getColumnIndex("group_msg_block")));

						// The shut-up status and text are copied from group_msg_block and
						// group_pro. saveGroupSort writes these copies back to those columns, so a
						// bean read here and then saved keeps both values.
						bean.setShutupStatus(bean.getGroup_block_msg());

						bean.setGroup_msg_new(c
								.getString(c
										.getColumnIndex("group_msg_new")));
						bean.setGroup_join_status(c
								.getString(c
										.getColumnIndex("group_agree_status")));

						bean.setGroup_pro(c.getString(c
								.getColumnIndex("group_pro")));

						bean.setShutupText(bean.getGroup_pro());

						bean.setGroup_invitor(c
								.getString(c
										.getColumnIndex("group_invitor")));
						bean.setGroup_blacklist(c
								.getString(c
										.getColumnIndex("group_blacklist")));
						bean.setGroup_blocker(c
								.getString(c
										.getColumnIndex("group_blocker")));
						bean.setGroup_special_flag(c
								.getString(c
										.getColumnIndex("group_special_flag")));
						bean.setGroup_super_ids(c
								.getString(c
										.getColumnIndex("group_super_ids")));
						bean.setGroup_status(c
								.getInt(c
										.getColumnIndex("group_status")));
						bean.setGroup_vote_cur_score(c
								.getInt(c
										.getColumnIndex("group_vote_cur_score")));

						bean.setSubscriptUrl(c.getString(c
								.getColumnIndex("group_url_for_zbar")));

						bean.setToadyConversations(c.getInt(c
								.getColumnIndex("today_conversations")));

						// A bean is added only after every field has been read without error.
						dataList.add(bean);
					} catch (Exception e) {
						e.printStackTrace();
						Log.v("Get groups error",
								"Get field from cursor error, group id = "
										+ (bean.getGroup_id() == null ? "null"
												: bean.getGroup_id()));
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("Get groups error", "Excute SQLite3 statement error");
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return dataList;
		}

	}

	@Override
	public List<Auto_c_group_bean> getGroupsEx(Context context,
			String selection, String[] selectionArgs, String orderBy) {
		// Unlike getGroups, this method does not scope rows to a user. The caller's selection is
		// the whole WHERE clause, so a null selection returns the rows of every user.
		synchronized (this) {
			List<Auto_c_group_bean> dataList = new ArrayList<Auto_c_group_bean>();
			Auto_c_group_bean bean;
			SQLiteDatabase db = Auto_DbHelper.db_create(context)
					.getWritableDatabase();
			Cursor c = null;
			try {
				// An empty orderBy falls back to newest group_adate first. query adds the ORDER BY
				// keyword itself, so only the clause body is given here.
				if (TextUtils.isEmpty(orderBy)) {
					orderBy = "group_adate desc";
				}
				// Selecting "*" returns every column. This is needed because sort_key is read
				// below, and that column is read nowhere else in this class.
				c = db.query("discussion_group_list", new String[]{"*"}, selection, selectionArgs, null, null, orderBy);
				if (c != null) {
					while (c.moveToNext()) {
						bean = new Auto_c_group_bean();
						bean.setGroup_id(c.getString(c
								.getColumnIndex("group_list_id")));
						bean.setGroup_name(c.getString(c
								.getColumnIndex("group_name")));
						bean.setGroup_adate(c.getString(c
								.getColumnIndex("group_adate")));
						bean.setGroup_adate_create(c
								.getString(c
										.getColumnIndex("group_adate_create")));
						bean.setGroup_sn(c.getString(c
								.getColumnIndex("group_sn")));
						bean.setGroup_bulletin_info(c.getString(c
								.getColumnIndex("group_bulletin_info")));
						bean.setGroup_description(c.getString(c
								.getColumnIndex("group_description")));
						bean.setGroup_url_for_cover(c.getString(c
								.getColumnIndex("group_url_for_cover")));
						bean.setGroup_permission(c.getString(c
								.getColumnIndex("group_permission")));
						bean.setGroup_current_total_number(c
								.getString(c
										.getColumnIndex("group_current_total_number")));
						bean.setGroup_url_for_icon(c.getString(c
								.getColumnIndex("group_url_for_icon")));
						bean.setGroup_flag(c.getString(c
								.getColumnIndex("group_flag")));
						bean.setGroup_category_id(c.getString(c
								.getColumnIndex("group_category_id")));
						bean.setGroup_url(c.getString(c
								.getColumnIndex("group_url")));
						bean.setGroup_block_msg(c.getString(c
								.getColumnIndex("group_msg_block")));
						bean.setGroup_msg_new(c.getString(c
								.getColumnIndex("group_msg_new")));
						bean.setGroup_join_status(c.getString(c
								.getColumnIndex("group_agree_status")));
						bean.setGroup_pro(c.getString(c
								.getColumnIndex("group_pro")));
						bean.setGroup_invitor(c.getString(c
								.getColumnIndex("group_invitor")));
						bean.setGroup_blacklist(c.getString(c
								.getColumnIndex("group_blacklist")));
						bean.setGroup_blocker(c.getString(c
								.getColumnIndex("group_blocker")));
						bean.setGroup_special_flag(c.getString(c
								.getColumnIndex("group_special_flag")));
						bean.setGroup_super_ids(c.getString(c
								.getColumnIndex("group_super_ids")));
						bean.setGroup_status(c.getInt(c
								.getColumnIndex("group_status")));
						bean.setGroup_vote_cur_score(c
								.getInt(c
										.getColumnIndex("group_vote_cur_score")));
						bean.setSubscriptUrl(c.getString(c
								.getColumnIndex("group_url_for_zbar")));
						// This is the only reader that fills the sort key. It does not fill the
						// shut-up status and text that getGroups copies.
						bean.setSortKey(c.getString(c.getColumnIndex("sort_key")));
						dataList.add(bean);
					}
				}
			} catch (Exception e) {
				// the rows read so far are returned
				e.printStackTrace();
				Log.v("Get groups error", "Excute SQLite3 statement error");
			} finally {
				if (c != null && (!c.isClosed())) {
					c.close();
				}
			}

			return dataList;
		}
	}

	@Override
	public boolean isGroupExist(Context context, SQLiteDatabase db,
			String userid, String groupid, String agreestatus) {
		// A null context or an empty group id gives false without a query. The agreestatus filter
		// is added only when it is non-empty.
		synchronized (this) {
			boolean state = false;
			Cursor c = null;
			if (context == null || Auto_CharHelper.isNull(groupid)) {
				AUTODEBUG.v(TAG, "Method paramaters error");
				return state;
			}
			if (db == null) {
				db = Auto_DbHelper.db_create(context).getReadableDatabase();
			}
			if (Auto_CharHelper.isNull(userid)) {
				userid = Auto_UserHelper.getUserid(context);
			}
			try {
				StringBuilder sb_sql = new StringBuilder();
				sb_sql.append("select group_list_id from discussion_group_list where current_userid = ? and group_list_id = ?");
				// The initial capacity only matches the number of arguments that will be added,
				// three with agreestatus and two without. It does not limit the list.
				List<String> list_arg_value = !Auto_CharHelper
						.isNull(agreestatus) ? new ArrayList<String>(3)
						: new ArrayList<String>(2);
				list_arg_value.add(userid);

				list_arg_value.add(groupid);
				if (!Auto_CharHelper.isNull(agreestatus)) {
					sb_sql.append(" and group_agree_status=?");

					list_arg_value.add(agreestatus);
				}

				c = db.rawQuery(sb_sql.toString(),
						list_arg_value.toArray(new String[0]));
				// Any matching row counts. A query that throws also leaves state false, so the
				// save methods then take the insert path.
				state = c.getCount() != 0;
			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, "Fail to check group exist: id=" + groupid);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return state;
		}

	}

	@Override
	public void saveGroup(Context context, SQLiteDatabase db, String userid,
			Auto_c_group_bean bean) {
		synchronized (this) {
			// Saves one bean as an upsert for the resolved user. A null context or a null bean
			// returns without writing.
			if (context == null || bean == null) {
				AUTODEBUG.v(TAG, "Method paramaters error");
				return;
			}
			if (db == null) {
				db = Auto_DbHelper.db_create(context).getWritableDatabase();
			}
			if (Auto_CharHelper.isNull(userid)) {
				userid = Auto_UserHelper.getUserid(context);
			}
			try {
				// These columns are put unconditionally. On an update, a null getter value
				// therefore overwrites the stored value with NULL.
				ContentValues contentvalues = new ContentValues();
				contentvalues.put("current_userid", userid);
				contentvalues.put("group_list_id", bean.getGroup_id());
				contentvalues.put("group_name", bean.getGroup_name());
				contentvalues.put("group_adate", bean.getGroup_adate(false));
				contentvalues.put("group_adate_create",
						bean.getGroup_adate_create(false));
				contentvalues.put("group_sn", bean.getGroup_sn());
				contentvalues.put("group_bulletin_info",
						bean.getGroup_bulletin_info());
				contentvalues.put("group_description",
						bean.getGroup_description());
				contentvalues.put("group_url_for_cover",
						bean.getGroup_url_for_cover());
				contentvalues.put("group_permission",
						bean.getGroup_permission());
				contentvalues.put("group_current_total_number",
						bean.getGroup_current_total_number());
				contentvalues.put("group_url_for_icon",
						bean.getGroup_url_for_icon());
				contentvalues.put("group_flag", bean.getGroup_flag());
				contentvalues.put("group_category_id",
						bean.getGroup_category_id());
				contentvalues.put("group_url", bean.getGroup_url());
				contentvalues.put("group_status", bean.getGroup_status());
				contentvalues.put("group_vote_cur_score",
						bean.getGroup_vote_cur_score());
				contentvalues.put("sort_key", bean.getSortKey());
				// The columns from here on are put only when their getter is non-empty. On an
				// update, an empty value in the bean leaves the stored column unchanged instead of
				// clearing it.
				if (!Auto_CharHelper.isNull(bean.getSubscriptUrl())) {
					contentvalues.put("group_url_for_zbar",
							bean.getSubscriptUrl());
				}
				if (!Auto_CharHelper.isNull(bean.getGroup_block_msg())) {
					contentvalues.put("group_msg_block",
							bean.getGroup_block_msg());
				}
				if (!Auto_CharHelper.isNull(bean.getGroup_msg_new())) {
					// The unread count is parsed with Integer.valueOf. Non-numeric text throws,
					// the catch below logs it, and nothing is written for this bean.
					contentvalues.put("group_msg_new",
							Integer.valueOf(bean.getGroup_msg_new()));
				}
				if (!Auto_CharHelper.isNull(bean.getGroup_join_status())) {
					contentvalues.put("group_agree_status",
							bean.getGroup_join_status());
				}
				if (!Auto_CharHelper.isNull(bean.getGroup_pro())) {
					contentvalues.put("group_pro", bean.getGroup_pro());
				}
				if (!Auto_CharHelper.isNull(bean.getGroup_invitor())) {
					contentvalues.put("group_invitor", bean.getGroup_invitor());
				}
				if (!Auto_CharHelper.isNull(bean.getGroup_blacklist())) {
					contentvalues.put("group_blacklist",
							bean.getGroup_blacklist());
				}
				if (!Auto_CharHelper.isNull(bean.getGroup_blocker())) {
					contentvalues.put("group_blocker", bean.getGroup_blocker());
				}
				if (!Auto_CharHelper.isNull(bean.getGroup_super_ids())) {
					contentvalues.put("group_super_ids",
							bean.getGroup_super_ids());
				}
				// The existence check and the write run inside the same lock. isGroupExist also
				// synchronizes on this, which is allowed because Java monitors are reentrant.
				if (isGroupExist(context, db, userid, bean.getGroup_id(), null)) {
					db.update("discussion_group_list",
							contentvalues,
							"current_userid = ? and group_list_id = ?",
							new String[] { userid, bean.getGroup_id() });
				} else {
					db.insert("discussion_group_list", null,
							contentvalues);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, "Fail to save group: " + bean.getGroup_name()
						+ ", data count:");
			}
		}

	}

	@Override
	public void saveGroupSort(Context context, SQLiteDatabase db,
			String userid, Auto_c_group_bean bean) {
		// Like saveGroup, but it also writes today_conversations, and it takes the block and pro
		// columns from the shut-up status and text instead of from getGroup_block_msg and
		// getGroup_pro.
		synchronized (this) {
			if (context == null || bean == null) {
				AUTODEBUG.v(TAG, "Method paramaters error");
				return;
			}
			if (db == null) {
				db = Auto_DbHelper.db_create(context).getWritableDatabase();
			}
			if (Auto_CharHelper.isNull(userid)) {
				userid = Auto_UserHelper.getUserid(context);
			}
			try {
				ContentValues contentvalues = new ContentValues();
				contentvalues.put("current_userid", userid);
				contentvalues.put("group_list_id", bean.getGroup_id());
				contentvalues.put("group_name", bean.getGroup_name());
				contentvalues.put("group_adate", bean.getGroup_adate(false));
				contentvalues.put("group_adate_create",
						bean.getGroup_adate_create(false));
				contentvalues.put("group_sn", bean.getGroup_sn());
				contentvalues.put("group_bulletin_info",
						bean.getGroup_bulletin_info());
				contentvalues.put("group_description",
						bean.getGroup_description());
				contentvalues.put("group_url_for_cover",
						bean.getGroup_url_for_cover());
				contentvalues.put("group_permission",
						bean.getGroup_permission());
				contentvalues.put("group_current_total_number",
						bean.getGroup_current_total_number());

				contentvalues.put("group_url_for_icon",
						bean.getGroup_url_for_icon());
				contentvalues.put("group_flag", bean.getGroup_flag());
				contentvalues.put("group_category_id",
						bean.getGroup_category_id());
				contentvalues.put("group_url", bean.getGroup_url());
				contentvalues.put("group_status", bean.getGroup_status());
				contentvalues.put("group_vote_cur_score",
						bean.getGroup_vote_cur_score());
				contentvalues.put("sort_key", bean.getSortKey());
				contentvalues.put("today_conversations",
						bean.getToadyConversations());

				if (!Auto_CharHelper.isNull(bean.getSubscriptUrl())) {
					contentvalues.put("group_url_for_zbar",
							bean.getSubscriptUrl());
				}

				// group_special_flag is put unconditionally, so a bean without it clears the
				// stored value on update. saveGroup never writes this column.
				contentvalues.put("group_special_flag",
						bean.getGroup_special_flag());

				// These values are the ones getGroups copied from group_msg_block and group_pro.
				// An empty value keeps whatever the row already holds.
				if (!Auto_CharHelper.isNull(bean.getShutupStatus())) {
					contentvalues.put("group_msg_block",
							bean.getShutupStatus());
				}
				if (!Auto_CharHelper.isNull(bean.getShutupText())) {
					contentvalues.put("group_pro", bean.getShutupText());
				}

				if (!Auto_CharHelper.isNull(bean.getGroup_msg_new())) {
					contentvalues.put("group_msg_new",
							Integer.valueOf(bean.getGroup_msg_new()));
				}
				if (!Auto_CharHelper.isNull(bean.getGroup_join_status())) {
					contentvalues.put("group_agree_status",
							bean.getGroup_join_status());
				}

				if (!Auto_CharHelper.isNull(bean.getGroup_invitor())) {
					contentvalues.put("group_invitor", bean.getGroup_invitor());
				}
				if (!Auto_CharHelper.isNull(bean.getGroup_blacklist())) {
					contentvalues.put("group_blacklist",
							bean.getGroup_blacklist());
				}
				if (!Auto_CharHelper.isNull(bean.getGroup_blocker())) {
					contentvalues.put("group_blocker", bean.getGroup_blocker());
				}
				if (!Auto_CharHelper.isNull(bean.getGroup_super_ids())) {
					contentvalues.put("group_super_ids",
							bean.getGroup_super_ids());
				}

				// This is the same upsert rule as saveGroup, keyed by the resolved user and the
				// bean's group id.
				if (isGroupExist(context, db, userid, bean.getGroup_id(), null)) {
					db.update("discussion_group_list",
							contentvalues,
							"current_userid = ? and group_list_id = ?",
							new String[] { userid, bean.getGroup_id() });
				} else {
					db.insert("discussion_group_list", null,
							contentvalues);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, "Fail to save group: " + bean.getGroup_name()
						+ ", data count:");
			}
		}

	}

	@Override
	public void saveGroups(Context context, SQLiteDatabase db, String userid,
			List<Auto_c_group_bean> list_group) {
		synchronized (this) {
			if (context == null || list_group == null) {
				AUTODEBUG.v(TAG, "Method paramaters error");
				return;
			}
			if (db == null) {
				db = Auto_DbHelper.db_create(context).getWritableDatabase();
			}
			if (Auto_CharHelper.isNull(userid)) {
				userid = Auto_UserHelper.getUserid(context);
			}
			// The user id is resolved once, so every bean in the list is saved under the same
			// user.
			// Each bean is saved on its own through saveGroupSort, with no enclosing transaction.
			// A bean that fails is logged and skipped, and the rest are still saved. A null bean
			// returns early inside saveGroupSort. The nested lock on this object is reentrant.
			for (Auto_c_group_bean bean : list_group) {
				saveGroupSort(context, db, userid, bean);
			}

		}

	}

	@Override
	public void setRead(Context context, String userid, String group_id) {
		// Unlike the other writers, this method neither checks its arguments nor falls back to the
		// current user. The caller must pass the real user id and a non-null context.
		synchronized (this) {
			SQLiteDatabase db = Auto_DbHelper.db_create(context)
					.getWritableDatabase();
			ContentValues contentvalues = new ContentValues();
			contentvalues.put("group_msg_new", "0");
			int update = db.update(
					"discussion_group_list",
					contentvalues,
					"current_userid=? and group_list_id=?",
					new String[] { userid, group_id });
			// Any count other than 1 only logs a warning. For example, 0 means no row matched and
			// nothing changed. No exception is raised and no row is inserted.
			if (1 != update) {
				AUTODEBUG.w("db", "setRead warn !update count is " + update);
			}
		}

	}

	@Override
	public String strNumCaculator(String src, long num) {
		long rtn = 0;
		if (!Auto_CharHelper.isNull(src)) {
			try {
				// For example, "12" with num 3 gives "15". An empty or non-numeric src leaves rtn
				// at 0, so the result is "0" and num is not added. The long addition wraps on
				// overflow without an error, so "9223372036854775807" with num 1 gives
				// "-9223372036854775808".
				rtn = Long.valueOf(src) + num;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return String.valueOf(rtn);
	}
}
