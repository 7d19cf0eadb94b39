package com.netease.is.keyword;

/**
 * check applies this before normal matching. Pinyin matching ignores it.
 */
public interface TextFilter {

    /**
     * 文本过滤
     * @param text
     * @return
     */
    public String filter(String text);
    
}
