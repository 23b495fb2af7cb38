/*
 * A ThreadPoolExecutor whose workers check a pause flag before each task. pause sets the flag,
 * beforeExecute blocks on a condition while it is set, and resume clears it and wakes the workers.
 * Tasks already running finish; queued and newly submitted tasks wait until resume.
 */
package com.jd.upload;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 可暂停的线程池：暂停时不再开始新的任务，恢复后继续
 */
public class PausableThreadPoolExecutor extends ThreadPoolExecutor {

	private boolean isPaused;
	private ReentrantLock pauseLock = new ReentrantLock();
	private Condition unpaused = pauseLock.newCondition();

	public PausableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		pauseLock.lock();
		try {
			// Loops instead of waiting once, so a spurious wakeup, or a signal followed by another
			// pause, keeps the worker blocked.
			while (isPaused) {
				unpaused.await();
			}
		} catch (InterruptedException ie) {
			// Restores the interrupt flag; the task still runs afterwards.
			t.interrupt();
		} finally {
			pauseLock.unlock();
		}
	}

	public boolean isPaused() {
		pauseLock.lock();
		try {
			return isPaused;
		} finally {
			pauseLock.unlock();
		}
	}

	public void pause() {
		pauseLock.lock();
		try {
			isPaused = true;
		} finally {
			pauseLock.unlock();
		}
	}

	public void resume() {
		pauseLock.lock();
		try {
			isPaused = false;
			// signalAll wakes every worker blocked in beforeExecute.
			unpaused.signalAll();
		} finally {
			pauseLock.unlock();
		}
	}
}
