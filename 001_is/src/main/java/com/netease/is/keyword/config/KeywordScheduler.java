/*
 * Runs periodic jobs on one daemon thread named "keyword.scheduler", so jobs run one at a time and
 * never keep the JVM alive. schedule waits a full interval before the first run, then repeats at
 * that fixed rate in minutes; an overrunning job delays the next run rather than overlapping it.
 */
package com.netease.is.keyword.config;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class KeywordScheduler {
	private ScheduledExecutorService exec = null;

	private static class SingletonHolder {
		public static KeywordScheduler keywordScheduler = new KeywordScheduler();
	}

	public static KeywordScheduler getInstance() {
		return SingletonHolder.keywordScheduler;
	}

	private KeywordScheduler() {
		exec = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r);
				t.setDaemon(true);
				t.setName("keyword.scheduler");
				return t;
			}
		});
	}

	public void schedule(Runnable command, int intervalInMin) {
		exec.scheduleAtFixedRate(command, intervalInMin, intervalInMin, TimeUnit.MINUTES);
	}
	
	private void scheduleTest(Runnable command) {
		int interval = 5;
		exec.scheduleAtFixedRate(command, interval, interval, TimeUnit.SECONDS);
	}
}
