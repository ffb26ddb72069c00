package org.cocos2dx.lua;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ryhy.lzd.guopan.R;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main activity: starts the SDK parts and hands the game the messages they send.
 */
public class AppActivity extends Cocos2dxActivity {

	public static AppActivity context;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onGameMessage(msg.what, msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	public Handler getHandler() {
		return handler;
	}

	/** Schedules the reminder that net.MyReceive shows as a notification. */
	public void startAlarm() {
		Intent intent = new Intent("com.xo.receive");
		intent.putExtra("data", getString(R.string.alarm_text));
		PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		long delay = getResources().getInteger(R.integer.alarm_delay_hours) * AlarmManager.INTERVAL_HOUR;
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pending);
	}
}
