package com.LorvoVia.sdk.photo;

import java.util.ArrayList;

/**
 * EventBus event: the pictures picked so far, for the screen named by activity_name.
 */
public class c_bean_event_select_pic {
	public String activity_name;
	public ArrayList<String> lits_pic;

	public c_bean_event_select_pic(ArrayList<String> lits_pic, String activity_name) {
		this.lits_pic = lits_pic;
		this.activity_name = activity_name;
	}
}
