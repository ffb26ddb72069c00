/*
 * Stores, reads and deletes rows of the SQLite "message" table, plus failed-send markers in
 * "message_send_error", mostly scoped to the user id from Auto_UserHelper. Every method runs
 * inside a block synchronized on Auto_MessageDao.class, so calls from this class run one at a
 * time, and because the monitor is reentrant, methods can call each other freely. Rows whose
 * message_session_uuid is '1' are handled as main posts, and rows with '-2' as replies whose
 * message_md5_ex holds the main post's message_sn_ex; reply counts come from counting those rows.
 * Readers turn each cursor row into an Auto_MessageItem with an Auto_MessageContent parsed from
 * the stored message text. Batch writers group their work in transactions, and some also hold
 * Auto_DBLockHelper's write lock.
 */
package com.LorvoVia.sdk.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.Html;
import android.text.TextUtils;

import com.LorvoVia.sdk.bean.discussion.Auto_MessageContent;
import com.LorvoVia.sdk.bean.discussion.Auto_MessageItem;
import com.LorvoVia.sdk.db.helper.Auto_DbHelper;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_DBLockHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.LorvoVia.sdk.utils.Auto_StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作消息表
 */
public class Auto_MessageDao {
	/**
	 * Number of newest rows DelSessionTimeoutEX keeps across the whole table, not per user; it is
	 * bound as the subquery's limit.
	 */
	public static final int MAXMESSAGECOUNT = 5000;//最大消息记录

	/**
	 * Page size appended as "limit 10" to the type 1, 3 and 5 queries in getMainTopicMsgList; type
	 * 2 is not limited.
	 */
	public static final int nums_one_get_message = 10;

	/** 只保留最新的 MAXMESSAGECOUNT 条消息，删除更早的记录 */
	public static void DelSessionTimeoutEX(Context context) {
		synchronized (Auto_MessageDao.class) {
			// The inner query takes the ids of the newest MAXMESSAGECOUNT rows by adate, and their
			// smallest id is the cutoff. With 5003 rows whose ids 1..5003 rise with adate, ids
			// 4..5003 are kept and ids 1–3 are deleted. With 5000 rows or fewer, nothing has an id
			// below the minimum, so nothing is deleted. On an empty table min(id) is NULL and the
			// comparison matches no row.
			String sql = "delete from message where id < (select min(id) from (select id from message order by adate desc limit ?))";

			Auto_DbHelper.db_exec(context, sql, new String[] { MAXMESSAGECOUNT + "" });
		}
	}

	/**
	 * Deletes each message_sn_ex in order through messageDeleteMessage(Context, String), so a main
	 * post's unsent replies go with it. An exception stops the loop, is printed, and the
	 * transaction ends without being marked successful. An empty list commits an empty
	 * transaction.
	 */
	public static void batchDeleteMsg(Context con, ArrayList<String> sn_exs) {
		synchronized (Auto_MessageDao.class) {
			Auto_DbHelper mDbHelper = Auto_DbHelper.db_create(con);
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			// Returning before lockWrite keeps the lock count balanced, since only the finally
			// block below releases it.
			if (db == null) {
				return;
			}
			// The write lock is taken before the transaction and released after endTransaction, so
			// the lock covers the whole batch.
			Auto_DBLockHelper.getInstance().lockWrite();
			db.beginTransaction();
			try {
				for (int i = 0; i < sn_exs.size(); i++) {
					String sn_ex = sn_exs.get(i);
					AUTODEBUG.d("Auto_MessageDao", "sqlite::delete the message that sn_ex is " + sn_ex);
					messageDeleteMessage(con, sn_ex);
				}
				db.setTransactionSuccessful();
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				db.endTransaction();
				Auto_DBLockHelper.getInstance().unLockWrite();
			}
		}
	}

	public static void deleteMsgError(Context con, String message_send_error_id) {
		synchronized (Auto_MessageDao.class) {
			// The user id is spliced in as a quoted literal and only the marker id is bound. A
			// null marker id passes String.valueOf as the text "null", so it matches only a stored
			// "null".
			String sql = "delete from message_send_error where current_userid = "
					+ "'" + Auto_UserHelper.getUserid(con) + "'" + " and message_send_error_id = ?";
			Auto_DbHelper.db_exec(con, sql, new String[] { String.valueOf(message_send_error_id) });
		}
	}

	/**
	 * 删除评论的数据
	 * 
	 * @param con
	 * @param mainMessageSn
	 * @param onlyReply
	 *            是否是仅仅删除评论的数据？
	 */
	public static void deleteReplyMessage(Context con, String mainMessageSn, boolean onlyReply) {
		synchronized (Auto_MessageDao.class) {
			// sql1 removes only rows in the reply session '-2' whose send_state is 0 and that
			// point at this main post. sql2 removes every row whose message_md5_ex equals the
			// argument, whatever its session or send state.
			String sql1 = "delete from message where message_session_uuid  = " + "'" + "-2" + "'" + " and send_state = 0 and " + "message_md5_ex = ?";
			String sql2 = "delete from message where message_md5_ex = ?";

			Auto_DbHelper.db_exec(con, (onlyReply == true ? sql1 : sql2), new String[] { String.valueOf(mainMessageSn) });
		}
	}

	/**
	 * Returns one page of main posts ('1' session) for one of four list types, each row enriched
	 * with its reply count and the user's goo/boo/report flags. The subquery keeps only rows whose
	 * idx_ex is below the caller's idx_ex and collapses rows sharing a message_sn_ex to the one
	 * with the smallest id. An other_user_id of "0" means all conversations; any other value adds
	 * a receiver or sender filter for types 1, 2 and 5. Only types 1, 2, 3 and 5 build a query.
	 */
	public static ArrayList<Auto_MessageItem> getMainTopicMsgList(final Context context, String other_user_id, long idx_ex, boolean update_message_read_status, int page_index, int topic_msg_type) {
		synchronized (Auto_MessageDao.class) {
			final ArrayList<Auto_MessageItem> chat_msg_list = new ArrayList<Auto_MessageItem>();
			ArrayList<String> list_message_ids = new ArrayList<String>();
			// A null other_user_id returns an empty list before any query or read-status update.
			if (other_user_id == null) {
				return chat_msg_list;
			}
			String _sql = "";
			String sql = "";
			if (topic_msg_type == 1) {// 最热的主贴
				if (!"0".equals(other_user_id)) {// 单个会话类型
					// Type 1 skips rows with send_state 1, the state message_set_send_faild
					// writes, and sorts by topic_msg_index and then idx_ex, both descending.
					_sql = "select * from message where id in" + " (select min(id) from message " + " where " + " current_userid = '" + Auto_UserHelper.getUserid(context) + "'" + " and userid_receive_id = ?" + " and message_session_uuid = '1'" + " and send_state != 1 and " + "idx_ex < '" + String.valueOf(idx_ex) + "'" + " group by " + " message_sn_ex " + " order by  " + "topic_msg_index desc,idx_ex desc)  order by topic_msg_index desc,idx_ex desc";
				} else {
					_sql = "select * from message where id in" + " (select min(id) from message " + " where " + " current_userid = '" + Auto_UserHelper.getUserid(context) + "'" + " and " + "message_session_uuid = '1'" + " and send_state != 1 and " + "idx_ex < '" + String.valueOf(idx_ex) + "'" + " group by " + " message_sn_ex " + " order by  " + "topic_msg_index desc,idx_ex desc)  order by topic_msg_index desc,idx_ex desc";
				}
			} else if (topic_msg_type == 5) { // 其它人的主贴
				if (!"0".equals(other_user_id)) {// 单个会话类型
					// Type 5 keeps rows that are not overdue or that were sent successfully,
					// filtered by sender in the single-conversation case.
					_sql = "select * from message where id in" + " (select min(id) from message " + " where " + " current_userid = '" + Auto_UserHelper.getUserid(context) + "'" + " and userid_send_id = ?" + " and message_session_uuid = '1'" + " and (is_overdue = 0 or " + "is_send_ok = 1)  " + " and idx_ex <" + "'" + String.valueOf(idx_ex) + "'" + " group by " + " message_sn_ex " + " order by  " + "topic_msg_index desc,idx_ex desc)  order by topic_msg_index desc" + ",idx_ex desc";
				} else {
					_sql = "select * from message where id in" + " (select min(id) from message " + " where " + " current_userid = '" + Auto_UserHelper.getUserid(context) + "'" + " and " + "message_session_uuid = '1'" + " and (is_overdue = 0 or " + "is_send_ok = 1)  " + " and idx_ex <" + "'" + String.valueOf(idx_ex) + "'" + " group by " + " message_sn_ex " + " order by  " + "topic_msg_index desc,idx_ex desc)  order by topic_msg_index desc" + ",idx_ex desc";
				}
			} else if (topic_msg_type == 2) { // 我的主题帖
				if (!"0".equals(other_user_id)) {// 单个会话类型
					// Type 2 keeps only the current user's own rows with send_state 1, oldest
					// idx_ex first. It has no limit added below, so every match comes back.
					_sql = "select * from message where id in" + " (select min(id) from message " + " where " + " current_userid = '" + Auto_UserHelper.getUserid(context) + "'" + " and userid_send_id = '" + Auto_UserHelper.getUserid(context) + "'" + " and userid_receive_id = ? " + "and message_session_uuid = '1'" + " and send_state = 1 " + " and idx_ex < '" + String.valueOf(idx_ex) + "'" + " group by " + " message_sn_ex " + " order by  " + "idx_ex asc)  order by idx_ex asc"; // 使用了最小的id
				} else {
					_sql = "select * from message where id in" + " (select min(id) from message " + " where " + " current_userid = '" + Auto_UserHelper.getUserid(context) + "'" + " and userid_send_id = '" + Auto_UserHelper.getUserid(context) + "' " + "and message_session_uuid = '1'" + " and send_state = 1 " + " and idx_ex < '" + String.valueOf(idx_ex) + "'" + " group by " + " message_sn_ex " + " order by  " + "idx_ex asc)  order by idx_ex asc"; // 使用了最小的id
				}
			} else if (topic_msg_type == 3) { // 我的回复
				if (!"0".equals(other_user_id)) {// 单个会话类型
					// Type 3 filters only on the current user as sender, so sql_args stays null
					// and no other user filter applies.
					_sql = "select * from message where id in" + " (select min(id) from message " + " where " + " current_userid = '" + Auto_UserHelper.getUserid(context) + "'" + " and userid_send_id = '" + Auto_UserHelper.getUserid(context) + "' " + "and message_session_uuid = '1'" + " and idx_ex < '" + String.valueOf(idx_ex) + "'" + " group by " + " message_sn_ex " + " order by  " + "idx_ex desc)  order by idx_ex desc";
				} else {
					_sql = "select * from message where id in" + " (select min(id) from message " + " where " + " current_userid = '" + Auto_UserHelper.getUserid(context) + "'" + " and userid_send_id = '" + Auto_UserHelper.getUserid(context) + "' " + "and message_session_uuid = '1'" + " and idx_ex < '" + String.valueOf(idx_ex) + "'" + " group by " + " message_sn_ex " + " order by  " + "idx_ex desc)  order by idx_ex desc";
				}
			}
			// 只有单个会话的 1、2、5 类型查询带有参数
			String[] sql_args = (topic_msg_type == 1 || topic_msg_type == 2 || topic_msg_type == 5) && !"0".equals(other_user_id) ? new String[] { other_user_id } : null;

			// A query with a "?" must receive exactly one argument and the others must receive
			// null. That is why sql_args is non-null only for the single-conversation forms of
			// types 1, 2 and 5.
			sql = _sql;
			// The offset is a row count, not a page number. For type 1, page_index 10 gives "limit
			// 10 offset 10", which returns rows 11–20. A page_index of 0 or less yields "offset
			// 0*10", which SQLite evaluates to 0.
			if (topic_msg_type == 1) {// 置顶的主贴
				if (page_index > 0) {
					sql += " limit " + nums_one_get_message + " offset " + page_index;
				} else {
					sql += " limit " + nums_one_get_message + " offset " + "0" + "*" + nums_one_get_message;
				}
			} else if (topic_msg_type == 5) {// 最近动态
				// For types 5 and 3, page_index is used as the offset only once it reaches 10.
				// Values 1–9 fall back to offset 0 and return the first page again.
				if (page_index > nums_one_get_message - 1) {
					sql += " limit " + nums_one_get_message + " offset " + page_index;
				} else {
					sql += " limit " + nums_one_get_message + " offset " + "0" + "*" + nums_one_get_message;
				}
			} else if (topic_msg_type == 3) {// 我的回复
				if (page_index > nums_one_get_message - 1) {
					sql += " limit " + nums_one_get_message + " offset " + page_index;
				} else {
					sql += " limit " + nums_one_get_message + " offset " + "0" + "*" + nums_one_get_message;
				}
			}

			Cursor cursor = null;
			try {
				Auto_DbHelper helper = Auto_DbHelper.db_create(context);
				SQLiteDatabase db = helper.getReadableDatabase();
				cursor = db.rawQuery(sql, sql_args);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						// getCount is checked first because the do/while reads the current row
						// before calling moveToNext.
						cursor.moveToFirst();
						do {
							Auto_MessageItem cmi = new Auto_MessageItem();
							// Both user ids are read with getInt and turned back into decimal
							// text. The sender check below therefore compares that text against
							// Auto_UserHelper.getUserid with equals.
							cmi.setUser_send_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("userid_send_id"))));
							cmi.setUser_receive_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("userid_receive_id"))));
							String message_content = cursor.getString(cursor.getColumnIndex("message"));

							cmi.setMessage(message_content);
							cmi.setMessage_session_uuid(cursor.getString(cursor.getColumnIndex("message_session_uuid")));
							cmi.setMessage_type(cursor.getInt(cursor.getColumnIndex("message_type")) + "");

							cmi.setMessage_sn_ex(cursor.getString(cursor.getColumnIndex("message_sn_ex")));
							cmi.setMessage_md5_ex(cursor.getString(cursor.getColumnIndex("message_md5_ex")));

							Auto_MessageContent auto_message_content = new Auto_MessageContent(message_content);
							// Any positive is_send_ok counts as sent; 0 is what
							// message_set_send_faild stores.
							final boolean b_send_data_ok = cursor.getInt(cursor.getColumnIndex("is_send_ok")) > 0;
							auto_message_content.setB_send_data_ok(b_send_data_ok);
							int id = cursor.getInt(cursor.getColumnIndex("id"));

							cmi.setId(id);
							cmi.setIdx_ex(cursor.getLong(cursor.getColumnIndex("idx_ex")));
							cmi.setmMessageContent(auto_message_content);// 存入消息
							int nums_reply = 0;
							// Type 2 keeps whatever reply count Auto_MessageContent parsed from
							// the text. Every other type runs one extra getReplyNum query per row.
							if (topic_msg_type != 2) {
								nums_reply = getReplyNum(context, cmi.getMessage_sn_ex());
								cmi.getmMessageContent().setM_nums_reply(nums_reply);
							}

							cmi.setTopicMsgType(cursor.getString(cursor.getColumnIndex("topic_msg_type")));
							cmi.setTopicMsgSortIcon(cursor.getString(cursor.getColumnIndex("topic_msg_sort_icon")));
							cmi.setSendState(cursor.getInt(cursor.getColumnIndex("send_state")));
							cmi.setGrounName(cursor.getString(cursor.getColumnIndex("group_name")));
							cmi.setIsReply(cursor.getInt(cursor.getColumnIndex("is_reply")));
							// Rows from other senders are shown as delivered whatever is_send_ok
							// holds. Only the user's own rows keep the stored send flag.
							if (cmi.getUser_send_id().equals(Auto_UserHelper.getUserid(context))) {
								cmi.getmMessageContent().setB_is_my_message(true);
							} else {
								cmi.getmMessageContent().setB_is_my_message(false);
								cmi.getmMessageContent().setB_send_data_ok(true);
							}
							// 我是否赞过
							cmi.setM_me_had_boo(cursor.getInt(cursor.getColumnIndex("b_me_had_boo")));
							cmi.setM_me_had_goo(cursor.getInt(cursor.getColumnIndex("b_me_had_goo")));
							// 我是否举报过
							cmi.setM_me_had_report(cursor.getInt(cursor.getColumnIndex("b_me_had_report")));
							cmi.setIs_overdue(cursor.getInt(cursor.getColumnIndex("is_overdue")) + "");
							// Inserting at index 0 reverses the SQL order. Type 1 rows fetched
							// highest topic_msg_index first therefore end up with the highest last
							// in the list, while list_message_ids keeps the SQL order.
							chat_msg_list.add(0, cmi);
							list_message_ids.add(String.valueOf(id));
						} while (cursor.moveToNext());
					}
				}

			} catch (Exception e) {
				// Any exception while reading is printed, and the rows mapped so far are still
				// returned and still marked read below.
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}

			// The id list's toString, such as "[3, 7]", becomes "(3, 7)" once the brackets are
			// replaced, giving "update message set is_read=1 where id in (3, 7)". It runs only
			// after the cursor is closed and only when rows were read.
			if (update_message_read_status == true && list_message_ids.size() > 0) {
				String sql_update = "update message set is_read=1 where id in " + list_message_ids.toString();
				sql_update = sql_update.replaceAll("\\[", "(");
				sql_update = sql_update.replaceAll("\\]", ")");
				Auto_DbHelper.db_exec(context, sql_update);
			}

			return chat_msg_list;
		}
	}

	/**
	 * Returns the '-2' reply rows of one main post, matched by message_md5_ex, with one row per
	 * message_sn_ex. getLimDat takes priority and gives the two newest by idx_ex; otherwise desc
	 * picks newest first, and anything else gives oldest first. A null mainMessageSn returns an
	 * empty list.
	 */
	public static ArrayList<Auto_MessageItem> getReplyMessageList(Context context, String mainMessageSn, boolean getLimDat, String order, boolean asc, boolean desc) {
		synchronized (Auto_MessageDao.class) {
			Cursor cursor = null;
			final ArrayList<Auto_MessageItem> chat_msg_list = new ArrayList<Auto_MessageItem>();
			if (mainMessageSn == null) {
				return chat_msg_list;
			}

			try {
				String _sql = "select * from message where current_userid = " + Auto_UserHelper.getUserid(context) + " and message_md5_ex=? and " + "message_session_uuid = " + "'" + "-2" + "'" + " group by " + "message_sn_ex";
				if (getLimDat == true) {
					_sql += " order by idx_ex desc limit 2";
				} else if (desc == true) {
					_sql += " order by idx_ex desc";
				} else {
					_sql += " order by idx_ex asc";
				}
				Auto_DbHelper helper = Auto_DbHelper.db_create(context);
				SQLiteDatabase db = helper.getReadableDatabase();
				cursor = db.rawQuery(_sql, new String[] { mainMessageSn });
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							Auto_MessageItem cmi = new Auto_MessageItem();
							cmi.setUser_send_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("userid_send_id"))));
							cmi.setUser_receive_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("userid_receive_id"))));
							// The stored text goes through Auto_StringUtil.replaceAllSpace_To_O,
							// then Html.fromHtml, then replaceAll_O_To_Sapce. The resulting plain
							// text is what both setMessage and the Auto_MessageContent parser
							// receive.
							String message_content = Auto_StringUtil.replaceAll_O_To_Sapce(Html.fromHtml(Auto_StringUtil.replaceAllSpace_To_O(cursor.getString(cursor.getColumnIndex("message")))).toString());
							cmi.setMessage(message_content);
							String message_session_uuid = cursor.getString(cursor.getColumnIndex("message_session_uuid"));
							cmi.setMessage_session_uuid(message_session_uuid);
							cmi.setMessage_type(cursor.getInt(cursor.getColumnIndex("message_type")) + "");

							cmi.setMessage_sn_ex(cursor.getString(cursor.getColumnIndex("message_sn_ex")));
							cmi.setMessage_md5_ex(cursor.getString(cursor.getColumnIndex("message_md5_ex")));

							Auto_MessageContent auto_message_content = new Auto_MessageContent(message_content);
							final boolean b_send_data_ok = cursor.getInt(cursor.getColumnIndex("is_send_ok")) > 0;
							auto_message_content.setB_send_data_ok(b_send_data_ok);
							int id = cursor.getInt(cursor.getColumnIndex("id"));
							cmi.setId(id);
							long idx_ex = cursor.getLong(cursor.getColumnIndex("idx_ex"));
							cmi.setIdx_ex(idx_ex);
							cmi.setmMessageContent(auto_message_content);
							cmi.setSendState(cursor.getInt(cursor.getColumnIndex("send_state")));
							if ("1".equals(message_session_uuid)) {// 主贴的回复数 设置
								int nums_reply = getReplyNum(context, cmi.getMessage_sn_ex());
								auto_message_content.setM_nums_reply(nums_reply);
							}
							if (cmi.getUser_send_id().equals(Auto_UserHelper.getUserid(context))) {
								cmi.getmMessageContent().setB_is_my_message(true);
							} else {
								cmi.getmMessageContent().setB_is_my_message(false);
								cmi.getmMessageContent().setB_send_data_ok(true);
							}
							// 我是否赞过
							cmi.setM_me_had_boo(cursor.getInt(cursor.getColumnIndex("b_me_had_boo")));
							cmi.setM_me_had_goo(cursor.getInt(cursor.getColumnIndex("b_me_had_goo")));
							// 我是否举报过
							cmi.setM_me_had_report(cursor.getInt(cursor.getColumnIndex("b_me_had_report")));
							cmi.setIs_overdue(cursor.getInt(cursor.getColumnIndex("is_overdue")) + "");
							// Appended in cursor order, unlike getMainTopicMsgList, which
							// prepends.
							chat_msg_list.add(cmi);
						} while (cursor.moveToNext());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return chat_msg_list;
		}
	}

	/** 主贴下的回复条数 */
	public static int getReplyNum(Context context, String mainMessageSn) {
		synchronized (Auto_MessageDao.class) {
			// Counts by fetching every matching reply row of the current user and reading
			// getCount. Duplicate rows with the same message_sn_ex each add to the total.
			String sql = "select * from message where current_userid = '" + Auto_UserHelper.getUserid(context) + "' and message_md5_ex = ? and message_session_uuid = '-2'";
			Auto_DbHelper helper = Auto_DbHelper.db_create(context);
			SQLiteDatabase db = helper.getReadableDatabase();

			// rawQuery runs outside the try, so an exception from the query itself propagates to
			// the caller instead of turning into 0.
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(mainMessageSn) });
			try {
				if (cursor != null) {
					return cursor.getCount();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return 0;
		}
	}

	/**
	 * Records a failed send unless a marker with the same id already exists for the current user,
	 * or the id or the uuid is empty. Nothing is written in those cases.
	 */
	public static void insertMsgError(Context con, String message_send_error_id, String message_uuid, String reply_user_id, String group_id) {
		synchronized (Auto_MessageDao.class) {
			String current_userid = Auto_UserHelper.getUserid(con);
			if (queryMsgIsExist(con, message_send_error_id) || TextUtils.isEmpty(message_send_error_id) || TextUtils.isEmpty(message_uuid)) {
				return;
			}
			// An empty reply_user_id is mapped to null so that it is stored as SQL NULL rather
			// than empty text.
			String[] fields = new String[] { current_userid, message_send_error_id, message_uuid, (!TextUtils.isEmpty(reply_user_id) ? reply_user_id : null), group_id };
			StringBuilder values = new StringBuilder();
			List<String> args = new ArrayList<String>();
			// Null fields become the literal null, and the others become "?" with their value
			// appended to args in the same order. With reply_user_id empty and group_id null, the
			// values are "?,?,?,null,null" with three bound args, so the placeholder count always
			// matches args.
			for (String field : fields) {
				if (values.length() > 0) {
					values.append(",");
				}
				if (field == null) {
					values.append("null");
				} else {
					values.append("?");
					args.add(field);
				}
			}
			String sql = "insert into message_send_error(current_userid,message_send_error_id,message_uuid,reply_user_id,group_id)" + " values (" + values.toString() + ")";
			Auto_DbHelper.db_exec(con, sql, args.toArray(new String[args.size()]));
		}
	}

	public static void messageDeleteMessage(Context context, int id) {
		synchronized (Auto_MessageDao.class) {
			// Removes the row by primary key for any user, since current_userid is not checked.
			String sql = "delete from message where id =" + String.valueOf(id);
			Auto_DbHelper.db_exec(context, sql);
		}

	}

	/**
	 * 删除消息
	 * 
	 * @param context
	 * @param message_sn_ex
	 */
	public static void messageDeleteMessage(Context context, String message_sn_ex) {
		// The session lookup must happen before the delete below; once the rows are gone, a main
		// post could no longer be recognised. For a '1' row, deleteReplyMessage with onlyReply
		// true first removes its '-2' replies whose send_state is 0, and then every row with this
		// message_sn_ex is removed.
		synchronized (Auto_MessageDao.class) {
			String[] args = new String[] { String.valueOf(message_sn_ex) };
			String sql = "select message_session_uuid from message where message_sn_ex = ?";
			String message_session_uuid = Auto_DbHelper.db_get_value(context, sql, args);
			if (!TextUtils.isEmpty(message_session_uuid)) {
				if ("1".equals(message_session_uuid)) {// 删除的是主贴
					deleteReplyMessage(context, message_sn_ex, true);
				}
			}
			String sql2 = "delete from message where message_sn_ex = ?";
			Auto_DbHelper.db_exec(context, sql2, args);
		}
	}

	public static void messageDeleteMessage(Context context, String user_send_id, long idx_ex_before, long idx_ex_to) {
		synchronized (Auto_MessageDao.class) {
			// Both bounds are inclusive, and idx_ex_before is the upper one. With before 100 and
			// to 90, rows with idx_ex 90 through 100 from that sender in session 1 are removed; if
			// to exceeds before, nothing matches.
			String sql = "delete from message where idx_ex <= " + idx_ex_before + " and idx_ex >= " + idx_ex_to + " and userid_send_id = ?" + " and message_session_uuid = " + "1";

			Auto_DbHelper.db_exec(context, sql, new String[] { String.valueOf(user_send_id) });
		}
	}

	/**
	 * 删除同一主贴在 current_idx_ex 之前的旧记录；删除了则返回 false，否则返回 true
	 */
	public static boolean messageDeleteOldMessage(Context context, String message_sn_ex, Long current_idx_ex) {
		// The return value means "the item still counts as existing": true when nothing was
		// deleted, false after the older copies of a '1' row are removed. With stored copies at
		// idx_ex 5 and 9 and current_idx_ex 9, only the idx_ex 5 copy is deleted and false is
		// returned. saveOrUpdateMessage2DBTranslationEx uses false to move the item to its insert
		// list.
		synchronized (Auto_MessageDao.class) {
			boolean will_not_exists = true;
			String[] args = new String[] { String.valueOf(message_sn_ex) };
			String sql = "select message_session_uuid from message where message_sn_ex = ?" + " and idx_ex < " + current_idx_ex;

			String message_session_uuid = Auto_DbHelper.db_get_value(context, sql, args);
			if (!TextUtils.isEmpty(message_session_uuid)) {
				if ("1".equals(message_session_uuid)) {// 删除的是主贴 会有回复数
					String sql2 = "delete from message where message_sn_ex = ?" + " and idx_ex < " + current_idx_ex;

					Auto_DbHelper.db_exec(context, sql2, args);
					will_not_exists = false;
				}
			}
			return will_not_exists;
		}
	}

	public static boolean messageIsExist(Context context, int id) {
		synchronized (Auto_MessageDao.class) {
			boolean exists = false;
			try {
				String sql = "select id from message where id = " + String.valueOf(id) + " and current_userid=" + Auto_UserHelper.getUserid(context);
				String ret = Auto_DbHelper.db_get_value(context, sql);
				// An empty result or an id of 0 or less means absent. A null or non-numeric result
				// makes Integer.valueOf throw, and the exception is caught, so false is returned.
				if ("".equals(ret) || Integer.valueOf(ret) <= 0) {
					return exists;
				} else {
					exists = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return exists;
		}
	}

	public static void messageUpdateTopicStatus(Context con, String sn_ex) {
		synchronized (Auto_MessageDao.class) {
			// Resets topic type and index to '0' on every row with this message_sn_ex, whichever
			// user owns it.
			String sql = "update message set topic_msg_type = '0',topic_msg_index = '0' where message_sn_ex = ?";
			Auto_DbHelper.db_exec(con, sql, new String[] { String.valueOf(sn_ex) });
		}

	}

	public static void messageUpdateValus(Context con, String id, String valuse_name, String value) {
		synchronized (Auto_MessageDao.class) {
			// The column name, value and id are spliced in as raw SQL, so the caller must pass a
			// valid column name and a ready SQL literal. ("12", "is_read", "1") yields "update
			// message set is_read=1 where id =12 and current_userid=<user id>".
			String sql = "update message set " + valuse_name + "=" + value + " where id =" + id + " and " + "current_userid=" + Auto_UserHelper.getUserid(con);
			Auto_DbHelper.db_exec(con, sql);
		}

	}

	public static long message_get_max_idx_ex(Context context, String userid_receive_id) {
		synchronized (Auto_MessageDao.class) {

			long maxIdx = 0;
			try {
				String value;
				// "0" means the maximum over all of the current user's rows, and any other value
				// restricts it to rows received by that id.
				if ("0".equals(userid_receive_id)) {
					String sql = "select max(idx_ex) from message where current_userid = " + "'" + Auto_UserHelper.getUserid(context) + "'";
					value = Auto_DbHelper.db_get_value(context, sql);
				} else {
					String sql2 = "select max(idx_ex) from message where userid_receive_id =?" + " and current_userid = " + "'" + Auto_UserHelper.getUserid(context) + "'";
					value = Auto_DbHelper.db_get_value(context, sql2, new String[] { String.valueOf(userid_receive_id) });
				}
				// max over no rows yields NULL. A null, empty or "null" result therefore leaves 0,
				// and a non-numeric result throws, is caught, and also returns 0.
				if (!(value == null || value.isEmpty() || value.equals("null"))) {
					maxIdx = Long.valueOf(value);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return maxIdx;
		}

	}

	public static long message_get_my_max_idx_ex(Context context, String user_id_belong) {
		synchronized (Auto_MessageDao.class) {
			long maxIdx = 0;
			try {
				// Only the current user id drives this query: the result is the highest idx_ex
				// among rows the current user owns and sent, and user_id_belong is not read.
				String sql3 = "select max(idx_ex) from message where " + " current_userid = " + "'" + Auto_UserHelper.getUserid(context) + "'" + " and userid_send_id = " + "'" + Auto_UserHelper.getUserid(context) + "'";

				String value = Auto_DbHelper.db_get_value(context, sql3);

				if (!(value == null || value.isEmpty() || value.equals("null"))) {
					maxIdx = Long.valueOf(value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return maxIdx;
		}
	}

	/**
	 * Loads the first row with this message_sn_ex, whoever owns it, or returns null for a null or
	 * empty key or when no row matches. rawQuery runs outside the try, so a query error
	 * propagates.
	 */
	public static Auto_MessageItem message_get_one_chat_message(Context context, String message_sn_ex) {
		synchronized (Auto_MessageDao.class) {
			if (message_sn_ex == null || "".equals(message_sn_ex)) {
				return null;
			}
			Auto_MessageItem cmi = null;
			String query_sql = "select * from message where message_sn_ex=?";
			Cursor cursor = Auto_DbHelper.db_create(context).getReadableDatabase().rawQuery(query_sql, new String[] { message_sn_ex });
			try {
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						cmi = new Auto_MessageItem();
						cmi.setUser_send_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("userid_send_id"))));
						cmi.setUser_receive_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("userid_receive_id"))));
						String message_content = cursor.getString(cursor.getColumnIndex("message"));

						cmi.setMessage(message_content);
						String message_session_uuid = cursor.getString(cursor.getColumnIndex("message_session_uuid"));
						cmi.setMessage_session_uuid(message_session_uuid);
						cmi.setMessage_type(cursor.getInt(cursor.getColumnIndex("message_type")) + "");

						cmi.setMessage_sn_ex(cursor.getString(cursor.getColumnIndex("message_sn_ex")));
						cmi.setMessage_md5_ex(cursor.getString(cursor.getColumnIndex("message_md5_ex")));

						Auto_MessageContent auto_message_content = new Auto_MessageContent(message_content);
						final boolean b_send_data_ok = cursor.getInt(cursor.getColumnIndex("is_send_ok")) > 0;
						auto_message_content.setB_send_data_ok(b_send_data_ok);
						cmi.setId(cursor.getInt(cursor.getColumnIndex("id")));
						cmi.setIdx_ex(cursor.getLong(cursor.getColumnIndex("idx_ex")));
						cmi.setSendState(cursor.getInt(cursor.getColumnIndex("send_state")));
						cmi.setmMessageContent(auto_message_content);// 存入消息
						// The topic index comes from the content parsed out of the message text,
						// not from the topic_msg_index column.
						cmi.setTopicMsgIndex(auto_message_content.getTopicMsgIndex());
						cmi.setIsReply(cursor.getInt(cursor.getColumnIndex("is_reply")));
						// 我是否赞过
						cmi.setM_me_had_boo(cursor.getInt(cursor.getColumnIndex("b_me_had_boo")));
						cmi.setM_me_had_goo(cursor.getInt(cursor.getColumnIndex("b_me_had_goo")));
						// 我是否举报过
						cmi.setM_me_had_report(cursor.getInt(cursor.getColumnIndex("b_me_had_report")));
						cmi.setIs_overdue(cursor.getInt(cursor.getColumnIndex("is_overdue")) + "");
						// For '1' rows of message_type "3001", the reply count parsed from the
						// content is kept as it is; other '1' rows get a fresh count from
						// getReplyNum.
						if ("1".equals(message_session_uuid)) {
							if ("3001".equals(cmi.getMessage_type())) {
								auto_message_content.setM_nums_reply(auto_message_content.getM_nums_reply());
							} else {
								// 主贴的回复数 设置
								int nums_reply = getReplyNum(context, cmi.getMessage_sn_ex());
								auto_message_content.setM_nums_reply(nums_reply);
							}
						}

						if (cmi.getUser_send_id().equals(Auto_UserHelper.getUserid(context))) {
							cmi.getmMessageContent().setB_is_my_message(true);
						} else {
							cmi.getmMessageContent().setB_is_my_message(false);
							cmi.getmMessageContent().setB_send_data_ok(true);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return cmi;
		}
	}

	/**
	 * Loads one row by primary key. A null, empty or "0" id returns null before any query or
	 * read-status update.
	 */
	public static Auto_MessageItem message_get_one_chat_message(Context context, String id, boolean update_message_read_status) {

		synchronized (Auto_MessageDao.class) {
			if (id == null || id.equals("0") || "".equals(id)) {
				return null;
			}
			Auto_MessageItem cmi = null;
			String query_sql = "select * from message where id=?";
			Cursor cursor = Auto_DbHelper.db_create(context).getReadableDatabase().rawQuery(query_sql, new String[] { id });
			try {
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						cmi = new Auto_MessageItem();
						cmi.setUser_send_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("userid_send_id"))));
						cmi.setUser_receive_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("userid_receive_id"))));
						String message_content = cursor.getString(cursor.getColumnIndex("message"));
						// The text makes the round trip through the two Auto_StringUtil
						// conversions without the Html.fromHtml step used in getReplyMessageList.
						message_content = Auto_StringUtil.replaceAll_O_To_Sapce(Auto_StringUtil.replaceAllSpace_To_O(message_content));
						cmi.setMessage(message_content);
						String message_session_uuid = cursor.getString(cursor.getColumnIndex("message_session_uuid"));
						cmi.setMessage_session_uuid(message_session_uuid);
						cmi.setMessage_type(cursor.getInt(cursor.getColumnIndex("message_type")) + "");

						cmi.setMessage_sn_ex(cursor.getString(cursor.getColumnIndex("message_sn_ex")));
						cmi.setMessage_md5_ex(cursor.getString(cursor.getColumnIndex("message_md5_ex")));

						Auto_MessageContent auto_message_content = new Auto_MessageContent(message_content);
						final boolean b_send_data_ok = cursor.getInt(cursor.getColumnIndex("is_send_ok")) > 0;
						auto_message_content.setB_send_data_ok(b_send_data_ok);

						cmi.setId(cursor.getInt(cursor.getColumnIndex("id")));
						cmi.setIdx_ex(cursor.getLong(cursor.getColumnIndex("idx_ex")));
						cmi.setmMessageContent(auto_message_content);// 存入消息
						cmi.setSendState(cursor.getInt(cursor.getColumnIndex("send_state")));
						cmi.setIsReply(cursor.getInt(cursor.getColumnIndex("is_reply")));
						// 我是否赞过
						cmi.setM_me_had_boo(cursor.getInt(cursor.getColumnIndex("b_me_had_boo")));
						cmi.setM_me_had_goo(cursor.getInt(cursor.getColumnIndex("b_me_had_goo")));
						// 我是否举报过
						cmi.setM_me_had_report(cursor.getInt(cursor.getColumnIndex("b_me_had_report")));
						cmi.setIs_overdue(cursor.getInt(cursor.getColumnIndex("is_overdue")) + "");
						if ("1".equals(message_session_uuid)) {// 主贴的回复数 设置
							int nums_reply = getReplyNum(context, cmi.getMessage_sn_ex());
							auto_message_content.setM_nums_reply(nums_reply);
						}

						if (cmi.getUser_send_id().equals(Auto_UserHelper.getUserid(context))) {
							cmi.getmMessageContent().setB_is_my_message(true);
						} else {
							cmi.getmMessageContent().setB_is_my_message(false);
							cmi.getmMessageContent().setB_send_data_ok(true);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}

			// 更新已读状态
			if (update_message_read_status == true) {
				// The read flag is written even when no row was found; the update then matches
				// nothing.
				String sql_update = "";
				sql_update = "update message set " + "is_read" + " = " + "1" + " where " + "id" + "=?";
				Auto_DbHelper.db_exec(context, sql_update, new String[] { id });
			}

			return cmi;
		}
	}

	/**
	 * 发送消息失败时
	 * 
	 * @param con
	 * @param _id
	 */
	public static void message_set_send_faild(Context con, long _id) {
		synchronized (Auto_MessageDao.class) {
			// This pair, is_send_ok 0 with send_state 1, is what the type 1 list query skips and
			// the type 2 list query selects. deleteReplyMessage with onlyReply true also leaves
			// such rows in place.
			String sql = "update message set " + "is_send_ok" + " = " + "0" + "," + "send_state" + " = " + "1" + " where " + "id" + "=" + String.valueOf(_id);
			Auto_DbHelper.db_exec(con, sql);
		}
	}

	public static void message_set_send_success(Context con, long id) {
		synchronized (Auto_MessageDao.class) {
			// Restores the normal pair, is_send_ok 1 with send_state 0, so the row rejoins the
			// type 1 list and leaves the type 2 list.
			String sql = "update message set " + "is_send_ok" + " = " + "1" + "," + "send_state" + " = " + "0" + " where " + "id" + " = " + String.valueOf(id);
			Auto_DbHelper.db_exec(con, sql);
		}

	}

	/***
	 * 更新指定字段的值
	 * 
	 * @param con
	 * @param id
	 * @param valuse_name
	 * @param value
	 */
	public static void message_update_valus(Context con, String id, String valuse_name, String value) {
		synchronized (Auto_MessageDao.class) {
			// Only the column name is spliced in and must be a valid column. The value, id and
			// current user id are bound as text, unlike messageUpdateValus, which splices the
			// value in raw.
			String sql = "update message set " + valuse_name + "= ? " + " where id = ? and current_userid = ?";
			Auto_DbHelper.db_get_value(con, sql, new String[] { value, id, Auto_UserHelper.getUserid(con) });

		}

	}

	/**
	 * query by keyword
	 * 
	 * @param context
	 * @param keyword
	 * @return
	 */
	public static ArrayList<Auto_MessageItem> queryMainTopicByKeyword(Context context, String keyword) {

		synchronized (Auto_MessageDao.class) {
			Auto_DbHelper myHelper = Auto_DbHelper.db_create(context);
			SQLiteDatabase db = myHelper.getReadableDatabase();
			ArrayList<Auto_MessageItem> messages = null;
			String user_id = Auto_UserHelper.getUserid(context);
			keyword = "%" + keyword + "%";
			Cursor cursor = null;
			try {
				// Matches main posts of the current user whose message_content column contains the
				// keyword, newest idx_ex first. A "%" or "_" inside the keyword also acts as a
				// LIKE wildcard, and a null keyword becomes the pattern "%null%".
				cursor = db.query("message", null,
						"current_userid=? and message_session_uuid=? and message_content like ?", new String[] { user_id, "1", keyword }, null, null, "idx_ex desc");
				// The list is created only when a row matches, so callers receive null rather than
				// an empty list when nothing is found. There is no catch, so exceptions reach the
				// caller after the cursor is closed.
				if (cursor != null && cursor.getCount() > 0) {
					messages = new ArrayList<Auto_MessageItem>();
					// A fresh cursor sits before the first row, so moveToNext visits every row
					// starting with the first.
					while (cursor.moveToNext()) {
						Auto_MessageItem cmi = new Auto_MessageItem();
						cmi.setUser_send_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("userid_send_id"))));
						cmi.setUser_receive_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("userid_receive_id"))));
						String message_content = cursor.getString(cursor.getColumnIndex("message"));
						cmi.setMessage(message_content);
						cmi.setMessage_session_uuid(cursor.getString(cursor.getColumnIndex("message_session_uuid")));
						cmi.setMessage_type(cursor.getInt(cursor.getColumnIndex("message_type")) + "");
						cmi.setMessage_sn_ex(cursor.getString(cursor.getColumnIndex("message_sn_ex")));
						cmi.setMessage_md5_ex(cursor.getString(cursor.getColumnIndex("message_md5_ex")));
						Auto_MessageContent auto_message_content = new Auto_MessageContent(message_content);
						final boolean b_send_data_ok = cursor.getInt(cursor.getColumnIndex("is_send_ok")) > 0;
						auto_message_content.setB_send_data_ok(b_send_data_ok);
						cmi.setId(cursor.getInt(cursor.getColumnIndex("id")));
						cmi.setIdx_ex(cursor.getLong(cursor.getColumnIndex("idx_ex")));
						cmi.setmMessageContent(auto_message_content);// 存入消息
						cmi.setTopicMsgType(cursor.getString(cursor.getColumnIndex("topic_msg_type")));
						cmi.setTopicMsgSortIcon(cursor.getString(cursor.getColumnIndex("topic_msg_sort_icon")));

						// 我是否赞过
						cmi.setM_me_had_boo(cursor.getInt(cursor.getColumnIndex("b_me_had_boo")));
						cmi.setM_me_had_goo(cursor.getInt(cursor.getColumnIndex("b_me_had_goo")));
						// 我是否举报过
						cmi.setM_me_had_report(cursor.getInt(cursor.getColumnIndex("b_me_had_report")));

						if (cmi.getUser_send_id().equals(Auto_UserHelper.getUserid(context))) {
							cmi.getmMessageContent().setB_is_my_message(true);
						} else {
							cmi.getmMessageContent().setB_is_my_message(false);
							cmi.getmMessageContent().setB_send_data_ok(true);
						}
						messages.add(cmi);
					}

				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return messages;
		}

	}

	public static boolean queryMsgIsExist(Context context, String message_send_error_id) {
		synchronized (Auto_MessageDao.class) {
			boolean exists = false;
			try {
				String sql = "select id from message_send_error where " + "message_send_error_id = ?" + " and current_userid = " + "'" + Auto_UserHelper.getUserid(context) + "'";
				String ret = Auto_DbHelper.db_get_value(context, sql, new String[] { String.valueOf(message_send_error_id) });
				// Same rule as messageIsExist: an empty result or an id of 0 or less means absent,
				// and a parse failure is caught and reported as absent.
				if ("".equals(ret) || Integer.valueOf(ret) <= 0) {
					return exists;
				} else {
					exists = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return exists;
		}
	}

	/**
	 * 保存消息
	 * 
	 * @return 新记录的 id，失败时为 0
	 */
	public static Integer saveMessage2DB(Context con, Auto_MessageItem message, boolean push_message) {
		synchronized (Auto_MessageDao.class) {
			// Delegates while already holding the class monitor; the reentrant lock lets
			// saveMessage2DBEX take it again.
			return saveMessage2DBEX(con, message, push_message);
		}
	}

	/**
	 * Inserts one message as read, with is_read "1", and returns the new row's id, which is also
	 * written back into the item. It returns 0 when no user is logged in, when the user id is "0",
	 * or when any step throws before the id is parsed.
	 */
	public static Integer saveMessage2DBEX(Context con, Auto_MessageItem message, boolean push_message) {
		synchronized (Auto_MessageDao.class) {

			String current_user_id = Auto_UserHelper.getUserid(con);// user_id
																	// 为空或等于0
			if (Auto_CharHelper.isNull(current_user_id) || current_user_id.equals("0")) {
				AUTODEBUG.e("message_save_message_to_db", "current_user_id is null");
				return 0;
			}
			String sql = null;
			int id = 0;
			try {
				String _user_id = current_user_id;
				String _message_user__send_id = message.getUser_send_id();
				String _message_user__receive_id = message.getUser_receive_id();
				String _message = message.getMessage();
				String _message_type = message.getMessage_type();
				String _session_uuid = message.getMessage_session_uuid();
				String _message_sn_ex = message.getMessage_sn_ex();

				String _message_md5_ex = message.getMessage_md5_ex();

				// The stored idx_ex comes from the item itself, while the batch insert in
				// saveMessage2DBTranslationEx takes it from the content's message index.
				String _idx_ex = String.valueOf(message.getIdx_ex());
				String is_send_ok = message.getmMessageContent().isB_send_data_ok() ? "1" : "0";
				String message_content = Auto_StringUtil.replaceAllSTR___SPLITET(message.getmMessageContent().getMessage_text());

				sql = "insert into message(" + "current_userid" + "," + "userid_send_id" + "," + "userid_receive_id" + "," + "message" + "," + "message_session_uuid" + "," + "message_type" + "," + "is_read" + "," + "message_sn_ex" + "," + "message_md5_ex" + "," + "idx_ex" + "," + "is_send_ok" + "," + "message_content" + "," + "topic_msg_type" + "," + "topic_msg_index" + "," + "topic_msg_sort_icon" + "," + "send_state" + "," + "group_name" + "," + "is_reply" + ","

				+ "b_me_had_goo,b_me_had_boo,b_me_had_report" + ")" + "values (" + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?" + ")";
				// The 21 bound values line up one to one with the 21 listed columns. Indexes 18–20
				// carry the goo, boo and report flags, in the same order as the column list.
				Auto_DbHelper.db_exec(con, sql, new String[] { _user_id, _message_user__send_id, _message_user__receive_id, _message, _session_uuid, _message_type, "1", _message_sn_ex, _message_md5_ex, _idx_ex, is_send_ok, message_content, message.getTopicMsgType() + "", message.getTopicMsgIndex() + "", message.getTopicMsgSortIcon(), message.getSendState() + "", message.getGrounName(), message.getIsReply() + "", message.getM_me_had_goo() + "", message.getM_me_had_boo() + "", message.getM_me_had_report() + "" });

				// The new id is read as the largest id in the whole table. The class monitor keeps
				// the other methods of this class from inserting between the insert and this read.
				sql = "select ifnull(max(id),0) from message";

				String _id = Auto_DbHelper.db_get_value(con, sql);
				// An empty result is turned into "0" so that Integer.valueOf does not throw; a
				// null result throws, is caught, and leaves 0.
				if (_id.isEmpty()) {
					_id = "0";
				}
				message.setId(Integer.valueOf(_id));
				id = Integer.valueOf(_id);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return id;

		}

	}

	/**
	 * Replaces stored copies in two passes: first every row of the current user whose
	 * message_sn_ex appears in the list is deleted, then each item is inserted as unread. Both
	 * statements are compiled on one connection and run inside one transaction, so an exception
	 * leaves the transaction unmarked and rolls the whole batch back.
	 */
	public static void saveMessage2DBTranslationEx(final Context con, List<Auto_MessageItem> push_message_list) {
		synchronized (Auto_MessageDao.class) {
			Auto_DbHelper mDbHelper = Auto_DbHelper.db_create(con);
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			if (db == null) {
				return;
			}
			SQLiteStatement insert_stmt = null;
			SQLiteStatement del_stmt = null;
			try {
				final String current_user_id = Auto_UserHelper.getUserid(con);
				if (current_user_id == null || current_user_id.isEmpty() || current_user_id.equals("0")) {
					AUTODEBUG.e("message_save_message_to_db", "current_user_id is null");
					return;
				}

				// The current user id is spliced in as a literal in both statements, so the bound
				// indexes start with the sender. Bind index n fills the (n+1)th listed column; for
				// example, index 6 writes "0" into is_read.
				String str_del = "delete from message where current_userid=" + current_user_id + " and " + "message_sn_ex" + "=" + "?";
				String str = "insert into message(current_userid,userid_send_id,userid_receive_id,message,message_session_uuid,message_type,is_read," + "is_send_ok,message_sn_ex,message_md5_ex,idx_ex,is_overdue,message_content,topic_msg_type,topic_msg_index,topic_msg_sort_icon,send_state,group_name,is_reply,b_me_had_goo,b_me_had_boo,b_me_had_report,is_overdue)values("
						+ current_user_id + "," + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?" + ")";
				del_stmt = db.compileStatement(str_del);
				insert_stmt = db.compileStatement(str);

				// The transaction starts only after the user check and compilation. The finally
				// block checks inTransaction, so an early return never calls endTransaction
				// without a matching begin.
				db.beginTransaction();

				for (Auto_MessageItem auto_MessageItem : push_message_list) {
					// Deletes run before any insert. If the list holds the same message_sn_ex
					// twice, both copies are inserted and neither is removed.
					del_stmt.bindString(1, auto_MessageItem.getMessage_sn_ex());
					del_stmt.executeInsert();
				}

				for (Auto_MessageItem message : push_message_list) {

					insert_stmt.bindString(1, message.getUser_send_id());
					insert_stmt.bindString(2, message.getUser_receive_id());
					insert_stmt.bindString(3, message.getMessage());
					insert_stmt.bindString(4, message.getMessage_session_uuid());
					insert_stmt.bindString(5, message.getMessage_type());
					insert_stmt.bindString(6, String.valueOf(0));
					String is_send_ok = message.getmMessageContent().isB_send_data_ok() ? "1" : "0";
					insert_stmt.bindString(7, is_send_ok);
					// SQLiteStatement.bindString rejects null, so a null message_sn_ex or md5 is
					// stored as empty text. A null in any other bound field throws and rolls the
					// batch back.
					insert_stmt.bindString(8, message.getMessage_sn_ex() == null ? "" : message.getMessage_sn_ex());
					insert_stmt.bindString(9, message.getMessage_md5_ex() == null ? "" : message.getMessage_md5_ex());
					insert_stmt.bindString(10, message.getmMessageContent().getMessage_idx() + "");
					insert_stmt.bindString(11, message.getIs_overdue());

					insert_stmt.bindString(12, Auto_StringUtil.replaceAllSTR___SPLITET(message.getmMessageContent().getMessage_text()));
					insert_stmt.bindString(13, message.getTopicMsgType());
					insert_stmt.bindString(14, message.getTopicMsgIndex() + "");
					insert_stmt.bindString(15, message.getTopicMsgSortIcon());
					insert_stmt.bindString(16, String.valueOf(message.getSendState()));
					insert_stmt.bindString(17, message.getGrounName());
					insert_stmt.bindString(18, message.getIsReply() + "");
					insert_stmt.bindString(19, message.getM_me_had_goo() + "");
					insert_stmt.bindString(20, message.getM_me_had_boo() + "");
					insert_stmt.bindString(21, message.getM_me_had_report() + "");
					insert_stmt.bindString(22, message.getIs_overdue() + "");

					insert_stmt.executeInsert();
				}
				db.setTransactionSuccessful();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
				if (del_stmt != null)
					del_stmt.close();
				if (insert_stmt != null)
					insert_stmt.close();
			}
		}
	}

	/**
	 * Sorts incoming messages into inserts and updates while holding the write lock. A message
	 * that is overdue and not sent by the current user is deleted locally and skipped. An existing
	 * "3001" row whose older copies get removed is inserted anew. The existence check by
	 * message_sn_ex ignores which user owns the row.
	 */
	public static void saveOrUpdateMessage2DBTranslationEx(final Context con, List<Auto_MessageItem> message_list, String topic_msg_type) {
		synchronized (Auto_MessageDao.class) {
			Auto_DbHelper mDbHelper = Auto_DbHelper.db_create(con);
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			if (db == null) {
				return;
			}

			ArrayList<Auto_MessageItem> update_list = new ArrayList<Auto_MessageItem>();
			ArrayList<Auto_MessageItem> save_list = new ArrayList<Auto_MessageItem>();
			try {
				Auto_DBLockHelper.getInstance().lockWrite();
				for (Auto_MessageItem msg : message_list) {
					String sql = "select * from message where message_sn_ex = ?";
					Cursor cursor = db.rawQuery(sql, new String[] { msg.getMessage_sn_ex() });
					boolean is_exists = cursor != null && cursor.getCount() > 0;

					boolean is_my_message = false;
					if (!TextUtils.isEmpty(Auto_UserHelper.getUserid(con))) {
						is_my_message = Auto_UserHelper.getUserid(con).equals(msg.getUser_send_id());
					}
					// A message is kept when is_overdue is "0" or the current user sent it. For
					// example, is_overdue "1" from another sender takes the delete branch.
					if (!("0".equals(msg.getIs_overdue()) || is_my_message)) {
						messageDeleteMessage(con, msg.getMessage_sn_ex());
						if (cursor != null)
							cursor.close();
						continue;
					}
					// 已存在的主贴先删除旧记录，删除后按新消息保存
					if (is_exists && "3001".equals(msg.getMessage_type())) {
						// messageDeleteOldMessage returns false after deleting older copies, which
						// turns is_exists off, so the message is inserted rather than updated.
						is_exists = messageDeleteOldMessage(con, msg.getMessage_sn_ex(), msg.getIdx_ex());
					}
					if (is_exists) {
						update_list.add(msg);
					} else {
						save_list.add(msg);
					}
					if (cursor != null)
						cursor.close();
				}

				// This check comes after the loop, so the overdue deletions above have already
				// happened even when no user is logged in. Returning here skips the inserts and
				// updates, and the finally block still releases the lock.
				final String current_user_id = Auto_UserHelper.getUserid(con);
				if (Auto_CharHelper.isNull(current_user_id) || current_user_id.equals("0")) {
					return;
				}
				// Inserts run before updates. Each call opens its own transaction on the writable
				// database while the write lock is still held.
				saveMessage2DBTranslationEx(con, save_list);

				updateMessageIsOverdue2DBTranslationEx(con, update_list);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				Auto_DBLockHelper.getInstance().unLockWrite();
			}
		}
	}

	public static void updateGooBooValus(Context con, Auto_MessageItem message) {
		synchronized (Auto_MessageDao.class) {
			// The boo and goo flags are written as numeric literals. The message column is
			// replaced with the content serialised by Auto_MessageContent.toJsonString, and only a
			// row with this id owned by the current user is changed.
			String sql = "update message set " + "b_me_had_boo" + " =" + message.getM_me_had_boo() + "," + "b_me_had_goo" + " =" + message.getM_me_had_goo() + ",message=?" + " where " + "id" + " = " + message.getId() + " and " + "current_userid" + " = ?";

			Auto_DbHelper.db_exec(con, sql, new String[] { String.valueOf(Auto_MessageContent.toJsonString(message.getmMessageContent())), String.valueOf(Auto_UserHelper.getUserid(con)) });
		}

	}

	public static void updateGooBooValus(Context con, String message_sn_ex, int nums_goo, int nums_boo, int nums_reply, int nums_forward, int me_had_goo_flag) {
		synchronized (Auto_MessageDao.class) {
			// Loads the row by message_sn_ex, overwrites its goo, boo and reply counts, sets the
			// goo flag, and writes everything back through the item-based overload. No row means
			// nothing is written.
			Auto_MessageItem mcmi = message_get_one_chat_message(con, message_sn_ex);
			if (mcmi != null) {
				mcmi.getmMessageContent().setM_nums_goo(nums_goo);
				mcmi.getmMessageContent().setM_nums_boo(nums_boo);
				mcmi.getmMessageContent().setM_nums_reply(nums_reply);

				// Only a flag of 0 sets the goo flag to true; any other value sets it to false.
				if (me_had_goo_flag == 0) {// 点赞
					mcmi.setM_me_had_goo_bl(true);
				} else {// 点踩
					mcmi.setM_me_had_goo_bl(false);
				}
				updateGooBooValus(con, mcmi);// 拼接内容后的 存入数据库
			}
		}
	}

	public static void updateHadReportValus(Context con, String message_sn_ex, boolean me_had_report_bl) {
		synchronized (Auto_MessageDao.class) {
			Auto_MessageItem mcmi = message_get_one_chat_message(con, message_sn_ex);
			if (mcmi != null) {

				mcmi.setM_me_had_report_bl(me_had_report_bl);
				// The report flag goes through the item's setter and is then read back as a
				// number, which message_update_valus binds as text.
				message_update_valus(con, mcmi.getId() + "", "b_me_had_report", mcmi.getM_me_had_report() + "");
			}
		}
	}

	/**
	 * Overwrites every row with this message_sn_ex, whichever user owned it, and assigns ownership
	 * to the current user. is_read is forced to 0 and is_send_ok to 1, while the goo, boo and
	 * report columns are left as they were.
	 */
	private static void updateMessage(Context con, Auto_MessageItem auto_MessageItem) {
		synchronized (Auto_MessageDao.class) {

			String _user_id = Auto_UserHelper.getUserid(con);
			String _message_user__send_id = auto_MessageItem.getUser_send_id();
			String _message_user__receive_id = auto_MessageItem.getUser_receive_id();
			String _message = auto_MessageItem.getMessage();
			String _message_type = auto_MessageItem.getMessage_type();
			String _session_uuid = auto_MessageItem.getMessage_session_uuid();
			String _message_sn_ex = auto_MessageItem.getMessage_sn_ex();
			String _message_md5_ex = auto_MessageItem.getMessage_md5_ex();
			String _idx_ex = String.valueOf(auto_MessageItem.getIdx_ex());
			String _message_is_overdue = String.valueOf(auto_MessageItem.getIs_overdue());
			String message_content = Auto_StringUtil.replaceAllSTR___SPLITET(auto_MessageItem.getmMessageContent().getMessage_text());
			String topic_msg_type = auto_MessageItem.getTopicMsgType();
			String topic_msg_index = auto_MessageItem.getTopicMsgIndex() + "";
			String topic_msg_sort_icon = auto_MessageItem.getTopicMsgSortIcon();
			String send_state = auto_MessageItem.getSendState() + "";
			String group_name = auto_MessageItem.getGrounName();
			String sql = "update message"

			+ " set current_userid = ?, "

			+ "userid_send_id = ?, "

			+ "userid_receive_id = ?," + "message = ?, "

			+ "message_session_uuid = ?, "

			+ "message_type = ?, "

			+ "is_read = ?, "

			+ "is_send_ok = ?, "

			+ "message_sn_ex = ?," + "message_md5_ex = ?," + "idx_ex = ?, is_overdue = ?, message_content = ?, "

			+ "topic_msg_type = ?," + "topic_msg_index = ?, "

			+ "topic_msg_sort_icon = ?, "

			+ "send_state = ? , "

			+ "group_name = ? " +

			",is_reply = ?" +

			" where message_sn_ex = ? ";
			// Twenty bound values: nineteen for the set columns in order, then message_sn_ex again
			// for the where clause.
			Auto_DbHelper.db_exec(con, sql, new String[] { _user_id, _message_user__send_id, _message_user__receive_id, _message, _session_uuid, _message_type, String.valueOf(0), String.valueOf(1), _message_sn_ex, _message_md5_ex, _idx_ex, _message_is_overdue, message_content, topic_msg_type, topic_msg_index, topic_msg_sort_icon, send_state, group_name, auto_MessageItem.getIsReply() + "",
							auto_MessageItem.getMessage_sn_ex() });

		}
	}

	/**
	 * Applies updateMessage to each item inside a transaction begun on the writable database. The
	 * user check returns before beginTransaction, and the finally block ends the transaction only
	 * if one is active. An exception stops the loop and leaves the transaction unmarked.
	 */
	public static void updateMessageIsOverdue2DBTranslationEx(final Context con, List<Auto_MessageItem> push_message_list) {
		synchronized (Auto_MessageDao.class) {
			Auto_DbHelper mDbHelper = Auto_DbHelper.db_create(con);
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			if (db == null) {
				return;
			}

			try {
				final String current_user_id = Auto_UserHelper.getUserid(con);
				if (current_user_id == null || current_user_id.isEmpty() || current_user_id.equals("0")) {
					return;
				}
				db.beginTransaction();

				for (Auto_MessageItem message : push_message_list) {
					updateMessage(con, message);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			}

		}
	}

}
