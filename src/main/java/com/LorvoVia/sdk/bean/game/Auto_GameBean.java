/*
 * Holds one game list entry, filled either from a server JSON object or from a Parcel, and read
 * and changed through getters and setters. The JSON constructor copies only keys that are present
 * and not null. It prints and swallows any parse error, so fields not yet read keep their
 * defaults, and it always resets gameState to 0. Icon and screenshot URLs are built by prefixing
 * gameIconPath and gamePicPath, which JSON parsing never sets, so callers must set them first.
 * writeToParcel and CREATOR write and read the same 18 values in the same order, so a field added
 * to one must be added to the other at the same position.
 */
package com.LorvoVia.sdk.bean.game;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Auto_GameBean implements Parcelable {

	public Auto_GameBean() {
		super();
	}

	/**
	 * 列表item对应数据
	 * 
	 * @param jobj
	 */
	public Auto_GameBean(JSONObject jobj) {
		super();
		// The object is turned into text and parsed again by parse_data. Keys are read in a fixed
		// order, and the first failing key ends the parse.
		parse_data(jobj.toString());
		// 不读取本地状态，置为 0
		gameState = 0;

	}

	private String gameID;
	private String gameName;
	private String gameInfo;
	private String gameIconID;
	private String gameDownNum;
	private String gameDownURL;
	/**
	 * Never set from JSON; it gets a value only through setGameSize or a Parcel.
	 */
	private int gameSize; // 游戏大小
	private String gameIconPath; // 游戏图标的路径
	private int gameState; // 游戏状态
	private String gamePkg; // 游戏包名
	private String gameVersion; // 游戏版本号
	private String gameUpdateTime; // 游戏更新时间
	private String gamePicPath; // 截图路径
	private String gamePicName; // 截图名称，以:分隔
	private int gameWealState; // 游戏福利状态
	private String gameWealDec; // 游戏福利详情
	/**
	 * Stays 5 when star_num is missing, null or not reached because an earlier key failed.
	 */
	private int gameStartNum = 5; // 游戏星级
	/**
	 * Kept in step with isOpen: getGameIsOpen rewrites it from isOpen, and setGameIsOpen sets
	 * both.
	 */
	private int gameIsOpen;
	private boolean isOpen;

	private void parse_data(String result) {

		try {
			// 记录item所对应的数据
			JSONObject jobj = new JSONObject(result);
			// The isNull check keeps the field null for a JSON null instead of storing the text
			// "null" that getString would return.
			if (jobj.has("gameid") && !jobj.isNull("gameid")) {
				gameID = jobj.getString("gameid");
			}
			if (jobj.has("name") && !jobj.isNull("name")) {
				gameName = jobj.getString("name");
			}
			if (jobj.has("iconUrl") && !jobj.isNull("iconUrl")) {
				gameIconID = jobj.getString("iconUrl");
			}
			if (jobj.has("description") && !jobj.isNull("description")) {
				gameInfo = jobj.getString("description");
			}
			if (jobj.has("down_num") && !jobj.isNull("down_num")) {
				gameDownNum = jobj.getString("down_num");
			}
			if (jobj.has("apkInfo") && !jobj.isNull("apkInfo")) {
				gameDownURL = jobj.getString("apkInfo");
			}
			if (jobj.has("game_version") && !jobj.isNull("game_version")) {
				gameVersion = jobj.getString("game_version");
			}
			if (jobj.has("apk_bag") && !jobj.isNull("apk_bag")) {
				gamePkg = jobj.getString("apk_bag");
			}
			if (jobj.has("updateTime") && !jobj.isNull("updateTime")) {
				gameUpdateTime = jobj.getString("updateTime");
			}
			if (jobj.has("imagenames") && !jobj.isNull("imagenames")) {
				gamePicName = jobj.getString("imagenames");
			}
			if (jobj.has("wealState") && !jobj.isNull("wealState")) {
				// getInt also accepts a numeric string such as "3". Other text throws, and the
				// catch then skips wealDec, is_open and star_num, which are read after this key.
				gameWealState = jobj.getInt("wealState");
			}
			if (jobj.has("wealDec") && !jobj.isNull("wealDec")) {
				gameWealDec = jobj.getString("wealDec");
			}
			// 游戏是否开服
			if (jobj.has("is_open") && !jobj.isNull("is_open")) {
				// getBoolean accepts true or false, or the strings "true" and "false" in any case;
				// anything else throws and skips star_num.
				isOpen = jobj.getBoolean("is_open");
			}
			if (jobj.has("star_num") && !jobj.isNull("star_num")) {
				gameStartNum = jobj.getInt("star_num");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getGameDownNum() {
		return gameDownNum;
	}

	public String getGameDownURL() {
		return gameDownURL;
	}

	public String getGameIconID() {
		return gameIconID;
	}

	public String getGameIconPath() {
		return gameIconPath;
	}

	/**
	 * 获取游戏图标URL
	 * 
	 * @return
	 */
	public String getGameIconURL() {
		// Plain concatenation: path "icons/" and id "7.png" give "icons/7.png". A null path
		// becomes the text "null" in front of the id.
		return gameIconPath + gameIconID;
	}

	public String getGameId() {
		return gameID;
	}

	/**
	 * 获取游戏所有截图URL
	 * 
	 * @return
	 */
	public String[] getGameImages() {
		// Returns null unless both the names and the path are set. With path "pics/" and names
		// "a.jpg:b.jpg", the result is {"pics/a.jpg", "pics/b.jpg"}. split drops trailing empty
		// parts, so "a.jpg:" yields one entry.
		if (gamePicName != null && gamePicPath != null) {
			String imgNames[] = gamePicName.split(":");
			for (int i = 0; i < imgNames.length; i++) {
				imgNames[i] = gamePicPath + imgNames[i];
			}
			return imgNames;
		} else
			return null;

	}

	public String getGameInfo() {
		return gameInfo;
	}

	public int getGameIsOpen() {
		// Derives the int from isOpen each time, so any nonzero value passed to setGameIsOpen,
		// such as 5, comes back as 1.
		if (isOpen) {
			gameIsOpen = 1;
		} else {
			gameIsOpen = 0;
		}
		return gameIsOpen;
	}

	public String getGameName() {
		return gameName;
	}

	public String getGamePicName() {
		return gamePicName;
	}

	public String getGamePicPath() {
		return gamePicPath;
	}

	public String getGamePkg() {
		return gamePkg;
	}

	/**
	 * 获取游戏大小
	 * 
	 * @return
	 */
	public int getGameSize() {
		return gameSize;
	}

	public int getGameStartNum() {
		return gameStartNum;
	}

	/**
	 * 
	 * @return 游戏状态
	 */
	public int getGameState() {
		return gameState;
	}

	public String getGameUpdateTime() {
		return gameUpdateTime;
	}

	public String getGameVersion() {
		return gameVersion;
	}

	/**
	 * 获取游戏福利详情
	 * 
	 * @return
	 */
	public String getGameWealDec() {
		return gameWealDec;
	}

	/**
	 * 获取福利状态
	 * 
	 * @return
	 */
	public int getGameWealState() {
		return gameWealState;
	}

	public void setGameDowURL(String gameDowURL) {
		this.gameDownURL = gameDowURL;
	}

	public void setGameDownNum(String gameDownNum) {
		this.gameDownNum = gameDownNum;
	}

	public void setGameIconID(String gameIconID) {
		this.gameIconID = gameIconID;
	}

	public void setGameIconPath(String gameIconPath) {
		this.gameIconPath = gameIconPath;
	}

	public void setGameId(String gameId) {
		this.gameID = gameId;
	}

	public void setGameInfo(String gameInfo) {
		this.gameInfo = gameInfo;
	}

	public void setGameIsOpen(int gameIsOpen) {
		this.gameIsOpen = gameIsOpen;
		this.isOpen = gameIsOpen != 0;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public void setGamePicName(String gamePicName) {
		this.gamePicName = gamePicName;
	}

	public void setGamePicPath(String gamePicPath) {
		this.gamePicPath = gamePicPath;
	}

	public void setGamePkg(String gamePkg) {
		this.gamePkg = gamePkg;
	}

	/**
	 * 设置游戏大小
	 * 
	 * @param gameSize
	 */
	public void setGameSize(int gameSize) {
		this.gameSize = gameSize;
	}

	public void setGameStartNum(int gameStartNum) {
		this.gameStartNum = gameStartNum;
	}

	public void setGameState(int mGameState) {
		this.gameState = mGameState;
	}

	public void setGameUpdateTime(String gameUpdateTime) {
		this.gameUpdateTime = gameUpdateTime;
	}

	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
	}

	/**
	 * 设置游戏福利详情
	 * 
	 * @param gameWealDec
	 */
	public void setGameWealDec(String gameWealDec) {
		this.gameWealDec = gameWealDec;
	}

	/**
	 * 设置福利状态
	 * 
	 * @param gameWealState
	 * 
	 */
	public void setGameWealState(int gameWealState) {
		this.gameWealState = gameWealState;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * value字段顺序：gameId,gameName,gameInfo,gameIconID,
	 * gameDownNum,gameDowURL,gameSize,
	 * gameIconPath,gameState,gamePkg,gameVersion,gameUpdateTime,gamePicPath,
	 * gamePicName,gameWealState,gameWealDec,gameIsOpen,gameStartNum
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(gameID);
		dest.writeString(gameName);
		dest.writeString(gameInfo);
		dest.writeString(gameIconID);
		dest.writeString(gameDownNum);
		dest.writeString(gameDownURL);
		dest.writeInt(gameSize);
		dest.writeString(gameIconPath);
		dest.writeInt(gameState);
		dest.writeString(gamePkg);
		dest.writeString(gameVersion);
		dest.writeString(gameUpdateTime);
		dest.writeString(gamePicPath);
		dest.writeString(gamePicName);
		dest.writeInt(gameWealState);
		dest.writeString(gameWealDec);
		// The getter is used so that the open flag is always written as 0 or 1 from isOpen.
		dest.writeInt(getGameIsOpen());
		dest.writeInt(gameStartNum);

	}

	public static final Parcelable.Creator<Auto_GameBean> CREATOR = new Creator<Auto_GameBean>() {

		@Override
		public Auto_GameBean createFromParcel(Parcel source) {
			// Rebuilt through the no-arg constructor and setters, so gameState keeps the value
			// read from the parcel and is not forced to 0 as in the JSON path.
			Auto_GameBean bean = new Auto_GameBean();
			bean.setGameId(source.readString());
			bean.setGameName(source.readString());
			bean.setGameInfo(source.readString());
			bean.setGameIconID(source.readString());
			bean.setGameDownNum(source.readString());
			bean.setGameDowURL(source.readString());
			bean.setGameSize(source.readInt());
			bean.setGameIconPath(source.readString());
			bean.setGameState(source.readInt());
			bean.setGamePkg(source.readString());
			bean.setGameVersion(source.readString());
			bean.setGameUpdateTime(source.readString());
			bean.setGamePicPath(source.readString());
			bean.setGamePicName(source.readString());
			bean.setGameWealState(source.readInt());
			bean.setGameWealDec(source.readString());
			// setGameIsOpen restores both the int flag and the boolean isOpen from the single
			// written value.
			bean.setGameIsOpen(source.readInt());
			bean.setGameStartNum(source.readInt());
			return bean;
		}

		@Override
		public Auto_GameBean[] newArray(int size) {
			return new Auto_GameBean[size];
		}
	};

}
