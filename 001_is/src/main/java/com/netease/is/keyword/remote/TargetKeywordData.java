/*
 * Serializable reply carrying one target's keyword data: a status code, product and target ids,
 * target name, last-modified time, and lists of KeywordInfo and KeywordSetInfo. The three is*
 * methods classify the reply by the status field alone, independent of what the lists hold.
 */
package com.netease.is.keyword.remote;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class TargetKeywordData implements Serializable {
	private static final long serialVersionUID = 5640639702633824839L;
	
	public static final int SC_NULL = -1;
	public static final int SC_OK = 1;
	public static final int SC_NONEDD = 2;
	public static final int SC_ERROR = 3;
	
	
	private int status;
	private int productId;
	private int targetId;
	private String targetName;
	private long lastModifiedTime;
	private List<KeywordInfo> keywords;
	private List<KeywordSetInfo> keywordSets;
	
	/**
	 * Ids and time start at -1 and the lists start empty. Status keeps its default 0, which equals
	 * no SC_ constant, so isUpdateOk, isError and isNoNeed all return false until setStatus is
	 * called.
	 */
	public TargetKeywordData() {
		this.productId = -1;
		this.targetId = -1;
		this.targetName = "";
		this.lastModifiedTime = -1;
		this.keywords = new LinkedList<KeywordInfo>();
		this.keywordSets = new LinkedList<KeywordSetInfo>();
	}
	
	public boolean isUpdateOk() {
		return this.status == SC_OK;
	}
	
	/**
	 * Both SC_ERROR and SC_NULL count as errors.
	 */
	public boolean isError() {
		return this.status == SC_ERROR || this.status == SC_NULL;
	}
	
	public boolean isNoNeed() {
		return this.status == SC_NONEDD;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public long getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public List<KeywordInfo> getKeywords() {
		return keywords;
	}

	/**
	 * Replaces the list outright; a null argument is stored as is, so getKeywords can then return
	 * null.
	 */
	public void setKeywords(List<KeywordInfo> keywords) {
		this.keywords = keywords;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public int getTargetId() {
		return targetId;
	}

	public void setTargetId(int targetId) {
		this.targetId = targetId;
	}

	public List<KeywordSetInfo> getKeywordSets() {
		return keywordSets;
	}

	public void setKeywordSets(List<KeywordSetInfo> keywordSets) {
		this.keywordSets = keywordSets;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
}
