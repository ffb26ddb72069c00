package com.LorvoVia.sdk.bean.discussion;

/**
 * One row of the board's topic list.
 */
public class Auto_c_bean_message_main {
	private Auto_MessageItem mainMsgItem;

	public Auto_c_bean_message_main(Auto_MessageItem mainMsgItem) {
		this.mainMsgItem = mainMsgItem;
	}

	public Auto_MessageItem getMainMsgItem() {
		return mainMsgItem;
	}
}
