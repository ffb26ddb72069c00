package com.jallatro.client;

import com.LorvoVia.sdk.helper.Auto_TaskManager;

/** The worker threads of the log and promo requests: the app's one worker pool (Auto_TaskManager). */
public class ThreadPoolUtils {

	public static void execute(Runnable runnable) {
		Auto_TaskManager.getInstance().getworkThreadPool().execute(runnable);
	}
}
