/*
 * Keeps the saved login record in the user_login table and serializes all access on this class's
 * lock. addLogin inserts a record with the password passed through Auto_SecretUtil.seal, and
 * getLoginInfo reads the first record back, passing the password through Auto_SecretUtil.open.
 * isLogin reports whether any record exists, and the update methods change the phone number, email
 * or password of the rows matching a user_id.
 */
package com.LorvoVia.sdk.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.LorvoVia.sdk.bean.login.Auto_LoginBean;
import com.LorvoVia.sdk.db.helper.Auto_DbHelper;
import com.LorvoVia.sdk.utils.Auto_SecretUtil;

/**
 * 类名：Auto_c_db_help_login.java 
 * 描述：登录表数据库操作 
 */
public class Auto_c_db_help_login {

	/**
	 * 方法名：isLogin() 
	 * 描述：用户查询是否已经登录
	 * 传入参数:Context
	 * 返回：boolean
	 */
	public static boolean isLogin(Context context) {
		// 登录数量
		int count = 0;
		Cursor cursor = null;
		synchronized (Auto_c_db_help_login.class) {
			// Counts all login rows. If the query throws, the count stays 0 and the method reports
			// not logged in.
			String query = "select count(*) from user_login";
			try {
				SQLiteOpenHelper helper = Auto_DbHelper.db_create(context);
				SQLiteDatabase db = helper.getReadableDatabase();
				cursor = db.rawQuery(query, null);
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
		if (count == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 方法名：addLogin() 
	 * 描述：登录表添加数据操作
	 * 传入参数:Context
	 * 上下文 返回：void
	 */
	public static void addLogin(Context context, Auto_LoginBean beans) {
		synchronized (Auto_c_db_help_login.class) {
			// The bean's login number goes into the phone_num column and its mac into phone_mac.
			// The password is sealed before storage so that getLoginInfo can open it.
			Auto_DbHelper.db_exec(
					context,
					"insert into user_login"
							+ " (game_id,user_id,phone_num,user_pwd,phone_mac,login_time,login_email)"
							+ "VALUES (?,?,?,?,?,?,?)",
					new String[] { beans.getGame_id(), beans.getUser_id(),
							beans.getLogin_num(), Auto_SecretUtil.seal(beans.getLogin_pwd()),
							beans.getLogin_mac(), beans.getLogin_time() ,beans.getLogin_email()});
		}
	}

	/**
	 * 方法名：deleteLogin() 描述：登录表删除
	 * 传入参数:Context
	 * 上下文 返回：void
	 */
	public static void deleteLogin(Context context) {
		synchronized (Auto_c_db_help_login.class) {
			// Deletes every login row, after which isLogin returns false.
			Auto_DbHelper.db_exec(context, "delete  from user_login");
		}
	}

	/**
	 * 方法名：getLoginInfo() 
	 * 描述：获取登录信息
	 * 传入参数:Context
	 * 上下文 返回：Auto_LoginBean
	 */
	public static Auto_LoginBean getLoginInfo(Context context) {
		synchronized (Auto_c_db_help_login.class) {
			Auto_LoginBean bean = new Auto_LoginBean();
			String query = " select  * from user_login ";
			SQLiteOpenHelper helper = Auto_DbHelper.db_create(context);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery(query, null);
			// Only the first row is read. When the table is empty, the returned bean is new and
			// none of its setters have been called.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				bean.setGame_id(cursor.getString(cursor
						.getColumnIndex("game_id")));
				bean.setUser_id(cursor.getString(cursor
						.getColumnIndex("user_id")));
				bean.setLogin_num(cursor.getString(cursor
						.getColumnIndex("phone_num")));
				// Reverses the seal applied in addLogin and updateLoginpwd.
				bean.setLogin_pwd(Auto_SecretUtil.open(cursor.getString(cursor
						.getColumnIndex("user_pwd"))));
				bean.setLogin_mac(cursor.getString(cursor
						.getColumnIndex("phone_mac")));
				bean.setLogin_time(cursor.getString(cursor
						.getColumnIndex("login_time")));
				bean.setLogin_email(cursor.getString(cursor
						.getColumnIndex("login_email")));
			}
			if (cursor != null) {
				cursor.close();
			}

			return bean;
		}

	}

	/**
	 * 方法名：updateLoginnum() 
	 * 描述：修改用户登陆手机号
	 * 返回：void
	 */
	public static void updateLoginnum(Context context,String user_id,String num) {
		synchronized (Auto_c_db_help_login.class) {
			// Changes phone_num on every row whose user_id matches; nothing changes if none match.
			Auto_DbHelper.db_exec(context, "UPDATE user_login set phone_num = ? where user_id = ?",
					new String[] { num, user_id });
		}
	}
	/**
	 * 方法名：updateLoginEmail() 
	 * 描述：修改用户登陆邮箱
	 * 返回：void
	 */
	public static void updateLoginEmail(Context context,String user_id,String email) {
		synchronized (Auto_c_db_help_login.class) {
			Auto_DbHelper.db_exec(context, "UPDATE user_login set login_email = ? where user_id = ?",
					new String[] { email, user_id });
		}
	}
	
	/**
	 * 方法名：updateLoginpwd() 
	 * 描述：修改用户登陆密码
	 * 返回：void
	 */
	public static void updateLoginpwd(Context context,String user_id,String psw) {
		synchronized (Auto_c_db_help_login.class) {
			// Seals the new password the same way addLogin does, so getLoginInfo can still open
			// it.
			Auto_DbHelper.db_exec(context, "UPDATE user_login set user_pwd = ? where user_id = ?",
					new String[] { Auto_SecretUtil.seal(psw), user_id });
		}
	}
}
