/*
 * Gives a clock corrected by a stored offset and turns timestamps into short Chinese labels for
 * chat and online status. The offset span, in milliseconds, is added to System.currentTimeMillis.
 * It stays 0 until the first getInstance call reads it from the preferences key "span", and the
 * static label methods read it too, so until then they use the plain device clock. changeChatTime
 * and changeChatTimeSessionList compare calendar fields from year down to minute, while
 * changeOnlineTime counts elapsed minutes, hours and days.
 */
package com.LorvoVia.sdk.helper;

import android.content.Context;

import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Auto_ServerTimeHelper {

	private static final String FROMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Milliseconds added to the device clock to get server time; shared by the instance and every
	 * static method.
	 */
	private static long span = 0;
	private static Auto_ServerTimeHelper instance;
	/**
	 * 40 * 2000 = 80000 ms, so isUpdateOnlineStatus reports an update is due after 80 seconds.
	 */
	private static final long TIME_SPAN = 40 * 2000l;
	private Context context;
	private static final SimpleDateFormat sdf_ymd = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
	private static final SimpleDateFormat sdf_md = new SimpleDateFormat("MM月dd日", Locale.getDefault());
	private static final SimpleDateFormat MM_DD = new SimpleDateFormat("MM-dd", Locale.getDefault());
	private static final SimpleDateFormat YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	private static final SimpleDateFormat HH_MM = new SimpleDateFormat("HH:mm", Locale.getDefault());
	public final SimpleDateFormat simpleDateFormat_HHmm = new SimpleDateFormat("HH:mm", Locale.CHINA);
	public final SimpleDateFormat sdfSub = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.CHINA);
	public final SimpleDateFormat sdfSub1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	public final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	public final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
	public final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINA);
	private static final int ONEDAY_TIMEINMILLIS = 24 * 60 * 60 * 1000;
	private int RetryTime;

	private Auto_ServerTimeHelper(Context context) {
		this.context = context;
		// The stored offset is loaded only while span is still 0. An empty or missing value leaves
		// it at 0, and a non-numeric one makes Long.parseLong throw out of the constructor.
		if (span == 0l) {
			String temp = Auto_PreferencesUtils.getStringValue(context, "span", "");
			if (temp != null && !temp.equals(""))
				span = Long.parseLong(temp);
		}
		this.RetryTime = 3;
	}

	/**
	 * The first call's context is kept; later calls return that same object and ignore their
	 * argument.
	 */
	public static Auto_ServerTimeHelper getInstance(Context context) {
		if (instance == null) {
			instance = new Auto_ServerTimeHelper(context);
		}
		return instance;
	}

	public Date getDate() {
		return new Date(new Date().getTime() + span);
	}

	public long getServerTimeInMillis() {
		return System.currentTimeMillis() + span;
	}

	/**
	 * Strings that already look formatted pass through unchanged: they contain 天, 月, 年, a colon,
	 * 刚刚 or 钟. Anything else is read as epoch milliseconds and formatted by the long overload.
	 * null gives "", text that is not a number comes back unchanged, and "0" gives null.
	 */
	public static String changeChatTime(String time) {
		if (time == null) {
			return "";
		} else if (time.contains("天") || time.contains("月") || time.contains("年") || time.contains(":") || time.contains("刚刚") || time.contains("钟")) {
			return time;
		} else {
			try {
				return changeChatTime(Long.valueOf(time));
			} catch (Exception e) {
				e.printStackTrace();
				return time;
			}
		}
	}

	/**
	 * Same calendar comparison as changeChatTime(long), but the previous day shows as just 昨天 with
	 * no time. 0 returns null, and any exception leaves the empty string.
	 */
	public static String changeChatTimeSessionList(long timeInmills) {
		if (0 == timeInmills) {
			return null;
		}
		String time = "";
		try {
			long timeNow = System.currentTimeMillis() + span;

			Calendar messageTime = Calendar.getInstance();
			Calendar now = Calendar.getInstance();
			messageTime.setTimeInMillis(timeInmills);
			now.setTimeInMillis(timeNow);

			// 获取消息的年月日时分
			int msgYear = messageTime.get(Calendar.YEAR);
			int msgMonth = messageTime.get(Calendar.MONTH) + 1;
			int msgDay = messageTime.get(Calendar.DAY_OF_MONTH);
			int msgHour = messageTime.get(Calendar.HOUR_OF_DAY);
			int msgMinute = messageTime.get(Calendar.MINUTE);

			// 获取现在的年月日时分
			int nowYear = now.get(Calendar.YEAR);
			int nowMonth = now.get(Calendar.MONTH) + 1;
			int nowDay = now.get(Calendar.DAY_OF_MONTH);
			int nowHour = now.get(Calendar.HOUR_OF_DAY);
			int nowMinute = now.get(Calendar.MINUTE);

			// 如果是同年同月
			if (msgYear == nowYear && msgMonth == nowMonth) {
				if (msgDay == nowDay) {
					if (msgHour == nowHour) {
						// 如果是同一分钟
						if (msgMinute == nowMinute || nowMinute - msgMinute < 1) {
							time = "刚刚";
						} else if (msgMinute + 1 == nowMinute || (nowMinute - msgMinute >= 1 && nowMinute - msgMinute < 2)) {
							time = "1分钟前";
						} else if (msgMinute + 2 == nowMinute || (nowMinute - msgMinute >= 2 && nowMinute - msgMinute < 3)) {
							time = "2分钟前";
						} else if (msgMinute + 3 == nowMinute || (nowMinute - msgMinute >= 3 && nowMinute - msgMinute < 4)) {
							time = "3分钟前";
						} else if (msgMinute + 4 == nowMinute || (nowMinute - msgMinute >= 4 && nowMinute - msgMinute < 5)) {
							time = "4分钟前";
						} else if (msgMinute + 5 == nowMinute || (nowMinute - msgMinute >= 5 && nowMinute - msgMinute < 6)) {
							time = "5分钟前";
						} else {
							time = HH_MM.format(messageTime.getTime());
						}
					} else {
						time = HH_MM.format(messageTime.getTime());
					}
				} else {
					if (msgDay + 1 == nowDay) {
						time = "昨天";
					} else {
						time = MM_DD.format(messageTime.getTime());
					}
				}
			} else if (msgYear == nowYear && msgMonth != nowMonth) {
				time = MM_DD.format(messageTime.getTime());
			} else {
				time = YYYY_MM_DD.format(messageTime.getTime());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	// 刚刚 xx分钟前 时间 日期 月日
	public static String changeChatTime(long timeInmills) {
		if (0 == timeInmills) {
			return null;
		}
		String time = "";
		try {
			long timeNow = System.currentTimeMillis() + span;

			Calendar messageTime = Calendar.getInstance();
			Calendar now = Calendar.getInstance();
			messageTime.setTimeInMillis(timeInmills);
			now.setTimeInMillis(timeNow);

			// 获取消息的年月日时分
			int msgYear = messageTime.get(Calendar.YEAR);
			int msgMonth = messageTime.get(Calendar.MONTH) + 1;
			int msgDay = messageTime.get(Calendar.DAY_OF_MONTH);
			int msgHour = messageTime.get(Calendar.HOUR_OF_DAY);
			int msgMinute = messageTime.get(Calendar.MINUTE);

			// 获取现在的年月日时分
			int nowYear = now.get(Calendar.YEAR);
			int nowMonth = now.get(Calendar.MONTH) + 1;
			int nowDay = now.get(Calendar.DAY_OF_MONTH);
			int nowHour = now.get(Calendar.HOUR_OF_DAY);
			int nowMinute = now.get(Calendar.MINUTE);

			// 如果是同年同月
			if (msgYear == nowYear && msgMonth == nowMonth) {
				if (msgDay == nowDay) {
					if (msgHour == nowHour) {
						// 如果是同一分钟
						if (msgMinute == nowMinute || nowMinute - msgMinute < 1) {
							time = "刚刚";
						} else if (msgMinute + 1 == nowMinute || (nowMinute - msgMinute >= 1 && nowMinute - msgMinute < 2)) {
							time = "1分钟前";
						} else if (msgMinute + 2 == nowMinute || (nowMinute - msgMinute >= 2 && nowMinute - msgMinute < 3)) {
							time = "2分钟前";
						} else if (msgMinute + 3 == nowMinute || (nowMinute - msgMinute >= 3 && nowMinute - msgMinute < 4)) {
							time = "3分钟前";
						} else if (msgMinute + 4 == nowMinute || (nowMinute - msgMinute >= 4 && nowMinute - msgMinute < 5)) {
							time = "4分钟前";
						} else if (msgMinute + 5 == nowMinute || (nowMinute - msgMinute >= 5 && nowMinute - msgMinute < 6)) {
							time = "5分钟前";
						} else {
							time = HH_MM.format(messageTime.getTime());
						}
					} else {
						time = HH_MM.format(messageTime.getTime());
					}
				} else {
					if (msgDay + 1 == nowDay) {
						time = "昨天" + HH_MM.format(messageTime.getTime());
					} else {
						time = MM_DD.format(messageTime.getTime());
					}
				}
			} else if (msgYear == nowYear && msgMonth != nowMonth) {
				time = MM_DD.format(messageTime.getTime());
			} else {
				time = YYYY_MM_DD.format(messageTime.getTime());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Whole units are truncated toward zero. 15 days or more caps at 15天前, then come n天前, n小时前 and
	 * n分钟前. Under one minute, or a future time, reads 1分钟前. Example: 26 hours ago gives minute
	 * 1560, hours 26, day 1, so 1天前. A zero timestamp is so far back that it also lands on 15天前.
	 */
	public static String changeOnlineTime(long timeInmills) {
		String time = "";
		if (0 == timeInmills) {
			time = "15天前";
		}
		try {
			long timeNow = System.currentTimeMillis() + span;
			int minute = (int) ((timeNow - timeInmills) / 1000 / 60);
			int hours = minute / 60;
			int day = hours / 24;

			if(day >= 15 ){
				time = "15天前";
			}else if(day>0){
				time = day+"天前";
			}else if (day<=0 && hours >0 ){
				time = hours +"小时前";
			}else if (hours<=0 && minute>0 ){
				time = minute+"分钟前";
			}else{
				time = "1分钟前";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
	
	/***
	 * 距给定时间是否已超过TIME_SPAN，即是否需要更新在线状态
	 */
	public boolean isUpdateOnlineStatus(String time){
		// A time that fails to parse, including null, stays 0, so the gap is the whole server time
		// and the result is true.
		long timeinMills = 0;
		try{
			timeinMills = Long.valueOf(time);
		}catch (Exception e) {
		}
		
		// Strictly greater: a gap of exactly 80000 ms still returns false.
		if((getServerTimeInMillis() - timeinMills) > TIME_SPAN){
			return true;
		}
		return false;
	}

}
