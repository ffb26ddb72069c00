package com.LorvoVia.sdk.bean.discussion;

/**
 * The head row of a board's topic list that tells of new topics.
 */
public class Auto_BeanNewMessage extends Auto_c_bean_message_main {

	public Auto_BeanNewMessage(Auto_MessageItem mainMsgItem) {
		super(mainMsgItem);
	}
}
