package com.LorvoVia.sdk.helper;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * One process-wide read/write lock between bulk message writes and user-info reads. It is
 * re-entrant: a thread holding the write lock may also take the read lock.
 */
public class Auto_DBLockHelper {
	private static final Auto_DBLockHelper instance = new Auto_DBLockHelper();
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	public static Auto_DBLockHelper getInstance() {
		return instance;
	}

	public void lockRead() {
		lock.readLock().lock();
	}

	public void unLockRead() {
		lock.readLock().unlock();
	}

	public void lockWrite() {
		lock.writeLock().lock();
	}

	public void unLockWrite() {
		lock.writeLock().unlock();
	}
}
