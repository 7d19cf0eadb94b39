/*
 * Counts keyword hits in memory, keyed by target id, censor result value and keyword, and hands
 * the counts to KeywordDataUpdater on a schedule. The first getInstance call builds the single
 * instance, which reads the stat interval and registers the flush task. After that, submit adds to
 * the shared map under lock while the task swaps its contents out.
 */
package com.netease.is.keyword.stat;

import com.netease.is.keyword.CensorResult;
import com.netease.is.keyword.config.KeywordConfigManager;
import com.netease.is.keyword.config.KeywordDataUpdater;
import com.netease.is.keyword.config.KeywordScheduler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 敏感词命中统计帮助类。
 * 
 */
public class KeywordStatHelper {
	private static final Logger logger = Logger.getLogger(KeywordStatHelper.class);
	
	/** 缓存中可统计数据的最大规模 */
	private static final int MAX_CACHE_LIMIT = 10000;
	
	private Object lock = new Object();
	private Map<String, Integer> cache = new HashMap<String, Integer>();
	
	
	public static KeywordStatHelper getInstance() {
		return SingletonHolder.keywordStatHelper;
	}
	
	private static class SingletonHolder {
		public static KeywordStatHelper keywordStatHelper = new KeywordStatHelper();
	}
	
	private KeywordStatHelper() {
		int intervalInMin = KeywordConfigManager.getInstance().getStatIntervalInMin();
		
		KeywordScheduler.getInstance().schedule(new Runnable() {
			public void run() {
				if (cache.isEmpty()) {
					return;
				}
				
				// Copying and clearing under the lock sends hits submitted after the clear to the
				// next batch, and submitStatData runs outside the lock.
				Map<String, Integer> copy = new HashMap<String, Integer>(cache.size());
				synchronized (lock) {
					copy.putAll(cache);
					cache.clear();
				}
				
				KeywordDataUpdater.getInstance().submitStatData(copy);
			}
		}, intervalInMin);
	}
	
	public void submit(int targetId, List<String> keywords, CensorResult result) {
		if (targetId <= 0 || keywords == null || keywords.isEmpty() || result == null) {
			return;
		} 
		
		for (String keyword : keywords) {
			String key = buildKey(targetId, keyword, result);
			
			synchronized (lock) {
				// Once 10000 distinct keys exist, even existing keys stop being incremented. The
				// loop stops at the first keyword that meets the full map, so it logs once per
				// call.
				if (cache.size() < MAX_CACHE_LIMIT) {
					Integer count = cache.get(key);
					count = count == null ? 1 : count + 1;
					cache.put(key, count);
				} else {
					logger.warn("敏感词统计数据缓存已满。cache.limit=" + MAX_CACHE_LIMIT);
					break;
				}
			}
		}
	}
	
	private String buildKey(int targetId, String keyword, CensorResult result) {
		// Example: target 7 and keyword abc give "7_<result value>_abc".
		return String.format("%s_%s_%s", targetId, result.getValue(), keyword);
	}
}
