/*
 * Pins down by example the pinyin, traditional-to-simplified, pinyin-highlight and symbol helpers.
 * Non-Chinese characters are skipped or give null, symbols are removed, and circled,
 * parenthesized, Roman and full-width digits become ASCII digits.
 */
package com.netease.is.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ChineseTextUtilsTest {

    @Test
    public void pinyinAndSimplified() {
        assertEquals("zhong guo", ChinesePinyinUtils.toPinyinString("中a国"));
        assertEquals("zhong", ChinesePinyinUtils.toPinyinString('中'));
        assertNull(ChinesePinyinUtils.toPinyinString('a'));
        assertEquals(" zhong guo ", ChinesePinyinUtils.toPinyinStringWithTwoEndSpace("中a国"));
        // Text with no Chinese characters gives an empty string, not a pair of spaces.
        assertEquals("", ChinesePinyinUtils.toPinyinStringWithTwoEndSpace("ab"));
        assertEquals("中国体a", ChineseT2SUtils.toSimplifiedChinese("中國體a"));
        assertEquals('国', ChineseT2SUtils.toSimplifiedChinese('國'));
    }

    @Test
    public void hilightsPinyinKeywords() {
        // Only keywords marked (拼) match by pinyin. 发才 has the same pinyin as 发财, so each of its
        // characters is wrapped separately, while the plain keyword 赌博 plays no part.
        assertEquals("我要<span class=\"py\">发</span><span class=\"py\">才</span>了",
                PinyinKeywordHilighter.hilight("我要发才了", Arrays.asList("发财(拼)", "赌博"), "py"));
        assertEquals("我要发才了", PinyinKeywordHilighter.hilight("我要发才了", Arrays.asList("赌博"), "py"));
        // Null text gives an empty string rather than null.
        assertEquals("", PinyinKeywordHilighter.hilight(null, Arrays.asList("发财(拼)"), "py"));
    }

    @Test
    public void symbols() {
        // The single symbol Ⅻ yields the two digits 12, so the output can be longer than the
        // input.
        assertEquals("121200", SymbolsUtils.symbolToDigit("①⑵Ⅻ００"));
        assertEquals("ab中", SymbolsUtils.removeSymbol("a-b 中!"));
        assertEquals("加12微信", SymbolsUtils.convertDigitAndRemoveSymbol("加①②微-信"));
        assertTrue(SymbolsUtils.isSymbol('*'));
        assertFalse(SymbolsUtils.isSymbol('中'));
        assertFalse(SymbolsUtils.isSymbol('Z'));
    }
}
