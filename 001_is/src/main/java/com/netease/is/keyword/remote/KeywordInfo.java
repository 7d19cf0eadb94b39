/*
 * Serializable record of one keyword entry: the keyword text, its keyword set and category ids,
 * and three transient fields (realWord, combinedType, combineCount). Plain Java serialization
 * drops the transient fields, so a deserialized instance reads null and 0 in them. makeCopy
 * duplicates an entry with all six fields kept.
 */
package com.netease.is.keyword.remote;

import java.io.Serializable;

public class KeywordInfo implements Serializable {
	private static final long serialVersionUID = 1400758639007954771L;
	
	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_COM = 2;
	public static final int TYPE_BOTH = 3;
	
	
	private String keyword;
	private transient String realWord;
	private transient int combinedType;
    private transient int combineCount;
    private int keywordSetId;
    private int categoryId;
    
    /**
     * Returns null for null input. Otherwise it builds a new instance and sets each field from the
     * source, transient ones included; the String fields share the same references.
     */
    public static KeywordInfo makeCopy(KeywordInfo from) {
    	if (from == null) {
    		return null;
    	}
    	
    	KeywordInfo to = new KeywordInfo();
    	to.setKeyword(from.getKeyword());
    	to.setRealWord(from.getRealWord());
    	to.setCombinedType(from.getCombinedType());
    	to.setCombineCount(from.getCombineCount());
    	to.setKeywordSetId(from.getKeywordSetId());
    	to.setCategoryId(from.getCategoryId());
    	
    	return to;
    }
    
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	public int getKeywordSetId() {
		return keywordSetId;
	}
	public void setKeywordSetId(int keywordSetId) {
		this.keywordSetId = keywordSetId;
	}
	public int getCombinedType() {
		return combinedType;
	}
	public void setCombinedType(int combinedType) {
		this.combinedType = combinedType;
	}
	public String getRealWord() {
		return realWord;
	}
	public void setRealWord(String realWord) {
		this.realWord = realWord;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	/**
	 * Shows only keyword and realWord; ids, type and count are left out.
	 */
	@Override
    public String toString() {
        return "[keyword=" + keyword + ", realWord=" + realWord + "]";
    }

    public int getCombineCount() {
        return combineCount;
    }

    public void setCombineCount(int combineCount) {
        this.combineCount = combineCount;
    }

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
}
