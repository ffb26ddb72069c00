/*
 * Keeps one shared record of whether the device has a network connection and shows a short notice
 * when that state changes. register stores the context, reads the current state and subscribes a
 * receiver to connectivity broadcasts. The receiver and checkNetwork both update the same
 * isNetworkOk flag. The receiver compares each broadcast against the previous value so a notice
 * appears only on a real change. unRegister drops the receiver, context and singleton, so register
 * must be called again before live checks resume.
 */
package com.LorvoVia.sdk.helper.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

public class Auto_ConnectionHelper {
	/**
	 * Shared by checkNetwork and the receiver; the receiver reads the old value to detect a
	 * transition before overwriting it.
	 */
	private boolean isNetworkOk = true;
	private Context context;
	private ConnectionChangeReceiver receiver;
	private static Auto_ConnectionHelper instance;

	/**
	 * Lazily created; after unRegister clears the field, the next call builds a fresh helper with
	 * no context.
	 */
	public static Auto_ConnectionHelper getInstance() {
		if (instance == null) {
			instance = new Auto_ConnectionHelper();
		}
		return instance;
	}

	
	/**
	 * 检测网络状态,如果没有网络且需要提示,显示断开网络的提示框  
	 * @param isAlwaysShowTips 网络断开时是否显示提示
	 * @return 网络是否可用; 未注册时返回true
	 */
	public boolean checkNetwork(boolean isAlwaysShowTips) {
		// Before register (or after unRegister) there is no context to query, so the network is
		// assumed available.
		if (context == null) {
			return true;
		}
		isNetworkOk = Auto_PhoneHelper.isNetworkOk(context);
		if (isAlwaysShowTips && !isNetworkOk) {
			Auto_WindowHelper.showTips(context, context.getResources().getString(
					Auto_ResourceUtils.getStringResId(context, "network_disconnected")));
		}
		return isNetworkOk;
	}

	/**
	 * 注册接收网络连接
	 * @param mContext
	 */
	public void register(Context mContext) {
		this.context = mContext;
		// Taking a snapshot before registering lets the receiver's first callback compare against
		// the real state, so a notice shows only on an actual change.
		isNetworkOk = Auto_PhoneHelper.isNetworkOk(context);
		IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		receiver = new ConnectionChangeReceiver();
		context.registerReceiver(receiver, intentFilter);
	}

	/**
	 * 反注册
	 */
	public void unRegister() {
		// Guards against unRegister running before register or twice in a row, when there is no
		// receiver to unregister.
		if (receiver != null && context != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		instance = null;
		context = null;
	}

	/**
	 * 自定义的广播接收器BroadCastReceiver
	 */
	public class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo mMobileNetworkInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo mWifiNetworkInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Counts as connected if either mobile or Wi-Fi reports connected; other network types
			// are not examined.
			if ((mMobileNetworkInfo != null && mMobileNetworkInfo
					.isConnected())
					|| (mWifiNetworkInfo != null && mWifiNetworkInfo
							.isConnected())) {
				// The "connected" notice fires only on a false-to-true change: after a disconnect
				// broadcast set the flag false, the next Wi-Fi-connected broadcast shows it once,
				// and later connected broadcasts stay silent.
				if (!isNetworkOk) {
					if (context!=null) {
						Auto_WindowHelper.showTips(context, context.getResources().getString(
								Auto_ResourceUtils.getStringResId(context, "network_connected")));
					}
				}
				isNetworkOk = true;
			} else {
				// Likewise, the "disconnected" notice fires only on a true-to-false change, so
				// repeated offline broadcasts show it once.
				if (context!=null && isNetworkOk) {
					Auto_WindowHelper.showTips(context, context.getResources().getString(
							Auto_ResourceUtils.getStringResId(context, "network_disconnected")));
				}
				isNetworkOk = false;
			}
		}
	}
}
