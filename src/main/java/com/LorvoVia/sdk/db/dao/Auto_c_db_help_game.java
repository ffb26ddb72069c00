/*
 * Stores and reads game entries in the user_game SQLite table through static methods that share
 * one lock, the class object of this class. Writes go through Auto_DbHelper.db_exec with bound
 * arguments. Reads open a readable database from Auto_DbHelper.db_create, run rawQuery and copy
 * the rows into Auto_GameBean objects or a single count. addGame inserts a full row, updateGame
 * overwrites only selected columns of the row with the bean's game_id, and updateGameGift and
 * checkGameGift write and read the game_downgift flag of one game.
 */
package com.LorvoVia.sdk.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.LorvoVia.sdk.bean.game.Auto_GameBean;
import com.LorvoVia.sdk.db.helper.Auto_DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名：Auto_c_db_help_game.java 
 * 描述：游戏列表数据库操作 
 */
public class Auto_c_db_help_game {
	/**
	 * 方法名：addGame() 描述：游戏列表添加数据操作 传入参数:Context 上下文 返回：void
	 */
	public static void addGame(Context context, Auto_GameBean games) {
		// Every method here synchronizes on this same class object, so calls into this class run
		// one at a time; other DAO classes lock their own class objects instead.
		synchronized (Auto_c_db_help_game.class) {
			// The 18 values in the array must stay in the same order as the column list. Numeric
			// bean fields are turned into text with String.valueOf. No check for an existing
			// game_id is made here; queryGameID reports how many rows already carry one.
			Auto_DbHelper.db_exec(context, "insert into user_game"
					+ " (game_id,game_name,game_info,game_iconid,game_downnum,game_downurl,"
					+ "game_size,game_iconpath,game_state,game_pkg,game_version,"
					+ "game_updatetime,game_picpath,game_picname,game_wealstate,game_wealdec,game_isopen,game_startnum)"
					+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new String[] { games.getGameId(), games.getGameName(),
							games.getGameInfo(), games.getGameIconID(),
							String.valueOf(games.getGameDownNum()),
							games.getGameDownURL(),
							String.valueOf(games.getGameSize()),
							games.getGameIconPath(),
							String.valueOf(games.getGameState()),
							games.getGamePkg(), games.getGameVersion(),
							games.getGameUpdateTime(), games.getGamePicPath(),
							games.getGamePicName(),
							String.valueOf(games.getGameWealState()),
							games.getGameWealDec(),
							String.valueOf(games.getGameIsOpen()),
							String.valueOf(games.getGameStartNum()) });
		}
	}

	/**
	 * 方法名：deleteAllGame() 描述：游戏列表删除操作 传入参数:Context 上下文 返回：void
	 */
	public static void deleteAllGame(Context context) {
		synchronized (Auto_c_db_help_game.class) {
			// No where clause, so every stored game row is removed.
			Auto_DbHelper.db_exec(context, "delete from user_game ");
		}
	}

	/**
	 * 方法名：deleteGameId() 描述：游戏列表删除操作 传入参数:Context 上下文 返回：void
	 */
	public static void deleteGameId(Context context, String gameId) {
		synchronized (Auto_c_db_help_game.class) {
			// Removes only the rows whose game_id equals the bound gameId.
			Auto_DbHelper.db_exec(context, "delete from user_game where game_id = ?",
					new String[] { gameId });
		}
	}

	/**
	 * 方法名：queryCountGame() 描述：游戏列表总数查询 传入参数:Context 上下文 返回：int
	 */
	public static int queryCountGame(Context context, String id) {
		// 游戏数量
		int count = 0;
		 Cursor cursor = null;
		synchronized (Auto_c_db_help_game.class) {
			// count(*) always returns exactly one row, so moveToFirst followed by getInt(0) reads
			// the total; any exception is swallowed and 0 is returned.
			String query = "select count(*) from user_game";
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
		return count;
	}

	/**
	 * 方法名：getGame() 描述：查询已开放的游戏列表 返回：ArrayList<Auto_GameBean>
	 */
	public static ArrayList<Auto_GameBean> getGame(Context context) {
		synchronized (Auto_c_db_help_game.class) {
			// Only games whose game_isopen is 1 are returned; if none match, the result is an
			// empty list.
			String query = "select * from user_game where game_isopen = 1";
			SQLiteOpenHelper helper = Auto_DbHelper.db_create(context);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery(query, null);
			ArrayList<Auto_GameBean> gamebeans = new ArrayList<Auto_GameBean>();
			// A fresh cursor sits before the first row, so moveToNext both advances and stops the
			// loop after the last row.
			while (cursor.moveToNext()) {
				Auto_GameBean bean = new Auto_GameBean();
				bean.setGameId(cursor.getString(cursor
						.getColumnIndex("game_id")));
				bean.setGameName(cursor.getString(cursor
						.getColumnIndex("game_name")));
				bean.setGameInfo(cursor.getString(cursor
						.getColumnIndex("game_info")));
				bean.setGameIconID(cursor.getString(cursor
						.getColumnIndex("game_iconid")));
				bean.setGameDownNum(cursor.getString(cursor
						.getColumnIndex("game_downnum")));
				bean.setGameDowURL(cursor.getString(cursor
						.getColumnIndex("game_downurl")));
				// game_size, game_state, game_wealstate, game_isopen and game_startnum are read as
				// ints; the other columns are read as strings.
				bean.setGameSize(cursor.getInt(cursor
						.getColumnIndex("game_size")));
				bean.setGameIconPath(cursor.getString(cursor
						.getColumnIndex("game_iconpath")));
				bean.setGameState(cursor.getInt(cursor
						.getColumnIndex("game_state")));
				bean.setGamePkg(cursor.getString(cursor
						.getColumnIndex("game_pkg")));
				bean.setGameVersion(cursor.getString(cursor
						.getColumnIndex("game_version")));
				bean.setGameUpdateTime(cursor.getString(cursor
						.getColumnIndex("game_updatetime")));
				bean.setGamePicPath(cursor.getString(cursor
						.getColumnIndex("game_picpath")));
				bean.setGamePicName(cursor.getString(cursor
						.getColumnIndex("game_picname")));
				bean.setGameWealState(cursor.getInt(cursor
						.getColumnIndex("game_wealstate")));
				bean.setGameWealDec(cursor.getString(cursor
						.getColumnIndex("game_wealdec")));
				bean.setGameIsOpen(cursor.getInt(cursor
						.getColumnIndex("game_isopen"))); 
				bean.setGameStartNum(cursor.getInt(cursor
						.getColumnIndex("game_startnum"))); 
				gamebeans.add(bean);
			}
			if (cursor != null) {
				cursor.close();
			}
			return gamebeans;
		}
	}
	/**
	 * 方法名：queryGameID() 描述：查询是否有此游戏 传入参数:Context 上下文 返回：int
	 */
	public static int queryGameID(Context context, String id) {
		// 游戏数量
		int count = 0;
		 Cursor cursor = null;
		synchronized (Auto_c_db_help_game.class) {
			// The result is the number of rows with this game_id, so 0 means the game is not
			// stored.
			String query = "select count(*) from user_game where game_id = ?";
			try {
				SQLiteOpenHelper helper = Auto_DbHelper.db_create(context);
				SQLiteDatabase db = helper.getReadableDatabase();
				cursor = db.rawQuery(query, new String[] { id });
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
/***
 *	方法名：updateGame()
 *	描述：更新游戏数据库
 *	返回值：void
 */
	public static void updateGame(Context context, Auto_GameBean game) {
		synchronized (Auto_c_db_help_game.class) {
			// Builds the SET clause piece by piece, adding one bound argument per placeholder so
			// that args stays in step with the "?" marks.
			String query = "UPDATE user_game set ";
			List<String> args = new ArrayList<String>();
			// Text fields are written only when non-empty, so a null or empty bean field leaves
			// that column unchanged.
			if (!TextUtils.isEmpty(game.getGameName())) {
				query += " game_name = ?,";
				args.add(game.getGameName());
			}
			if (!TextUtils.isEmpty(game.getGameInfo())) {
				query += " game_info = ?,";
				args.add(game.getGameInfo());
			}
			if (!TextUtils.isEmpty(game.getGameIconID())) {
				query += " game_iconid = ?,";
				args.add(game.getGameIconID());
			}
			if (!TextUtils.isEmpty(game.getGameDownNum())) {
				query += " game_downnum = ?,";
				args.add(game.getGameDownNum());
			}
			if (!TextUtils.isEmpty(game.getGameDownURL())) {
				query += " game_downurl = ?, ";
				args.add(game.getGameDownURL());
			}
			// game_size is written only when non-zero, so this method cannot set a stored size
			// back to 0.
			if (game.getGameSize() != 0) {
				query += " game_size = ?, ";
				args.add(String.valueOf(game.getGameSize()));
			}
			if (!TextUtils.isEmpty(game.getGameDownURL())) {
				query += " game_downurl = ?, ";
				args.add(game.getGameDownURL());
			}
			if (!TextUtils.isEmpty(game.getGameIconPath())) {
				query += " game_iconpath = ?, ";
				args.add(game.getGameIconPath());
			}
			if (!TextUtils.isEmpty(game.getGamePkg())) {
				query += " game_pkg = ?, ";
				args.add(game.getGamePkg());
			}
			if (!TextUtils.isEmpty(game.getGameVersion())) {
				query += " game_version = ?, ";
				args.add(game.getGameVersion());
			}
			if (!TextUtils.isEmpty(game.getGameUpdateTime())) {
				query += " game_updatetime = ?, ";
				args.add(game.getGameUpdateTime());
			}
			if (!TextUtils.isEmpty(game.getGamePicPath())) {
				query += " game_picpath = ?, ";
				args.add(game.getGamePicPath());
			}
			if (!TextUtils.isEmpty(game.getGamePicName())) {
				query += " game_picname = ?, ";
				args.add(game.getGamePicName());
			}
			// game_wealstate is always written, even when it is 0.
			query += " game_wealstate = ?, ";
			args.add(String.valueOf(game.getGameWealState()));
			
			if (!TextUtils.isEmpty(game.getGameWealDec())) {
				query += " game_wealdec = ?, ";
				args.add(game.getGameWealDec());
			}
			// game_isopen and game_startnum are always written as well, which guarantees the SET
			// list is never empty.
			query += " game_isopen = ?, ";
			args.add(String.valueOf(game.getGameIsOpen()));
			// Every earlier piece ends in a comma, and this last one does not, which closes the
			// list. With only a name set, the query reads "set game_name = ?, game_wealstate = ?,
			// game_isopen = ?, game_startnum = ? where game_id = ?" with five arguments.
			query += " game_startnum = ? ";
			args.add(String.valueOf(game.getGameStartNum()));
			query += " where game_id = ? ";
			// game_id is the last argument because the where placeholder comes last in the query.
			args.add(game.getGameId());
			
			Auto_DbHelper.db_exec(
					context,
					query,
					args.toArray(new String[args.size()]));
		}
	}
/**
 * 修改当前下载游戏已经领取游戏礼包
 */
	public static void updateGameGift(Context context, String gameId) {
		synchronized (Auto_c_db_help_game.class) {
			// Sets game_downgift to 1 for the matching game; checkGameGift reads this same column.
			String query = "UPDATE user_game set game_downgift = 1 where game_id = ?";
			
			Auto_DbHelper.db_exec(
					context,
					query,
					new String[] { gameId });
		}
	}
	
	/**
	 * 方法名：checkGameGift() 描述：查询游戏礼包领取状态 返回：int
	 */
	public static int checkGameGift(Context context, String gameId) {
		// 礼包领取状态
		int giftState = 0;
		synchronized (Auto_c_db_help_game.class) {
			String query = "select game_downgift from user_game where game_id = ?";
			Cursor cursor = null;
			try {
			SQLiteOpenHelper helper = Auto_DbHelper.db_create(context);
			SQLiteDatabase db = helper.getReadableDatabase();
			 cursor =  db.rawQuery(query, new String[] { gameId });
			 // If no row has this gameId, moveToFirst fails and getInt throws. The catch then
			 // leaves giftState at 0, so 0 stands both for "not claimed" and for "no such game".
			 if (cursor!=null) {
				 cursor.moveToFirst();
					giftState = cursor.getInt(0);
			}
			} catch (Exception e) {
			} finally {
				if (cursor!=null) {
					cursor.close();
				}
			}
		}
		return giftState;
	}

}
