/*
 * Stand-in for TalkingData's account record (see TalkingDataGA): logs what it is given.
 */
package com.tendcloud.tenddata;

public class TDGAAccount {

	public static TDGAAccount setAccount(String accountId) {
		TalkingDataGA.log("account " + accountId);
		return new TDGAAccount();
	}

	public void setAccountName(String name) {
		TalkingDataGA.log("accountName " + name);
	}

	public void setGameServer(String server) {
		TalkingDataGA.log("gameServer " + server);
	}
}
