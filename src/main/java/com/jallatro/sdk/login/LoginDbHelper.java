/*
 * Keeps saved logins in a SQLite table with an autoincrement _id, an account and a password sealed
 * by Auto_SecretUtil. insert seals the password, and query opens it again through parseRow,
 * returning rows newest first. LoginActivity deletes an account before inserting it, so each
 * account sits once at the top. Raising DATABASE_VERSION drops the table, discarding every saved
 * login.
 */
package com.jallatro.sdk.login;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.LorvoVia.sdk.utils.Auto_SecretUtil;

import java.util.ArrayList;

public class LoginDbHelper extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "login_db";
	private static final String TABLE_NAME = "login_list";
	private static final int DATABASE_VERSION = 1;
	public static final String FIELD_ID = "_id";
	public static final String FIELD_ACCOUNT = "login_account";
	public static final String FIELD_PWD = "login_pwd";

	public LoginDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("Create table " + TABLE_NAME + "(" + FIELD_ID + " integer primary key autoincrement," + FIELD_ACCOUNT + " text," + FIELD_PWD + " text);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(" DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Returns the new row id, or 0 if an exception was caught and printed.
	 */
	public long insert(String account, String pwd) {
		long rowId = 0;
		try {
			SQLiteDatabase database = getWritableDatabase();
			ContentValues value = new ContentValues();
			value.put(FIELD_ACCOUNT, account);
			value.put(FIELD_PWD, Auto_SecretUtil.seal(pwd));
			rowId = database.insert(TABLE_NAME, null, value);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowId;
	}

	/**
	 * Matches a single row by _id; unlike deleteAccount, delete and update let exceptions
	 * propagate.
	 */
	public void delete(int rowId) {
		SQLiteDatabase db = getWritableDatabase();
		String where = FIELD_ID + "=?";
		String[] argWhere = { Integer.toString(rowId) };
		db.delete(TABLE_NAME, where, argWhere);
	}

	/**
	 * 删除账号
	 * @param account
	 */
	public void deleteAccount(String account) {
		// Removes every row whose account equals the given text; exceptions are printed and
		// swallowed.
		try {
			SQLiteDatabase db = getWritableDatabase();
			String where = FIELD_ACCOUNT + "=?";
			String[] argWhere = { account };
			db.delete(TABLE_NAME, where, argWhere);
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}
	public void update(int rowId, String account) {
		SQLiteDatabase db = getWritableDatabase();
		String where = FIELD_ID + "=?";
		String[] argWhere = { Integer.toString(rowId) };
		ContentValues values = new ContentValues();
		values.put(FIELD_ACCOUNT, account);
		db.update(TABLE_NAME, values, where, argWhere);
	}

	/**
	 * Returns an open cursor over the account column only, newest first; the caller must close it,
	 * as it must for select.
	 */
	public Cursor getSelect() {
		SQLiteDatabase db = getReadableDatabase();
		return db.query(TABLE_NAME, new String[] { FIELD_ACCOUNT }, null, null, null, null, FIELD_ID + " desc");
	}
 
	public Cursor select() {
		SQLiteDatabase db = getReadableDatabase();
		return db.query(TABLE_NAME, null, null, null, null, null, FIELD_ID + " desc");
	}

	private LoginDataInfo parseRow(Cursor cursor) {
		LoginDataInfo info = new LoginDataInfo();
		// Columns are found by name, so their order in the table does not matter; the password is
		// opened here, matching the seal applied in insert.
		info.setPwd(Auto_SecretUtil.open(cursor.getString(cursor.getColumnIndex(FIELD_PWD))));
		info.setAccountid(cursor.getString(cursor.getColumnIndex(FIELD_ACCOUNT)));
		return info;
	}

	/**
	 * 查询保存的账户信息
	 */
	public ArrayList<LoginDataInfo> query() {
		ArrayList<LoginDataInfo> loginList = new ArrayList<LoginDataInfo>();
		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = null;
		try {
			// An exception ends the loop early and returns the rows read so far; a non-null cursor
			// is closed in finally either way.
			cursor = database.query(TABLE_NAME, null, null, null, null, null, FIELD_ID + " desc");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					LoginDataInfo dataInfo = parseRow(cursor);
					
					loginList.add(dataInfo);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return loginList;
	}

	/**
	 * 账户信息
	 *
	 */
	class LoginDataInfo {
		String accountid;
		String pwd;

		public String getAccountid() {
			return accountid;
		}

		public String getPwd() {
			return pwd;
		}

		public void setAccountid(String accountid) {
			this.accountid = accountid;
		}

		public void setPwd(String pwd) {
			this.pwd = pwd;
		}

	}
}
