/*
 * Holds one instance's settings as filled in by KeywordConfigManager: app id, level string, pinyin
 * flag, default target id and a map from target name to target id.
 */
package com.netease.is.keyword.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 存储产品类别，资源，敏感词级别配置
 */
public class ProductCheckerConfig {

	/**
	 * 实例名称
	 */
	private String instanceName;
	/**
	 * 产品名称
	 */
	private String appId;
	
	/**
	 * 敏感词级别配置
	 */
	private String loadLevels;
	/**
	 * 是否加载拼音
	 */
	private boolean pinyinEnabled;
	
	/**
	 * 默认资源id
	 */
	private int defaultTargetId;
	
	/**
	 * Filled from "<instance>.target.<name>" keys; a repeated name overwrites the earlier id.
	 */
	private Map<String, Integer> targetNameMap = new HashMap<String, Integer>();

	public void addTargetNameMap(String targetName, int targetId) {
		targetNameMap.put(targetName, targetId);
	}
	
	/**
	 * Returns null for an unknown name, not the default target id, so a caller unboxing to int
	 * must check first.
	 */
	public Integer getTargetId(String targetName) {
		return targetNameMap.get(targetName);
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getLoadLevels() {
		return loadLevels;
	}

	public void setLoadLevels(String loadLevels) {
		this.loadLevels = loadLevels;
	}

	public boolean isPinyinEnabled() {
		return pinyinEnabled;
	}

	public void setPinyinEnabled(boolean pinyinEnabled) {
		this.pinyinEnabled = pinyinEnabled;
	}

	public int getDefaultTargetId() {
		return defaultTargetId;
	}

	public void setDefaultTargetId(int defaultTargetId) {
		this.defaultTargetId = defaultTargetId;
	}

	@Override
	public String toString() {
		return "appId=" + appId + ", loadLevels=" + loadLevels + ", pinyinEnabled=" + pinyinEnabled + ", defaultTargetId=" + defaultTargetId + ", targetNameMap=" + targetNameMap;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}
}
