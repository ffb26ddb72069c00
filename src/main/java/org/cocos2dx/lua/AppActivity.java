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

import java.util.Observable;
import java.util.Observer;

import net.DownloadObservable;
import net.OfflineMessageSender;

import org.cocos2dx.Application.CococsApplication;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

import payment.SdkFacade;
import sdk.config.SdkConfig;

/**
 * The game's main activity: starts the SDK parts and hands the game the messages they send.
 */
public class AppActivity extends Cocos2dxActivity {

	public static AppActivity context;

	/** Message "what" of a finished download; obj is "OK|key" or "fail|key". */
	public static final int MSG_DOWNLOAD = 113;

	private SdkFacade sdkFacade;
	private final DownloadObservable downloads = new DownloadObservable();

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
		SdkConfig.init(this);
		sdkFacade = new SdkFacade(this);
		downloads.addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object result) {
				handler.obtainMessage(MSG_DOWNLOAD, result).sendToTarget();
			}
		});
		addScriptCall(getString(R.string.call_login), new Runnable() {
			@Override
			public void run() {
				sdkFacade.login(AppActivity.this);
			}
		});
		addScriptCall(getString(R.string.call_pay), new Runnable() {
			@Override
			public void run() {
				sdkFacade.pay(AppActivity.this, 600, getString(R.string.pay_item), "order" + System.currentTimeMillis());
			}
		});
		addScriptCall(getString(R.string.call_exit), new Runnable() {
			@Override
			public void run() {
				sdkFacade.exit(AppActivity.this);
			}
		});
		addScriptCall(getString(R.string.call_offline_message), new Runnable() {
			@Override
			public void run() {
				OfflineMessageSender.getInstance().postJson(getString(R.string.offline_message_url),
						"{\"uid\":" + JSONObject.quote(CococsApplication.userName) + "}");
			}
		});
		addScriptCall(getString(R.string.call_download), new Runnable() {
			@Override
			public void run() {
				downloads.download(getString(R.string.download_url), "notice");
			}
		});
		sdkFacade.login(this);
	}

	@Override
	public void onBackPressed() {
		sdkFacade.exit(this);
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
