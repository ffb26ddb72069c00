/*
 * Stand-in for TalkingData's recharge records (see TalkingDataGA): logs what it is given.
 */
package com.tendcloud.tenddata;

public class TDGAVirtualCurrency {

	public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
			double virtualCurrencyAmount, String paymentType) {
		TalkingDataGA.log("chargeRequest orderId=" + orderId + " iapId=" + iapId + " amount=" + currencyAmount
				+ " " + currencyType + " virtual=" + virtualCurrencyAmount + " payment=" + paymentType);
	}

	public static void onChargeSuccess(String orderId) {
		TalkingDataGA.log("chargeSuccess orderId=" + orderId);
	}
}
