/*
 * Forwards lifecycle, account and charge events to the TalkingData game-analytics SDK through one
 * shared instance.
 */
package com.brivalin.comm;

import android.app.Activity;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;
import com.jallatro.pay.util.PubUtils;

public class XoTD {
	private static XoTD instance;
	private static Activity activity;
	public static XoTD getInstance(Activity act){
		// The activity is replaced and two config values are logged on every call, even when the
		// instance already exists.
		activity=act;
		XLog.v("td_GA:"+PubUtils.getTGameAnalytics(activity));
		XLog.v("td_AT:"+PubUtils.getTracking(activity));
		if (null==instance) {
			return instance=new XoTD();
		}else {
			return instance;
		}
	}

	public void onPause(Activity act){ 
		TalkingDataGA.onPause(act);
	}
	public void onResume(Activity act){
		TalkingDataGA.onResume(act); 
	}
	public void onReceiveDeepLink(String scheme){
	}
	public void setAccount(String userID,String accountName,String gameServer){
		// The account name and game server are set on the account object returned for userID.
		TDGAAccount acc = TDGAAccount.setAccount(userID);
		acc.setAccountName(accountName);
		acc.setGameServer(gameServer);
	}
	public void onChargeRequest(String orderID,String productId, double currencyAmount, String currencyType, double virtualCurrencyAmount,
			String paymentType){
		TDGAVirtualCurrency.onChargeRequest(orderID,productId, currencyAmount, currencyType, virtualCurrencyAmount, paymentType);
	}
	/**
	 * Only orderID reaches the SDK; the other arguments are accepted but not sent.
	 */
	public void onChargeSuccess(String userID, String orderID, String currencyAmount, String currencyType, String paymentType){
		TDGAVirtualCurrency.onChargeSuccess(orderID);
	}
	
	
}
