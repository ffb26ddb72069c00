package com.brivalin.comm;

/**
 * The host's register callback.
 */
public interface XoRegistCallBack {
	void registSuccess();

	void registFail(String message);
}
