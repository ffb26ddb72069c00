package com.LorvoVia.sdk.bean.discussion;

import java.io.Serializable;

/**
 * A topic's counts of likes, dislikes and replies and my own marks, sent with the broadcast that
 * updates the topic's row.
 */
public class Auto_BeanZanCaiReply implements Serializable {
	private static final long serialVersionUID = 1L;
	public final int goo;
	public final int boo;
	public final int reply;
	public final boolean meGoo;
	public final boolean meBoo;
	public final boolean meReport;

	public Auto_BeanZanCaiReply(int goo, int boo, int reply, boolean meGoo, boolean meBoo, boolean meReport) {
		this.goo = goo;
		this.boo = boo;
		this.reply = reply;
		this.meGoo = meGoo;
		this.meBoo = meBoo;
		this.meReport = meReport;
	}
}
