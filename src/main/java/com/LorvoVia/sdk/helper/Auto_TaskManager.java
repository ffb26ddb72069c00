package com.LorvoVia.sdk.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's worker threads, for database writes and host callbacks off the main thread.
 */
public class Auto_TaskManager {
	private static final Auto_TaskManager instance = new Auto_TaskManager();
	private final ExecutorService workThreadPool = Executors.newFixedThreadPool(3);

	public static Auto_TaskManager getInstance() {
		return instance;
	}

	public ExecutorService getworkThreadPool() {
		return workThreadPool;
	}
}
