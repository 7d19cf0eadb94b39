/*
 * Plain mutable bean that a keyword check fills in. No setter validates or copies its argument, so
 * getMatchedKeywords returns the very list instance that was set, and changes made through either
 * side are shared.
 */
package com.netease.is.keyword;

import java.util.List;

/**
 * 关键字检测结果<br>
 * 没有匹配时各字段均未设置
 */
public class KeywordCheckResult {

    /**
     * 接入目标ID
     */
    private int targetId;

    /**
     * 命中的关键字库名称
     */
    private String keywordSetName;

    /**
     * 命中的关键字库ID
     */
    private int keywordSetId;

    /**
     * 命中的关键字级别
     */
    private KeywordLevel keywordLevel;

    /**
     * 命中的关键字（原始文本）
     */
    private List<String> matchedKeywords;

    /**
     * 关键字分类ID
     */
    private int categoryId;

    /**
     * The int fields keep Java's default 0 when nothing matched, so an id of 0 cannot tell a miss
     * from a hit. Test getMatchedKeywords or getKeywordLevel for null instead.
     */
    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public String getKeywordSetName() {
        return keywordSetName;
    }

    public void setKeywordSetName(String keywordSetName) {
        this.keywordSetName = keywordSetName;
    }

    public int getKeywordSetId() {
        return keywordSetId;
    }

    public void setKeywordSetId(int keywordSetId) {
        this.keywordSetId = keywordSetId;
    }

    public KeywordLevel getKeywordLevel() {
        return keywordLevel;
    }

    public void setKeywordLevel(KeywordLevel keywordLevel) {
        this.keywordLevel = keywordLevel;
    }

    /**
     * Null, not an empty list, on a miss; the example caller and the checker tests both test for
     * null.
     */
    public List<String> getMatchedKeywords() {
        return matchedKeywords;
    }

    public void setMatchedKeywords(List<String> matchedKeywords) {
        this.matchedKeywords = matchedKeywords;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}
