/*
 * Connects the game's scripts to the channel, Xo and community SDKs. onCreate registers one script
 * call per action, each a Runnable that calls into an SDK, and starts the channel login straight
 * away. Every SDK answer, download result and pay result becomes a Message on a main-looper
 * handler, so those messages reach onGameMessage on the main thread whatever thread sent them. The
 * handler also completes an Xo recharge: xoRecharge is set just before the channel pay call and
 * cleared by the next pay-result message. Only a result of "1" triggers the Xo success event.
 */
package org.cocos2dx.lua;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brivalin.comm.XoLoginCallBack;
import com.brivalin.comm.XoPayParam;
import com.brivalin.comm.XoRegistCallBack;
import com.brivalin.comm.XoSdk;
import com.jallatro.client.HttpClientManager;
import com.jallatro.client.LogDB;
import com.jallatro.pay.util.PubUtils;
import com.jallatro.sdk.login.RealNameActivity;
import com.jallatro.sdk.login.UserBean;
import com.LorvoVia.sdk.bean.notify.Auto_NotifyBean;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA_CALLBACK;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA_LOGINBEAN;
import com.ryhy.lzd.guopan.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import net.DownloadObservable;
import net.OfflineMessageSender;

import org.cocos2dx.Application.CococsApplication;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

import payment.OrderManager;
import payment.SdkFacade;
import sdk.config.SdkConfig;

/**
 * The game's main activity: starts the SDK parts and hands the game the messages they send.
 */
public class AppActivity extends Cocos2dxActivity {

	/**
	 * Set in onCreate. OrderManager.notifyPaySuccess reads it to post pay results, so it must be
	 * set before any pay result is posted.
	 */
	public static AppActivity context;

	/** Message "what" of a finished download; obj is "OK|key" or "fail|key". */
	public static final int MSG_DOWNLOAD = 113;
	/** Message "what" of an Xo account login; obj is the account id, or "fail " and the reason. */
	public static final int MSG_XO_LOGIN = 121;
	/** Message "what" of an Xo register or password reset; obj is "ok", or "fail " and the reason. */
	public static final int MSG_XO_REGIST = 122;
	/** Message "what" of what the community SDK tells the game; obj is "<callback> <data>". */
	public static final int MSG_COMMUNITY = 114;

	/**
	 * Built in onCreate. Its constructor registers the channel login listener, so that listener
	 * exists before the first sdkFacade.login call.
	 */
	private SdkFacade sdkFacade;
	private final DownloadObservable downloads = new DownloadObservable();
	/** An Xo recharge waits for its pay result; a paid one is reported as done. */
	private boolean xoRecharge;

	/**
	 * Bound to the main looper, so handleMessage runs on the main thread even when obtainMessage
	 * is called from an SDK or download thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Only a pay result that follows an Xo recharge call is checked here; a plain pay
			// leaves xoRecharge false. The flag is cleared first so that a later pay result is not
			// reported to Xo again.
			if (msg.what == OrderManager.MSG_PAY_RESULT && xoRecharge) {
				xoRecharge = false;
				// Per OrderManager, obj is "1" only when paid. The "0" sent when nobody is signed
				// in clears the flag without firing the success event.
				if ("1".equals(msg.obj)) {
					XoSdk.getInstance(AppActivity.this).doRechargeSuccessEvent("0", "600", getString(R.string.xo_product));
				}
			}
			// Every message, pay results included, still reaches the game after the Xo check.
			onGameMessage(msg.what, msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Loaded before the facade and the login below, because the server login check signs the
		// user with SdkConfig.appKey.
		SdkConfig.init(this);
		sdkFacade = new SdkFacade(this);
		downloads.addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object result) {
				// Posting through the handler delivers the "OK|key" or "fail|key" result on the
				// main thread, whichever thread notified the observers.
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
				// The price is 600 and the order id is "order" followed by the current time in
				// milliseconds, so two pays in the same millisecond share an id.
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
				// JSONObject.quote escapes quotes and backslashes in the name, so a name like a"b
				// still gives a valid body: {"uid":"a\"b"}.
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
		// Registered before any community script call can run, so every community answer reaches
		// the game as MSG_COMMUNITY.
		LORVOVIA.addCallback(this, new CommunityCallback());
		addScriptCall(getString(R.string.call_community_login), new Runnable() {
			@Override
			public void run() {
				LORVOVIA.loginLORVOVIA(AppActivity.this, "", "", true);
			}
		});
		addScriptCall(getString(R.string.call_community_open), new Runnable() {
			@Override
			public void run() {
				LORVOVIA.openLORVOVIA(AppActivity.this);
			}
		});
		addScriptCall(getString(R.string.call_community_open_tab), new Runnable() {
			@Override
			public void run() {
				LORVOVIA.openLORVOVIA(AppActivity.this, LORVOVIA.LORVOVIA_TAB_DISCUSSION);
			}
		});
		addScriptCall(getString(R.string.call_community_update), new Runnable() {
			@Override
			public void run() {
				// Falls back to the resource name while no channel user has been set.
				String name = CococsApplication.userName != null ? CococsApplication.userName : getString(R.string.community_player);
				LORVOVIA.updateUserInfo(AppActivity.this, new LORVOVIA_LOGINBEAN(name, LORVOVIA_LOGINBEAN.GENDER_M, "head_1.png",
						getString(R.string.community_level), null, null, null), getString(R.string.community_score));
			}
		});
		addScriptCall(getString(R.string.call_community_broadcast), new Runnable() {
			@Override
			public void run() {
				LORVOVIA.GetSysBroadcastData(AppActivity.this);
			}
		});
		// The channel login starts at once; its answer goes to the LoginListener that the
		// SdkFacade constructor registered.
		sdkFacade.login(this);
		final XoSdk xoSdk = XoSdk.getInstance(this);
		// Both outcomes use the same MSG_XO_LOGIN value. The game tells them apart by the "fail "
		// prefix; otherwise obj is the user id.
		final XoLoginCallBack xoLogin = new XoLoginCallBack() {
			@Override
			public void loginSuccess(UserBean userInfo) {
				handler.obtainMessage(MSG_XO_LOGIN, userInfo.getUserId()).sendToTarget();
			}

			@Override
			public void loginFail(String errorMsg) {
				handler.obtainMessage(MSG_XO_LOGIN, "fail " + errorMsg).sendToTarget();
			}
		};
		addScriptCall(getString(R.string.call_xo_silent_login), new Runnable() {
			@Override
			public void run() {
				xoSdk.setLoginType(false);
			}
		});
		addScriptCall(getString(R.string.call_xo_login), new Runnable() {
			@Override
			public void run() {
				xoSdk.setLoginType(true);
				xoSdk.showLoginView(xoLogin);
			}
		});
		addScriptCall(getString(R.string.call_xo_regist), new Runnable() {
			@Override
			public void run() {
				xoSdk.showRegistView(new XoRegistCallBack() {
					@Override
					public void registSuccess() {
						handler.obtainMessage(MSG_XO_REGIST, "ok").sendToTarget();
					}

					@Override
					public void registFail(String message) {
						handler.obtainMessage(MSG_XO_REGIST, "fail " + message).sendToTarget();
					}
				});
			}
		});
		addScriptCall(getString(R.string.call_xo_recharge), new Runnable() {
			@Override
			public void run() {
				// set_orderid runs before get_orderid passes the id to the pay call below, so the
				// Xo event and the channel pay use the same order id.
				xoSdk.set_orderid("xo" + System.currentTimeMillis());
				XoSdk.doRechargeEvent(getString(R.string.xo_product), "600", "0");
				XoPayParam.set_payType("alipay");
				XoPayParam.set_serverid("1");
				XoPayParam.set_testflag("0");
				// Raised before the pay call so the flag is already up when the result message is
				// handled, including the "0" sent at once when nobody is signed in.
				xoRecharge = true;
				sdkFacade.pay(AppActivity.this, 600, getString(R.string.xo_product), xoSdk.get_orderid());
			}
		});
		addScriptCall(getString(R.string.call_xo_realname), new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(AppActivity.this, RealNameActivity.class));
			}
		});
		addScriptCall(getString(R.string.call_xo_log), new Runnable() {
			@Override
			public void run() {
				LogDB.getInstance().logAction("click", "scene", 0);
			}
		});
		addScriptCall(getString(R.string.call_xo_promo), new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("gameid", PubUtils.getGameID(AppActivity.this));
				params.put("channelid", PubUtils.getAppID(AppActivity.this));
				HttpClientManager.getInstance().initTgMsg(params);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		XoSdk.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		XoSdk.onResume(this);
	}

	/** What the community SDK tells the game, shown on the scene's message line. */
	private class CommunityCallback implements LORVOVIA_CALLBACK {
		/**
		 * Each callback becomes one MSG_COMMUNITY message. Its text is the callback's name, then a
		 * space and the callback's data when there is any.
		 */
		private void tell(String what) {
			handler.obtainMessage(MSG_COMMUNITY, what).sendToTarget();
		}

		public void onLoginLORVOVIAFail() {
			tell("onLoginLORVOVIAFail");
		}

		public void onLoginLORVOVIASucceed(String userJson) {
			tell("onLoginLORVOVIASucceed " + userJson);
		}

		public void onOpenLORVOVIAWithNoLogin() {
			tell("onOpenLORVOVIAWithNoLogin");
		}

		public void onReceiveSysMessage(List<Auto_NotifyBean> list) {
			// The notices' texts follow the name, separated by spaces. For example, notices "a"
			// and "b" give "onReceiveSysMessage a b", and an empty list gives the name alone.
			StringBuilder text = new StringBuilder("onReceiveSysMessage");
			for (Auto_NotifyBean bean : list) {
				text.append(' ').append(bean.getNotifyContent());
			}
			tell(text.toString());
		}

		public void onRedBGReceive(String redPacketData) {
			tell("onRedBGReceive " + redPacketData);
		}

		public void onUpdateLORVOVIAUserInfo(String userJson) {
			tell("onUpdateLORVOVIAUserInfo " + userJson);
		}

		public void onUpdateLORVOVIAUserInfoFail() {
			tell("onUpdateLORVOVIAUserInfoFail");
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the channel's exit flow rather than finishing the activity directly.
		sdkFacade.exit(this);
	}

	public Handler getHandler() {
		return handler;
	}

	/** Schedules the reminder that net.MyReceive shows as a notification. */
	public void startAlarm() {
		// The receiver listens for this action string. Request code 0 with FLAG_UPDATE_CURRENT
		// reuses one PendingIntent, so a second call updates the extra and replaces the pending
		// alarm instead of adding a second one.
		Intent intent = new Intent("com.xo.receive");
		intent.putExtra("data", getString(R.string.alarm_text));
		PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The hour count comes from resources and is multiplied by INTERVAL_HOUR (3,600,000 ms);
		// 24 gives 86,400,000 ms. INTERVAL_HOUR is a long, so the product is computed as a long.
		long delay = getResources().getInteger(R.integer.alarm_delay_hours) * AlarmManager.INTERVAL_HOUR;
		// RTC_WAKEUP measures against wall-clock time and wakes the device when the alarm fires.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pending);
	}
}
