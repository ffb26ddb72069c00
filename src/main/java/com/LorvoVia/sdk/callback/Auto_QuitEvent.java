package com.LorvoVia.sdk.callback;

/**
 * EventBus event posted when the user logs out; open SDK screens close on it.
 */
public class Auto_QuitEvent {
	public final String msg;

	public Auto_QuitEvent(String msg) {
		this.msg = msg;
	}
}
