/*
 * Declares the per-user store of discussion boards: saving a board, its sort position or a list of
 * boards, reading one or many by userid and filter strings, checking existence, deleting and
 * setRead. Most calls take the caller's SQLiteDatabase.
 */
package com.LorvoVia.sdk.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.LorvoVia.sdk.bean.discussion.Auto_c_group_bean;

import java.util.List;

/**
 * The stored discussion boards (table discussion_group_list).
 */
public interface Auto_i_group_db {
	void deleteGroups(Context context, SQLiteDatabase db, String userid, String groupflag, String groupid);

	Auto_c_group_bean getGroup(Context context, SQLiteDatabase db, String userid, String groupflag, String groupid,
			String permission);

	Auto_c_group_bean getGroup(Context context, SQLiteDatabase db, String userid, String groupflag, String groupid,
			String permission, String agreestatus);

	/**
	 * Here groupid comes before userid and no database is passed. The topic list calls it as
	 * (context, gid, userid) and treats null as no such board.
	 */
	Auto_c_group_bean getGroup(Context context, String groupid, String userid);

	/**
	 * The board chooser passes null for db and for every filter, and passes order as a whole
	 * clause with a leading space: " order by group_special_flag asc".
	 */
	List<Auto_c_group_bean> getGroups(Context context, SQLiteDatabase db, String userid, String groupflag,
			String groupid, String permission, String order);

	List<Auto_c_group_bean> getGroups(Context context, SQLiteDatabase db, String userid, String groupflag,
			String groupid, String permission, String agreestatus, String order);

	List<Auto_c_group_bean> getGroupsEx(Context context, String selection, String[] selectionArgs, String orderBy);

	boolean isGroupExist(Context context, SQLiteDatabase db, String userid, String groupid, String agreestatus);

	void saveGroup(Context context, SQLiteDatabase db, String userid, Auto_c_group_bean bean);

	void saveGroupSort(Context context, SQLiteDatabase db, String userid, Auto_c_group_bean bean);

	void saveGroups(Context context, SQLiteDatabase db, String userid, List<Auto_c_group_bean> list_group);

	void setRead(Context context, String userid, String group_id);

	String strNumCaculator(String src, long num);
}
