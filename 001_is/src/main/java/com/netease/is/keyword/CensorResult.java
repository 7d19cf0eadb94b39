/*
 * Three verdict constants, each carrying a fixed integer code from 0 to 2, which getValue returns.
 */
package com.netease.is.keyword;

/**
 * 调用方对被检测文本的审核结论，用于敏感词命中统计
 */
public enum CensorResult {
    PASS(0), SUSPECT(1), REJECT(2);

    private final int value;

    private CensorResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
