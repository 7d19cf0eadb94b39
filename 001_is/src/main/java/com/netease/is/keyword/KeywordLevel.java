/*
 * Four severity levels whose values run 0 to 3 in declaration order. valueOf(int) maps a stored
 * number back to its constant by scanning values().
 */
package com.netease.is.keyword;

/**
 * 关键字级别，与 KeywordUtils 接受的级别名称 ok,suspect,serious,fatal 一一对应，数值越大越严重
 */
public enum KeywordLevel {
    OK(0), SUSPECT(1), SERIOUS(2), FATAL(3);

    private final int value;

    private KeywordLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 按级别数值取得级别
     * @param value 级别数值
     * @return 对应的级别，没有对应级别时为null
     */
    public static KeywordLevel valueOf(int value) {
        for (KeywordLevel level : values()) {
            if (level.value == value) {
                return level;
            }
        }
        // Any number outside 0 to 3, such as 4 or -1, gives null, so callers must check the result
        // before using it.
        return null;
    }
}
