/*
 * Creates and holds the single SQLite database "lorvovia.db" for the SDK, and gives static helpers
 * that run a statement or read one count or value from it. db_create lazily builds one shared
 * helper. db_exec, db_get_count and db_get_value each fetch that helper and open the writable or
 * readable database, so whichever of them first touches the file triggers onCreate or onUpgrade.
 * onCreate builds ten tables and their indexes through the db_ini_create_table_* methods.
 * onUpgrade drops and recreates eight of them, which empties those tables; user_email and
 * user_notice keep their rows, and user_notice gains a column when the old version is below 52.
 */
package com.LorvoVia.sdk.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.LorvoVia.sdk.utils.AUTODEBUG;

/**
 * Singleton SQLiteOpenHelper for "lorvovia.db" with static helpers. Every helper and db_create
 * lock on Auto_DbHelper.class, so the monitor is taken again inside db_create. That is allowed
 * because Java monitors are reentrant, and it means these helpers never run on the shared
 * connection at the same time.
 */
public class Auto_DbHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. Raising it, for example
     * from 55 to 56, makes the next open call onUpgrade and wipe the eight rebuilt tables.
     * Lowering it reaches onDowngrade, which this class does not override, so the library default
     * throws and the open fails.
     */
    private static final int current_db_version = 55;
    private static final String TAG = Auto_DbHelper.class.getSimpleName();
    /**
     * db_create sets this on its first call and never resets it, so every later call returns the
     * same helper, and the Context passed on that first call is the one kept.
     */
    private static Auto_DbHelper m_o_db = null;

    /**
     * Calling this directly makes a separate helper outside m_o_db and outside the class lock that
     * the static helpers take.
     */
    public Auto_DbHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * SQLite only accepts a NOT NULL column in ALTER TABLE ADD when it has a non-null default, so
     * the '0' default is required, and it also fills every existing row. Running this on a table
     * that already has the column fails with a duplicate column error, which is why onUpgrade
     * guards it by version.
     */
    private void addnoticeisread(final SQLiteDatabase db) {
        db.execSQL("ALTER TABLE user_notice ADD notice_is_read VARCHAR(10) DEFAULT '0' NOT NULL ");
    }

    public static Auto_DbHelper db_create(final Context context) {
        synchronized (Auto_DbHelper.class) {
            if (null == m_o_db) {
                synchronized (Auto_DbHelper.class) {
                    if (null == m_o_db) {
                        // Keeping the application context rather than the caller's lets a
                        // short-lived context such as an Activity be released while the singleton
                        // lives on. The null CursorFactory means the default cursor is used.
                        m_o_db = new Auto_DbHelper(context.getApplicationContext(), "lorvovia.db", null, current_db_version);
                    }
                }

            }

            return m_o_db;
        }
    }

    /**
     * Runs one statement that returns no rows on the writable database. Opening may first run
     * onCreate or onUpgrade while this lock is held, and any SQL error propagates to the caller as
     * an exception.
     */
    public static void db_exec(final Context context, final String sql) {
        synchronized (Auto_DbHelper.class) {
            Auto_DbHelper.db_create(context).getWritableDatabase().execSQL(sql);
        }
    }

    /**
     * Same as the single-argument form, but binds args to the ? placeholders in order, so values
     * need not be spliced into the sql text.
     */
    public static void db_exec(final Context context, final String sql, final Object[] args) {
        synchronized (Auto_DbHelper.class) {
            Auto_DbHelper.db_create(context).getWritableDatabase().execSQL(sql, args);
        }
    }

    /**
     * Reads the first column of the first row as an int. For SELECT COUNT(*) FROM message WHERE
     * current_userid=? with selection_args {"7"}, the result is one row such as 12, so 12 is
     * returned. A query with no rows gives 0, so an empty result and a true count of zero look the
     * same to the caller.
     */
    public static int db_get_count(final Context context, final String sql, final String[] selection_args) {
        int int_count = 0;

        synchronized (Auto_DbHelper.class) {
            Cursor cursor = null;

            try {
                cursor = Auto_DbHelper.db_create(context).getReadableDatabase().rawQuery(sql, selection_args);

                // A new cursor sits before its first row, so moveToFirst is needed before any
                // getter; checking getCount first avoids reading from an empty result.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int_count = cursor.getInt(0);
                }
            } finally {
                // The cursor stays null when rawQuery throws, hence the check. Closing in finally
                // also releases it when getInt throws.
                if (null != cursor) {
                    cursor.close();
                }
            }
        }

        return int_count;
    }

    /**
     * Passes null as the selection arguments, so sql must carry any values in its own text.
     * Returns the first column of the first row as a string, or "" when there are no rows.
     */
    public static String db_get_value(final Context context, final String sql) {
        Cursor cursor = null;
        String str = "";

        synchronized (Auto_DbHelper.class) {
            try {
                cursor = Auto_DbHelper.db_create(context).getReadableDatabase().rawQuery(sql, null);

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    str = cursor.getString(0);

                    // A SQL NULL in that column also becomes "", so callers never get null but
                    // cannot tell NULL, an empty value and no row apart.
                    if (null == str) {
                        str = "";
                    }
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }

        return str;
    }

    /**
     * Same result rules as the form above, with selection_args bound to the ? placeholders of sql
     * in order.
     */
    public static String db_get_value(final Context context, final String sql, final String[] selection_args) {
        String str = "";

        synchronized (Auto_DbHelper.class) {
            Cursor cursor = null;
            try {
                cursor = Auto_DbHelper.db_create(context).getReadableDatabase().rawQuery(sql, selection_args);

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    str = cursor.getString(0);

                    if (null == str) {
                        str = "";
                    }
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }

        return str;
    }

    /**
     * Concatenates the column definitions into one CREATE TABLE text, then indexes current_userid.
     * Square brackets quote each identifier. Only columns with NOT NULL and a DEFAULT are filled
     * when an insert leaves them out; the others become NULL.
     */
    private void db_ini_create_table_discussion_group_list(final SQLiteDatabase write_db) {
        String str_create_table = "";

        str_create_table = "CREATE TABLE [discussion_group_list] (";
        str_create_table += "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
        // SQLite evaluates datetime('now','localtime') at insert time, so adate holds the device's
        // local time as text in the form YYYY-MM-DD HH:MM:SS unless the insert sets it.
        str_create_table += "[adate] DATETIME DEFAULT (datetime('now','localtime')) NOT NULL,";
        str_create_table += "[current_userid] VARCHAR(32) NULL,";
        str_create_table += "[today_conversations] INTEGER DEFAULT 0 NOT NULL,";
        str_create_table += "[group_last_update_time] VARCHAR(200) NULL,";
        str_create_table += "[group_list_info_on_or_off] INTEGER  DEFAULT  0 NOT NULL,";
        str_create_table += "[group_list_id] INTEGER  NULL,";
        str_create_table += "[group_name] VARCHAR(200) NULL,";
        str_create_table += "[group_adate] VARCHAR(100) NULL,";
        str_create_table += "[group_adate_create] VARCHAR(100) NULL,";
        str_create_table += "[group_sn] VARCHAR(200) NULL,";
        str_create_table += "[group_max_limit] INTEGER NULL,";
        str_create_table += "[group_bulletin_info] VARCHAR(200) NULL,";
        str_create_table += "[group_description] VARCHAR(200)  NULL,";
        str_create_table += "[group_url_for_zbar] VARCHAR(200) NULL,";
        str_create_table += "[group_url_for_cover] VARCHAR(200) NULL,";
        str_create_table += "[group_permission] INTEGER NULL,";
        str_create_table += "[group_current_total_number] INTEGER NULL,";
        str_create_table += "[group_url_for_icon] VARCHAR(200) NULL,";
        str_create_table += "[group_flag] VARCHAR(200) NULL,";
        str_create_table += "[group_category_id] INTEGER NULL,";
        str_create_table += "[group_url] VARCHAR(200)  NULL,";
        str_create_table += "[group_msg_block] INTEGER NULL,";
        str_create_table += "[group_msg_new] INTEGER NULL,";
        str_create_table += "[group_agree_status] INTEGER  NULL,";
        str_create_table += "[group_pro] TEXT NULL,";
        str_create_table += "[group_invitor] VARCHAR(50) NULL,";
        str_create_table += "[group_blacklist] INTEGER NULL,";
        str_create_table += "[group_blocker] INTEGER NULL,";
        str_create_table += "[group_special_flag] INTEGER NULL,";
        str_create_table += "[group_super_ids] VARCHAR(200) NULL,";
        str_create_table += "[group_status] INTEGER DEFAULT 0 NOT NULL,";
        str_create_table += "[sort_key] VARCHAR(200) NULL,";
        // The last column carries no trailing comma, so a column appended after it needs a comma
        // added to this line, or the CREATE TABLE fails to parse.
        str_create_table += "[group_vote_cur_score] INTEGER DEFAULT 0 NOT NULL"; // 群投票分数
        str_create_table += ");";

        write_db.execSQL(str_create_table);

        write_db.execSQL("CREATE INDEX [group_list_current_userid] on [discussion_group_list] ([current_userid] asc );");
    }

    /**
     * Columns declared LARGEINT get INTEGER affinity because the type name contains INT, and
     * VARCHAR(n) gets TEXT affinity because it contains CHAR. SQLite does not enforce n, so a
     * userid_receive_id longer than 200 characters is still stored whole.
     */
    private void db_ini_create_table_message(final SQLiteDatabase write_db) {
        String str_create_table = "";

        str_create_table = "CREATE TABLE [message] (";
        str_create_table += "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
        str_create_table += "[adate] DATETIME DEFAULT (datetime('now','localtime')) NOT NULL,";
        str_create_table += "[current_userid] VARCHAR(32) NULL,";
        str_create_table += "[userid_send_id] VARCHAR(32) NULL,";
        str_create_table += "[userid_receive_id] VARCHAR(200) NULL,";
        str_create_table += "[message] text NULL,";
        str_create_table += "[message_session_uuid] LARGEINT DEFAULT 0 NOT NULL,";
        str_create_table += "[message_type] LARGEINT NULL ,";
        str_create_table += "[is_read] LARGEINT DEFAULT 0 NOT NULL,";
        str_create_table += "[is_send_ok] LARGEINT DEFAULT 0 NOT NULL,";
        str_create_table += "[message_sn_ex] VARCHAR(200) NULL,";
        str_create_table += "[message_md5_ex] VARCHAR(200) NULL,";
        str_create_table += "[idx_ex] LARGEINT DEFAULT 0 NOT NULL,";
        str_create_table += "[is_overdue] LARGEINT DEFAULT 0 NOT NULL,";
        str_create_table += "[message_content] text NULL,";
        str_create_table += "[topic_msg_type] LARGEINT DEFAULT 0 NOT NULL,";
        str_create_table += "[topic_msg_index] LARGEINT DEFAULT 0 NOT NULL,";
        str_create_table += "[topic_msg_sort_icon] LARGEINT DEFAULT 0 NOT NULL,";
        str_create_table += "[send_state] LARGEINT DEFAULT 0 NOT NULL,";
        str_create_table += "[group_name] VARCHAR(200) NULL,";                                              // 讨论组名称
        str_create_table += "[b_me_had_goo] LARGEINT DEFAULT 0 NOT NULL,";                                 // 是不是自己点的赞
        str_create_table += "[b_me_had_boo] LARGEINT DEFAULT 0 NOT NULL,";                                 // 是不是自己点的不赞
        str_create_table += "[b_me_had_report] LARGEINT DEFAULT 0 NOT NULL,";                              // 是不是自己点的举报
        str_create_table += "[is_reply] LARGEINT DEFAULT 0 NOT NULL";                                      // 是否评论
        str_create_table += ");";

        write_db.execSQL(str_create_table);

        // Index names are schema-wide in SQLite, so each needs a name unique across all tables.
        // Dropping the table in db_ini_update_add_table also drops these indexes, which lets the
        // rebuild create them again without a name clash.
        write_db.execSQL(
                "CREATE INDEX [message_session_uuid_message] on [message] ([message_session_uuid] asc);");
        write_db.execSQL("CREATE INDEX [message_type_message] on [message] ([message_type] asc);");
        write_db.execSQL("CREATE INDEX [current_userid_message] on [message] ([current_userid] asc);");
        write_db.execSQL(
                "CREATE INDEX [current_userid_receive_id] on [message] ([userid_receive_id] asc);");
        write_db.execSQL(
                "CREATE INDEX [message_sn_ex_message] on [message] ([message_sn_ex] asc);");
        write_db.execSQL(
                "CREATE INDEX [idx_ex_message] on [message] ([idx_ex]  asc);");
        write_db.execSQL(
                "CREATE INDEX [message_md5_ex_message] on [message] ([message_md5_ex] asc);");
    }

    /**
     * Unlike the other tables, current_userid here is INTEGER DEFAULT 0 NOT NULL. With integer
     * affinity a text id such as '42' is stored as the number 42, so comparisons on it are
     * numeric.
     */
    private void db_ini_create_table_message_notify_center(final SQLiteDatabase write_db) {
        String str_create_table = "";
        str_create_table = "CREATE TABLE [message_notify_new](";
        str_create_table += "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
        str_create_table += "[adate] DATETIME DEFAULT (datetime('now','localtime')) NOT NULL,";
        str_create_table += "[current_userid] INTEGER DEFAULT 0 NOT NULL,";
        str_create_table += "[notify_id] VARCHAR(100) NULL,";
        str_create_table += "[send_id] VARCHAR(100) NULL,";
        str_create_table += "[notify_adate] VARCHAR(100) NULL,";
        str_create_table += "[notify_type] INTEGER NULL,";
        str_create_table += "[notify_content] text NULL,";
        str_create_table += "[notify_status] INTEGER DEFAULT 0 NOT NULL,";
        str_create_table += "[notify_extra] text NULL,";
        str_create_table += "[main_sn] text NULL,";
        str_create_table += "[display_flag] INTEGER NULL";
        str_create_table += ");";

        write_db.execSQL(str_create_table);

        write_db.execSQL("CREATE INDEX [current_userid_message_notify_new] on [message_notify_new] ([current_userid] asc);");
    }

    /**
     * Has no index, and every column except id and adate accepts NULL, so a row can be inserted
     * with any subset of the error fields.
     */
    private void db_ini_create_table_msg_send_error(final SQLiteDatabase write_db) {
        String str_create_table = "";
        str_create_table = "CREATE TABLE [message_send_error] (";
        str_create_table += "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
        str_create_table += "[adate] DATETIME  DEFAULT (datetime('now','localtime')) NOT NULL,";
        str_create_table += "[current_userid] VARCHAR(32) NULL,";
        str_create_table += "[message_send_error_id] VARCHAR(100) NULL,";
        str_create_table += "[message_uuid]  VARCHAR(100) NULL,";
        str_create_table += "[reply_user_id] VARCHAR(100) NULL,";
        str_create_table += "[group_id] VARCHAR(100) NULL";
        str_create_table += ");";

        write_db.execSQL(str_create_table);
    }

    /**
     * Unlike most tables here it has no adate column; send_time is a LARGEINT defaulting to 0
     * instead.
     */
    private void db_ini_create_table_user_email(final SQLiteDatabase write_db) {
        String str_create_table = "";
        //邮箱
        str_create_table = "create table [user_email](";
        str_create_table += "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
        str_create_table += "[game_id] VARCHAR(20) NULL,";
        str_create_table += "[receiver_id] VARCHAR(20) DEFAULT '0' NOT NULL,";
        str_create_table += "[receiver_name] VARCHAR(100) NULL,";
        str_create_table += "[sender_id] VARCHAR(20) DEFAULT '0' NOT NULL,";
        str_create_table += "[sender_name] VARCHAR(100) NULL,";
        str_create_table += "[email_index] VARCHAR(32) DEFAULT '0' NOT NULL,";
        str_create_table += "[reply_index] VARCHAR(32) DEFAULT '0' NOT NULL,";
        // '0' is a text default on an INTEGER column; integer affinity converts it, so an omitted
        // email_type, is_del, is_read or is_receive is stored as the integer 0.
        str_create_table += "[email_type] INTEGER DEFAULT '0' NOT NULL,";
        str_create_table += "[email_content] text NULL,";
        str_create_table += "[redbg_content] text NULL,";
        str_create_table += "[send_time] LARGEINT  DEFAULT '0' NOT NULL,";
        str_create_table += "[end_time] VARCHAR(100) NULL,";
        str_create_table += "[is_del] INTEGER DEFAULT '0' NOT NULL,";
        str_create_table += "[is_read] INTEGER DEFAULT '0' NOT NULL,";
        str_create_table += "[is_receive] INTEGER DEFAULT '0' NOT NULL,";
        str_create_table += "[avatarimg] VARCHAR(100) NULL";
        str_create_table += ");";
        write_db.execSQL(str_create_table);

        write_db.execSQL(
                "CREATE INDEX [email_index] on [user_email] ([email_index] asc );");
    }

    /**
     * userid_for_myself, userid_for_friend and status are NOT NULL with no default, so an insert
     * that leaves any of them out fails with a constraint error. Only userid_for_myself is
     * indexed.
     */
    private void db_ini_create_table_user_friend(final SQLiteDatabase write_db) {
        String str_create_table = "";
        str_create_table = "create table [user_friend] (";
        str_create_table += "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
        str_create_table += "[adate] DATETIME DEFAULT (datetime('now','localtime')) NOT NULL,";
        str_create_table += "[userid_for_myself] VARCHAR(32) NOT NULL,";
        str_create_table += "[userid_for_friend] VARCHAR(32) NOT NULL,";
        str_create_table += "[friend_remark_name] VARCHAR(50) NULL,";
        str_create_table += "[same_game_number] INTEGER DEFAULT 0 NOT NULL,";
        str_create_table += "[status] INTEGER NOT NULL,";
        str_create_table += "[recent_play_game_name] VARCHAR(200) NULL,";
        str_create_table += "[play_game_time] VARCHAR(200) NULL,";
        str_create_table += "[recent_play_game_id] INTEGER DEFAULT 0 NOT NULL,";
        str_create_table += "[stem_from_type] VARCHAR(200) NULL,";
        str_create_table += "[parameter_a] VARCHAR(200) NULL,";
        str_create_table += "[third_nickname] VARCHAR(100) NULL,";
        str_create_table += "[third_idx] VARCHAR(100) NULL,";
        str_create_table += "[game_list_info] TEXT NULL,";
        str_create_table += "[sort_key] VARCHAR(200) NULL,";
        str_create_table += "[relation_flag] INTEGER DEFAULT 3 NOT NULL";
        str_create_table += ");";

        write_db.execSQL(str_create_table);

        write_db.execSQL(
                "CREATE INDEX [userid_for_myself] on [user_friend] ([userid_for_myself] asc );");
    }

    /**
     * Has no index and no adate. game_picname declares neither NULL nor NOT NULL, which in SQLite
     * means it accepts NULL.
     */
    private void db_ini_create_table_user_game(final SQLiteDatabase write_db) {
        String str_create_table = "";
        // 用户游戏数据表
        str_create_table = "create table [user_game](";
        str_create_table += "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
        str_create_table += "[game_id] VARCHAR(20) NULL,";
        str_create_table += "[game_name] VARCHAR(50) DEFAULT '0' NOT NULL,";
        str_create_table += "[game_info] text NULL,";
        str_create_table += "[game_iconid] VARCHAR(50) DEFAULT '0' NOT NULL,";
        str_create_table += "[game_downnum] VARCHAR(20) NULL,";
        str_create_table += "[game_downurl] VARCHAR(100) DEFAULT '0' NOT NULL,";

        str_create_table += "[game_size] INTEGER  NULL,";

        str_create_table += "[game_iconpath] VARCHAR(100) DEFAULT '0' NOT NULL,";
        str_create_table += "[game_state] INTEGER NULL,";
        str_create_table += "[game_pkg] VARCHAR(50) NULL,";
        str_create_table += "[game_version] VARCHAR(20) NULL,";
        str_create_table += "[game_picpath] VARCHAR(100) DEFAULT '0' NOT NULL,";
        str_create_table += "[game_picname] VARCHAR(100),";
        // 是否有大礼包没领取
        str_create_table += "[game_wealstate] INTEGER DEFAULT '0' NOT NULL,";
        str_create_table += "[game_wealdec] text NULL,";
        // 游戏是否已开放
        str_create_table += "[game_isopen] INTEGER DEFAULT '1' NOT NULL,";
        str_create_table += "[game_downgift] INTEGER NULL,";
        // The '5' text default becomes the integer 5 under integer affinity when an insert omits
        // game_startnum.
        str_create_table += "[game_startnum] INTEGER DEFAULT '5' NOT NULL,";
        str_create_table += "[game_updatetime] VARCHAR(100) DEFAULT '0' NOT NULL";
        str_create_table += ");";

        write_db.execSQL(str_create_table);
    }

    /**
     * user_id is text with default '0', so a row inserted without it gets the text '0' rather than
     * NULL.
     */
    private void db_ini_create_table_user_info(final SQLiteDatabase write_db) {
        String str_create_table = "";
        str_create_table = "create table [user_info](";
        str_create_table += "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
        str_create_table += "[adate] DATETIME DEFAULT (datetime('now','localtime')) NOT NULL,";
        str_create_table += "[user_id] VARCHAR(32) DEFAULT '0' NOT NULL,";
        str_create_table += "[user_name] VARCHAR(100) NULL,";
        str_create_table += "[user_sign] VARCHAR(200) NULL,";
        str_create_table += "[user_sex] VARCHAR(200) NULL,";
        str_create_table += "[pic_for_user_avatar] VARCHAR(200) NULL,";    //用户头像
        str_create_table += "[sort_key] VARCHAR(200) NULL,";
        str_create_table += "[expand_info] VARCHAR(400) NULL,";

        str_create_table += "[game_id] VARCHAR(20) NULL,";
        str_create_table += "[user_is_manage] VARCHAR(10) DEFAULT '0' NOT NULL,";
        str_create_table += "[last_online_time] VARCHAR(100) NULL,";
        str_create_table += "[user_pop] VARCHAR(10) DEFAULT '0' NOT NULL,";     // 魅力值
        str_create_table += "[user_email_addr] VARCHAR(64) NULL,";   // 用户邮箱
        str_create_table += "[user_game_level] VARCHAR(10) DEFAULT '0' NOT NULL"; // 粉丝的游戏等级
        str_create_table += ");";

        write_db.execSQL(str_create_table);

        // This index is named user_id, and because index names are schema-wide no other table can
        // use that name for an index.
        write_db.execSQL("CREATE INDEX [user_id] on [user_info] ([user_id] asc );");
    }

    /**
     * phone_num and login_email are declared DEFAULT '0' NULL: an insert that omits them stores
     * '0', while an explicit NULL is still accepted.
     */
    private void db_ini_create_table_user_login(SQLiteDatabase write_db) {
        String str_create_table = "";
        //用户密码保存表
        str_create_table = "CREATE TABLE [user_login](";
        str_create_table += "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
        str_create_table += "[game_id] VARCHAR(20) DEFAULT '0' NOT NULL,";
        str_create_table += "[user_id] VARCHAR(32) DEFAULT '0' NOT NULL,";
        str_create_table += "[phone_num] VARCHAR(60) DEFAULT '0' NULL,";
        str_create_table += "[user_pwd] VARCHAR(50) DEFAULT '0' NOT NULL,";
        str_create_table += "[phone_mac] VARCHAR(50) DEFAULT '0' NOT NULL,";
        str_create_table += "[login_time] VARCHAR(50) DEFAULT '0' NOT NULL,";
        str_create_table += "[login_email] VARCHAR(60) DEFAULT '0' NULL";
        str_create_table += ");";
        write_db.execSQL(str_create_table);
    }

    /**
     * notice_is_read is already in this definition, so a file built by onCreate has it, and
     * onUpgrade only adds it for files older than version 52.
     */
    private void db_ini_create_table_user_notice(SQLiteDatabase write_db) {
        String str_create_table = "";
        //用户通知表
        str_create_table = "create table [user_notice](";
        str_create_table += "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
        str_create_table += "[game_id] VARCHAR(20) NULL,";
        str_create_table += "[notice_id] VARCHAR(20) DEFAULT '0' NOT NULL,";
        str_create_table += "[notice_title] VARCHAR(100) NULL,";
        str_create_table += "[notice_content] text NULL,";
        str_create_table += "[notice_image_url] VARCHAR(100)  NULL,";
        str_create_table += "[notice_head_icon] VARCHAR(100) NULL,";
        str_create_table += "[notice_updatetime] VARCHAR(100)  NULL,";
        str_create_table += "[notice_is_read] VARCHAR(10) DEFAULT '0' NOT NULL";
        str_create_table += ");";
        write_db.execSQL(str_create_table);
    }

    /**
     * Called only from onCreate on an empty schema, so plain CREATE TABLE and CREATE INDEX cannot
     * collide with existing objects. The order of the calls does not matter because no table
     * references another.
     */
    private void db_ini_database(final SQLiteDatabase write_db) {
        db_ini_create_table_message(write_db);                    // 创建消息表
        db_ini_create_table_user_info(write_db);                 // 创建用户表
        db_ini_create_table_msg_send_error(write_db);             // 创建消息发送错误日志表
        db_ini_create_table_discussion_group_list(write_db);           // 讨论组列表
        db_ini_create_table_user_friend(write_db);                          //创建好友关系表
        db_ini_create_table_user_email(write_db);                            //创建邮箱表

        db_ini_create_table_user_game(write_db);
        db_ini_create_table_user_notice(write_db);
        db_ini_create_table_user_login(write_db);
        db_ini_create_table_message_notify_center(write_db);
    }

    /**
     * Removes a table so that its creator can run again without an already-exists error; IF EXISTS
     * lets the drop succeed when the file never had the table.
     */
    private void db_ini_drop_table(final SQLiteDatabase write_db, final String str_tablename) {
        String str_sql = "DROP TABLE IF EXISTS [" + str_tablename + "];drop table [" + str_tablename + "]";
        write_db.execSQL(str_sql);
    }

    /**
     * Called only from onUpgrade, so it runs inside the upgrade transaction.
     * db_ini_update_add_table_column runs before the rebuild.
     */
    private void db_ini_update(final SQLiteDatabase write_db) {
        db_ini_update_add_table_column(write_db);    // 新增字段
        db_ini_update_add_table(write_db);                // 重建表
    }

    /**
     * Each drop is followed at once by its creator, so a failure part way leaves the transaction
     * to roll back rather than a file with a table missing. All rows in these eight tables are
     * lost on every upgrade, whatever the old version; user_email and user_notice are not touched.
     */
    private void db_ini_update_add_table(final SQLiteDatabase write_db) {
        AUTODEBUG.d(TAG, "update lorvovia.db version =>" + String.valueOf(current_db_version));

        db_ini_drop_table(write_db, "user_info");
        db_ini_create_table_user_info(write_db);

        db_ini_drop_table(write_db, "message");
        db_ini_create_table_message(write_db);

        db_ini_drop_table(write_db, "message_send_error");
        db_ini_create_table_msg_send_error(write_db);

        db_ini_drop_table(write_db, "discussion_group_list");
        db_ini_create_table_discussion_group_list(write_db);

        db_ini_drop_table(write_db, "user_friend");
        db_ini_create_table_user_friend(write_db);

        db_ini_drop_table(write_db, "message_notify_new");
        db_ini_create_table_message_notify_center(write_db);

        // 用户密码记录表
        db_ini_drop_table(write_db, "user_login");
        db_ini_create_table_user_login(write_db);

        db_ini_drop_table(write_db, "user_game");
        db_ini_create_table_user_game(write_db);
    }

    private void db_ini_update_add_table_column(final SQLiteDatabase write_db) {
    }

    /**
     * SQLiteOpenHelper calls this inside a transaction on the first getWritableDatabase or
     * getReadableDatabase call for a file with no stored version, then stores current_db_version.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        db_ini_database(db);
    }

    /**
     * oldVersion is the version stored in the file and newVersion is the one requested. Through
     * db_create the requested version is always current_db_version. The whole method runs in one
     * transaction, so any exception rolls back every drop and create, and the stored version is
     * left unchanged.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Runs once for the whole version jump. For example, 50 to 55 calls onUpgrade a single
        // time with oldVersion 50, so the rebuild covers any old version without code for each
        // step.
        db_ini_update(db);
        // The column is added after the rebuild above because user_notice is not part of that
        // rebuild. A table made before version 52 lacks it.
        if (oldVersion < 52) {
            // From 50 to 55, 50 < 52 so the column is added. From 53 to 55 the step is skipped,
            // since that file's user_notice already has the column.
            addnoticeisread(db);
        }
    }
}
