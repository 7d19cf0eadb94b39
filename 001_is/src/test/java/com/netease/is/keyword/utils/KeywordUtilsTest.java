/*
 * Pins down the keyword rules by example: plain, joint (a+b) and pinyin (拼) forms, level lists,
 * and the normalization and splitting of raw keyword text.
 */
package com.netease.is.keyword.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

public class KeywordUtilsTest {

    @Test
    public void normalAndJointKeywords() {
        assertTrue(KeywordUtils.isValidKeyword("赌博"));
        assertTrue(KeywordUtils.isValidKeyword("qq-123"));
        assertFalse(KeywordUtils.isValidKeyword("赌-博"));
        assertFalse(KeywordUtils.isValidKeyword(""));
        // Both the empty string and a 513-character word are rejected.
        assertFalse(KeywordUtils.isValidKeyword(StringUtils.repeat("a", 513)));
        assertTrue(KeywordUtils.isValidKeyword("(代开+发票)"));
        assertTrue(KeywordUtils.isValidJointKeyword("( a + b )"));
        // Two distinct parts pass, with spaces around them trimmed. One part, a repeated part or
        // six parts all fail.
        assertFalse(KeywordUtils.isValidJointKeyword("(a)"));
        assertFalse(KeywordUtils.isValidJointKeyword("(a+a)"));
        assertFalse(KeywordUtils.isValidJointKeyword("(a+b+c+d+e+f)"));
        assertEquals(new HashSet<String>(Arrays.asList("a", "b")), KeywordUtils.splitJointKeywords("( a + b )"));
        // An invalid joint form splits to an empty set rather than null.
        assertTrue(KeywordUtils.splitJointKeywords("(a)").isEmpty());
    }

    @Test
    public void pinyinKeywords() {
        assertTrue(KeywordUtils.isValidKeyword("中国(拼)"));
        // A single Chinese character, ASCII letters, or a hyphen before (拼) all fail the pinyin
        // form.
        assertFalse(KeywordUtils.isValidPinyinKeyword("中(拼)"));
        assertFalse(KeywordUtils.isValidPinyinKeyword("ab(拼)"));
        assertFalse(KeywordUtils.isValidPinyinKeyword("中-(拼)"));
        assertEquals("zhong guo", KeywordUtils.getPinyin("中国(拼)"));
        assertEquals("中国", KeywordUtils.getWordFromPinyinType("中国(拼)"));
        // Both helpers give null for text that is not a valid pinyin keyword.
        assertNull(KeywordUtils.getPinyin("中国"));
        assertNull(KeywordUtils.getWordFromPinyinType("中(拼)"));
    }

    @Test
    public void levels() {
        assertTrue(KeywordUtils.isValidLevels("ok,SUSPECT,serious,fatal"));
        // Level names ignore case but must come from the four known names, separated by commas
        // with no spaces; an empty list fails.
        assertFalse(KeywordUtils.isValidLevels("ok, fatal"));
        assertFalse(KeywordUtils.isValidLevels("ok,bad"));
        assertFalse(KeywordUtils.isValidLevels(""));
    }

    @Test
    public void normalizeAndSplit() {
        // Trims, removes inner whitespace, lowercases and converts traditional characters to
        // simplified.
        assertEquals("中国ab", KeywordUtils.normalize(" 中國 A\tB "));
        List<String> bad = new ArrayList<String>();
        // Commas and both kinds of line ending separate entries. Entries are normalized, AB and ab
        // collapse into one, and blanks are dropped. Invalid ones such as 中-國 go to the bad list
        // in normalized form, as 中-国.
        List<String> words = KeywordUtils.splitKeywords("AB,ab\n中-國\r\n國家,,", bad);
        assertEquals(new HashSet<String>(Arrays.asList("ab", "国家")), new HashSet<String>(words));
        assertEquals(2, words.size());
        assertEquals(Arrays.asList("中-国"), bad);
        // A blank input gives an empty list, and a null bad list is accepted.
        assertTrue(KeywordUtils.splitKeywords(" ", null).isEmpty());
        KeywordUtils.closeQuietly(null);
    }
}
