/*
 * Stores and reads mail rows in the SQLite table user_email, turning each row into an
 * Auto_EmailBean and back. Every public method is static and does its work inside a block
 * synchronized on the class object, so calls from different threads run one at a time within the
 * process. Writes pass bind arguments to Auto_DbHelper.db_exec, while reads open a readable
 * database from Auto_DbHelper.db_create and walk a rawQuery cursor. Removal is mostly soft: is_del
 * is set to 1 and most list and count queries keep only is_del = 0, though deleteEmailIndex drops
 * the row and a few queries ignore the flag. Rows are mostly located by game_id and receiver_id,
 * plus email_index and often reply_index.
 */
package com.LorvoVia.sdk.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.LorvoVia.sdk.bean.email.Auto_EmailBean;
import com.LorvoVia.sdk.db.helper.Auto_DbHelper;

import java.util.ArrayList;

/*
 *添加邮件，查询邮箱，邮件是否存在，某项邮件删除，邮件总数
 */
public class Auto_c_db_help_email {


    /**
     * 添加一封邮箱
     * @param ctx 上下文
     * @param bean 邮件对象
     */
    public static void addEmail(final Context ctx, final Auto_EmailBean bean) {
        
        // The lock is the class object shared by every method here, so an insert never interleaves
        // with another read or write issued through this class.
        synchronized (Auto_c_db_help_email.class) {
            // Each value is read from the bean before the SQL is built; their order in the bind
            // array below must match the column list, since db_exec binds by position.
            final String game_id = bean.getGameId();
            final String receiver_id = bean.getReceiverId();
            final String receiver_name = bean.getReceiverName();
            final String sender_id = bean.getSenderId();
            final String sender_name = bean.getSenderName();
            final String email_index = bean.getEmailIndex();
            final String reply_index = bean.getReplyIndex();
            final int email_type = bean.getEmailType();
            final String email_content = bean.getEmailContent();
            final long send_time = bean.getSendTime();
            final String end_time = bean.getEndTime();
            final int is_del = bean.getIsdel();
            final int is_read = bean.getIsread();
            final String userAvartar = bean.getAvatarImg();
            // The column list and the VALUES list each hold 16 entries; adding a column means
            // adding a name, a "?" and a bind value at the same position in all three.
            final String sql = "insert into user_email" + " (game_id,receiver_id,receiver_name,sender_id,sender_name,email_index,reply_index,email_type,email_content,send_time,end_time,is_del,is_read,avatarimg,is_receive,redbg_content)"
            + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // Numeric fields become decimal strings through String.valueOf because the bind array
            // is String[]; is_receive is appended to "" for the same reason, and redbg_content is
            // passed as the bean returns it.
            Auto_DbHelper.db_exec(ctx, sql, new String[]{
            game_id,
            receiver_id, 
            receiver_name,
            sender_id,
            sender_name,
            email_index,
            reply_index,
            String.valueOf(email_type),
            email_content,
            String.valueOf(send_time),
            end_time,
            String.valueOf(is_del),
            String.valueOf(is_read),
            userAvartar,
            bean.getIs_revier()+"",
            bean.getRedbg_str()});
   
        }
    
    }




    /**
     * 根据邮件索引，删除邮箱
     * @param ctx 上下文
     * @param game_id  游戏id
     * @param receiver_id 接收id
     * @param email_index 邮件索引
     * @param reply_index 邮件回复索引
     * @param email_type 邮件类型（未使用）
     */
    public static void deleteEmailIndex(final Context ctx, final String game_id, final String receiver_id,
            final String email_index, final String reply_index , int email_type) {
        synchronized (Auto_c_db_help_email.class) {
            // Removes the row itself, unlike removeEmailIndex which only sets is_del; email_type
            // is accepted but plays no part in the match.
            final String sql = "delete from user_email where " + "game_id = ? and receiver_id = ? and email_index = ? and reply_index = ?";
            Auto_DbHelper.db_exec(ctx, sql, new String[]{game_id, receiver_id, email_index, reply_index});
        }
    
    }



    /**
     * 查询某个用户的全部邮件列表
     * @param ctx 上下文
     * @param game_id  游戏id
     * @param receiver_id 接收者id
     * @return 某个用户的全部邮件列表
     */
    public static ArrayList<Auto_EmailBean> getALLEmail(final Context ctx, final String game_id, final String receiver_id) {
        synchronized (Auto_c_db_help_email.class) {
            // Soft-deleted rows are left out and newest mails come first; there is no limit, so
            // the whole inbox for this game and receiver is loaded.
            final String sql = "select * from user_email where is_del = 0 and" + " game_id = ? and receiver_id = ? order by send_time desc";
            final SQLiteDatabase db = Auto_DbHelper.db_create(ctx).getReadableDatabase();
            // String.valueOf on a null id produces the text "null", so a null id matches only rows
            // storing that text.
            final Cursor c = db.rawQuery(sql, new String[]{String.valueOf(game_id), String.valueOf(receiver_id)});
            final ArrayList<Auto_EmailBean> data_list = new ArrayList<Auto_EmailBean>();
            // Each row gets a new bean; columns are looked up by name, so the mapping does not
            // depend on the table's column order.
            while (c.moveToNext()) {
                final Auto_EmailBean bean = new Auto_EmailBean();
                bean.setGameId(c.getString(c.getColumnIndex("game_id")));
                bean.setReceiverId(c.getString(c.getColumnIndex("receiver_id")));
                bean.setReceivername(c.getString(c.getColumnIndex("receiver_name")));
                bean.setSenderId(c.getString(c.getColumnIndex("sender_id")));
                bean.setSenderName(c.getString(c.getColumnIndex("sender_name")));
                bean.setEmailIndex(c.getString(c.getColumnIndex("email_index")));
                bean.setReplyIndex(c.getString(c.getColumnIndex("reply_index")));
                bean.setEmailType(c.getInt(c.getColumnIndex("email_type")));
                bean.setEmailContent(c.getString(c.getColumnIndex("email_content")));
                bean.setSendTime(c.getLong(c.getColumnIndex("send_time")));
                bean.setEndTime(c.getString(c.getColumnIndex("end_time")));
                bean.setIsread(c.getInt(c.getColumnIndex("is_read")));
                bean.setIsdel(c.getInt(c.getColumnIndex("is_del")));
                bean.setAvatarImg(c.getString(c.getColumnIndex("avatarimg")));
                bean.setIs_revier(c.getInt(c.getColumnIndex("is_receive")));
                bean.setRedbg_str(c.getString(c.getColumnIndex("redbg_content")));
                data_list.add(bean);
            }
            // The cursor is released before the list is returned; the list may be empty but is
            // never null.
            if (c != null) c.close();
            return data_list;
        }
    
    }



    /**
     * 查询索引下的邮件
     * @param ctx 上下文
     * @param game_id 游戏id
     * @param index 邮件索引
     * @return 匹配的邮件，没有匹配时字段为空
     */
    public static Auto_EmailBean getEmailListByIndex(final Context ctx, final String game_id, final String index) {
        synchronized (Auto_c_db_help_email.class) {
            // The leading space keeps "where" and "is_del" apart once the strings are joined. Only
            // non-deleted mails of type 1 match, and receiver_id is not part of the filter, so a
            // match can belong to any receiver of the game.
            final String selection = " is_del = 0 and email_type = 1 and game_id = ? and email_index = ?";
            final String sql = "select * from user_email where" + selection;
            final SQLiteDatabase db = Auto_DbHelper.db_create(ctx).getReadableDatabase();
            final Cursor c = db.rawQuery(sql, new String[]{game_id, index});
            // One bean is filled for all rows: each row overwrites the previous values, so with
            // several matches the fields come from the last row the cursor yields, and with none
            // the bean keeps its default values.
            final Auto_EmailBean bean = new Auto_EmailBean();
            while (c.moveToNext()) {
                bean.setGameId(c.getString(c.getColumnIndex("game_id")));
                bean.setReceiverId(c.getString(c.getColumnIndex("receiver_id")));
                bean.setReceivername(c.getString(c.getColumnIndex("receiver_name")));
                bean.setSenderId(c.getString(c.getColumnIndex("sender_id")));
                bean.setSenderName(c.getString(c.getColumnIndex("sender_name")));
                bean.setEmailIndex(c.getString(c.getColumnIndex("email_index")));
                bean.setReplyIndex(c.getString(c.getColumnIndex("reply_index")));
                bean.setEmailType(c.getInt(c.getColumnIndex("email_type")));
                bean.setEmailContent(c.getString(c.getColumnIndex("email_content")));
                bean.setSendTime(c.getLong(c.getColumnIndex("send_time")));
                bean.setEndTime(c.getString(c.getColumnIndex("end_time")));
                bean.setIsread(c.getInt(c.getColumnIndex("is_read")));
                bean.setIsdel(c.getInt(c.getColumnIndex("is_del")));
                bean.setAvatarImg(c.getString(c.getColumnIndex("avatarimg")));
                bean.setIs_revier(c.getInt(c.getColumnIndex("is_receive")));
                bean.setRedbg_str(c.getString(c.getColumnIndex("redbg_content")));

            }
            if (c != null) c.close();

            return bean;
        }
    
    }
    
    
    /**
     * 按发送时间降序分页获取邮件
     * @param ctx 上下文
     * @param game_id 游戏id
     * @param receiver_id 接收者id
     * @param send_time 0 获得第一页，大于0 获得早于该时间的邮件
     * @param page_size 每页条数
     * @return 邮件列表
     */
    public static ArrayList<Auto_EmailBean> getEmailListFromSendtime(final Context ctx, final String game_id, final String receiver_id, final long send_time, final int page_size) {
        // selection is set only for send_time equal to 0 or greater than 0.
        String selection = null;
        synchronized (Auto_c_db_help_email.class) {
            // Zero asks for the newest page: the inner query takes the page_size newest
            // non-deleted mails.
            if (send_time == 0) {
                selection = "select * from user_email where is_del = 0 and game_id= ? and receiver_id = ? order by send_time desc  limit "
                + page_size;
            } else if (send_time > 0) {
                // A positive value asks for the page_size newest mails strictly older than it;
                // send_time and page_size are joined into the text, not bound.
                selection = "select * from user_email where is_del = 0 and game_id= ? and receiver_id = ? and send_time < " + send_time + " order by send_time desc  limit " + page_size;
            }
            // A page also takes the other mails sent at its last send time, so the next page's "<"
            // skips none of them: it holds every mail older than send_time (the first page: any)
            // from the page_size-th one's send time on, and can be longer than page_size.
            selection = "select * from user_email where is_del = 0 and game_id= ? and receiver_id = ? and send_time < ? and send_time >= (select min(send_time) from ("
                + selection + ")) order by send_time desc";
            final SQLiteDatabase db = Auto_DbHelper.db_create(ctx).getReadableDatabase();
            // The five values fill the placeholders in text order: the outer query's game_id,
            // receiver_id and upper bound, then the inner query's game_id and receiver_id. On the
            // first page Long.MAX_VALUE is bound as the upper bound so "send_time < ?" keeps every
            // mail.
            final Cursor c = db.rawQuery(selection, new String[]{String.valueOf(game_id), String.valueOf(receiver_id),
                String.valueOf(send_time > 0 ? send_time : Long.MAX_VALUE), String.valueOf(game_id), String.valueOf(receiver_id)});
            // Worked case: send times 9, 8, 8, 8, 7 and page_size 2; the first inner query yields
            // 9 and 8, so min is 8 and the page holds 9, 8, 8, 8. Passing 8 next returns 7. If the
            // inner query finds nothing, min is NULL, the ">=" test never holds and the page is
            // empty.
            final ArrayList<Auto_EmailBean> data_list = new ArrayList<Auto_EmailBean>();
            while (c.moveToNext()) {
                final Auto_EmailBean bean = new Auto_EmailBean();
                bean.setGameId(c.getString(c.getColumnIndex("game_id")));
                bean.setReceiverId(c.getString(c.getColumnIndex("receiver_id")));
                bean.setReceivername(c.getString(c.getColumnIndex("receiver_name")));
                bean.setSenderId(c.getString(c.getColumnIndex("sender_id")));
                bean.setSenderName(c.getString(c.getColumnIndex("sender_name")));
                bean.setEmailIndex(c.getString(c.getColumnIndex("email_index")));
                bean.setReplyIndex(c.getString(c.getColumnIndex("reply_index")));
                bean.setEmailType(c.getInt(c.getColumnIndex("email_type")));
                bean.setEmailContent(c.getString(c.getColumnIndex("email_content")));
                bean.setSendTime(c.getLong(c.getColumnIndex("send_time")));
                bean.setEndTime(c.getString(c.getColumnIndex("end_time")));
                bean.setIsread(c.getInt(c.getColumnIndex("is_read")));
                bean.setIsdel(c.getInt(c.getColumnIndex("is_del")));
                bean.setAvatarImg(c.getString(c.getColumnIndex("avatarimg")));
                bean.setIs_revier(c.getInt(c.getColumnIndex("is_receive")));
                bean.setRedbg_str(c.getString(c.getColumnIndex("redbg_content")));
                data_list.add(bean);
            }
            if (c != null) c.close();
            return data_list;
        }
    
    }
    
    
    /**
     * Returns the page_size oldest non-deleted mails for this game and receiver, oldest first, the
     * reverse of the other list queries; page_size is joined into the SQL text as the LIMIT.
     */
    public static ArrayList<Auto_EmailBean> getTimeEarlyEmail(final Context ctx, final String game_id, final String receiver_id, final int page_size) {
        
        synchronized (Auto_c_db_help_email.class) {
            final String selection = " select  * from user_email where game_id = ? and receiver_id = ? and  is_del = 0 order by send_time asc limit "
            + page_size;
            final SQLiteDatabase db = Auto_DbHelper.db_create(ctx).getReadableDatabase();
            final Cursor c = db.rawQuery(selection, new String[]{String.valueOf(game_id), String.valueOf(receiver_id)});
            final ArrayList<Auto_EmailBean> data_list = new ArrayList<Auto_EmailBean>();
            while (c.moveToNext()) {
                final Auto_EmailBean bean = new Auto_EmailBean();
                bean.setGameId(c.getString(c.getColumnIndex("game_id")));
                bean.setReceiverId(c.getString(c.getColumnIndex("receiver_id")));
                bean.setReceivername(c.getString(c.getColumnIndex("receiver_name")));
                bean.setSenderId(c.getString(c.getColumnIndex("sender_id")));
                bean.setSenderName(c.getString(c.getColumnIndex("sender_name")));
                bean.setEmailIndex(c.getString(c.getColumnIndex("email_index")));
                bean.setReplyIndex(c.getString(c.getColumnIndex("reply_index")));
                bean.setEmailType(c.getInt(c.getColumnIndex("email_type")));
                bean.setEmailContent(c.getString(c.getColumnIndex("email_content")));
                bean.setSendTime(c.getLong(c.getColumnIndex("send_time")));
                bean.setEndTime(c.getString(c.getColumnIndex("end_time")));
                bean.setIsread(c.getInt(c.getColumnIndex("is_read")));
                bean.setIsdel(c.getInt(c.getColumnIndex("is_del")));
                bean.setAvatarImg(c.getString(c.getColumnIndex("avatarimg")));
                bean.setIs_revier(c.getInt(c.getColumnIndex("is_receive")));
                bean.setRedbg_str(c.getString(c.getColumnIndex("redbg_content")));
                data_list.add(bean);
            }
            if (c != null) c.close();
            return data_list;
 
        }
    
    }
    
    
    /**
     * 获取最新一封邮件的发送时间
     * @param ctx 上下文
     * @param game_id 游戏id
     * @param receiver_id 接收者id
     * @return 最大发送时间，出错时为0
     */
    public static long getLastEmailSendtime(final Context ctx, final String game_id, final String receiver_id) {
        // Declared outside try so the finally block can close it.
        Cursor cursor = null;
        synchronized(Auto_c_db_help_email.class){
            // max covers every row of the receiver, soft-deleted ones included, so a removed mail
            // can still be the latest.
            final String sql = "select max(send_time) from user_email where game_id = ? and receiver_id = ?";
            try {
                final SQLiteDatabase db = Auto_DbHelper.db_create(ctx).getReadableDatabase();
                cursor = db.rawQuery(sql, new String[]{String.valueOf(game_id), String.valueOf(receiver_id)});
                if (cursor != null) {
                    // An aggregate without GROUP BY yields exactly one row, so moveToFirst lands
                    // on it even when no mail matches.
                    cursor.moveToFirst();
                    // Returning here still runs the finally block, so the cursor is closed before
                    // the value leaves the method.
                    return cursor.getLong(0);
                }
            } catch (final Exception e) {
            } finally {
                if (cursor != null) cursor.close();
            }
            // Reached when the query throws, since the exception is swallowed; callers see the
            // same 0 for a failure as for a stored time of 0.
            return 0;
        }
    }
    
    
    /**
     * Loads every mail of this game and receiver with send_time below time minus outTime,
     * soft-deleted rows included and in no set order. For example, time 1000 and outTime 300
     * select mails sent before 700; both must use the same unit as send_time.
     */
    public static ArrayList<Auto_EmailBean> getdeadlineEmailList(final Context ctx, final String game_id, final String receiver_id,final long time,final long outTime) {
        synchronized(Auto_c_db_help_email.class){
            // The bound is computed in Java and joined into the text, so only game_id and
            // receiver_id are bound.
            final String sql = " select  * from user_email where game_id = ? and receiver_id = ? and send_time < " +(time-outTime);
            final SQLiteDatabase db = Auto_DbHelper.db_create(ctx).getReadableDatabase();
            final Cursor c = db.rawQuery(sql, new String[]{String.valueOf(game_id), String.valueOf(receiver_id)});
            final ArrayList<Auto_EmailBean> data_list = new ArrayList<Auto_EmailBean>();
            while (c.moveToNext()) {
                final Auto_EmailBean bean = new Auto_EmailBean();
                bean.setGameId(c.getString(c.getColumnIndex("game_id")));
                bean.setReceiverId(c.getString(c.getColumnIndex("receiver_id")));
                bean.setReceivername(c.getString(c.getColumnIndex("receiver_name")));
                bean.setSenderId(c.getString(c.getColumnIndex("sender_id")));
                bean.setSenderName(c.getString(c.getColumnIndex("sender_name")));
                bean.setEmailIndex(c.getString(c.getColumnIndex("email_index")));
                bean.setReplyIndex(c.getString(c.getColumnIndex("reply_index")));
                bean.setEmailType(c.getInt(c.getColumnIndex("email_type")));
                bean.setEmailContent(c.getString(c.getColumnIndex("email_content")));
                bean.setSendTime(c.getLong(c.getColumnIndex("send_time")));
                bean.setEndTime(c.getString(c.getColumnIndex("end_time")));
                bean.setIsread(c.getInt(c.getColumnIndex("is_read")));
                bean.setIsdel(c.getInt(c.getColumnIndex("is_del")));
                bean.setAvatarImg(c.getString(c.getColumnIndex("avatarimg")));
                bean.setIs_revier(c.getInt(c.getColumnIndex("is_receive")));
                bean.setRedbg_str(c.getString(c.getColumnIndex("redbg_content")));
                data_list.add(bean);
            }
            if (c != null) c.close();
            return data_list;
 
        }
    
    }
    
    
    
    /**
     * 查看邮件个数
     * @param ctx 上下文
     * @param game_id 游戏id
     * @param receiver_id 接收id
     * @return 邮箱总数
     */
    public static int queryEmailCount(final Context ctx, final String game_id, final String receiver_id) {
        Cursor cursor = null;
        synchronized (Auto_c_db_help_email.class) {
            // Counts only non-deleted mails; count(*) always returns one row, so an empty inbox
            // gives 0 rather than no row.
            final String sql = "select count(*) from user_email where is_del = 0 and " + " game_id = ?  and receiver_id = ?";
            try {
                final SQLiteDatabase db = Auto_DbHelper.db_create(ctx).getReadableDatabase();
                cursor = db.rawQuery(sql, new String[]{String.valueOf(game_id), String.valueOf(receiver_id)});
                if (cursor != null) {
                    cursor.moveToFirst();
                    return cursor.getInt(0);
                }
            } catch (final Exception e) {
            } finally {
                if (cursor != null) cursor.close();
            }
            // Also returned when the query throws.
            return 0;
        }
    
    }
    
    
    /**
     * 查询未读邮件个数
     * @param ctx 上下文
     * @param game_id 游戏id
     * @param receiver_id 接收用户id
     * @return 未读邮件个数
     */
    public static int queryNoReadEmailCount(final Context ctx, final String game_id, final String receiver_id) {
        Cursor c = null;
        synchronized (Auto_c_db_help_email.class) {
            // Unread means is_read = 0; soft-deleted mails are excluded even if they were never
            // read.
            final String sql = "select count(*) from user_email where is_del = 0 and is_read = 0 and " + " game_id = ? and receiver_id = ?";
            try {
                final SQLiteDatabase db = Auto_DbHelper.db_create(ctx).getReadableDatabase();
                c = db.rawQuery(sql, new String[]{String.valueOf(game_id), String.valueOf(receiver_id)});
                if (c != null) {
                    c.moveToFirst();
                    return c.getInt(0);
                }
            } catch (final Exception e) {
            } finally {
                if (c != null) c.close();
            }
            // Returned after a swallowed exception.
            return 0;
        }

    }
    
    
    /**
     * 移除所有邮件
     * @param ctx 上下文
     * @param game_id 游戏id
     * @param receiver_id 接收用户id
     */
    public static void removeAllEmail(final Context ctx, final String game_id, final String receiver_id) {
        
        synchronized (Auto_c_db_help_email.class) {
            // Soft delete: the rows remain, so getLastEmailSendtime, getdeadlineEmailList and
            // queryEmailIndex still see them, and updateEmailByIndex can make them visible again.
            final String sql = "UPDATE user_email set is_del = 1 where " + " game_id = ? and receiver_id = ?";
            Auto_DbHelper.db_exec(ctx, sql, new String[]{String.valueOf(game_id), String.valueOf(receiver_id)});
        }
    
    }



    /**
    * 移除某一封邮件
    * @param ctx 上下文
    * @param game_id 游戏id
    * @param receiver_id 接收用户id
    * @param email_index 邮件索引
    * @param reply_index  邮件回复索引
    * @param email_type 邮件类型（未使用）
    */
    public static void removeEmailIndex(final Context ctx, final String game_id, final String receiver_id,
                                        final String email_index, final String reply_index , int email_type) {
        synchronized (Auto_c_db_help_email.class) {
            // Marks one mail removed by setting is_del, keyed by all four ids; email_type is not
            // used, and deleteEmailIndex is the variant that drops the row.
            final String sql = "UPDATE user_email set is_del = 1 where game_id = ? and receiver_id = ? and email_index = ? and reply_index = ?";
            Auto_DbHelper.db_exec(ctx, sql, new String[]{game_id, receiver_id, email_index, reply_index});
        }
    
    }



    /**
     * 设置邮件已读
     * @param ctx 上下文
     * @param game_id 游戏id
     * @param receiver_id 接收用户id
     * @param email_index 邮件索引
     * @param reply_index  邮件回复索引
     */
    public static void setEmailRead(final Context ctx, final String game_id, final String receiver_id, final String email_index, final String reply_index) {
        
        synchronized (Auto_c_db_help_email.class) {
            // Only is_read changes; a soft-deleted mail can still be marked read.
            final String sql = "UPDATE user_email set is_read = 1 where game_id = ? and receiver_id = ? and email_index = ? and reply_index = ?";
            Auto_DbHelper.db_exec(ctx, sql, new String[]{game_id, receiver_id, email_index, reply_index});
        }
    
    }



    /**
    * 设置奖励领取状态
    * @param ctx 上下文
    * @param game_id 游戏id
    * @param email_index 邮件索引
    */
    public static void setEmailReview(final Context ctx, final String game_id, final String email_index) {

        synchronized (Auto_c_db_help_email.class) {
            // receiver_id is not in the filter, so every receiver's row with this game_id and
            // email_index is marked, deleted rows included.
            final String sql = "UPDATE user_email set is_receive = 1 where game_id = ?  and email_index = ? ";
            Auto_DbHelper.db_exec(ctx, sql, new String[]{game_id,email_index});
        }

    }
        
    /**
     * 更新邮件
     * @param ctx 上下文
     * @param email_content 邮件内容
     * @param send_time  发送时间
     * @param game_id  游戏id
     * @param receiver_id  接收者id
     * @param email_index 邮件索引
     */
    public static void updateEmailByIndex(final Context ctx, final String email_content, final long send_time, final String game_id,
                                          final String receiver_id, final String email_index) {
        synchronized (Auto_c_db_help_email.class) {
            // The match ignores reply_index, so every reply under the index is rewritten; is_read
            // and is_del are reset to 0, which makes a removed mail visible and unread again.
            final String sql = "UPDATE user_email set email_content = ? , send_time = ?, is_read = 0,is_del = 0 where game_id = ? and receiver_id = ? and email_index = ?";
            // The bind order follows the placeholders: the two new values first, then the three
            // keys of the where clause.
            Auto_DbHelper.db_exec(ctx, sql, new String[]{email_content, String.valueOf(send_time), game_id, receiver_id, email_index});
        
        }
    
    }
    
    
    /**
     * Counts rows with this game, receiver and email_index whether or not they are soft-deleted; 0
     * means no such row, or that the query threw.
     */
    public static int queryEmailIndex(final Context ctx,final String game_id, final  String receiver_id,final String email_index){
        Cursor cursor = null;
        synchronized (Auto_c_db_help_email.class) {
            final String sql = "select count(*) from user_email where game_id = ? and receiver_id = ? and email_index = ?";
            try {
                final SQLiteDatabase db = Auto_DbHelper.db_create(ctx).getReadableDatabase();
                // The ids are bound as passed, without the String.valueOf step most other reads
                // here apply.
                cursor = db.rawQuery(sql,new String[]{game_id, receiver_id,email_index});
                if (cursor != null) {
                    cursor.moveToFirst();
                    return cursor.getInt(0);
                }
            } catch (final Exception e) {
            } finally {
                if (cursor != null) cursor.close();
            }
            return 0;
        }
    }
    
    
}
