/*
 * Serializable description of a keyword set, holding its id, level, name, target id and match
 * order behind plain getters and setters. Every field takes part in serialization. Until they are
 * set, the ints read as 0 and the name as null.
 */
package com.netease.is.keyword.remote;

import java.io.Serializable;

public class KeywordSetInfo implements Serializable {
	private static final long serialVersionUID = -3592519741710651416L;
	
	private int keywordSetId;
	private int level;
	private String keywordSetName;
	private int keywordTargetId;
	/**
	 * No range is enforced here; any int is stored as given.
	 */
	private int matchOrder;
	
	public int getKeywordSetId() {
		return keywordSetId;
	}
	public void setKeywordSetId(int keywordSetId) {
		this.keywordSetId = keywordSetId;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public String getKeywordSetName() {
		return keywordSetName;
	}
	public void setKeywordSetName(String keywordSetName) {
		this.keywordSetName = keywordSetName;
	}
	public int getKeywordTargetId() {
		return keywordTargetId;
	}
	public void setKeywordTargetId(int keywordTargetId) {
		this.keywordTargetId = keywordTargetId;
	}
	public int getMatchOrder() {
		return matchOrder;
	}
	public void setMatchOrder(int matchOrder) {
		this.matchOrder = matchOrder;
	}
}
