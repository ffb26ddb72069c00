package com.jallatro.client;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The worker threads of the log and promo requests. */
public class ThreadPoolUtils {
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);

	public static void execute(Runnable runnable) {
		pool.execute(runnable);
	}
}
