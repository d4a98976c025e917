package com.syrorio.rt.util;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A lock many readers may hold at once, or one writer alone.
 */
public class ReadWriteLock
{
	/**
	 * This lock is reentrant, so every lock needs its own unlock. Unlocking a lock not held throws
	 * IllegalMonitorStateException.
	 */
	private final ReentrantReadWriteLock m_lock = new ReentrantReadWriteLock();

	public void lockForRead()
	{
		m_lock.readLock().lock();
	}

	public void unlockRead()
	{
		m_lock.readLock().unlock();
	}

	public void lockForWrite()
	{
		m_lock.writeLock().lock();
	}

	public void unlockWrite()
	{
		m_lock.writeLock().unlock();
	}
}
